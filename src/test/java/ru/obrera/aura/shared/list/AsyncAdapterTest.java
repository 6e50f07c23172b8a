/*
 * Tests AsyncAdapter with a caller loader that returns items for positions 0 to 4 and null beyond,
 * and a drawer that writes the position and item into a row's text. The adapter reports an unknown
 * size as Integer.MAX_VALUE. It settles on a count once a load returns null, and
 * notifyDataSetChanged makes the size unknown again. GridListItemLoader and GridListItemDrawer
 * group items into rows of a given width.
 */
package ru.obrera.aura.shared.list;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AsyncAdapterTest {

	/**
	 * The caller's loader: items 0..4 exist, later positions hold none.
	 */
	public static class NameLoader extends ListItemLoader {
		@Override
		public void load(Activity activity, int position, ItemLoadedInterface callback) {
			// A null item marks the end of the list; the adapter takes the first such position as
			// its count.
			callback.onItemLoaded(position, position < 5 ? "item " + position : null, -1);
		}
	}

	/**
	 * The caller's drawer: writes the item into the row's text view.
	 */
	static class NameDrawer implements ListItemDrawer {
		@Override
		public void notifyDataSetChanged() {}

		@Override
		public void updateView(AsyncAdapter adapter, int position, View view, Object itemData) {
			((TextView) view.findViewById(android.R.id.text1)).setText(position + ": " + itemData);
		}
	}

	private static String text(View row) {
		return ((TextView) row.findViewById(android.R.id.text1)).getText().toString();
	}

	@Test
	public void rowsLoadAndListLearnsItsSize() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AsyncAdapter adapter = new AsyncAdapter(activity, android.R.layout.activity_list_item,
				new NameLoader(), new NameDrawer()) {};
		ListView list = new ListView(activity);
		activity.setContentView(list);
		list.setAdapter(adapter);
		// Measuring and laying out the list at 480 by 2000 px makes it ask the adapter for rows
		// past item 4, which fixes the count at 5.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);

		assertEquals(5, adapter.getCount());
		assertEquals("3: item 3", text(adapter.getView(3, null, list)));

		// A change the caller announces makes the size unknown again, to be learned anew.
		adapter.notifyDataSetChanged();
		assertEquals(Integer.MAX_VALUE, adapter.getCount());
	}

	@Test
	public void gridRowsHoldItemsInRow() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		GridListItemLoader loader = new GridListItemLoader().init(new NameLoader(), 2);
		AsyncAdapter adapter = new AsyncAdapter(activity, android.R.layout.activity_list_item,
				loader, new GridListItemDrawer(new NameDrawer(), 2, 400, 150)) {};

		// With 2 items per row, grid row 1 holds items 2 and 3.
		ViewGroup row = (ViewGroup) adapter.getView(1, null, null);
		ViewGroup cells = (ViewGroup) row.getChildAt(0);
		assertEquals("2: item 2", text(cells.getChildAt(0)));
		// The middle child is a spacer 100 px wide, which matches 400 minus two cells of 150.
		assertEquals(100, cells.getChildAt(1).getLayoutParams().width);
		assertEquals("3: item 3", text(cells.getChildAt(2)));

		// Row 2 holds item 4 alone; row 3 has no first item, so the list ends there.
		ViewGroup last = (ViewGroup) ((ViewGroup) adapter.getView(2, null, null)).getChildAt(0);
		assertEquals("4: item 4", text(last.getChildAt(0)));
		// Row 3 would start at item 6, which loads as null, so the count settles at 3 rows.
		adapter.getView(3, null, null);
		assertEquals(3, adapter.getCount());
	}
}
