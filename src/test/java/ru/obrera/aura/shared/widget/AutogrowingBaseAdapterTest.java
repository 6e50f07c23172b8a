/*
 * Checks that the growing adapter shows a wrapped adapter a page at a time. The list view asks for
 * the next page when its last row is selected, until the wrapped rows run out. The row count also
 * follows the wrapped data when it shrinks.
 */
package ru.obrera.aura.shared.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AutogrowingBaseAdapterTest {

	@Test
	public void moreRowsShownOnReachingTheEnd() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<String> items = new ArrayList<String>();
		for (int i = 0; i < 40; i++) items.add("item " + i);
		AutogrowingBaseAdapter adapter = new AutogrowingBaseAdapter(activity,
				new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items), 10);
		AutogrowingExpandedListView list = new AutogrowingExpandedListView(activity,
				Robolectric.buildAttributeSet().build());
		activity.setContentView(list);
		list.setAdapter(adapter);
		// Runs the work posted to the main looper so the list lays out its rows before the count
		// is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(10, list.getCount());

		// Scrolling to the last shown row shows the next ten, until the wrapped 40 run out.
		for (int i = 0; i < 5; i++) {
			list.setSelection(list.getCount() - 1);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(40, list.getCount());
		// totalCount is the wrapped adapter's full size, here equal to the shown count once
		// everything has been grown.
		assertEquals(40, adapter.totalCount());

		// Wrapped data that is cleared leaves no rows shown.
		((ArrayAdapter<?>) adapter.getAdapter()).clear();
		// Clearing the wrapped adapter drops the shown count to 0, so the page count never exceeds
		// the wrapped data.
		assertEquals(0, adapter.getCount());
	}
}
