/*
 * Holds one row of the Room table built from this class, with one nullable column per public field
 * except the primary key. updateFromMap fills the fields from a KoreHashMap whose keys are the
 * names from the Schema constants, and leaves a field untouched when its key is absent. Numeric
 * values may arrive as Double or Long, and asLong turns both into Long. Seven columns, attributes
 * through android_id, are never written by updateFromMap, so whatever fills them must set them
 * directly.
 */
package com.miterix.database.entities;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.kore.KoreHashMap;
import com.miterix.Schema;

/**
 * With no tableName given, Room names the table after the class, and every public field below
 * becomes a column.
 */
@Entity
public class PhoenixLog {

    /**
     * The primary key must hold a non-null String before the row is inserted. updateFromMap
     * assigns whatever the map holds under the UUID key, so a null there clears it.
     */
    @PrimaryKey
    @NonNull
    public String uuid;

    @ColumnInfo(name = "type")
    public String type;

    @ColumnInfo(name = "at")
    public String at;

    /**
     * Stored as a Long even when the incoming value is a Double. For example, 1.7E12 becomes
     * 1700000000000, and any fraction is dropped.
     */
    @ColumnInfo(name = "at_millis")
    public Long at_millis;

    @ColumnInfo(name = "data_conn")
    public String data_conn;

    @ColumnInfo(name = "has_push")
    public Boolean has_push;

    @ColumnInfo(name = "limit_advertising")
    public Boolean limit_advertising;

    @ColumnInfo(name = "push_status")
    public String push_status;

    @ColumnInfo(name = "first_session_today")
    public Boolean first_session_today;

    @ColumnInfo(name = "last_session_ended")
    public Long last_session_ended;

    @ColumnInfo(name = "last_session_started")
    public Long last_session_started;

    @ColumnInfo(name = "sec_since_last_session")
    public Long sec_since_last_session;

    @ColumnInfo(name = "session_started")
    public Long session_started;

    @ColumnInfo(name = "closed_at")
    public String closed_at;

    @ColumnInfo(name = "total_session_sec")
    public Long total_session_sec;

    @ColumnInfo(name = "country")
    public String country;

    @ColumnInfo(name = "device_timezone")
    public Long device_timezone;

    @ColumnInfo(name = "birth_date")
    public Long birth_date;

    @ColumnInfo(name = "language")
    public String language;

    @ColumnInfo(name = "device_uuid")
    public String device_uuid;

    @ColumnInfo(name = "platform")
    public String platform;

    @ColumnInfo(name = "install_uuid")
    public String install_uuid;

    @ColumnInfo(name = "model")
    public String model;

    @ColumnInfo(name = "brand")
    public String brand;

    @ColumnInfo(name = "device_new")
    public Boolean device_new;

    @ColumnInfo(name = "session_uuid")
    public String session_uuid;

    @ColumnInfo(name = "os_ver")
    public String os_ver;

    @ColumnInfo(name = "nth")
    public Integer nth;

    @ColumnInfo(name = "advertising_id")
    public String advertising_id;

    @ColumnInfo(name = "library_ver")
    public String library_ver;

    @ColumnInfo(name = "carrier")
    public String carrier;

    @ColumnInfo(name = "app_ver")
    public String app_ver;

    @ColumnInfo(name = "bundle_id")
    public String bundle_id;

    @ColumnInfo(name = "name")
    public String name;

    /**
     * This field and the six after it (user_type, custom_dimensions, custom, browser, metadata,
     * android_id) are not touched by updateFromMap, so they keep their earlier value or null.
     */
    @ColumnInfo(name = "attributes")
    public String attributes;

    @ColumnInfo(name = "user_type")
    public String user_type;

    @ColumnInfo(name = "custom_dimensions")
    public String custom_dimensions;

    @ColumnInfo(name = "custom")
    public String custom;

    @ColumnInfo(name = "browser")
    public String browser;

    @ColumnInfo(name = "metadata")
    public String metadata;

    @ColumnInfo(name = "android_id")
    public String android_id;

    @ColumnInfo(name = "google_advertising_id")
    public String google_advertising_id;

