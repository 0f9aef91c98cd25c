package com.google.firebase.firestore;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Cloud Firestore, which needs a server. One in-memory document store per process,
 * filled on first use from the seed file firestore-seed.json (stubs/resources: document path ->
 * fields). Objects go in and out through their public fields with Gson; every call finishes at
 * once and answers with a completed Task, whose listeners run on the main thread.
 */
public class FirebaseFirestore {
    static final Gson GSON = new Gson();
    private static FirebaseFirestore instance;

    private final Map<String, JsonObject> documents = new TreeMap<>();

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
            instance.loadSeed();
        }
        return instance;
    }

    public DocumentReference document(String path) {
        return new DocumentReference(this, path(path, 0));
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path(path, 1));
    }

    /** Drops leading and trailing slashes; a document path has an even number of segments, a collection path an odd one. */
    static String path(String path, int parity) {
        String p = path.replaceAll("^/+|/+$", "");
        // Empty segments, as in "a//b", pass this check, while Firestore rejects paths containing
        // "//".
        if (p.isEmpty() || p.split("/").length % 2 != parity) {
            throw new IllegalArgumentException("Invalid " + (parity == 0 ? "document" : "collection") + " path: " + path);
        }
        return p;
    }

    JsonObject read(String path) {
        synchronized (documents) {
            return documents.get(path);
        }
    }

    void write(String path, JsonObject data) {
        synchronized (documents) {
            if (data == null) {
                documents.remove(path);
            } else {
                documents.put(path, data);
            }
        }
    }

    /** The documents directly inside the collection, ordered by id. */
    List<QueryDocumentSnapshot> list(String collectionPath) {
        List<QueryDocumentSnapshot> list = new ArrayList<>();
        String prefix = collectionPath + "/";
        synchronized (documents) {
            for (Map.Entry<String, JsonObject> e : documents.entrySet()) {
                String id = e.getKey().startsWith(prefix) ? e.getKey().substring(prefix.length()) : "/";
                if (!id.contains("/")) {
                    list.add(new QueryDocumentSnapshot(id, e.getValue()));
                }
            }
        }
        return list;
    }

    private void loadSeed() {
        InputStream in = FirebaseFirestore.class.getResourceAsStream("/firestore-seed.json");
        if (in == null) {
            return;
        }
        JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            write(path(e.getKey(), 0), e.getValue().getAsJsonObject());
        }
    }
}
