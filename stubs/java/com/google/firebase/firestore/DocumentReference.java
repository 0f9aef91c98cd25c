package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.JsonObject;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * Stand-in for a Firestore document reference: reads, writes and deletes one document of the
 * in-memory store of {@link FirebaseFirestore}.
 */
public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(path.substring(path.lastIndexOf('/') + 1), firestore.read(path)));
    }

    /** Replaces the document with the object's fields; null @ServerTimestamp fields get the time of the write. */
    public Task<Void> set(Object data) {
        // Gson maps all non-transient fields, private ones too, and no getters; Firestore maps
        // public fields and getters.
        JsonObject json = FirebaseFirestore.GSON.toJsonTree(data).getAsJsonObject();
        for (Class<?> c = data.getClass(); c != null; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (field.isAnnotationPresent(ServerTimestamp.class) && !json.has(field.getName())) {
                    json.add(field.getName(), FirebaseFirestore.GSON.toJsonTree(new Date()));
                }
            }
        }
        firestore.write(path, json);
        return Tasks.forResult(null);
    }

    public Task<Void> delete() {
        firestore.write(path, null);
        return Tasks.forResult(null);
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + FirebaseFirestore.path(collectionPath, 1));
    }
}
