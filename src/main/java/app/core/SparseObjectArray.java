package app.core;

/**
 * Maps int keys to objects through two parallel arrays sorted by key, searched by binary search.
 * remove only marks a slot with TOMBSTONE. gc() compacts later, before index-based access or when
 * put needs room.
 */
public class SparseObjectArray<E> implements Cloneable {

	/**
	 * This marker is distinct from null, so a stored null still counts as a mapping.
	 */
	private static final Object TOMBSTONE = new Object();
	private boolean gcNeeded = false;
	private int[] keys;
	private Object[] values;
	private int size;

	@Override
	public Object clone() {
		return copy();
	}

	/**
	 * Creates a new SparseArray containing no mappings.
	 */
	public SparseObjectArray() {
		this(10);
	}

	/**
	 * Creates a new SparseArray containing no mappings that will not require
	 * any additional memory allocation to store the specified number of
	 * mappings. If you supply an initial capacity of 0, the sparse array will
	 * be initialized with a light-weight representation not requiring any
	 * additional array allocations.
	 */
	public SparseObjectArray(int initialCapacity) {
		if (initialCapacity == 0) {
			keys = ArrayHelpers.ArrayUtils.EMPTY_INTS;
			values = ArrayHelpers.ArrayUtils.EMPTY_OBJECTS;
		} else {
			int ic = ArrayHelpers.ArrayUtils.idealIntArraySize(initialCapacity);
			keys = new int[ic];
			values = new Object[ic];
		}
		size = 0;
	}

	/**
	 * Returns a copy of this array holding the same mappings.
	 */
	public SparseObjectArray<E> copy() {
		// The arrays are cloned so the two maps don't share storage; the stored values themselves
		// are shared.
		SparseObjectArray<E> clone = null;
		try {
			clone = (SparseObjectArray<E>) super.clone();
			clone.keys = this.keys.clone();
			clone.values = this.values.clone();
		} catch (CloneNotSupportedException cnse) {
			/* ignore */
		}
		return clone;
	}

	/**
	 * Gets the Object mapped from the specified key, or <code>null</code> if no
	 * such mapping has been made.
	 */
	public E get(int key) {
		return get(key, null);
	}

	/**
	 * Gets the Object mapped from the specified key, or the specified Object if
	 * no such mapping has been made.
	 */
	@SuppressWarnings("unchecked")
	public E get(int key, E valueIfKeyNotFound) {
		int i = ArrayHelpers.ArrayUtils.binarySearch(keys, size, key);
		// A found key whose slot holds a tombstone counts as absent.
		if (i < 0 || values[i] == TOMBSTONE) {
			return valueIfKeyNotFound;
		} else {
			return (E) values[i];
		}
	}

	/**
	 * Removes the mapping from the specified key, if there was any.
	 */
	public void remove(int key) {
		int i = ArrayHelpers.ArrayUtils.binarySearch(keys, size, key);
		if (i >= 0) {
			if (values[i] != TOMBSTONE) {
				values[i] = TOMBSTONE;
				gcNeeded = true;
			}
		}
	}

	/**
	 * Alias for {@link #remove(int)}.
	 */
	public void delete(int key) {
		remove(key);
	}

	/**
	 * Removes the mapping at the given index.
	 */
	public void removeAt(int index) {
		if (values[index] != TOMBSTONE) {
			values[index] = TOMBSTONE;
			gcNeeded = true;
		}
	}

	/**
	 * Garbage collects the array.
	 */
	private void gc() {
		// Moves live entries forward and keeps key order, so keys [1,2,3] with 2 removed become
		// [1,3] with size 2. Vacated slots are nulled to drop references.
		int n = size;
		int o = 0;
		int[] keys = this.keys;
		Object[] values = this.values;

		for (int i = 0; i < n; i++) {
			Object val = values[i];

			if (val != TOMBSTONE) {
				if (i != o) {
					keys[o] = keys[i];
					values[o] = val;
					values[i] = null;
				}

				o++;
			}
		}
		this.gcNeeded = false;
		this.size = o;
	}

