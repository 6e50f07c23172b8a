/*
 * A list adapter whose rows fill in asynchronously. Each position gets its own ListItemLoader,
 * cloned from a prototype on first request and cached by position; that loader returns a
 * placeholder view and later passes loaded data to the drawer. The total is unknown at first, so
 * the count starts at Integer.MAX_VALUE and narrows as loads report whether an item exists or give
 * the size. An observer clears the cache on change notifications, except those raised by the
 * adapter's own size updates, which it recognises through listSizeChanged.
 */
package ru.obrera.aura.shared.list;

import android.app.Activity;
import android.database.DataSetObserver;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Map;
import java.util.TreeMap;

public abstract class AsyncAdapter extends BaseAdapter {
	private static final String TAG = "AsyncAdapter";
	
	private Activity activity;
	private int listItemLayout;
	private ListItemLoader loader;
	private ListItemDrawer drawer;

	public AsyncAdapter(Activity activity, int listItemLayout,
			ListItemLoader loader, ListItemDrawer drawer) {
		super();
		this.activity = activity;
		this.listItemLayout = listItemLayout;
		this.loader = loader;
		this.drawer = drawer;
		registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				// A notification from setListSize finds the flag set and keeps the cached loaders;
				// any other change or invalidation resets the count and drops them. The flag is
				// cleared either way.
				if (!listSizeChanged) {
					listCount = Integer.MAX_VALUE;
					listItems.clear();
				}
				listSizeChanged = false;
			}
			@Override
			public void onInvalidated() {
				onChanged();
			}
		});
	}
	
	private Map<Integer, ListItemLoader> listItems = new TreeMap<Integer, ListItemLoader>();
	
	private int listCount = Integer.MAX_VALUE;
	
	private volatile boolean listSizeChanged = false;
	
	protected void setListSize(int listCount) {
		if (this.listCount != listCount) {
			Log.d(TAG, "setListSize: " + listCount);
			this.listCount = listCount;
			this.listSizeChanged = true;
			notifyDataSetChanged();
		}
	}
	
	public void setListItemLoader(ListItemLoader loader) {
		this.loader = loader;
		this.listCount = Integer.MAX_VALUE;
		this.listItems.clear();
		notifyDataSetInvalidated();
	}

	public void setListItemDrawer(ListItemDrawer drawer) {
		this.drawer = drawer;
		this.listItems.clear();
		notifyDataSetInvalidated();
	}

	public ListItemDrawer getListItemDrawer() {
		return drawer;
	}
	
	/**
	 * A non-negative listSize is taken as the exact total. Otherwise the count is inferred: a
	 * missing item caps it at position, and an existing item raises it to at least position + 1.
	 * For example, with a count of 10 a missing item 4 gives 4, and with a count of 3 a present
	 * item 5 gives 6.
	 */
	public void setListSize(final int position, boolean itemExists, int listSize) {
		if (listSize >= 0) {
			setListSize(listSize);
		} else {
			if (!itemExists) {
				if (listCount > position)
					setListSize(position);
			} else {
				if (listCount <= position)
					setListSize(position + 1);
			}
		}
	}

	/**
	 * Posted to the UI thread because setListSize changes the count the list reads and notifies
	 * observers.
	 */
	public void setListSizeAsync(final int position, final boolean itemExists, final int listSize) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setListSize(position, itemExists, listSize);
			}
		});
	}
	
    public Activity getActivity() {
		return activity;
	}

	/**
	 * Inflates a new, unattached placeholder from the item layout on each call.
	 */
	public View getEmptyView() {
		return View.inflate(activity, listItemLayout, null);
	}
	
	/**
	 * Acts only after the loader reports loaded. Null item data counts as the item not existing
	 * and can shrink the count, while present data is drawn into the given view.
	 */
	public void onItemUpdate(int position, ListItemLoader loader, View view, int listSize) {
		if (loader.isLoaded()) {
			Object itemData = loader.getItemData();
			setListSize(position, itemData != null, listSize);
			if (loader != null)
				listItems.put(position, loader);
			if (position >= 0)
				Log.d(TAG, "onItemUpdate(" + position
						+ "): loaded=" + loader.isLoaded()
						+ " itemData=" + (itemData != null));
			if (itemData != null)
				drawer.updateView(this, position, view, itemData);
		}
	}
	
	@Override
	public int getCount() {
		return listCount;
	}

	@Override
	public ListItemLoader getItem(int position) {
		// The first request for a position clones the prototype loader and caches it, so that
		// position reuses the same loader and view until the cache is cleared.
		ListItemLoader li = listItems.get(position);
		if (li == null) {
			li = loader.newInstance();
			listItems.put(position, li);
		}
		return li;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored; each position's view is the one held by its own loader.
		return getItem(position).getView(position, activity, this);
	}
}
