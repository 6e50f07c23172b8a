/*
 * Wraps an adapter and shows only a prefix of its items, starting with showAtFirst items and
 * growing by showAtOnce. Binding the last shown row schedules growth through Aura.runSeparate.
 * When growing asks for more rows than the wrapped data holds, the shortfall is passed to the
 * nearest nested AutogrowingBaseAdapter so inner layers grow as well.
 */
package ru.obrera.aura.shared.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ru.obrera.aura.shared.Aura;

public class AutogrowingBaseAdapter extends WrappingBaseAdapter implements AutogrowingAdapter {
	private int shown = 0;
	private Activity activity;
	public final int showAtFirst;
	public final int showAtOnce;
	public AutogrowingBaseAdapter(Activity activity, BaseAdapter adapter, int showAtFirst, int showAtOnce)
	  { super(adapter); this.activity = activity; this.showAtFirst = showAtFirst; this.showAtOnce = showAtOnce; }
	public AutogrowingBaseAdapter(Activity activity, BaseAdapter adapter) { this(activity, adapter, 25, 25); }
	public AutogrowingBaseAdapter(Activity activity, BaseAdapter adapter, int showAtOnce) { this(activity, adapter, showAtOnce, showAtOnce); }

	public int totalCount(){ return super.getCount(); }
	public int shownCount(){ 
		// Set lazily: with 100 wrapped items and showAtFirst 25 this gives 25. For an empty
		// adapter it stays 0 and is worked out again on the next call. Wrapped data that shrank
		// lowers it to the wrapped count.
		if(shown > super.getCount()) shown = super.getCount();
		if(shown <= 0) shown = Math.min(showAtFirst, super.getCount());
		return shown; 
	}
	
	@Override
	public boolean growList(){ return growList(showAtOnce); }
	
	public boolean growList(int growBy){
		// Reads the raw field rather than shownCount, so growing before any count has been
		// computed starts from 0.
		int oldShown = shown, oldTotal = super.getCount();
		// Example: shown 25, growBy 25, wrapped total 40 gives a deficit of 10, so the inner
		// adapter is asked for 10 more.
		int deficit = shown + growBy - oldTotal;
		if(deficit > 0){
			// Let the nearest wrapped autogrowing adapter supply the missing items
			BaseAdapter adapter = this;
			AutogrowingBaseAdapter autogrowingAdapter = null;
			// Walks down through wrapping layers and stops at the first autogrowing one. Plain
			// wrappers in between are skipped.
			while(WrappingBaseAdapter.class.isAssignableFrom(adapter.getClass())){
				adapter = ((WrappingBaseAdapter)adapter).getAdapter();
				if(AutogrowingBaseAdapter.class.isAssignableFrom(adapter.getClass())){
					autogrowingAdapter = (AutogrowingBaseAdapter) adapter;
					break;
				}
			}
			if(autogrowingAdapter != null) autogrowingAdapter.growList(deficit);
		}
		int total = super.getCount();
		// The wrapped total is read again because the inner adapter may have grown it. Continuing
		// the example, min(50, 40) gives 40 if nothing was added.
		shown = Math.min(shown + growBy, total);
		if(oldShown != shown || oldTotal != total) notifyDataItemsAdded();
		// Always reports true, even when nothing changed.
		return true;
	}
	
	@Override
	public int getCount() { return shownCount(); }
	
	@Override
    public View getView(final int position, View convertView, ViewGroup parent){
    	// Binding the last shown row, index shownCount-1, queues another growth step.
    	if(position >= shownCount()-1) Aura.runSeparate(activity, new Runnable(){
    		@Override
    		public void run(){ growList(); }
    	});
    	return super.getView(position, convertView, parent);
	}
}