	/**
	 * Adds a mapping from the specified key to the specified value, replacing
	 * the previous mapping from the specified key if there was one.
	 */
	public void put(int key, E value) {
		int i = ArrayHelpers.ArrayUtils.binarySearch(keys, size, key);
		if (i >= 0) {
			this.values[i] = value;
		} else {
			// A negative search result encodes the insertion point: -3 gives index 2.
			i = ~i;

			// A tombstone at the insertion point is reused; the key falls between its neighbours,
			// so order holds.
			if (i < size && this.values[i] == TOMBSTONE) {
				this.keys[i] = key;
				this.values[i] = value;
				return;
			}

			// Compacting only when full can free room and avoid growing the arrays.
			if (gcNeeded && this.size >= this.keys.length) {
				gc();

				// Search again because indices may have changed.
				i = ~ArrayHelpers.ArrayUtils.binarySearch(this.keys, this.size, key);
			}

			if (this.size >= this.keys.length) {
				int n = ArrayHelpers.ArrayUtils.idealIntArraySize(this.size + 1);

				int[] nkeys = new int[n];
				Object[] nvalues = new Object[n];

				System.arraycopy(this.keys, 0, nkeys, 0, this.keys.length);
				System.arraycopy(this.values, 0, nvalues, 0, this.values.length);

				this.keys = nkeys;
				this.values = nvalues;
			}

			// Shifts the tail right one slot to open position i.
			if (this.size - i != 0) {
				System.arraycopy(this.keys, i, this.keys, i + 1, this.size - i);
				System.arraycopy(this.values, i, this.values, i + 1, this.size - i);
			}

			this.keys[i] = key;
			this.values[i] = value;
			this.size++;
		}
	}

	/**
	 * Returns the number of key-value mappings that this SparseArray currently
	 * stores.
	 */
	public int size() {
		// size, keyAt, valueAt and indexOfKey compact first, so indices count only live entries.
		if (gcNeeded) {
			gc();
		}

		return size;
	}

	/**
	 * Given an index in the range <code>0...size()-1</code>, returns the key
	 * from the <code>index</code>th key-value mapping that this SparseArray
	 * stores.
	 */
	public int keyAt(int index) {
		if (gcNeeded) {
			gc();
		}

		return keys[index];
	}

	/**
	 * Given an index in the range <code>0...size()-1</code>, returns the value
	 * from the <code>index</code>th key-value mapping that this SparseArray
	 * stores.
	 */
	@SuppressWarnings("unchecked")
	public E valueAt(int index) {
		if (gcNeeded) {
			gc();
		}

		return (E) values[index];
	}

	/**
	 * Returns the index for which {@link #keyAt} would return the specified
	 * key, or a negative number if the specified key is not mapped.
	 */
	public int indexOfKey(int key) {
		if (gcNeeded) {
			gc();
		}

		return ArrayHelpers.ArrayUtils.binarySearch(keys, size, key);
	}

	/**
	 * Removes all key-value mappings from this SparseArray.
	 */
	public void clear() {
		int n = size;
		Object[] values = this.values;

		for (int i = 0; i < n; i++) {
			values[i] = null;
		}

		size = 0;
		gcNeeded = false;
	}

	/**
	 * Returns a string representation of this object.
	 */
	@Override
	public String toString() {
		if (size() <= 0) {
			return "{}";
		}

		StringBuilder buffer = new StringBuilder(size * 28);
		buffer.append('{');

		for (int i = 0; i < size; i++) {
			if (i > 0) {
				buffer.append(", ");
			}

			int key = keyAt(i);
			buffer.append(key);
			buffer.append('=');

			E value = valueAt(i);

			// A map stored inside itself prints as "(this Map)" so toString does not recurse.
			if (value != this) {
				buffer.append(value);
			} else {
				buffer.append("(this Map)");
			}
		}

		buffer.append('}');
		return buffer.toString();
	}

}
