/*
 * Wraps another drawer to show several items side by side in one list row. Each item arrives as a
 * GridListItemInfo holding the inner data and its column. With one item per row, the data goes
 * straight to the inner drawer. Otherwise the row view gets a horizontal LinearLayout of
 * itemsInRow placeholder cells separated by fixed-width spacers, built once and then reused. The
 * inner drawer then fills the cell for the item's column, using the item's flat index.
 */
package ru.obrera.aura.shared.list;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class GridListItemDrawer implements ListItemDrawer {
	private int itemsInRow = 1;
	private int fullWidth = -1;
	private int itemWidth = -1;
	
	private ListItemDrawer drawer;
	
	/**
	 * Widths are required for two or more columns because the spacer width is computed from them.
	 */
	public GridListItemDrawer(ListItemDrawer drawer, int itemsInRow,
			int fullWidth, int itemWidth) {
		super();
		if (itemsInRow <= 0)
			throw new IllegalArgumentException("Items in row should be greater then 0");
		if (itemsInRow >= 2) {
			if ((fullWidth <= 0) || (itemWidth <= 0))
				throw new IllegalArgumentException("Items width of list and list items should be given");
		}
		this.itemsInRow = itemsInRow;
		this.fullWidth = fullWidth;
		this.itemWidth = itemWidth;
		this.drawer = drawer;
	}

	@Override
	public void notifyDataSetChanged() {}

	@Override
	public void updateView(AsyncAdapter adapter, int position, View view, Object itemData) {
		if (!(itemData instanceof GridListItemInfo)) return;
		if (itemsInRow <= 1) {
			GridListItemInfo info = (GridListItemInfo) itemData;
			drawer.updateView(adapter, position, view, info.itemData);
		} else {
			if (!(view instanceof ViewGroup)) return;
			GridListItemInfo info = (GridListItemInfo) itemData;
			ViewGroup vg = (ViewGroup) view;
			if (info.positionInRow >= itemsInRow)
				return;

			View rowInner = null;
			View child = vg.getChildAt(0);
			if ((child != null) && (child instanceof LinearLayout))
				rowInner = ((ViewGroup) child).getChildAt(info.positionInRow * 2);
			
			// If the row has not been built yet, or does not have the expected shape, it is
			// rebuilt, which discards any cells already drawn in it.
			if ((rowInner == null) || !(rowInner instanceof ViewGroup)) {
				vg.removeAllViews();
				LinearLayout rowLayout = new LinearLayout(adapter.getActivity());
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				
				LayoutParams params;
				if (vg instanceof LinearLayout) {
					params = new LinearLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					((LinearLayout.LayoutParams) params).gravity = Gravity.CENTER_HORIZONTAL;
				} else if (vg instanceof RelativeLayout) {
					params = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					((RelativeLayout.LayoutParams) params).addRule(RelativeLayout.CENTER_HORIZONTAL);
				} else {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				}
				
				vg.addView(rowLayout, params);
				
				// Spreads the width left over by the cells across the gaps, clamped at 0 when the
				// cells overflow. For example, fullWidth 300, itemWidth 90 and three columns give
				// (300 - 270) / 2 = 15 per gap.
				int interval = (fullWidth - itemWidth * itemsInRow) / (itemsInRow - 1);
				interval = Math.max(0, interval);

				for (int i = 0; i < itemsInRow; i++) {
					View empty = adapter.getEmptyView();
					rowLayout.addView(empty, new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT));
					if (i == info.positionInRow)
						rowInner = empty;
					if (i < (itemsInRow - 1)) {
						empty = new View(adapter.getActivity());
						rowLayout.addView(empty, new LayoutParams(interval, LayoutParams.WRAP_CONTENT));
					}
				}
			}
			
			// Converts the row position back to the flat item index: row 4, column 2 with three
			// columns is item 14.
			drawer.updateView(adapter, position * itemsInRow + info.positionInRow, rowInner, info.itemData);
		}
	}
	
	public static class GridListItemInfo {
		Object itemData;
		int positionInRow;

		public GridListItemInfo(Object itemData, int positionInRow) {
			super();
			this.itemData = itemData;
			this.positionInRow = positionInRow;
		}
	}

}
