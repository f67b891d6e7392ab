// Stand-in for com.google.firebase.firestore.FirebaseFirestore (Cloud Firestore, not served here). It keeps the
// documents in memory for the app's run (one store per process), runs the queries the app makes on them and tells
// snapshot listeners of every change, on the main thread like the real client.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** collection path -> (document id -> stored data), ids in order as Firestore returns them. */
    private final Map<String, TreeMap<String, Map<String, Object>>> collections = new HashMap<>();
    private final List<Watch> watches = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private Handler mainHandler;
    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();

    private FirebaseFirestore() {}

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) instance = new FirebaseFirestore();
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        if (collectionPath == null || collectionPath.isEmpty()) {
            throw new IllegalArgumentException("Provided collection path must not be empty.");
        }
        return new CollectionReference(this, collectionPath);
    }

    public FirebaseFirestoreSettings getFirestoreSettings() { return settings; }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        if (settings == null) throw new NullPointerException("Provided settings must not be null.");
        this.settings = settings;
    }

    // ---- the store (used by the references and queries of this package)

    String newDocumentId() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder id = new StringBuilder();
        for (int i = 0; i < 20; i++) id.append(chars.charAt(random.nextInt(chars.length())));
        return id.toString();
    }

    synchronized DocumentSnapshot read(String collection, String id) {
        TreeMap<String, Map<String, Object>> docs = collections.get(collection);
        Map<String, Object> data = docs == null ? null : docs.get(id);
        return new DocumentSnapshot(id, data == null ? null : DataMapper.toData(data));
    }

    synchronized List<DocumentSnapshot> readAll(String collection) {
        List<DocumentSnapshot> result = new ArrayList<>();
        TreeMap<String, Map<String, Object>> docs = collections.get(collection);
        if (docs != null) {
            for (Map.Entry<String, Map<String, Object>> e : docs.entrySet()) {
                result.add(new DocumentSnapshot(e.getKey(), DataMapper.toData(e.getValue())));
            }
        }
        return result;
    }

    /** Replaces (or creates) the document. */
    void write(String collection, String id, Map<String, Object> data) {
        synchronized (this) {
            TreeMap<String, Map<String, Object>> docs = collections.get(collection);
            if (docs == null) {
                docs = new TreeMap<>();
                collections.put(collection, docs);
            }
            docs.put(id, DataMapper.toData(data));
        }
        changed(collection, id);
    }

    /** Changes fields of an existing document; false when there is no such document. */
    boolean update(String collection, String id, Map<String, Object> fields) {
        synchronized (this) {
            TreeMap<String, Map<String, Object>> docs = collections.get(collection);
            Map<String, Object> data = docs == null ? null : docs.get(id);
            if (data == null) return false;
            // A dotted field name is stored as one top-level key here, while Firestore's update
            // treats it as a path into nested maps.
            for (Map.Entry<String, Object> field : fields.entrySet()) {
                if (field.getValue() instanceof FieldValue) {
                    Object stored = data.get(field.getKey());
                    // A stored decimal is cut to a whole number before the increment, so 2.5
                    // incremented by 1 gives 3, while Firestore adds to a double as a double and
                    // gives 3.5.
                    long base = stored instanceof Number ? ((Number) stored).longValue() : 0;
                    field.setValue(base + ((FieldValue) field.getValue()).increment);
                }
            }
            data.putAll(DataMapper.toData(fields));
        }
        changed(collection, id);
        return true;
    }

    void delete(String collection, String id) {
        synchronized (this) {
            TreeMap<String, Map<String, Object>> docs = collections.get(collection);
            if (docs == null || docs.remove(id) == null) return;
        }
        changed(collection, id);
    }

    // ---- snapshot listeners

    ListenerRegistration watch(String collection, String documentId, Runnable deliver) {
        final Watch watch = new Watch(collection, documentId, deliver);
        watches.add(watch);
        post(watch);
        return new ListenerRegistration() {
            @Override
            public void remove() {
                watches.remove(watch);
            }
        };
    }

    private void changed(String collection, String id) {
        for (Watch w : watches) {
            // A collection listener is posted on every write to that collection, even when its
            // query's result is unchanged, while the real client raises a query snapshot only when
            // that result changes.
            if (w.collection.equals(collection) && (w.documentId == null || w.documentId.equals(id))) post(w);
        }
    }

    private void post(final Watch watch) {
        synchronized (this) {
            if (mainHandler == null) mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (watches.contains(watch)) watch.deliver.run();
            }
        });
    }

    private static final class Watch {
        final String collection;
        final String documentId;
        final Runnable deliver;

        Watch(String collection, String documentId, Runnable deliver) {
            this.collection = collection;
            this.documentId = documentId;
            this.deliver = deliver;
        }
    }
}
