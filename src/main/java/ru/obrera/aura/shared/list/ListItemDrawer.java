/*
 * Contract for drawing loaded item data into a row view supplied by AsyncAdapter.
 */
package ru.obrera.aura.shared.list;

import android.view.View;

public interface ListItemDrawer {
	static final String TAG = "ListItemDrawer";
	
	void notifyDataSetChanged();

	void updateView(AsyncAdapter adapter, int position, View view, Object itemData);
}
