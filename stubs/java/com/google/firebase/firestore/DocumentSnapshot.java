package com.google.firebase.firestore;

import com.google.gson.JsonObject;

/**
 * Stand-in for a Firestore document snapshot: the document's id and, when it exists, its fields,
 * mapped onto an object's public fields with Gson.
 */
public class DocumentSnapshot {
    private final String id;
    private final JsonObject data;

    DocumentSnapshot(String id, JsonObject data) {
        this.id = id;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : FirebaseFirestore.GSON.fromJson(data, valueType);
    }

    public String getId() {
        return id;
    }
}
