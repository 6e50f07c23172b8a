/*
 * Wraps an adapter and inserts a title row before each run of items that the handler gives the
 * same non-null title. positions maps every shown row to a wrapped index, and a title row maps to
 * the item it precedes. splitPositions maps title rows to their titles. views caches inflated
 * title rows. splitList builds these maps in the constructor and again in notifyDataSetChanged.
 * When only items were added, it resumes from the last row instead of starting over.
 */
package ru.obrera.aura.shared.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class SplittingBaseAdapter extends WrappingBaseAdapter{
	public static final String TAG = "AuraSplittingBaseAdapter";

	/**
	 * Title row to title, in ascending row order.
	 */
	private Map<Integer, String> splitPositions = new TreeMap<Integer, String>();
	/**
	 * Every row, title or item, mapped to a wrapped index. Its size is the row count.
	 */
	private Map<Integer, Integer> positions = new TreeMap<Integer, Integer>();
	/**
	 * Inflated title rows, cached by row.
	 */
	private Map<Integer, View> views = new TreeMap<Integer, View>();
    LayoutInflater inflater;

	public static abstract class ListItemHandler{
		public abstract String getTitle(BaseAdapter adapter, int position);
	}

	private ListItemHandler handler;
	private int splitterLayout;
	private int splitterTitleId;
	public SplittingBaseAdapter(Context context, BaseAdapter adapter, ListItemHandler handler,
			int splitterLayout, int splitterTitleId){
		super(adapter);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	this.handler = handler;
    	this.splitterLayout = splitterLayout;
    	this.splitterTitleId = splitterTitleId;
    	splitList();
	}

	private void splitList(){
		int count = super.getCount();
		int first = 0;
		// Resumes at the last row. With the five rows A, 0, 1, B, 2 that is row 4, item 2, and
		// that row is simply rewritten.
		int fromSplittedPosition = Math.max(0, positions.size() - 1);
		if(fromSplittedPosition > 0) first = getPosition(fromSplittedPosition);
		int fromPosition = first;
		// Continue from the last split item only if all existing titles are unchanged
		if(fromPosition < count){
			for(Iterator<Integer> iterator = splitPositions.keySet().iterator(); iterator.hasNext();){
				Integer splittedPosition = iterator.next();
				String oldTitle = splitPositions.get(splittedPosition);
				int position = getPosition(splittedPosition);
				String newTitle = handler.getTitle(getAdapter(), position);
				// Any title that now differs forces a full rebuild from row 0.
				if((oldTitle == null && newTitle != null) || !oldTitle.equals(newTitle)){
					fromSplittedPosition = fromPosition = 0;
					break;
				}
			}
		} else fromSplittedPosition = fromPosition = 0;
		String prevTitle = null;
		if(fromSplittedPosition <= 0){
			splitPositions.clear();
			positions.clear();
		} else for(String title : splitPositions.values()) prevTitle = title;
		// Titles A, A, B give five rows: header A→0, item 0, item 1, header B→2, item 2. Items
		// with a null title get no header and leave prevTitle as it is; a resumed build starts
		// from the last header's title, as a full build would.
		for(int splittedPosition = fromSplittedPosition, position = fromPosition; position < count; splittedPosition++, position++){
			String currentTitle = handler.getTitle(getAdapter(), position);
			if(currentTitle != null)
				if(!currentTitle.equals(prevTitle)){
					splitPositions.put(splittedPosition, currentTitle);
					positions.put(splittedPosition, position);
					// The header takes this row, so the item moves to the next row.
					splittedPosition++;
					if(currentTitle != null) prevTitle = currentTitle;
				} positions.put(splittedPosition, position);
		}
	}

	public int getPosition(int splittedPosition){
		Integer position = positions.get(splittedPosition);
		// Unknown rows fall back to wrapped index 0.
		return (position == null ? 0 : position);
	}

	@Override
	public void notifyDataSetChanged(){
		// Cached title views are dropped unless items were only appended.
		if(!isJustAddingItems()) views.clear();
		splitList();
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount(){ return positions.size(); }

	@Override
	public Object getItem(int splittedPosition){
		Object title = splitPositions.get(splittedPosition);
		if(title == null) return super.getItem(getPosition(splittedPosition));
		else return title;
	}

	@Override
	public long getItemId(int splittedPosition){ return splittedPosition; }

	@Override
	public View getView(int splittedPosition, View convertView, ViewGroup parent) {
		View oldView = views.get(splittedPosition);
    	// A cached title view is reused only while it is detached. Item rows are delegated each
    	// time and never cached.
    	if(oldView == null || oldView.getParent() != null){
			String title = splitPositions.get(splittedPosition);
			if(title == null) oldView = super.getView(getPosition(splittedPosition), convertView, parent);
			else{
				View layout = inflater.inflate(splitterLayout, parent, false);
				TextView titleView = (TextView) layout.findViewById(splitterTitleId);
				if(titleView != null) titleView.setText(title);
				views.put(splittedPosition, layout);
				oldView = layout;
			}
		}
    	
    	return oldView;
	}

	@Override
	public boolean hasStableIds(){ return false; }

	@Override
	public boolean areAllItemsEnabled(){
		int size = positions.size();
		// A last row that maps to its own index means no headers were inserted, so the wrapped
		// answer stands. Any header makes the answer false, because headers are disabled.
		if(size == 0 || getPosition(size - 1) == size - 1) return super.areAllItemsEnabled();
		else return false;
	}

	@Override
	public boolean isEnabled(int splittedPosition){
		String title = splitPositions.get(splittedPosition);
		if(title == null) return super.isEnabled(getPosition(splittedPosition));
		else return false;
	}

	@Override
	public View getDropDownView(int splittedPosition, View convertView, ViewGroup parent){
		String title = splitPositions.get(splittedPosition);
		if(title == null) return super.getDropDownView(getPosition(splittedPosition), convertView, parent);
		else return getView(splittedPosition, convertView, parent);
	}

	@Override
	public int getItemViewType(int splittedPosition){
		String title = splitPositions.get(splittedPosition);
		// Type 0 is reserved for headers, so wrapped types shift up by one. That matches the extra
		// type counted in getViewTypeCount.
		if(title == null) return super.getItemViewType(getPosition(splittedPosition)) + 1;
		else return 0;
	}
	
	@Override
	public int getViewTypeCount(){ return super.getViewTypeCount() + 1; }

	@Override
	public boolean isEmpty(){ return getCount() <= 0; }
}
