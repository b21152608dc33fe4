package com.valtavo.lib.data.pojo;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

/** One connection of the history: the server and when the connection was made (ms). */
@Entity(tableName = "history")
public class HistoryItem {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public long time;
    public Server server;

    public HistoryItem() {
    }

    @Ignore
    public HistoryItem(Server server, long time) {
        this.server = server;
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public Server getServer() {
        return server;
    }
}
