/*
 * Provides the Map views (keys, values and entries) for an array-backed map whose storage a
 * subclass exposes through index-based abstract methods. Every view operation turns into calls to
 * entryCount, getColumnValue, indexOfKey, indexOfValue, putEntry, removeAt or clearEntries.
 * Iterators keep a cursor and a cached count that they adjust only on their own remove, so
 * structural changes made any other way during iteration are not detected. Bulk key-set operations
 * go through toMap() and static helpers that use only the Map interface.
 */
package com.do_.do_.do_.do_.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * Key, value and entry views over storage indexed 0 to entryCount() - 1. getColumnValue(i, 0) is the
 * key and getColumnValue(i, 1) the value. The views read the storage on every call, so they
 * reflect later changes.
 */
abstract class MapCollections<K, V> {
    KeySet keySet;
    EntrySet entrySet;
    ValuesCollection values;

    protected abstract void clearEntries();

    /**
     * Later entries must shift down by one index. The iterators and the values removeAll and
     * retainAll loops rely on the next entry taking the removed index.
     */
    protected abstract void removeAt(int index);

    /**
     * Must return a negative number when the key is absent, since every caller tests for >= 0.
     */
    protected abstract int indexOfKey(Object key);

    protected abstract int indexOfValue(Object value);

    /**
     * EntrySet.addAll compares entryCount before and after, so a put that only replaces the value
     * of an existing key counts as no change.
     */
    protected abstract void putEntry(K key, V value);

    protected abstract int entryCount();

    protected abstract Object getColumnValue(int index, int column);

    /**
     * The key-set bulk operations make their changes through this Map, so only changes it passes
     * on to the storage take effect.
     */
    protected abstract Map<K, V> toMap();

    // Iterates the entries by returning itself as the current Map.Entry.
    final class EntryIterator implements Map.Entry<K, V>, Iterator {
        int lastIndex;
        int index;
        boolean canRemove = false;

        EntryIterator() {
            // Fixed at construction: with 3 entries lastIndex is 2, index runs 0, 1, 2, and then
            // hasNext turns false.
            this.lastIndex = entryCount() - 1;
            this.index = -1;
        }

        @Override
        public final boolean hasNext() {
            return this.index < this.lastIndex;
        }

        @Override
        public final Object next() {
            this.index += 1;
            // canRemove also marks that a current entry exists, so the entry accessors throw
            // before next() and right after remove().
            this.canRemove = true;
            // Each call returns the same object, which then describes the new index. An entry kept
            // past the next step reads the later entry.
            return this;
        }

        @Override
        public final void remove() {
            if (!this.canRemove) {
                throw new IllegalStateException();
            }
            // Removes the current entry, then steps back so the next call reads the same index,
            // which holds the following entry once removeAt has closed the gap. lastIndex shrinks
            // to match.
            removeAt(this.index);
            this.index -= 1;
            this.lastIndex -= 1;
            this.canRemove = false;
        }

        @Override
        public final K getKey() {
            if (!this.canRemove) {
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            }
            return (K) getColumnValue(this.index, 0);
        }

        @Override
        public final V getValue() {
            if (!this.canRemove) {
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            }
            return (V) getColumnValue(this.index, 1);
        }

        @Override
        public final V setValue(V object) {
            if (!this.canRemove) {
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            }
            // Writes through to the storage at the current index via the subclass's setValueAt.
            return setValueAt(this.index, object);
        }

        @Override
        public final boolean equals(Object object) {
            if (!this.canRemove) {
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            }
            if (!(object instanceof Map.Entry)) {
                return false;
            }
            Map.Entry entry = (Map.Entry) object;
            return ObjectUtils.equal(entry.getKey(), getColumnValue(this.index, 0)) && ObjectUtils.equal(entry.getValue(), getColumnValue(this.index, 1));
        }

        @Override
        public final int hashCode() {
            if (!this.canRemove) {
                throw new IllegalStateException("This container does not support retaining Map.Entry objects");
            }
            Object key = getColumnValue(this.index, 0);
            Object value = getColumnValue(this.index, 1);
            // Matches the Map.Entry hash rule: key hash XOR value hash, with null counted as 0.
            return (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
        }

        @Override
        public final String toString() {
            // Goes through getKey, so it throws the same IllegalStateException when there is no
            // current entry.
            return this.getKey() + "=" + this.getValue();
        }
    }

    final class EntrySet implements Set<Map.Entry<K, V>> {

        @Override
        public final boolean add(Map.Entry<K, V> object) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final boolean addAll(Collection<? extends Map.Entry<K, V>> collection) {
            // Returns true only if the count changed. Adding a=2 to {a=1} replaces the value but
            // returns false.
            int oldSize = entryCount();
            for (Map.Entry<K, V> entry : collection) {
                putEntry(entry.getKey(), entry.getValue());
            }
            if (oldSize != entryCount()) {
                return true;
            }
            return false;
        }

