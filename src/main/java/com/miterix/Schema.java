package com.miterix;

/**
 * Keys of a Phoenix log record. Each name is the PhoenixLog column the value is stored in.
 */
public final class Schema {

    private Schema() {
    }

    /**
     * Fields every record carries.
     */
    public enum Base {
        UUID("uuid"),
        TYPE("type"),
        AT("at"),
        AT_MILLIS("at_millis"),
        DATA_CONN("data_conn"),
        HAS_PUSH("has_push"),
        LIMIT_ADVERTISING("limit_advertising"),
        PUSH_STATUS("push_status"),
        COUNTRY("country"),
        DEVICE_TIMEZONE("device_timezone"),
        BIRTH_DATE("birth_date"),
        LANGUAGE("language"),
        DEVICE_UUID("device_uuid"),
        PLATFORM("platform"),
        INSTALL_UUID("install_uuid"),
        MODEL("model"),
        BRAND("brand"),
        SESSION_UUID("session_uuid"),
        DEVICE_NEW("device_new"),
        OS_VER("os_ver"),
        ADVERTISING_ID("advertising_id"),
        LIBRARY_VER("library_ver"),
        CARRIER("carrier"),
        GOOGLE_ADVERTISING_ID("google_advertising_id"),
        APP_VER("app_ver"),
        BUNDLE_ID("bundle_id");

        private final String name;

        Base(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Fields of a session start record.
     */
    public enum SessionStart {
        FIRST_SESSION_TODAY("first_session_today"),
        LAST_SESSION_ENDED("last_session_ended"),
        LAST_SESSION_STARTED("last_session_started"),
        SEC_SINCE_LAST_SESSION("sec_since_last_session"),
        SESSION_STARTED("session_started");

        private final String name;

        SessionStart(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Fields of a session close record.
     */
    public enum SessionClose {
        CLOSED_AT("closed_at"),
        TOTAL_SESSION_SEC("total_session_sec");

        private final String name;

        SessionClose(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /**
     * Fields of a custom event record.
     */
    public enum Event {
        NTH("nth"),
        NAME("name");

        private final String name;

        Event(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
