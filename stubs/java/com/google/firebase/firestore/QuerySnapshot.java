// Stand-in for com.google.firebase.firestore.QuerySnapshot (Cloud Firestore, not served here): the documents a query found.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class QuerySnapshot {
    private final List<DocumentSnapshot> documents;

    QuerySnapshot(List<DocumentSnapshot> documents) {
        this.documents = Collections.unmodifiableList(new ArrayList<>(documents));
    }

    public List<DocumentSnapshot> getDocuments() { return documents; }

    public boolean isEmpty() { return documents.isEmpty(); }

    public int size() { return documents.size(); }
}
