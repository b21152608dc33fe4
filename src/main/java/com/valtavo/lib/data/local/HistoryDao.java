package com.valtavo.lib.data.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.valtavo.lib.data.pojo.HistoryItem;

import io.reactivex.Single;

import java.util.List;

/** Connection history. */
@Dao
public interface HistoryDao {
    @Query("SELECT * FROM history ORDER BY time DESC")
    Single<List<HistoryItem>> getHistory();

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<HistoryItem> items);
}
