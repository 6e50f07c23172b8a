/*
 * ListView with two optional behaviours. With its vertical scrollbar disabled it is "expanded": on
 * draw it sets its own height to the row count times the first child's height. When its adapter
 * is, or wraps, an AutogrowingBaseAdapter, an internal scroll listener calls growList whenever the
 * last row comes into view. Scroll events are always forwarded to any listener set from outside.
 */
package ru.obrera.aura.shared.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class AutogrowingExpandedListView extends ListView {
	private ViewGroup.LayoutParams params;
	private boolean expanded = false;
	private int old_count = 0;
	private boolean autogrowing = false;
	private AutogrowingAdapter autogrowingAdapter = null;
	private AbsListView.OnScrollListener externalListener = null;
	private AbsListView.OnScrollListener internalListener = new AbsListView.OnScrollListener(){
        // Remembers the first visible row of the last trigger, so repeated scroll events at the
        // same position grow the list only once.
        private volatile int priorFirst = -1;
        @Override
        public void onScroll(AbsListView view, int first, int visible, int total){
            // Fires only when the list overflows the screen, the last row is visible and the list
            // has moved since the last trigger.
            if(visible < total && first+visible == total && first != priorFirst){
                priorFirst = first;
                onLastListItemDisplayed(total, visible);
            }
            if(externalListener!=null) externalListener.onScroll(view, first, visible, total);
        }
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState){
        	if(externalListener!=null) externalListener.onScrollStateChanged(view, scrollState);
        }
	};
	
  	 public AutogrowingExpandedListView(Context context, AttributeSet attrs){
		super(context, attrs);
		// Disabling the vertical scrollbar in XML turns on expanded mode.
		expanded = !isVerticalScrollBarEnabled();
	}

	@Override
	protected void onDraw(Canvas canvas){
  		if(expanded && getCount()!=old_count){
	  		old_count = getCount();
			params = getLayoutParams();
			// Example: 10 rows with a 48px first child give a height of 480. Rows are assumed to
			// be equal in height.
			params.height = old_count * (old_count > 0 ? getChildAt(0).getHeight() : 0);  
			setLayoutParams(params);
		}
		super.onDraw(canvas);
	}
  	 
  	@Override
  	public void setAdapter(ListAdapter adapter){
  		if(adapter == null) super.setAdapter(adapter);
  		else{
  			applyAdapter(adapter);
  			super.setAdapter(adapter);
  		}
  	}
  	
  	public void applyAdapter(ListAdapter adapter){
  		// A wrapped adapter is unwrapped recursively, and the autogrowing adapter found inside is
  		// the one that grows.
  		if(AutogrowingBaseAdapter.class.isAssignableFrom(adapter.getClass())){
  			autogrowing = true;
  	  		autogrowingAdapter = (AutogrowingBaseAdapter) adapter;
  	        super.setOnScrollListener(internalListener);
  		} else if(WrappingBaseAdapter.class.isAssignableFrom(adapter.getClass())){
  			applyAdapter(((WrappingBaseAdapter)adapter).getAdapter());
  		} else{
  			autogrowing = false;
            // Without autogrowing, the external listener is installed directly.
            super.setOnScrollListener(externalListener);
      	}
  	}
  	
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l){
    	externalListener = l;
    	if(autogrowing){
        	// While autogrowing, clearing the listener leaves the internal one installed. It
        	// simply stops forwarding.
        	if(l != null) super.setOnScrollListener(internalListener);
    	} else  super.setOnScrollListener(l);
    }
    
    protected void onLastListItemDisplayed(int total, int visible){
    	if(autogrowing && autogrowingAdapter != null){
    		autogrowingAdapter.growList();
            // The internal listener is installed again after growing.
            super.setOnScrollListener(internalListener);
    	}
    }
    
}
