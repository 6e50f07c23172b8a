/*
 * Base for the per-position loaders used by AsyncAdapter. Subclasses implement load, while this
 * class holds the placeholder view, the loaded data and the loaded flag. getView creates the
 * placeholder and starts load if nothing is loaded yet. The callback stores the result on the UI
 * thread and asks the adapter to redraw that same view. Copies are made by reflection, so a
 * subclass needs an accessible no-argument constructor.
 */
package ru.obrera.aura.shared.list;

import android.app.Activity;
import android.view.View;

public abstract class ListItemLoader {
	protected int LOADING_TIMEOUT = 5 * 1000;

	private View layout = null;
	
	private volatile Object itemData = null;
	private volatile boolean loaded = false;
	private long layoutTemplateSince = 0;
	
	protected ListItemLoader() {}
	
	public ListItemLoader init(ListItemLoader parent) {
		return this;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public ListItemLoader newInstance() {
		try {
			ListItemLoader loader = this.getClass().newInstance();
			loader.init(this);
			return loader;
		} catch (InstantiationException e) {
			throw new IllegalStateException("Loader can not be instantiated");
		} catch (IllegalAccessException e) {
			throw new IllegalStateException("Loader can not be instantiated");
		}
	}

	public Object getItemData() {
		return itemData;
	}
	
	public View getView(final int position, final Activity activity, final AsyncAdapter adapter) {
		// A placeholder still unfilled after LOADING_TIMEOUT (5 s) is dropped, so this call
		// inflates a new one and starts load again. A completed load sets the time to 0, which
		// keeps its view from then on.
		if ((0 < layoutTemplateSince)
				&& (layoutTemplateSince < (System.currentTimeMillis() - LOADING_TIMEOUT))) {
			layout = null;
		}
		if (layout != null)
			return layout;
		layout = adapter.getEmptyView();
		layoutTemplateSince = System.currentTimeMillis();
		// Runs before loading so that an already loaded copy draws at once; for an unloaded one,
		// onItemUpdate does nothing.
		adapter.onItemUpdate(position, this, layout, -1);
		if (!isLoaded()) {
			load(activity, position, new ItemLoadedInterface() {
				@Override
				public void onItemLoaded(final int position, final Object itemData, final int listSize) {
					activity.runOnUiThread(new Runnable() {
    					@Override
						public void run() {
    						layoutTemplateSince = 0;	
							ListItemLoader.this.itemData = itemData;
							ListItemLoader.this.loaded = true;
							adapter.onItemUpdate(position, ListItemLoader.this, layout, listSize);
    					}
					});
				}
				@Override
				public void onItemNotLoaded(int position, int listSize) {}
			});
		}
		return layout;
	}

    public static interface ItemLoadedInterface {
		void onItemNotLoaded(int position, int listSize);
		void onItemLoaded(int position, Object itemData, int listSize);
	}

	/**
	 * The callback may arrive on any thread; getView moves its result onto the UI thread before
	 * touching views.
	 */
	abstract public void load(Activity activity, int position, ItemLoadedInterface callback);
	
}
