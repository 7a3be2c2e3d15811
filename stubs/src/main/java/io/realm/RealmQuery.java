// Stand-in for Realm's io.realm.RealmQuery (Realm cannot run on a desktop JVM).
// Conditions are AND-ed; or() starts a new alternative in the current group, so AND binds tighter than OR;
// not() negates the next condition or group. A field path follows links ("body.content") and, through a
// list, matches when any element matches ("toRecipients.email"); a null link matches as a null value.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class RealmQuery<E> {

    private interface Condition {
        boolean matches(Object row);
    }

    private interface ValueTest {
        boolean matches(Object value);
    }

    /** A group: alternatives joined by OR, each a list of conditions joined by AND. */
    private static final class Group implements Condition {
        final List<List<Condition>> alternatives = new ArrayList<>();
        final boolean negated;

        Group(boolean negated) {
            this.negated = negated;
            alternatives.add(new ArrayList<Condition>());
        }

        @Override
        public boolean matches(Object row) {
            boolean any = false;
            for (List<Condition> conditions : alternatives) {
                boolean all = true;
                for (Condition condition : conditions) {
                    if (!condition.matches(row)) {
                        all = false;
                        break;
                    }
                }
                if (all) {
                    any = true;
                    break;
                }
            }
            return negated != any;
        }
    }

    private final Realm.Store store;
    private final Class<E> clazz;
    private final Group root = new Group(false);
    private final Deque<Group> groups = new ArrayDeque<>();
    private boolean negateNext;
    private String sortField;
    private Sort sortOrder;

    RealmQuery(Realm.Store store, Class<E> clazz) {
        this.store = store;
        this.clazz = clazz;
        groups.push(root);
    }

    public RealmQuery<E> beginGroup() {
        groups.push(new Group(negateNext));
        negateNext = false;
        return this;
    }

    public RealmQuery<E> endGroup() {
        if (groups.size() == 1) {
            throw new UnsupportedOperationException("endGroup() without a matching beginGroup()");
        }
        Group group = groups.pop();
        current().add(group);
        return this;
    }

    public RealmQuery<E> or() {
        groups.peek().alternatives.add(new ArrayList<Condition>());
        return this;
    }

    public RealmQuery<E> not() {
        negateNext = true;
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, true, isEqual(value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, true, isEqual(value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, true, isEqual(value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, String value) {
        final ValueTest equal = isEqual(value);
        return add(fieldName, true, new ValueTest() {
            @Override
            public boolean matches(Object v) {
                return !equal.matches(v);
            }
        });
    }

    public RealmQuery<E> in(String fieldName, String[] values) {
        final List<String> list = new ArrayList<>();
        Collections.addAll(list, values);
        return add(fieldName, true, new ValueTest() {
            @Override
            public boolean matches(Object v) {
                return list.contains(v);
            }
        });
    }

    public RealmQuery<E> contains(String fieldName, String value) {
        return contains(fieldName, value, Case.SENSITIVE);
    }

    public RealmQuery<E> contains(String fieldName, final String value, final Case casing) {
        return add(fieldName, true, new ValueTest() {
            @Override
            public boolean matches(Object v) {
                if (!(v instanceof String) || value == null) {
                    return false;
                }
                if (casing == Case.INSENSITIVE) {
                    return ((String) v).toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
                }
                return ((String) v).contains(value);
            }
        });
    }

    public RealmQuery<E> greaterThan(String fieldName, final int value) {
        return add(fieldName, true, new ValueTest() {
            @Override
            public boolean matches(Object v) {
                return v instanceof Number && ((Number) v).longValue() > value;
            }
        });
    }

    public RealmQuery<E> greaterThanOrEqualTo(String fieldName, final int value) {
        return add(fieldName, true, new ValueTest() {
            @Override
            public boolean matches(Object v) {
                return v instanceof Number && ((Number) v).longValue() >= value;
            }
        });
    }

    public RealmQuery<E> lessThan(String fieldName, final int value) {
        return add(fieldName, true, new ValueTest() {
            @Override
            public boolean matches(Object v) {
                return v instanceof Number && ((Number) v).longValue() < value;
            }
        });
    }

    public RealmQuery<E> lessThanOrEqualTo(String fieldName, final int value) {
        return add(fieldName, true, new ValueTest() {
            @Override
            public boolean matches(Object v) {
                return v instanceof Number && ((Number) v).longValue() <= value;
            }
        });
    }

    public RealmQuery<E> isNull(String fieldName) {
        return add(fieldName, true, new ValueTest() {
            @Override
            public boolean matches(Object v) {
                return v == null;
            }
        });
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return add(fieldName, true, new ValueTest() {
            @Override
            public boolean matches(Object v) {
                return v != null;
            }
        });
    }

    /** A string with characters, or a list with elements. */
    public RealmQuery<E> isNotEmpty(String fieldName) {
        return add(fieldName, false, new ValueTest() {
            @Override
            public boolean matches(Object v) {
                return (v instanceof String && !((String) v).isEmpty())
                        || (v instanceof Collection && !((Collection<?>) v).isEmpty());
            }
        });
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        // As in add(), only the first segment of the path is looked up, while Realm checks the
        // whole sort path when sort() is called.
        Realm.Store.field(clazz, fieldName.split("\\.")[0]);
        this.sortField = fieldName;
        this.sortOrder = sortOrder;
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(store, run());
    }

    public E findFirst() {
        List<E> rows = run();
        return rows.isEmpty() ? null : rows.get(0);
    }

    public long count() {
        return run().size();
    }

    private List<Condition> current() {
        Group group = groups.peek();
        return group.alternatives.get(group.alternatives.size() - 1);
    }

    private RealmQuery<E> add(final String fieldName, final boolean throughLists, final ValueTest test) {
        // Only the first segment of the path is looked up here, so a later segment that does not
        // exist, or a field whose type does not suit the test, passes without error and simply
        // matches nothing at run time; Realm throws IllegalArgumentException for both when the
        // condition is added.
        Realm.Store.field(clazz, fieldName.split("\\.")[0]);
        final boolean negated = negateNext;
        negateNext = false;
        current().add(new Condition() {
            @Override
            public boolean matches(Object row) {
                boolean any = false;
                for (Object value : values(row, fieldName, throughLists)) {
                    if (test.matches(value)) {
                        any = true;
                        break;
                    }
                }
                return negated != any;
            }
        });
        return this;
    }

    private static ValueTest isEqual(final Object value) {
        return new ValueTest() {
            @Override
            public boolean matches(Object v) {
                if (v instanceof Number && value instanceof Number) {
                    return ((Number) v).longValue() == ((Number) value).longValue();
                }
                return Objects.equals(v, value);
            }
        };
    }

    /** The values a path reaches from a row: a null link gives null, a list gives each element. */
    private static List<Object> values(Object row, String path, boolean intoLastList) {
        String[] names = path.split("\\.");
        List<Object> current = new ArrayList<>();
        current.add(row);
        for (int i = 0; i < names.length; i++) {
            boolean last = i == names.length - 1;
            List<Object> next = new ArrayList<>();
            for (Object object : current) {
                if (object == null) {
                    next.add(null);
                    continue;
                }
                Field field = Realm.Store.field(object.getClass(), names[i]);
                Object value = Realm.Store.get(field, object);
                if (value instanceof List && (!last || intoLastList)) {
                    next.addAll((List<?>) value);
                } else {
                    next.add(value);
                }
            }
            current = next;
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    private List<E> run() {
        if (groups.size() != 1) {
            throw new UnsupportedOperationException("Missing endGroup()");
        }
        List<E> result = new ArrayList<>();
        for (RealmObject row : store.rows(clazz)) {
            if (root.matches(row)) {
                result.add((E) row);
            }
        }
        if (sortField != null) {
            final int direction = sortOrder == Sort.DESCENDING ? -1 : 1;
            Collections.sort(result, new Comparator<E>() {
                @Override
                @SuppressWarnings({"unchecked", "rawtypes"})
                public int compare(E a, E b) {
                    Comparable x = (Comparable) values(a, sortField, false).get(0);
                    Comparable y = (Comparable) values(b, sortField, false).get(0);
                    if (x == null || y == null) {
                        return direction * ((x == null ? 0 : 1) - (y == null ? 0 : 1));
                    }
                    return direction * x.compareTo(y);
                }
            });
        }
        return result;
    }
}
