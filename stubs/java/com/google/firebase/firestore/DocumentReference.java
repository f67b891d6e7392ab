// Stand-in for com.google.firebase.firestore.DocumentReference (Cloud Firestore, not served here): one document of the
// in-memory store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashMap;
import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String collection;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String collection, String id) {
        this.firestore = firestore;
        this.collection = collection;
        this.id = id;
    }

    public String getId() { return id; }

    public String getPath() { return collection + "/" + id; }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(firestore.read(collection, id));
    }

    /** Replaces the whole document with the data (a map or an object). */
    public Task<Void> set(Object data) {
        firestore.write(collection, id, DataMapper.toData(data));
        return Tasks.forResult(null);
    }

    /** Changes the named fields; fails when the document does not exist. */
    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        if (moreFieldsAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("Missing value in call to update(). There must be an even number of arguments that alternate between field names and values");
        }
        Map<String, Object> fields = new LinkedHashMap<>();
        fields.put(field, value);
        for (int i = 0; i < moreFieldsAndValues.length; i += 2) {
            fields.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        if (!firestore.update(collection, id, fields)) {
            return Tasks.forException(new FirebaseFirestoreException("NOT_FOUND: No document to update: " + getPath()));
        }
        return Tasks.forResult(null);
    }

    /** Deletes the document (nothing happens when there is none). */
    public Task<Void> delete() {
        firestore.delete(collection, id);
        return Tasks.forResult(null);
    }

    public ListenerRegistration addSnapshotListener(final EventListener<DocumentSnapshot> listener) {
        return firestore.watch(collection, id, new Runnable() {
            @Override
            public void run() {
                listener.onEvent(firestore.read(collection, id), null);
            }
        });
    }
}