        @Override
        public final void clear() {
            clearEntries();
        }

        @Override
        public final boolean contains(Object object) {
            if (!(object instanceof Map.Entry)) {
                return false;
            }
            Map.Entry entry = (Map.Entry) object;
            // The key must be present and the stored value must match, so {a=1} contains a=1 but
            // not a=2.
            int index = indexOfKey(entry.getKey());
            if (index >= 0) {
                return ObjectUtils.equal(getColumnValue(index, 1), entry.getValue());
            }
            return false;
        }

        @Override
        public final boolean containsAll(Collection<?> collection) {
            for (Object k : collection) {
                if (contains(k)) continue;
                return false;
            }
            return true;
        }

        @Override
        public final boolean equals(Object object) {
            return MapCollections.setEquals(this, object);
        }

        @Override
        public final int hashCode() {
            int result = 0;
            // The sum of the entry hashes matches the Set hashCode rule and does not depend on
            // storage order.
            for (int i = entryCount() - 1; i >= 0; --i) {
                Object key = getColumnValue(i, 0);
                Object value = getColumnValue(i, 1);
                result += (key == null ? 0 : key.hashCode()) ^ (value == null ? 0 : value.hashCode());
            }
            return result;
        }

        @Override
        public final boolean isEmpty() {
            return entryCount() == 0;
        }

        @Override
        public final Iterator<Map.Entry<K, V>> iterator() {
            return new EntryIterator();
        }

        @Override
        public final boolean remove(Object object) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final boolean removeAll(Collection<?> collection) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final boolean retainAll(Collection<?> collection) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final int size() {
            return entryCount();
        }

        @Override
        public final Object[] toArray() {
            throw new UnsupportedOperationException();
        }

        @Override
        public final <T> T[] toArray(T[] array) {
            throw new UnsupportedOperationException();
        }
    }

    final class KeySet implements Set<K> {
        @Override
        public final boolean add(K object) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final boolean addAll(Collection<? extends K> collection) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final void clear() {
            clearEntries();
        }

        @Override
        public final boolean contains(Object object) {
            return indexOfKey(object) >= 0;
        }

        @Override
        public final boolean containsAll(Collection<?> collection) {
            // Each element is checked with containsKey on the Map from toMap().
            return MapCollections.containsAllHelper(toMap(), collection);
        }

        @Override
        public final boolean equals(Object object) {
            return MapCollections.setEquals(this, object);
        }

        @Override
        public final int hashCode() {
            int result = 0;
            // The sum of the key hashes, with null counted as 0, as Set.hashCode requires.
            for (int i = entryCount() - 1; i >= 0; --i) {
                Object key = getColumnValue(i, 0);
                result += key == null ? 0 : key.hashCode();
            }
            return result;
        }

        @Override
        public final boolean isEmpty() {
            return entryCount() == 0;
        }

        @Override
        public final Iterator<K> iterator() {
            // Column 0 gives keys, and the values view uses column 1.
            return new ArrayIterator(0);
        }

        @Override
        public final boolean remove(Object object) {
            int index = indexOfKey(object);
            if (index >= 0) {
                removeAt(index);
                return true;
            }
            return false;
        }

        @Override
        public final boolean removeAll(Collection<?> collection) {
            return MapCollections.removeAllHelper(toMap(), collection);
        }

        @Override
        public final boolean retainAll(Collection<?> collection) {
            return MapCollections.retainAllHelper(toMap(), collection);
        }

        @Override
        public final int size() {
            return entryCount();
        }

        @Override
        public final Object[] toArray() {
            return columnToArray(0);
        }

        @Override
        public final <T> T[] toArray(T[] array) {
            return columnToArrayInto(array, 0);
        }
    }

    final class ValuesCollection implements Collection<V> {
        @Override
        public final boolean add(V object) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final boolean addAll(Collection<? extends V> collection) {
            throw new UnsupportedOperationException();
        }

        @Override
        public final void clear() {
            clearEntries();
        }

        @Override
        public final boolean contains(Object object) {
            return indexOfValue(object) >= 0;
        }

        @Override
        public final boolean containsAll(Collection<?> collection) {
            for (Object e : collection) {
                if (contains(e)) continue;
                return false;
            }
            return true;
        }

        @Override
        public final boolean isEmpty() {
            return entryCount() == 0;
        }

        @Override
        public final Iterator<V> iterator() {
            return new ArrayIterator(1);
        }

        @Override
        public final boolean remove(Object object) {
            int index = indexOfValue(object);
            if (index >= 0) {
                removeAt(index);
                return true;
            }
            return false;
        }

