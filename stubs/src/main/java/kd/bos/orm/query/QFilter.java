// Stand-in for the host platform: a filter on a (dotted) field path; and() adds conditions to this filter.
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Evaluates a filter in memory against a row: both the field value and the compared value are
 * normalized, so base data compares by key and numbers and booleans compare as text, and every
 * filter added with and() must match too. Only =, !=, <>, in and not in are handled; any other
 * operator throws UnsupportedOperationException when a row is tested.
 */
public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(filter);
        return this;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public String getCP() {
        return cp;
    }

    public Object getValue() {
        return value;
    }

    /**
     * Stand-in evaluation: whether a row meets this filter and every condition added with and().
     */
    public boolean test(DynamicObject row) {
        Object actual = normalize(row.get(property));
        boolean matched;
        switch (cp) {
            case "=":
                matched = actual != null && actual.equals(normalize(value));
                break;
            case "!=":
            case "<>":
                matched = actual == null || !actual.equals(normalize(value));
                break;
            case "in":
                matched = values().contains(actual);
                break;
            case "not in":
                matched = !values().contains(actual);
                break;
            default:
                throw new UnsupportedOperationException("QFilter operator " + cp);
        }
        return matched && nests.stream().allMatch(nest -> nest.test(row));
    }

    /**
     * Whether a row meets all the filters; a null array matches every row.
     */
    public static boolean testAll(QFilter[] filters, DynamicObject row) {
        return filters == null || Arrays.stream(filters).allMatch(filter -> filter == null || filter.test(row));
    }

    private List<Object> values() {
        Collection<?> collection;
        if (value instanceof Collection) {
            collection = (Collection<?>) value;
        } else if (value instanceof Object[]) {
            collection = Arrays.asList((Object[]) value);
        } else {
            collection = Arrays.asList(value);
        }
        return collection.stream().map(QFilter::normalize).collect(Collectors.toList());
    }

    /**
     * Compares base data by key, numbers by value, booleans as "1"/"0" and everything else as text.
     */
    private static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        if (value instanceof Number) {
            return new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
        }
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(property + " " + cp + " " + value);
        nests.forEach(nest -> text.append(" and ").append(nest));
        return text.toString();
    }
}
