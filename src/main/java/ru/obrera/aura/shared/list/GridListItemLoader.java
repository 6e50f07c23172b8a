/*
 * Loads a whole grid row by running one inner loader per column, each on the flat index position *
 * itemsInRow + column. Every result is reported back as a load for the row. init copies a
 * prototype's inner loader and column count, and newInstance relies on this when it clones one
 * loader per row.
 */
package ru.obrera.aura.shared.list;

import android.app.Activity;

public class GridListItemLoader extends ListItemLoader {
	private int itemsInRow = 1;
	
	private RowInfo[] infos;
	
	@Override
	public GridListItemLoader init(ListItemLoader parent) {
		// Called by newInstance on the fresh copy; the prototype's first-column loader serves as
		// the template for every column.
		return init(((GridListItemLoader) parent).infos[0].loader, ((GridListItemLoader) parent).itemsInRow);
	}

	public GridListItemLoader init(ListItemLoader loader, int itemsInRow) {
		if (itemsInRow <= 0)
			throw new IllegalArgumentException("Items in row should be greater then 0");
		this.itemsInRow = itemsInRow;
		this.infos = new RowInfo[itemsInRow];
		for (int i = 0; i < itemsInRow; i++) {
			this.infos[i] = new RowInfo();
			this.infos[i].loader = loader.newInstance();
		}
		return this;
	}
	
	@Override
	public void load(final Activity activity, final int position, final ItemLoadedInterface callback) {
		for (int i = 0; i < itemsInRow; i++) {
			infos[i].loader.load(activity, position * itemsInRow + i,
					new ItemLoadedInterface() {
				@Override
				public void onItemLoaded(final int position, final Object itemData, final int listSize) {
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// position is the flat index here: with three columns, item 7 is row
							// 2, column 1. Missing data is reported only for column 0, so a row
							// counts as absent only when its first item is; another column's
							// absence leaves its cell unfilled.
							int positionInRow = position % itemsInRow;
							if (itemData != null) {
								callback.onItemLoaded(position / itemsInRow, 
									new GridListItemDrawer.GridListItemInfo(itemData, positionInRow),
									-1);
							} else if (positionInRow == 0) {
								callback.onItemLoaded(position / itemsInRow, null, -1); 
							}
						}
					});
				}
				@Override
				public void onItemNotLoaded(int position, int listSize) {}
			});
		}
	}
	
	private class RowInfo {
		private ListItemLoader loader;
	}
}
