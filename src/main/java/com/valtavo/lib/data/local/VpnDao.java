package com.valtavo.lib.data.local;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import com.valtavo.lib.data.pojo.Server;

import io.reactivex.Single;

import java.util.List;

/** Saved server lists, per language. */
@Dao
public abstract class VpnDao {
    @Query("SELECT * FROM servers WHERE lang = :lang")
    public abstract Single<List<Server>> getServers(String lang);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insert(Server server);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertAll(List<Server> servers);

    @Query("DELETE FROM servers WHERE lang = :lang")
    public abstract void deleteByLang(String lang);

    @Query("DELETE FROM servers")
    public abstract void deleteAll();

    @Transaction
    public void replaceServers(String lang, List<Server> servers) {
        deleteByLang(lang);
        insertAll(servers);
    }
}
