package com.valtavo.lib.data.local;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

import com.valtavo.lib.data.pojo.HistoryItem;
import com.valtavo.lib.data.pojo.Server;

/** The app's database: saved servers and connection history. */
@Database(entities = {Server.class, HistoryItem.class}, version = 1, exportSchema = false)
@TypeConverters(Converters.class)
public abstract class AppDatabase extends RoomDatabase {
    private static volatile AppDatabase instance;

    public abstract VpnDao vpnDao();

    public abstract HistoryDao historyDao();

    public static AppDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (AppDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "valtavo.db").build();
                }
            }
        }
        return instance;
    }
}
