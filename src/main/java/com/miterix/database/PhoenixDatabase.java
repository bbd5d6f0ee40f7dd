/*
 * Room database definition with a single entity table, PhoenixLog, at schema version 1; logDAO
 * gives access to its queries.
 */
package com.miterix.database;

import androidx.room.Database;
import androidx.room.RoomDatabase;

import com.miterix.database.entities.PhoenixLog;

@Database(entities = {PhoenixLog.class},version = 1)
public abstract class PhoenixDatabase extends RoomDatabase {
    public abstract PhoenixLogDAO logDAO();

}
