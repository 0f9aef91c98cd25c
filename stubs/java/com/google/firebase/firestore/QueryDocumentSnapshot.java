package com.google.firebase.firestore;

import com.google.gson.JsonObject;

/**
 * Stand-in for a Firestore query result document: a snapshot of a document that exists.
 */
public class QueryDocumentSnapshot extends DocumentSnapshot {
    QueryDocumentSnapshot(String id, JsonObject data) {
        super(id, data);
    }
}
