/*
 * Stores, deletes and reads back PhoenixLog rows through a Room database handle, keeping all SQL
 * and column mapping in one place. The constructor builds two statement adapters on the shared
 * database handle. insertAll runs the 42-column insert adapter inside one transaction, and
 * deleteLogs does the same with the delete adapter, which matches rows by uuid alone. getBatch
 * reads at most seven rows and rebuilds a PhoenixLog from each, column by column. Because deletion
 * looks only at uuid, the objects that getBatch returns can be handed straight to deleteLogs to
 * remove those same rows.
 */
package com.miterix.database;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.miterix.database.entities.PhoenixLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Every persistent field of PhoenixLog is handled three times here: in the insert column list, in
 * the insert bind indexes, and in the cursor lookups in getBatch. Adding, removing or renaming a
 * field means updating all three places so that they stay in step.
 */
public final class PhoenixLogDAO_Impl implements PhoenixLogDAO {
  /**
   * The single database handle that both adapters and the read query run against; it also owns the
   * transactions opened by insertAll and deleteLogs.
   */
  private final RoomDatabase __db;

  /**
   * Built once in the constructor and reused for every insert; it supplies the INSERT statement
   * text and binds one entity's fields to the placeholders.
   */
  private final EntityInsertionAdapter<PhoenixLog> __insertionAdapterOfPhoenixLog;

  /**
   * Reused for every delete; its statement binds only the uuid of each entity, so no other field
   * affects which rows are removed.
   */
  private final EntityDeletionOrUpdateAdapter<PhoenixLog> __deletionAdapterOfPhoenixLog;

