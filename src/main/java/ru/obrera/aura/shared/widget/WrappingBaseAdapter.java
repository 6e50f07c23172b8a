package ru.obrera.aura.shared.widget;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter around another adapter. Every call is forwarded to the wrapped adapter, and its data-set
 * changes are passed on as changes of this one.
 */
public class WrappingBaseAdapter extends BaseAdapter{
	private BaseAdapter adapter;
	private boolean justAddingItems = false;

	public WrappingBaseAdapter(BaseAdapter adapter){
		this.adapter = adapter;
		adapter.registerDataSetObserver(new DataSetObserver(){
			@Override
			public void onChanged(){
				// Items only appended beneath stay an append here too.
				if(WrappingBaseAdapter.this.adapter instanceof WrappingBaseAdapter
						&& ((WrappingBaseAdapter)WrappingBaseAdapter.this.adapter).isJustAddingItems()) notifyDataItemsAdded();
				else notifyDataSetChanged();
			}
			@Override
			public void onInvalidated(){ notifyDataSetInvalidated(); }
		});
	}

	public BaseAdapter getAdapter(){ return adapter; }

	/**
	 * Notifies a change that only appended items; isJustAddingItems() is true meanwhile.
	 */
	public void notifyDataItemsAdded(){
		justAddingItems = true;
		try{ notifyDataSetChanged(); }
		finally{ justAddingItems = false; }
	}

	public boolean isJustAddingItems(){ return justAddingItems; }

	@Override
	public int getCount(){ return adapter.getCount(); }

	@Override
	public Object getItem(int position){ return adapter.getItem(position); }

	@Override
	public long getItemId(int position){ return adapter.getItemId(position); }

	@Override
	public View getView(int position, View convertView, ViewGroup parent){ return adapter.getView(position, convertView, parent); }

	@Override
	public boolean hasStableIds(){ return adapter.hasStableIds(); }

	@Override
	public boolean areAllItemsEnabled(){ return adapter.areAllItemsEnabled(); }

	@Override
	public boolean isEnabled(int position){ return adapter.isEnabled(position); }

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent){ return adapter.getDropDownView(position, convertView, parent); }

	@Override
	public int getItemViewType(int position){ return adapter.getItemViewType(position); }

	@Override
	public int getViewTypeCount(){ return adapter.getViewTypeCount(); }

	@Override
	public boolean isEmpty(){ return adapter.isEmpty(); }
}
