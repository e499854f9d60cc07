/* Stand-in for the platform (kd.bos): a filter on one property, with the filters joined to it by and. */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {

    private final String property;

    private final String cp;

    private final Object value;

    private final List<QFilter> ands = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        ands.add(new QFilter(property, cp, value));
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[] {this};
    }

    public String getProperty() {
        return property;
    }

    /** This filter and every filter joined to it. */
    public List<QFilter> flatten() {
        List<QFilter> all = new ArrayList<>();
        all.add(this);
        ands.forEach(f -> all.addAll(f.flatten()));
        return all;
    }

    /** Whether a property value passes this filter alone. */
    public boolean test(Object propertyValue) {
        switch (cp.trim().toLowerCase()) {
            case QCP.equals:
                return same(propertyValue, value);
            case QCP.not_equals:
                return !same(propertyValue, value);
            case QCP.in:
                return values().anyMatch(v -> same(propertyValue, v));
            case QCP.not_in:
                return values().noneMatch(v -> same(propertyValue, v));
            // Only =, !=, in and not in are handled in this stub, and any other operator throws.
            // The platform's filter also takes comparisons such as like, > and <.
            default:
                throw new UnsupportedOperationException("operator " + cp);
        }
    }

    private Stream<?> values() {
        if (value instanceof Collection) {
            return ((Collection<?>) value).stream();
        }
        return value instanceof Object[] ? Arrays.stream((Object[]) value) : Stream.of(value);
    }

    /** Equal as numbers or as text; a reference compares by its id, a yes/no value as "1" or "0". */
    static boolean same(Object a, Object b) {
        a = a instanceof DynamicObject ? ((DynamicObject) a).getPkValue() : a;
        b = b instanceof DynamicObject ? ((DynamicObject) b).getPkValue() : b;
        a = a instanceof Boolean ? ((Boolean) a ? "1" : "0") : a;
        b = b instanceof Boolean ? ((Boolean) b ? "1" : "0") : b;
        if (a == null || b == null) {
            return a == b;
        }
        BigDecimal x = number(a);
        BigDecimal y = number(b);
        if (x != null && y != null) {
            return x.compareTo(y) == 0;
        }
        return a.toString().equals(b.toString());
    }

    private static BigDecimal number(Object value) {
        try {
            return new BigDecimal(value.toString());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