  /**
   * The adapters only hold the SQL text and the binding rules. Nothing runs against the database
   * until insertAll or deleteLogs is called.
   */
  public PhoenixLogDAO_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPhoenixLog = new EntityInsertionAdapter<PhoenixLog>(__db) {
      @Override
      public String createQuery() {
        // INSERT OR REPLACE makes SQLite drop any existing row that conflicts on a key or unique
        // column before inserting the new one, so inserting the same key twice leaves one row
        // holding the newer values. There are 42 columns and 42 placeholders, and the position of
        // each column here is the index that bind uses for it, so the two must stay in the same
        // order.
        return "INSERT OR REPLACE INTO `PhoenixLog` (`advertising_id`,`android_id`,`app_ver`,`at`,`at_millis`,`birth_date`,`brand`,`browser`,`bundle_id`,`carrier`,`country`,`data_conn`,`device_new`,`device_timezone`,`device_uuid`,`google_advertising_id`,`has_push`,`install_uuid`,`language`,`library_ver`,`limit_advertising`,`model`,`os_ver`,`platform`,`push_status`,`session_uuid`,`type`,`user_type`,`uuid`,`custom_dimensions`,`nth`,`custom`,`name`,`first_session_today`,`last_session_ended`,`last_session_started`,`sec_since_last_session`,`session_started`,`closed_at`,`total_session_sec`,`metadata`,`attributes`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PhoenixLog value) {
        if (value.advertising_id == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.advertising_id);
        }
        if (value.android_id == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.android_id);
        }
        if (value.app_ver == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.app_ver);
        }
        if (value.at == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.at);
        }
        // at_millis is unboxed here into a 64-bit integer column; the null check just above keeps
        // the unboxing from throwing.
        if (value.at_millis == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, value.at_millis);
        }
        if (value.birth_date == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, value.birth_date);
        }
        if (value.brand == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.brand);
        }
        if (value.browser == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.browser);
        }
        if (value.bundle_id == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.bundle_id);
        }
        if (value.carrier == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.carrier);
        }
        if (value.country == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.country);
        }
        if (value.data_conn == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.data_conn);
        }
        // SQLite has no boolean type, so a Boolean is stored as an integer: true becomes 1, false
        // becomes 0, and null stays NULL. For example, device_new = false binds 0 at index 13, and
        // device_new = null binds NULL.
        final Integer _tmp;
        _tmp = value.device_new == null ? null : (value.device_new ? 1 : 0);
        if (_tmp == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindLong(13, _tmp);
        }
        if (value.device_timezone == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindLong(14, value.device_timezone);
        }
        if (value.device_uuid == null) {
          stmt.bindNull(15);
        } else {
          stmt.bindString(15, value.device_uuid);
        }
        if (value.google_advertising_id == null) {
          stmt.bindNull(16);
        } else {
          stmt.bindString(16, value.google_advertising_id);
        }
        final Integer _tmp_1;
        // has_push goes through the same three-way Boolean-to-integer mapping, at index 17.
        _tmp_1 = value.has_push == null ? null : (value.has_push ? 1 : 0);
        if (_tmp_1 == null) {
          stmt.bindNull(17);
        } else {
          stmt.bindLong(17, _tmp_1);
        }
        if (value.install_uuid == null) {
          stmt.bindNull(18);
        } else {
          stmt.bindString(18, value.install_uuid);
        }
        if (value.language == null) {
          stmt.bindNull(19);
        } else {
          stmt.bindString(19, value.language);
        }
        if (value.library_ver == null) {
          stmt.bindNull(20);
        } else {
          stmt.bindString(20, value.library_ver);
        }
        final Integer _tmp_2;
        // limit_advertising is mapped the same way, at index 21.
        _tmp_2 = value.limit_advertising == null ? null : (value.limit_advertising ? 1 : 0);
        if (_tmp_2 == null) {
          stmt.bindNull(21);
        } else {
          stmt.bindLong(21, _tmp_2);
        }
        if (value.model == null) {
          stmt.bindNull(22);
        } else {
          stmt.bindString(22, value.model);
        }
        if (value.os_ver == null) {
          stmt.bindNull(23);
        } else {
          stmt.bindString(23, value.os_ver);
        }
        if (value.platform == null) {
          stmt.bindNull(24);
        } else {
          stmt.bindString(24, value.platform);
        }
        if (value.push_status == null) {
          stmt.bindNull(25);
        } else {
          stmt.bindString(25, value.push_status);
        }
        if (value.session_uuid == null) {
          stmt.bindNull(26);
        } else {
          stmt.bindString(26, value.session_uuid);
        }
        if (value.type == null) {
          stmt.bindNull(27);
        } else {
          stmt.bindString(27, value.type);
        }
        if (value.user_type == null) {
          stmt.bindNull(28);
        } else {
          stmt.bindString(28, value.user_type);
        }
        if (value.uuid == null) {
          stmt.bindNull(29);
        } else {
          stmt.bindString(29, value.uuid);
        }
        if (value.custom_dimensions == null) {
          stmt.bindNull(30);
        } else {
          stmt.bindString(30, value.custom_dimensions);
        }
        // nth is bound through bindLong, which widens its integer value; getBatch reads it back
        // with getInt into the same field.
        if (value.nth == null) {
          stmt.bindNull(31);
        } else {
          stmt.bindLong(31, value.nth);
        }
        if (value.custom == null) {
          stmt.bindNull(32);
        } else {
          stmt.bindString(32, value.custom);
        }
        if (value.name == null) {
          stmt.bindNull(33);
        } else {
          stmt.bindString(33, value.name);
        }
        final Integer _tmp_3;
        // first_session_today uses the same Boolean mapping, at index 34.
        _tmp_3 = value.first_session_today == null ? null : (value.first_session_today ? 1 : 0);
        if (_tmp_3 == null) {
          stmt.bindNull(34);
        } else {
          stmt.bindLong(34, _tmp_3);
        }
        if (value.last_session_ended == null) {
          stmt.bindNull(35);
        } else {
          stmt.bindLong(35, value.last_session_ended);
        }
        if (value.last_session_started == null) {
          stmt.bindNull(36);
        } else {
          stmt.bindLong(36, value.last_session_started);
        }
        if (value.sec_since_last_session == null) {
          stmt.bindNull(37);
        } else {
          stmt.bindLong(37, value.sec_since_last_session);
        }
        if (value.session_started == null) {
          stmt.bindNull(38);
        } else {
          stmt.bindLong(38, value.session_started);
        }
        // closed_at is stored as text rather than as a number, unlike the other session timing
        // fields around it.
        if (value.closed_at == null) {
          stmt.bindNull(39);
        } else {
          stmt.bindString(39, value.closed_at);
        }
        if (value.total_session_sec == null) {
          stmt.bindNull(40);
        } else {
          stmt.bindLong(40, value.total_session_sec);
        }
        if (value.metadata == null) {
          stmt.bindNull(41);
        } else {
          stmt.bindString(41, value.metadata);
        }
        if (value.attributes == null) {
          stmt.bindNull(42);
        } else {
          stmt.bindString(42, value.attributes);
        }
      }
    };
    this.__deletionAdapterOfPhoenixLog = new EntityDeletionOrUpdateAdapter<PhoenixLog>(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by uuid alone, so passing an entity whose other fields are stale or
        // empty still deletes the row as long as its uuid matches.
        return "DELETE FROM `PhoenixLog` WHERE `uuid` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, PhoenixLog value) {
        // A null uuid binds NULL, and in SQL "uuid = NULL" is never true, so an entity with no
        // uuid deletes nothing and raises no error.
        if (value.uuid == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.uuid);
        }
      }
    };
  }

  /**
   * All of the given logs are written in one transaction. An empty array still opens and commits a
   * transaction, but writes nothing.
   */
  @Override
  public void insertAll(final PhoenixLog... logs) {
    // Room throws here if the call happens inside a suspending (coroutine) Room transaction, which
    // this blocking call would not take part in correctly.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    // If any single insert throws, setTransactionSuccessful is skipped and endTransaction in the
    // finally block rolls back, so either every log in the call is stored or none of them is.
    try {
      // The adapter binds and executes its reused statement once for each element of the array, in
      // array order.
      __insertionAdapterOfPhoenixLog.insert(logs);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  /**
   * Deletes every given log in one transaction, with the same all-or-nothing behavior as
   * insertAll.
   */
  @Override
  public void deleteLogs(final PhoenixLog... logs) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handleMultiple binds each entity's uuid and runs the delete once per entity. The number of
      // affected rows it returns is discarded, so a log that no longer exists is skipped without
      // any signal.
      __deletionAdapterOfPhoenixLog.handleMultiple(logs);
      __db.setTransactionSuccessful();
    } finally {
      // Closing the transaction in finally commits it only if setTransactionSuccessful was
      // reached; otherwise it rolls back.
      __db.endTransaction();
    }
  }

  @Override
  public List<PhoenixLog> getBatch() {
    // The query has no ORDER BY, so which seven rows come back, and in what order, is left to
    // SQLite. A table with fewer than seven rows returns all of them.
    final String _sql = "SELECT * FROM PhoenixLog LIMIT 7";
    // The statement comes from Room's shared pool and takes no bind arguments; it must be released
    // in the finally block below so that it can be reused.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false flag skips copying the cursor into memory and the null means there is no
    // cancellation signal, so the rows are read straight from the live cursor.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name, before the loop, rather than for every row. A
      // missing column throws right away, so a table that differs from this mapping fails here,
      // before any object is built.
      final int _cursorIndexOfAdvertisingId = CursorUtil.getColumnIndexOrThrow(_cursor, "advertising_id");
      final int _cursorIndexOfAndroidId = CursorUtil.getColumnIndexOrThrow(_cursor, "android_id");
      final int _cursorIndexOfAppVer = CursorUtil.getColumnIndexOrThrow(_cursor, "app_ver");
      final int _cursorIndexOfAt = CursorUtil.getColumnIndexOrThrow(_cursor, "at");
      final int _cursorIndexOfAtMillis = CursorUtil.getColumnIndexOrThrow(_cursor, "at_millis");
      final int _cursorIndexOfBirthDate = CursorUtil.getColumnIndexOrThrow(_cursor, "birth_date");
      final int _cursorIndexOfBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "brand");
      final int _cursorIndexOfBrowser = CursorUtil.getColumnIndexOrThrow(_cursor, "browser");
      final int _cursorIndexOfBundleId = CursorUtil.getColumnIndexOrThrow(_cursor, "bundle_id");
      final int _cursorIndexOfCarrier = CursorUtil.getColumnIndexOrThrow(_cursor, "carrier");
      final int _cursorIndexOfCountry = CursorUtil.getColumnIndexOrThrow(_cursor, "country");
      final int _cursorIndexOfDataConn = CursorUtil.getColumnIndexOrThrow(_cursor, "data_conn");
      final int _cursorIndexOfDeviceNew = CursorUtil.getColumnIndexOrThrow(_cursor, "device_new");
      final int _cursorIndexOfDeviceTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "device_timezone");
      final int _cursorIndexOfDeviceUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "device_uuid");
      final int _cursorIndexOfGoogleAdvertisingId = CursorUtil.getColumnIndexOrThrow(_cursor, "google_advertising_id");
      final int _cursorIndexOfHasPush = CursorUtil.getColumnIndexOrThrow(_cursor, "has_push");
      final int _cursorIndexOfInstallUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "install_uuid");
      final int _cursorIndexOfLanguage = CursorUtil.getColumnIndexOrThrow(_cursor, "language");
      final int _cursorIndexOfLibraryVer = CursorUtil.getColumnIndexOrThrow(_cursor, "library_ver");
      final int _cursorIndexOfLimitAdvertising = CursorUtil.getColumnIndexOrThrow(_cursor, "limit_advertising");
      final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "model");
      final int _cursorIndexOfOsVer = CursorUtil.getColumnIndexOrThrow(_cursor, "os_ver");
      final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "platform");
      final int _cursorIndexOfPushStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "push_status");
      final int _cursorIndexOfSessionUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "session_uuid");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfUserType = CursorUtil.getColumnIndexOrThrow(_cursor, "user_type");
      final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
      final int _cursorIndexOfCustomDimensions = CursorUtil.getColumnIndexOrThrow(_cursor, "custom_dimensions");
      final int _cursorIndexOfNth = CursorUtil.getColumnIndexOrThrow(_cursor, "nth");
      final int _cursorIndexOfCustom = CursorUtil.getColumnIndexOrThrow(_cursor, "custom");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfFirstSessionToday = CursorUtil.getColumnIndexOrThrow(_cursor, "first_session_today");
      final int _cursorIndexOfLastSessionEnded = CursorUtil.getColumnIndexOrThrow(_cursor, "last_session_ended");
      final int _cursorIndexOfLastSessionStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "last_session_started");
      final int _cursorIndexOfSecSinceLastSession = CursorUtil.getColumnIndexOrThrow(_cursor, "sec_since_last_session");
      final int _cursorIndexOfSessionStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "session_started");
      final int _cursorIndexOfClosedAt = CursorUtil.getColumnIndexOrThrow(_cursor, "closed_at");
      final int _cursorIndexOfTotalSessionSec = CursorUtil.getColumnIndexOrThrow(_cursor, "total_session_sec");
      final int _cursorIndexOfMetadata = CursorUtil.getColumnIndexOrThrow(_cursor, "metadata");
      final int _cursorIndexOfAttributes = CursorUtil.getColumnIndexOrThrow(_cursor, "attributes");
      // getCount sizes the list up front; with the LIMIT above it never exceeds seven.
      final List<PhoenixLog> _result = new ArrayList<PhoenixLog>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final PhoenixLog _item;
        // A fresh PhoenixLog is built for each row, and every mapped field is set explicitly,
        // including to null. No value carries over from the entity's defaults or from a previous
        // row.
        _item = new PhoenixLog();
        // Each column is checked with isNull before it is read, because getString or getLong on a
        // NULL column would return a default instead of null.
        if (_cursor.isNull(_cursorIndexOfAdvertisingId)) {
          _item.advertising_id = null;
        } else {
          _item.advertising_id = _cursor.getString(_cursorIndexOfAdvertisingId);
        }
        if (_cursor.isNull(_cursorIndexOfAndroidId)) {
          _item.android_id = null;
        } else {
          _item.android_id = _cursor.getString(_cursorIndexOfAndroidId);
        }
        if (_cursor.isNull(_cursorIndexOfAppVer)) {
          _item.app_ver = null;
        } else {
          _item.app_ver = _cursor.getString(_cursorIndexOfAppVer);
        }
        if (_cursor.isNull(_cursorIndexOfAt)) {
          _item.at = null;
        } else {
          _item.at = _cursor.getString(_cursorIndexOfAt);
        }
        // at_millis comes back as a long and is boxed, so NULL survives as a null Long rather than
        // 0.
        if (_cursor.isNull(_cursorIndexOfAtMillis)) {
          _item.at_millis = null;
        } else {
          _item.at_millis = _cursor.getLong(_cursorIndexOfAtMillis);
        }
        if (_cursor.isNull(_cursorIndexOfBirthDate)) {
          _item.birth_date = null;
        } else {
          _item.birth_date = _cursor.getLong(_cursorIndexOfBirthDate);
        }
        if (_cursor.isNull(_cursorIndexOfBrand)) {
          _item.brand = null;
        } else {
          _item.brand = _cursor.getString(_cursorIndexOfBrand);
        }
        if (_cursor.isNull(_cursorIndexOfBrowser)) {
          _item.browser = null;
        } else {
          _item.browser = _cursor.getString(_cursorIndexOfBrowser);
        }
        if (_cursor.isNull(_cursorIndexOfBundleId)) {
          _item.bundle_id = null;
        } else {
          _item.bundle_id = _cursor.getString(_cursorIndexOfBundleId);
        }
        if (_cursor.isNull(_cursorIndexOfCarrier)) {
          _item.carrier = null;
        } else {
          _item.carrier = _cursor.getString(_cursorIndexOfCarrier);
        }
        if (_cursor.isNull(_cursorIndexOfCountry)) {
          _item.country = null;
        } else {
          _item.country = _cursor.getString(_cursorIndexOfCountry);
        }
        if (_cursor.isNull(_cursorIndexOfDataConn)) {
          _item.data_conn = null;
        } else {
          _item.data_conn = _cursor.getString(_cursorIndexOfDataConn);
        }
        // This reverses the Boolean mapping used on insert. NULL becomes null, 0 becomes false,
        // and any other integer becomes true; for example, a stored 1 gives true.
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfDeviceNew)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfDeviceNew);
        }
        _item.device_new = _tmp == null ? null : _tmp != 0;
        if (_cursor.isNull(_cursorIndexOfDeviceTimezone)) {
          _item.device_timezone = null;
        } else {
          _item.device_timezone = _cursor.getLong(_cursorIndexOfDeviceTimezone);
        }
        if (_cursor.isNull(_cursorIndexOfDeviceUuid)) {
          _item.device_uuid = null;
        } else {
          _item.device_uuid = _cursor.getString(_cursorIndexOfDeviceUuid);
        }
        if (_cursor.isNull(_cursorIndexOfGoogleAdvertisingId)) {
          _item.google_advertising_id = null;
        } else {
          _item.google_advertising_id = _cursor.getString(_cursorIndexOfGoogleAdvertisingId);
        }
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfHasPush)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfHasPush);
        }
        // has_push is rebuilt with the same rule: null, 0 to false, nonzero to true.
        _item.has_push = _tmp_1 == null ? null : _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfInstallUuid)) {
          _item.install_uuid = null;
        } else {
          _item.install_uuid = _cursor.getString(_cursorIndexOfInstallUuid);
        }
        if (_cursor.isNull(_cursorIndexOfLanguage)) {
          _item.language = null;
        } else {
          _item.language = _cursor.getString(_cursorIndexOfLanguage);
        }
        if (_cursor.isNull(_cursorIndexOfLibraryVer)) {
          _item.library_ver = null;
        } else {
          _item.library_ver = _cursor.getString(_cursorIndexOfLibraryVer);
        }
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfLimitAdvertising)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfLimitAdvertising);
        }
        // limit_advertising is rebuilt with the same rule.
        _item.limit_advertising = _tmp_2 == null ? null : _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfModel)) {
          _item.model = null;
        } else {
          _item.model = _cursor.getString(_cursorIndexOfModel);
        }
        if (_cursor.isNull(_cursorIndexOfOsVer)) {
          _item.os_ver = null;
        } else {
          _item.os_ver = _cursor.getString(_cursorIndexOfOsVer);
        }
        if (_cursor.isNull(_cursorIndexOfPlatform)) {
          _item.platform = null;
        } else {
          _item.platform = _cursor.getString(_cursorIndexOfPlatform);
        }
        if (_cursor.isNull(_cursorIndexOfPushStatus)) {
          _item.push_status = null;
        } else {
          _item.push_status = _cursor.getString(_cursorIndexOfPushStatus);
        }
        if (_cursor.isNull(_cursorIndexOfSessionUuid)) {
          _item.session_uuid = null;
        } else {
          _item.session_uuid = _cursor.getString(_cursorIndexOfSessionUuid);
        }
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getString(_cursorIndexOfType);
        }
        if (_cursor.isNull(_cursorIndexOfUserType)) {
          _item.user_type = null;
        } else {
          _item.user_type = _cursor.getString(_cursorIndexOfUserType);
        }
        if (_cursor.isNull(_cursorIndexOfUuid)) {
          _item.uuid = null;
        } else {
          _item.uuid = _cursor.getString(_cursorIndexOfUuid);
        }
        if (_cursor.isNull(_cursorIndexOfCustomDimensions)) {
          _item.custom_dimensions = null;
        } else {
          _item.custom_dimensions = _cursor.getString(_cursorIndexOfCustomDimensions);
        }
        // nth is read with getInt, which matches the integer type it was bound from through
        // bindLong.
        if (_cursor.isNull(_cursorIndexOfNth)) {
          _item.nth = null;
        } else {
          _item.nth = _cursor.getInt(_cursorIndexOfNth);
        }
        if (_cursor.isNull(_cursorIndexOfCustom)) {
          _item.custom = null;
        } else {
          _item.custom = _cursor.getString(_cursorIndexOfCustom);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        final Integer _tmp_3;
        if (_cursor.isNull(_cursorIndexOfFirstSessionToday)) {
          _tmp_3 = null;
        } else {
          _tmp_3 = _cursor.getInt(_cursorIndexOfFirstSessionToday);
        }
        // first_session_today is rebuilt with the same nullable Boolean rule.
        _item.first_session_today = _tmp_3 == null ? null : _tmp_3 != 0;
        if (_cursor.isNull(_cursorIndexOfLastSessionEnded)) {
          _item.last_session_ended = null;
        } else {
          _item.last_session_ended = _cursor.getLong(_cursorIndexOfLastSessionEnded);
        }
        if (_cursor.isNull(_cursorIndexOfLastSessionStarted)) {
          _item.last_session_started = null;
        } else {
          _item.last_session_started = _cursor.getLong(_cursorIndexOfLastSessionStarted);
        }
        if (_cursor.isNull(_cursorIndexOfSecSinceLastSession)) {
          _item.sec_since_last_session = null;
        } else {
          _item.sec_since_last_session = _cursor.getLong(_cursorIndexOfSecSinceLastSession);
        }
        if (_cursor.isNull(_cursorIndexOfSessionStarted)) {
          _item.session_started = null;
        } else {
          _item.session_started = _cursor.getLong(_cursorIndexOfSessionStarted);
        }
        if (_cursor.isNull(_cursorIndexOfClosedAt)) {
          _item.closed_at = null;
        } else {
          _item.closed_at = _cursor.getString(_cursorIndexOfClosedAt);
        }
        if (_cursor.isNull(_cursorIndexOfTotalSessionSec)) {
          _item.total_session_sec = null;
        } else {
          _item.total_session_sec = _cursor.getLong(_cursorIndexOfTotalSessionSec);
        }
        if (_cursor.isNull(_cursorIndexOfMetadata)) {
          _item.metadata = null;
        } else {
          _item.metadata = _cursor.getString(_cursorIndexOfMetadata);
        }
        if (_cursor.isNull(_cursorIndexOfAttributes)) {
          _item.attributes = null;
        } else {
          _item.attributes = _cursor.getString(_cursorIndexOfAttributes);
        }
        _result.add(_item);
      }
      // An empty table gives an empty list, never null.
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even when a column lookup or a read
      // throws, so neither one leaks.
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Returns no converter classes, because every mapped field is a String, Long, Integer or
   * Boolean, and the code above maps each of these directly to a SQLite column.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
