// Stand-in for com.google.firebase.firestore.FieldValue (Cloud Firestore, not served here): the increment
// that DocumentReference.update adds to the stored number in one step.
package com.google.firebase.firestore;

public final class FieldValue {
    final long increment;

    private FieldValue(long increment) {
        this.increment = increment;
    }

    public static FieldValue increment(long l) {
        return new FieldValue(l);
    }
}
