package com.alvolor.sharedlibs.service;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * The parameters of one service request.
 */
public class Query {

    public Query(@NonNull ArrayList<QueryItem> items) {
        this.items = items;
    }

    @NonNull public final ArrayList<QueryItem> items;
}
