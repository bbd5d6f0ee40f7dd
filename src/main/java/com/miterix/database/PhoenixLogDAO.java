package com.miterix.database;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.miterix.database.entities.PhoenixLog;

import java.util.List;

@Dao
public interface PhoenixLogDAO {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(PhoenixLog... logs);

    @Delete
    void deleteLogs(PhoenixLog... logs);

    @Query("SELECT * FROM PhoenixLog LIMIT 7")
    List<PhoenixLog> getBatch();
}