        @Override
        public final boolean removeAll(Collection<?> collection) {
            // After removeAt(i), the decrement and the following increment revisit index i, which
            // now holds the next entry. Removing {x} from [x, x, y] removes at index 0 twice and
            // leaves [y].
            int i = 0;
            int count = entryCount();
            boolean changed = false;
            while (i < count) {
                if (collection.contains(getColumnValue(i, 1))) {
                    removeAt(i);
                    --i;
                    --count;
                    changed = true;
                }
                ++i;
            }
            return changed;
        }

        @Override
        public final boolean retainAll(Collection<?> collection) {
            int i = 0;
            int count = entryCount();
            boolean changed = false;
            while (i < count) {
                // Uses the same index step-back as removeAll, but removes the values that the
                // collection does not contain.
                if (!collection.contains(getColumnValue(i, 1))) {
                    removeAt(i);
                    --i;
                    --count;
                    changed = true;
                }
                ++i;
            }
            return changed;
        }

        @Override
        public final int size() {
            return entryCount();
        }

        @Override
        public final Object[] toArray() {
            return columnToArray(1);
        }

        @Override
        public final <T> T[] toArray(T[] array) {
            return columnToArrayInto(array, 1);
        }
    }

    // Iterates one column: 0 for keys, 1 for values.
    final class ArrayIterator<T> implements Iterator<T> {
        final int kind;
        /**
         * Cached when the iterator is created, so hasNext does not see entries added later.
         */
        int size;
        int cursor;
        boolean canRemove = false;

        ArrayIterator(int kind) {
            this.kind = kind;
            this.size = entryCount();
        }

        @Override
        public final boolean hasNext() {
            return this.cursor < this.size;
        }

        @Override
        public final T next() {
            Object result = getColumnValue(this.cursor, this.kind);
            ++this.cursor;
            this.canRemove = true;
            return (T) result;
        }

        @Override
        public final void remove() {
            if (!this.canRemove) {
                throw new IllegalStateException();
            }
            // Steps back to the removed element's index, which the next element fills after the
            // shift. Shrinking size keeps hasNext within the new count.
            --this.cursor;
            --this.size;
            this.canRemove = false;
            removeAt(this.cursor);
        }
    }

    MapCollections() {
    }

    /**
     * Fills a new array, so later map changes do not show up in the result.
     */
    public final Object[] columnToArray(int column) {
        int count = this.entryCount();
        Object[] result = new Object[count];
        for (int i = 0; i < count; ++i) {
            result[i] = this.getColumnValue(i, column);
        }
        return result;
    }

    /**
     * Follows the Collection.toArray(T[]) rule: an array that is too small is replaced by a new
     * one with the same component type, and a larger one gets null right after the last element. A
     * length-5 array with 3 entries comes back as [a, b, c, null, old fifth].
     */
    public final <T> T[] columnToArrayInto(T[] array, int column) {
        int count = this.entryCount();
        if (array.length < count) {
            array = (T[]) Array.newInstance(array.getClass().getComponentType(), count);
        }
        for (int i = 0; i < count; ++i) {
            array[i] = (T) this.getColumnValue(i, column);
        }
        if (array.length > count) {
            array[count] = null;
        }
        return array;
    }

    /**
     * Two sets are equal when they have the same size and one contains all of the other. A
     * NullPointerException or ClassCastException from containsAll counts as not equal, as
     * Set.equals requires.
     */
    public static <T> boolean setEquals(Set<T> set, Object object) {
        if (set == object) {
            return true;
        }
        if (object instanceof Set) {
            Set otherSet = (Set) object;
            try {
                int size = set.size();
                int otherSize = otherSet.size();
                if (size != otherSize) return false;
                return set.containsAll(otherSet);
            } catch (NullPointerException e) {
                return false;
            } catch (ClassCastException e) {
                return false;
            }
        }
        return false;
    }

    /**
     * Stops at the first key that is absent. An empty collection gives true.
     */
    static <K, V> boolean containsAllHelper(Map<K, V> map, Collection<?> collection) {
        for (Object k : collection) {
            if (map.containsKey(k)) continue;
            return false;
        }
        return true;
    }

    /**
     * Reports a change only if the map's size dropped after removing each element as a key.
     */
    static <K, V> boolean removeAllHelper(Map<K, V> map, Collection<?> collection) {
        int oldSize = map.size();
        for (Object k : collection) {
            map.remove(k);
        }
        if (oldSize != map.size()) {
            return true;
        }
        return false;
    }

    static <K, V> boolean retainAllHelper(Map<K, V> map, Collection<?> collection) {
        int oldSize = map.size();
        // Removes through the key-set iterator, so non-matching keys leave the map in place while
        // it is being walked.
        Iterator<K> iterator = map.keySet().iterator();
        while (iterator.hasNext()) {
            if (collection.contains(iterator.next())) continue;
            iterator.remove();
        }
        if (oldSize != map.size()) {
            return true;
        }
        return false;
    }

    /**
     * Called by EntryIterator.setValue to replace the value stored at the given index.
     */
    protected abstract V setValueAt(int index, V newValue);
}
