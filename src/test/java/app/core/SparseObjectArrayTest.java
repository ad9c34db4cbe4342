package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.accessibility.AccessibilityNodeProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SparseObjectArrayTest
	{
	@Test
	public void keepsKeyOrderWhileGrowing()
		{
		SparseObjectArray<String> map = new SparseObjectArray<String>();
		// 40 keys put in mixed order, well past the initial 13 slots
		for (int i = 0; i < 40; i++)
			{
			// 17 and 40 share no factor, so this hits each of 0..39 once, in scrambled order: 0,
			// 17, 34, 11, 28, …
			int key = (i * 17) % 40;
			map.put(key * 10, "v" + key);
			}
		// Key 50 is already present (key 5 × 10), so this replaces its value and the size stays
		// 40.
		map.put(50, "five");
		assertEquals(40, map.size());
		for (int i = 0; i < 40; i++)
			{
			assertEquals(i * 10, map.keyAt(i));
			assertEquals(i, map.indexOfKey(i * 10));
			}
		assertEquals("five", map.get(50));
		assertEquals("v39", map.get(390));
		// 35 falls between 30 (index 3) and 40 (index 4), so the miss returns the insertion point
		// 4, complemented.
		assertEquals(~4, map.indexOfKey(35));
		assertNull(map.get(35));
		assertEquals("none", map.get(35, "none"));
		}

	@Test
	public void removeThenPutAgainAndCompact()
		{
		SparseObjectArray<String> map = new SparseObjectArray<String>();
		for (int i = 1; i <= 13; i++)
			map.put(i, "v" + i);
		map.remove(5);
		assertNull(map.get(5));
		// the removed key comes back in its old slot
		map.put(5, "again");
		assertEquals("again", map.get(5));
		// Keys 1..13 sit at indices 0..12, so key 5 is back at index 4.
		assertEquals(4, map.indexOfKey(5));

		// a full array with a removed entry compacts before a new key goes in
		map.remove(3);
		// delete drops its key just as remove does; the expected keys below show both gone.
		map.delete(8);
		map.put(20, "v20");
		// 13 keys, less 3 and 8, plus 20, gives 12 entries with 20 last.
		assertEquals(12, map.size());
		int[] keys = { 1, 2, 4, 5, 6, 7, 9, 10, 11, 12, 13, 20 };
		for (int i = 0; i < keys.length; i++)
			assertEquals(keys[i], map.keyAt(i));
		assertEquals("v20", map.valueAt(11));
		assertTrue(map.indexOfKey(3) < 0);
		}

	@Test
	public void accessibilitySearchWithoutChildrenFindsNone()
		{
		// ServiceCompatProxy's own loadChildren has no list to give
		AccessibilityNodeProvider provider = (AccessibilityNodeProvider) new ServiceCompatProxy().getProxy();
		// With no children, the text search returns null rather than an empty list.
		assertNull(provider.findAccessibilityNodeInfosByText("song", 0));
		}
	}
