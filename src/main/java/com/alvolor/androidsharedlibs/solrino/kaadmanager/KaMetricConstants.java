/*
 * Lists ad readiness states and no-fill causes for metrics. Each toString gives the constant name
 * in lowercase under the root locale, so NO_INTERNET prints as no_internet on any device language.
 */
package com.alvolor.androidsharedlibs.solrino.kaadmanager;

import androidx.annotation.NonNull;

import java.util.Locale;

public class KaMetricConstants {
    public enum AdReady {
        EXEMPT,
        NOT_MET,
        READY,
        NO_FILL;

        @NonNull
        @Override
        public String toString(){
            return super.toString().toLowerCase(Locale.ROOT);
        }
    }

    public enum AdNoFillCause {
        NO_FILL,
        NO_INTERNET,
        UNKNOWN_ERROR,
        NONE;

        @NonNull
        @Override
        public String toString(){
            return super.toString().toLowerCase(Locale.ROOT);
        }
    }

}
