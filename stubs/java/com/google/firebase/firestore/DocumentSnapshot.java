// Stand-in for com.google.firebase.firestore.DocumentSnapshot (Cloud Firestore, not served here): a copy of one
// document as it was when read.
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = data;
    }

    public String getId() { return id; }

    public boolean exists() { return data != null; }

    /** The document's fields, or null when the document does not exist. */
    public Map<String, Object> getData() {
        return data == null ? null : DataMapper.toData(data);
    }

    public boolean contains(String field) {
        return exists() && lookup(field, true) != null;
    }

    /** The field's value (whole numbers as Long), a dotted path reaching into maps; null when absent. */
    public Object get(String field) {
        Object value = lookup(field, false);
        return value == MISSING ? null : DataMapper.normalize(value);
    }

    public GeoPoint getGeoPoint(String field) {
        Object value = get(field);
        if (value != null && !(value instanceof GeoPoint)) {
            throw new RuntimeException("Field '" + field + "' is not a " + GeoPoint.class.getName());
        }
        return (GeoPoint) value;
    }

    /** The document as an object of the given class, or null when the document does not exist. */
    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : DataMapper.toObject(data, valueType);
    }

    private static final Object MISSING = new Object();

    private Object lookup(String field, boolean presence) {
        if (data == null) return presence ? null : MISSING;
        Object current = data;
        for (String part : field.split("\\.")) {
            if (!(current instanceof Map) || !((Map<?, ?>) current).containsKey(part)) {
                return presence ? null : MISSING;
            }
            current = ((Map<?, ?>) current).get(part);
        }
        return presence ? Boolean.TRUE : current;
    }

    @Override
    public String toString() { return "DocumentSnapshot{id=" + id + ", data=" + data + "}"; }
}
