/*
 * Checks that the splitting adapter inserts a title row before each run of items whose handler
 * titles match. Title rows are disabled and have view type 0, while item rows have type 1. The
 * split is rebuilt when the wrapped adapter changes. When it wraps a growing adapter, the title
 * views already made are kept across a grow.
 */
package ru.obrera.aura.shared.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplittingBaseAdapterTest {

	/**
	 * The caller's title handler: an item's title is its first letter.
	 */
	static class FirstLetter extends SplittingBaseAdapter.ListItemHandler {
		@Override
		public String getTitle(BaseAdapter adapter, int position) {
			// Takes the first character, so every wrapped item must be a non-empty String or this
			// throws.
			return ((String) adapter.getItem(position)).substring(0, 1);
		}
	}

	private static String text(View view) {
		return ((TextView) view.findViewById(android.R.id.text1)).getText().toString();
	}

	@Test
	public void titleRowsStandBeforeEachRunOfEqualTitles() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayAdapter<String> items = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new ArrayList<String>(Arrays.asList("apple", "avocado", "banana")));
		SplittingBaseAdapter adapter = new SplittingBaseAdapter(activity, items, new FirstLetter(),
				android.R.layout.simple_list_item_1, android.R.id.text1);
		ListView list = new ListView(activity);

		// Three items with titles a, a and b give two runs, so 3 + 2 title rows = 5.
		assertEquals(5, adapter.getCount());
		assertEquals(Arrays.asList("a", "apple", "avocado", "b", "banana"), Arrays.asList(adapter.getItem(0),
				adapter.getItem(1), adapter.getItem(2), adapter.getItem(3), adapter.getItem(4)));
		assertEquals("b", text(adapter.getView(3, null, list)));
		assertEquals("banana", text(adapter.getView(4, null, list)));
		// Title rows are not selectable, and their view type differs from item rows, so the list
		// never recycles one kind of row as the other.
		assertFalse(adapter.isEnabled(3));
		assertEquals(0, adapter.getItemViewType(3));
		assertEquals(1, adapter.getItemViewType(4));

		// Appending to the wrapped adapter extends the split; a new letter gets its title row.
		View titleB = adapter.getView(3, null, list);
		items.add("blueberry");
		items.add("cherry");
		// After adding "blueberry" and "cherry", "blueberry" joins the b run at position 5, and
		// cherry gets a new title "c" at 6 with its item at 7, so the count is 8.
		assertEquals(Arrays.asList("blueberry", "c", "cherry"),
				Arrays.asList(adapter.getItem(5), adapter.getItem(6), adapter.getItem(7)));
		assertEquals(8, adapter.getCount());
		// A change to the wrapped adapter rebuilds title views, so the view for position 3 is a
		// new object.
		assertFalse(titleB == adapter.getView(3, null, list));
	}

	@Test
	public void appendedRowsKeepCachedTitleViews() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayAdapter<String> items = new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				Arrays.asList("apple", "avocado", "banana", "blueberry", "cherry"));
		AutogrowingBaseAdapter growing = new AutogrowingBaseAdapter(activity, items, 3, 2);
		SplittingBaseAdapter adapter = new SplittingBaseAdapter(activity, growing, new FirstLetter(),
				android.R.layout.simple_list_item_1, android.R.id.text1);
		ListView list = new ListView(activity);
		View titleA = adapter.getView(0, null, list);

		growing.growList();
		// After the grow, all five items are shown, with titles a, b and c, so 5 + 3 = 8 rows.
		assertEquals(8, adapter.getCount());
		// Unlike the change in the first test, a grow keeps the title view already built for
		// position 0.
		assertSame(titleA, adapter.getView(0, null, list));
	}
}
