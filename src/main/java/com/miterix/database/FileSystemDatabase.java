/*
 * A static facade over a Room database named phoenix-logs that stores PhoenixLog rows built from
 * KoreHashMap maps. initialize must be called with a Context before anything else; until then add
 * and delete return at once and getBatch returns null. Maps become PhoenixLog objects through
 * updateFromMap and are inserted or deleted in bulk through PhoenixLogDAO. The elapsed time of
 * each step is measured with System.currentTimeMillis.
 */
package com.miterix.database;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.room.Room;

import com.kore.KoreHashMap;
import com.miterix.database.entities.PhoenixLog;

import java.util.List;

public class FileSystemDatabase {

    private static PhoenixDatabase database;

    /**
     * Synchronized so that concurrent first calls build the database only once; any later call
     * keeps the existing database.
     */
    public static synchronized void initialize(Context context) {
        if (database == null) {
            long now = System.currentTimeMillis();
            database = Room.databaseBuilder(context, PhoenixDatabase.class, "phoenix-logs").build();
            long diff = System.currentTimeMillis() - now;
            new StringBuilder().append("init db : ").append(diff);
        }
    }

    /**
     * A single map is converted and inserted through the varargs add, so it shares that method's
     * error handling.
     */
    public static void add(KoreHashMap<String, Object> map) {
        if (database == null) {
            new Exception();
            return;
        }

        PhoenixLog phoenixLog = new PhoenixLog();
        phoenixLog.updateFromMap(map);
        add(phoenixLog);
        test();

    }

    /**
     * Each map is converted in order into its own PhoenixLog, so arr[i] matches map.get(i). All of
     * them are then inserted in one insertAll call.
     */
    public static void add(List<KoreHashMap<String, Object>> map) {
        if (database == null) {
            new Exception();
            return;
        }

        long now = System.currentTimeMillis();

        PhoenixLog[] arr = new PhoenixLog[map.size()];
        for (int i = 0; i < map.size(); i++) {
            PhoenixLog phoenixLog = new PhoenixLog();
            phoenixLog.updateFromMap(map.get(i));
            arr[i] = phoenixLog;
        }

        add(arr);

        long diff = System.currentTimeMillis() - now;
        new StringBuilder().append("add 1: ").append(diff);

    }

    /**
     * Insert failures are caught and logged with the row count rather than thrown, so callers
     * cannot tell whether the rows were stored.
     */
    public static void add(PhoenixLog... logs) {
        if (database == null) {
            new Exception();
            return;
        }

        long now = System.currentTimeMillis();
        try {
            database.logDAO().insertAll(logs);
        } catch (Exception ex) {
            logs.toString();
            Log.e("FileSystemDatabase", "insertAll failed for " + logs.length + " logs", ex);
        }
        long diff = System.currentTimeMillis() - now;
        new StringBuilder().append("add 2: ").append(logs.length).append(" : ").append(diff);
    }

    @Nullable
    public static List<PhoenixLog> getBatch() {
        if (database == null) {
            new Exception();
            return null;
        }

        long now = System.currentTimeMillis();

        List<PhoenixLog> batch = database.logDAO().getBatch();

        long diff = System.currentTimeMillis() - now;
        new StringBuilder().append("getBatch : ").append(batch.size()).append(" ").append(diff);

        return batch;
    }

    public static void test() {
        long now = System.currentTimeMillis();

        List<PhoenixLog> batch = database.logDAO().getBatch();

        long diff = System.currentTimeMillis() - now;
        new StringBuilder().append("getBatch db : size:").append(batch.size()).append(" ").append(diff);

    }

    /**
     * Rebuilds PhoenixLog objects from the maps and passes them to deleteLogs. Unlike the add
     * methods, an exception from deleteLogs is not caught and reaches the caller.
     */
    public static void delete(List<KoreHashMap<String, Object>> map) {
        if (database == null) {
            new Exception();
            return;
        }

        long now = System.currentTimeMillis();

        PhoenixLog[] arr = new PhoenixLog[map.size()];
        for (int i = 0; i < map.size(); i++) {
            PhoenixLog phoenixLog = new PhoenixLog();
            phoenixLog.updateFromMap(map.get(i));
            arr[i] = phoenixLog;
        }

        database.logDAO().deleteLogs(arr);

        long diff = System.currentTimeMillis() - now;
        new StringBuilder().append("delete : ").append(diff);

        test();
    }

}
