// Stand-in for com.google.firebase.firestore.CollectionReference (Cloud Firestore, not served here): a collection of
// the in-memory store, itself a query over all its documents.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, new ArrayList<Object[]>(), new ArrayList<Object[]>(), 0);
    }

    public String getId() { return collection; }

    public DocumentReference document(String documentPath) {
        if (documentPath == null || documentPath.isEmpty() || documentPath.contains("/")) {
            throw new IllegalArgumentException("Invalid document reference: " + documentPath);
        }
        return new DocumentReference(firestore, collection, documentPath);
    }

    /** Stores the data under a new automatic id. */
    public Task<DocumentReference> add(Object data) {
        DocumentReference ref = new DocumentReference(firestore, collection, firestore.newDocumentId());
        firestore.write(collection, ref.getId(), DataMapper.toData(data));
        return Tasks.forResult(ref);
    }
}