    /**
     * Accepts only a Double or a Long. A Double is truncated toward zero, so 3.9 gives 3 and -2.7
     * gives -2. Any other boxed type, such as Integer, throws ClassCastException. A null passes
     * the cast and then throws NullPointerException when longValue is called.
     */
    private Long asLong(Object o) {
        if(o instanceof Double) {
            return ((Double) o).longValue();
        }

        // When the value reaches this line, it must be a Long.
        return ((Long) o).longValue();
    }

    /**
     * Updates the fields in place, one key at a time. A key missing from the map leaves its field
     * unchanged, so calling this twice merges the two maps, and later values win. A key present
     * with a null value sets a String or Boolean field to null. The same null makes every asLong
     * field throw, which stops the update partway, after earlier fields have already been
     * assigned. Each cast assumes the map holds the matching Java type, String, Boolean, Long or
     * Double, or Integer for nth.
     */
    public void updateFromMap(KoreHashMap<String, Object> map) {
        if(map.containsKey(Schema.Base.UUID.getName()))
            this.uuid = (String) map.get(Schema.Base.UUID.getName());
        if(map.containsKey(Schema.Base.TYPE.getName()))
            this.type = (String) map.get(Schema.Base.TYPE.getName());
        if(map.containsKey(Schema.Base.AT.getName()))
            this.at = (String) map.get(Schema.Base.AT.getName());
        // at_millis is read into a local first so that a Double can be truncated directly. Every
        // other type goes through asLong.
        if(map.containsKey(Schema.Base.AT_MILLIS.getName())) {
            Object o = map.get(Schema.Base.AT_MILLIS.getName());
            if(o instanceof Double) {
                this.at_millis = ((Double) o).longValue();
                new StringBuilder().append(this.at_millis).append(" ").append(o);
                new Exception();
            } else {
                // asLong already returns a Long, so unboxing it here and reboxing on assignment
                // gives the same value. A null value still throws inside asLong before this point.
                this.at_millis = asLong(o).longValue();
            }
        }
        if(map.containsKey(Schema.Base.DATA_CONN.getName()))
            this.data_conn = (String) map.get(Schema.Base.DATA_CONN.getName());
        if(map.containsKey(Schema.Base.HAS_PUSH.getName()))
            this.has_push = (Boolean) map.get(Schema.Base.HAS_PUSH.getName());
        if(map.containsKey(Schema.Base.LIMIT_ADVERTISING.getName()))
            this.limit_advertising = (Boolean) map.get(Schema.Base.LIMIT_ADVERTISING.getName());
        if(map.containsKey(Schema.Base.PUSH_STATUS.getName()))
            this.push_status = (String) map.get(Schema.Base.PUSH_STATUS.getName());
        // These keys come from the SessionStart and SessionClose groups rather than Base, so they
        // usually appear only in maps for session events. When they are absent, the fields keep
        // whatever they held before.
        if(map.containsKey(Schema.SessionStart.FIRST_SESSION_TODAY.getName()))
            this.first_session_today = (Boolean) map.get(Schema.SessionStart.FIRST_SESSION_TODAY.getName());
        if(map.containsKey(Schema.SessionStart.LAST_SESSION_ENDED.getName()))
            this.last_session_ended = asLong(map.get(Schema.SessionStart.LAST_SESSION_ENDED.getName()));
        if(map.containsKey(Schema.SessionStart.LAST_SESSION_STARTED.getName()))
            this.last_session_started = asLong(map.get(Schema.SessionStart.LAST_SESSION_STARTED.getName()));
        if(map.containsKey(Schema.SessionStart.SEC_SINCE_LAST_SESSION.getName()))
            this.sec_since_last_session = asLong(map.get(Schema.SessionStart.SEC_SINCE_LAST_SESSION.getName()));
        if(map.containsKey(Schema.SessionStart.SESSION_STARTED.getName()))
            this.session_started = asLong(map.get(Schema.SessionStart.SESSION_STARTED.getName()));
        // closed_at is kept as text, like at, while total_session_sec goes through asLong and is
        // stored as whole seconds.
        if(map.containsKey(Schema.SessionClose.CLOSED_AT.getName()))
            this.closed_at = (String) map.get(Schema.SessionClose.CLOSED_AT.getName());
        if(map.containsKey(Schema.SessionClose.TOTAL_SESSION_SEC.getName()))
            this.total_session_sec = asLong(map.get(Schema.SessionClose.TOTAL_SESSION_SEC.getName()));
        if(map.containsKey(Schema.Base.COUNTRY.getName()))
            this.country = (String) map.get(Schema.Base.COUNTRY.getName());
        // Both device_timezone and birth_date are stored as Long, and a fractional Double is
        // truncated the same way as the other numeric fields.
        if(map.containsKey(Schema.Base.DEVICE_TIMEZONE.getName()))
            this.device_timezone = asLong(map.get(Schema.Base.DEVICE_TIMEZONE.getName()));
        if(map.containsKey(Schema.Base.BIRTH_DATE.getName()))
            this.birth_date = asLong(map.get(Schema.Base.BIRTH_DATE.getName()));
        if(map.containsKey(Schema.Base.LANGUAGE.getName()))
            this.language = (String) map.get(Schema.Base.LANGUAGE.getName());
        if(map.containsKey(Schema.Base.DEVICE_UUID.getName()))
            this.device_uuid = (String) map.get(Schema.Base.DEVICE_UUID.getName());
        if(map.containsKey(Schema.Base.PLATFORM.getName()))
            this.platform = (String) map.get(Schema.Base.PLATFORM.getName());
        if(map.containsKey(Schema.Base.INSTALL_UUID.getName()))
            this.install_uuid = (String) map.get(Schema.Base.INSTALL_UUID.getName());
        if(map.containsKey(Schema.Base.MODEL.getName()))
            this.model = (String) map.get(Schema.Base.MODEL.getName());
        if(map.containsKey(Schema.Base.BRAND.getName()))
            this.brand = (String) map.get(Schema.Base.BRAND.getName());
        if(map.containsKey(Schema.Base.SESSION_UUID.getName()))
            this.session_uuid = (String) map.get(Schema.Base.SESSION_UUID.getName());
        if(map.containsKey(Schema.Base.DEVICE_NEW.getName()))
            this.device_new = (Boolean) map.get(Schema.Base.DEVICE_NEW.getName());
        if(map.containsKey(Schema.Base.OS_VER.getName()))
            this.os_ver = (String) map.get(Schema.Base.OS_VER.getName());
        // nth is cast straight to Integer, not through asLong. A value that arrives as a Long or a
        // Double throws ClassCastException here.
        if(map.containsKey(Schema.Event.NTH.getName()))
            this.nth = (Integer) map.get(Schema.Event.NTH.getName());
        if(map.containsKey(Schema.Base.ADVERTISING_ID.getName()))
            this.advertising_id = (String) map.get(Schema.Base.ADVERTISING_ID.getName());
        if(map.containsKey(Schema.Base.LIBRARY_VER.getName()))
            this.library_ver = (String) map.get(Schema.Base.LIBRARY_VER.getName());
        if(map.containsKey(Schema.Base.CARRIER.getName()))
            this.carrier = (String) map.get(Schema.Base.CARRIER.getName());
        // This value is read from the map between carrier and app_ver, but it is stored in the
        // column declared last in the class. The order of assignments has no effect on the result,
        // because each key writes only its own field.
        if(map.containsKey(Schema.Base.GOOGLE_ADVERTISING_ID.getName()))
            this.google_advertising_id = (String) map.get(Schema.Base.GOOGLE_ADVERTISING_ID.getName());
        if(map.containsKey(Schema.Base.APP_VER.getName()))
            this.app_ver = (String) map.get(Schema.Base.APP_VER.getName());
        if(map.containsKey(Schema.Base.BUNDLE_ID.getName()))
            this.bundle_id = (String) map.get(Schema.Base.BUNDLE_ID.getName());
        // name is read from the Event group. A map built for a session with no name key leaves any
        // earlier name in place.
        if(map.containsKey(Schema.Event.NAME.getName()))
            this.name = (String) map.get(Schema.Event.NAME.getName());
    }

}
