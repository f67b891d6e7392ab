// Stand-in for com.google.firebase.firestore.Query (Cloud Firestore, not served here): equality filters, ordering and a
// limit, run over the in-memory documents of one collection.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Query {
    public enum Direction { ASCENDING, DESCENDING }

    final FirebaseFirestore firestore;
    final String collection;
    private final List<Object[]> filters;   // {field, value}
    private final List<Object[]> orders;    // {field, Direction}
    private final long limit;

    Query(FirebaseFirestore firestore, String collection, List<Object[]> filters, List<Object[]> orders, long limit) {
        this.firestore = firestore;
        this.collection = collection;
        this.filters = filters;
        this.orders = orders;
        this.limit = limit;
    }

    public Query whereEqualTo(String field, Object value) {
        List<Object[]> f = new ArrayList<>(filters);
        f.add(new Object[]{field, DataMapper.normalize(value)});
        return new Query(firestore, collection, f, orders, limit);
    }

    public Query orderBy(String field, Direction direction) {
        List<Object[]> o = new ArrayList<>(orders);
        o.add(new Object[]{field, direction});
        return new Query(firestore, collection, filters, o, limit);
    }

    public Query limit(long limit) {
        if (limit <= 0) throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
        return new Query(firestore, collection, filters, orders, limit);
    }

    public Task<QuerySnapshot> get() {
        return Tasks.forResult(run());
    }

    public ListenerRegistration addSnapshotListener(final EventListener<QuerySnapshot> listener) {
        return firestore.watch(collection, null, new Runnable() {
            @Override
            public void run() {
                listener.onEvent(Query.this.run(), null);
            }
        });
    }

    QuerySnapshot run() {
        List<DocumentSnapshot> result = new ArrayList<>();
        for (DocumentSnapshot doc : firestore.readAll(collection)) {
            boolean matches = true;
            for (Object[] f : filters) {
                String field = (String) f[0];
                if (!doc.contains(field) || !DataMapper.valuesEqual(doc.get(field), f[1])) {
                    matches = false;
                    break;
                }
            }
            // A document without an ordered field is left out, as Firestore does.
            for (Object[] o : orders) {
                if (!doc.contains((String) o[0])) matches = false;
            }
            if (matches) result.add(doc);
        }
        if (!orders.isEmpty()) {
            // The sort is stable, so ties keep document id order.
            Collections.sort(result, new Comparator<DocumentSnapshot>() {
                @Override
                public int compare(DocumentSnapshot a, DocumentSnapshot b) {
                    for (Object[] o : orders) {
                        int c = DataMapper.compareValues(a.get((String) o[0]), b.get((String) o[0]));
                        // Ties keep ascending id order even when the last order is descending,
                        // while Firestore orders such ties by id descending.
                        if (o[1] == Direction.DESCENDING) c = -c;
                        if (c != 0) return c;
                    }
                    return 0;
                }
            });
        }
        if (limit > 0 && result.size() > limit) result = result.subList(0, (int) limit);
        return new QuerySnapshot(result);
    }
}
