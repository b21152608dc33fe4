package com.valtavo.lib.data.local;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valtavo.lib.data.pojo.Server;

import java.util.List;

/** Columns kept as JSON: a server's service list, the server of a history entry. */
public class Converters {
    private static final Gson GSON = new Gson();

    @TypeConverter
    public static String fromList(List<String> list) {
        return GSON.toJson(list);
    }

    @TypeConverter
    public static List<String> toList(String json) {
        return GSON.fromJson(json, new TypeToken<List<String>>() { }.getType());
    }

    @TypeConverter
    public static String fromServer(Server server) {
        return GSON.toJson(server);
    }

    @TypeConverter
    public static Server toServer(String json) {
        return GSON.fromJson(json, Server.class);
    }
}
