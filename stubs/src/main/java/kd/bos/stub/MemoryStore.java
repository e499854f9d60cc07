/* Stand-in for the platform (kd.bos): the database, as records in memory by entity name. */
package kd.bos.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.orm.query.QFilter;

public final class MemoryStore {

    private static final Map<String, List<DynamicObject>> RECORDS = new LinkedHashMap<>();

    private static long lastId;

    private MemoryStore() {
    }

    public static synchronized void clear() {
        RECORDS.clear();
        lastId = 0;
    }

    /** Stores the record itself, in place of a stored one with the same id. */
    public static synchronized void put(DynamicObject record) {
        List<DynamicObject> records = RECORDS.computeIfAbsent(record.getEntityName(), k -> new ArrayList<>());
        remove(record.getEntityName(), record.getPkValue());
        records.add(record);
        try {
            lastId = Math.max(lastId, Long.parseLong(String.valueOf(record.getPkValue())));
        } catch (NumberFormatException e) {
            // a text id takes no part in the numbering
        }
    }

    public static synchronized void remove(String entityName, Object id) {
        RECORDS.getOrDefault(entityName, Collections.emptyList())
                .removeIf(r -> String.valueOf(r.getPkValue()).equals(String.valueOf(id)));
    }

    public static synchronized long nextId() {
        return ++lastId;
    }

    public static synchronized Map<String, List<DynamicObject>> all() {
        return RECORDS;
    }

    public static synchronized DynamicObject find(String entityName, Object id) {
        return RECORDS.getOrDefault(entityName, Collections.emptyList()).stream()
                .filter(r -> String.valueOf(r.getPkValue()).equals(String.valueOf(id))).findFirst().orElse(null);
    }

    /** Copies of the records whose values, or any of whose entry rows, pass every filter. */
    public static synchronized List<DynamicObject> load(String entityName, QFilter[] filters) {
        List<QFilter> conditions = flatten(filters);
        List<DynamicObject> result = new ArrayList<>();
        for (DynamicObject record : RECORDS.getOrDefault(entityName, Collections.emptyList())) {
            String entry = entryOf(record, properties(conditions));
            if (rows(record, entry).stream().anyMatch(row -> passes(conditions, record, entry, row))) {
                result.add(record.copy());
            }
        }
        return result;
    }

    /**
     * Flat rows keyed by the selected names as written: one row per entry row when a selected or filtered
     * field lies in an entry; a reference gives its id.
     */
    public static synchronized DynamicObjectCollection query(String entityName, String selectFields, QFilter[] filters) {
        List<String> fields = Arrays.stream(selectFields.split(",")).map(String::trim).filter(f -> !f.isEmpty())
                .collect(Collectors.toList());
        List<QFilter> conditions = flatten(filters);
        List<String> names = new ArrayList<>(fields);
        names.addAll(properties(conditions));
        DynamicObjectCollection result = new DynamicObjectCollection();
        for (DynamicObject record : RECORDS.getOrDefault(entityName, Collections.emptyList())) {
            String entry = entryOf(record, names);
            for (DynamicObject row : rows(record, entry)) {
                if (passes(conditions, record, entry, row)) {
                    DynamicObject flat = new DynamicObject(null);
                    for (String field : fields) {
                        Object value = valueOf(record, entry, row, field);
                        flat.getValues().put(field, value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value);
                    }
                    result.add(flat);
                }
            }
        }
        return result;
    }

    /** Whether a stored record holds a reference to the given record, in its values or entry rows. */
    public static synchronized boolean isReferenced(String entityName, Object id) {
        return RECORDS.values().stream().flatMap(List::stream).anyMatch(r -> refersTo(r.getValues().values(), entityName, id));
    }

    private static boolean refersTo(Iterable<Object> values, String entityName, Object id) {
        for (Object value : values) {
            if (value instanceof DynamicObject) {
                DynamicObject object = (DynamicObject) value;
                if (object.getEntityName() == null ? refersTo(object.getValues().values(), entityName, id)
                        : entityName.equals(object.getEntityName()) && String.valueOf(id).equals(String.valueOf(object.getPkValue()))) {
                    return true;
                }
            } else if (value instanceof DynamicObjectCollection) {
                for (DynamicObject row : (DynamicObjectCollection) value) {
                    if (refersTo(row.getValues().values(), entityName, id)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static List<QFilter> flatten(QFilter[] filters) {
        List<QFilter> all = new ArrayList<>();
        if (filters != null) {
            Arrays.stream(filters).forEach(f -> all.addAll(f.flatten()));
        }
        return all;
    }

    private static List<String> properties(List<QFilter> conditions) {
        return conditions.stream().map(QFilter::getProperty).collect(Collectors.toList());
    }

    /** The first entry of the record that one of the names lies in, or null. */
    private static String entryOf(DynamicObject record, List<String> names) {
        for (String name : names) {
            String head = name.split("\\.")[0];
            if (record.get(head) instanceof DynamicObjectCollection) {
                return head;
            }
        }
        return null;
    }

    private static List<DynamicObject> rows(DynamicObject record, String entry) {
        return entry == null ? Collections.singletonList(null) : record.getDynamicObjectCollection(entry);
    }

    private static Object valueOf(DynamicObject record, String entry, DynamicObject row, String name) {
        if (row != null && name.startsWith(entry + ".")) {
            return row.get(name.substring(entry.length() + 1));
        }
        return record.get(name);
    }

    private static boolean passes(List<QFilter> conditions, DynamicObject record, String entry, DynamicObject row) {
        return conditions.stream().allMatch(f -> f.test(valueOf(record, entry, row, f.getProperty())));
    }

    /** Plain values for JSON: a stored record referred to gives its id, dates their day, texts their text. */
    public static Object plain(Object value) {
        if (value instanceof DynamicObjectCollection) {
            return ((DynamicObjectCollection) value).stream().map(MemoryStore::plain).collect(Collectors.toList());
        }
        if (value instanceof DynamicObject) {
            Map<String, Object> values = new LinkedHashMap<>();
            ((DynamicObject) value).getValues().forEach((name, v) -> values.put(name,
                    v instanceof DynamicObject && ((DynamicObject) v).getEntityName() != null
                            ? Collections.singletonMap("id", ((DynamicObject) v).getPkValue()) : plain(v)));
            return values;
        }
        if (value instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) value);
        }
        return value instanceof OrmLocaleValue ? value.toString() : value;
    }
}
