// Stand-in for Firebase Realtime Database's snapshot (see FirebaseDatabase): the value of one node.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

public final class DataSnapshot {
    private final JsonElement value;

    DataSnapshot(JsonElement value) {
        this.value = value;
    }

    public <T> T getValue(Class<T> type) {
        // Uses Gson's field mapping, not Firebase's bean mapping.
        return value == null ? null : new Gson().fromJson(value, type);
    }
}
