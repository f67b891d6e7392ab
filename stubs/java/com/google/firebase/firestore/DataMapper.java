// Part of the stand-in for Cloud Firestore (com.google.firebase:firebase-firestore, not served here): turns maps and
// plain objects into stored document data (whole numbers as Long, decimals as Double) and stored data back into objects.
package com.google.firebase.firestore;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Arrays become lists here, while the Firestore class mapper throws for arrays and asks for lists.
 */
final class DataMapper {
    private DataMapper() {}

    /** Document data from a map or from an object's fields. */
    @SuppressWarnings("unchecked")
    static Map<String, Object> toData(Object source) {
        if (source == null) throw new IllegalArgumentException("Provided data must not be null.");
        Object data = normalize(source);
        if (!(data instanceof Map)) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object> or a suitable POJO object");
        }
        return (Map<String, Object>) data;
    }

    /** A stored copy of a value: numbers widened, collections copied, objects turned into maps. */
    static Object normalize(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean || value instanceof Long
                || value instanceof Double || value instanceof GeoPoint || value instanceof Date) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) return ((Float) value).doubleValue();
        // A char is stored as a one-letter string here, while the Firestore class mapper throws
        // for characters and asks for strings.
        if (value instanceof Character) return value.toString();
        if (value instanceof Enum) return ((Enum<?>) value).name();
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!(e.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Maps with non-string keys are not supported");
                }
                copy.put((String) e.getKey(), normalize(e.getValue()));
            }
            return copy;
        }
        if (value instanceof Collection) {
            List<Object> copy = new ArrayList<>();
            for (Object o : (Collection<?>) value) copy.add(normalize(o));
            return copy;
        }
        if (value.getClass().isArray()) {
            List<Object> copy = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) copy.add(normalize(Array.get(value, i)));
            return copy;
        }
        // An object is read field by field here, private fields included, while the Firestore
        // class mapper goes by public getters and public fields.
        Map<String, Object> fields = new LinkedHashMap<>();
        for (Class<?> c = value.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!isProperty(f) || fields.containsKey(f.getName())) continue;
                try {
                    f.setAccessible(true);
                    fields.put(f.getName(), normalize(f.get(value)));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return fields;
    }

    private static boolean isProperty(Field f) {
        int m = f.getModifiers();
        return !Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic();
    }

    /** An object of the class with the fields found in the data; fields the data lacks keep their defaults. */
    static <T> T toObject(Map<String, Object> data, Class<T> cls) {
        T result;
        try {
            Constructor<T> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            result = constructor.newInstance();
        } catch (NoSuchMethodException e) {
            throw new RuntimeException("Could not deserialize object. Class " + cls.getName()
                    + " does not define a no-argument constructor.");
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not deserialize object of class " + cls.getName(), e);
        }
        // Fields are set directly here, private ones too, while the Firestore class mapper fills
        // an object through public setters and public fields.
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!isProperty(f) || !data.containsKey(f.getName())) continue;
                Object value = convert(data.get(f.getName()), f.getType(), f.getName());
                if (value == null && f.getType().isPrimitive()) continue;
                try {
                    f.setAccessible(true);
                    f.set(result, value);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return result;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object value, Class<?> type, String field) {
        if (value == null) return null;
        if (value instanceof Number) {
            Number n = (Number) value;
            if (type == long.class || type == Long.class) return n.longValue();
            if (type == int.class || type == Integer.class) return n.intValue();
            if (type == double.class || type == Double.class) return n.doubleValue();
            if (type == float.class || type == Float.class) return n.floatValue();
            if (type == short.class || type == Short.class) return n.shortValue();
            if (type == Number.class || type == Object.class) return value;
        }
        if (type == boolean.class && value instanceof Boolean) return value;
        if (type.isEnum() && value instanceof String) return Enum.valueOf((Class<Enum>) type, (String) value);
        if (type.isInstance(value)) return value;
        if (value instanceof Map && !type.isPrimitive() && !type.getName().startsWith("java.")) {
            return toObject((Map<String, Object>) value, type);
        }
        throw new RuntimeException("Could not deserialize object. Failed to convert value of type "
                + value.getClass().getName() + " to " + type.getName() + " (found in field '" + field + "')");
    }

    /** Equality as queries see it: numbers by value, whatever their width. */
    static boolean valuesEqual(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            if (a instanceof Double || b instanceof Double) {
                return ((Number) a).doubleValue() == ((Number) b).doubleValue();
            }
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        return a == null ? b == null : a.equals(b);
    }

    /** Order of values in orderBy: null, booleans, numbers, dates, strings, geo points, then the rest. */
    @SuppressWarnings("unchecked")
    static int compareValues(Object a, Object b) {
        int ta = typeOrder(a), tb = typeOrder(b);
        if (ta != tb) return Integer.compare(ta, tb);
        switch (ta) {
            case 1: return Boolean.compare((Boolean) a, (Boolean) b);
            // Numbers compare as doubles here, so NaN sorts after every number and longs beyond
            // 2^53 can tie, while Firestore sorts NaN before all other numbers.
            case 2: return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            case 3: return ((Date) a).compareTo((Date) b);
            case 4: return ((String) a).compareTo((String) b);
            case 5: return ((GeoPoint) a).compareTo((GeoPoint) b);
            // Lists, maps and any other values all tie here, while Firestore gives arrays and maps
            // an order too.
            default: return 0;
        }
    }

    private static int typeOrder(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Date) return 3;
        if (v instanceof String) return 4;
        if (v instanceof GeoPoint) return 5;
        return 6;
    }
}
