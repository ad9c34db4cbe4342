package app.core;

/**
 * Array helpers for SparseObjectArray.
 */
final class ArrayHelpers
	{
	static final class ArrayUtils
		{
		static final int[] EMPTY_INTS = new int[0];
		static final Object[] EMPTY_OBJECTS = new Object[0];

		/**
		 * The int count that fills a power-of-two allocation less 12 bytes of overhead, at least need.
		 */
		static int idealIntArraySize(int need)
			{
			// need 5 is 20 bytes, which fits 32 - 12, so 5; need 6 moves to 64 - 12 = 52 bytes, 13
			// ints.
			for (int i = 4; i < 32; i++)
				{
				if (need * 4 <= (1 << i) - 12)
					{
					return ((1 << i) - 12) / 4;
					}
				}
			return need;
			}

		/**
		 * Searches the first size entries of a sorted array; returns the index of key, or
		 * ~insertionPoint when it is absent.
		 */
		static int binarySearch(int[] array, int size, int key)
			{
			int lo = 0;
			int hi = size - 1;
			while (lo <= hi)
				{
				// The unsigned shift keeps mid right even when lo + hi overflows int.
				int mid = (lo + hi) >>> 1;
				if (array[mid] < key)
					{
					lo = mid + 1;
					}
				else if (array[mid] > key)
					{
					hi = mid - 1;
					}
				else
					{
					return mid;
					}
				}
			// Key 5 in [1, 3, 7] ends with lo 2 and returns -3.
			return ~lo;
			}
		}
	}
