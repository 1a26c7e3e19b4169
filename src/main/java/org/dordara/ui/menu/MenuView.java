/*
 * Builds a FrameLayout holding a ListView of items inflated from a menu resource, and routes
 * clicks back to the Context by reflection. The constructor looks up public
 * onOptionsItemSelected(MenuItem) and onViewClick(View) on the context's class before init. init
 * inflates the menu, attaches MenuItemAdapter and MenuItemClickListener, and wires clickable
 * descendants to MenuClickListener. A missing method leaves its field null, and the matching
 * clicks are then ignored.
 */
package org.dordara.ui.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.Method;

@SuppressLint("ViewConstructor")
public class MenuView extends FrameLayout {
	static private String viewClickMethodName = "onViewClick";
	static private String optionsItemSelectedMethodName = "onOptionsItemSelected";
    private Method viewClickMethod;
	Method optionsItemMethod;
	
    private ListView listView;
    Menu menu;
    private int menuResId;
    Context context;

    public MenuView(Context context, int menuResId) {
        super(context);
        this.context = context;
        this.menuResId = menuResId;
        try {
        	// getMethod finds only public methods, inherited ones included; if none matches,
        	// optionsItemMethod stays null and row taps do nothing.
        	this.optionsItemMethod = context.getClass().getMethod(optionsItemSelectedMethodName, MenuItem.class);
		} catch (NoSuchMethodException e) {
			
			e.printStackTrace();
		} 

        try {
        	// No trace is printed on a miss; a null viewClickMethod turns onViewClick into a
        	// no-op.
        	this.viewClickMethod = context.getClass().getMethod(viewClickMethodName, View.class);
		} catch (NoSuchMethodException e) {
		} 
        
        init();
    }

    private void init() {
        menu = new MenuBuilder(context);
        new MenuInflater(context).inflate(menuResId, menu);
	
        listView = new ListView(context);
        LinearLayout.LayoutParams lpListView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0f);
        listView.setLayoutParams(lpListView);
        
        listView.setAdapter(new MenuItemAdapter(this));
        listView.setOnItemClickListener(new MenuItemClickListener(this));
        
        addView(listView);
        LinearLayout.LayoutParams lpView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0.0f);
        setLayoutParams(lpView);
        
        setupClickListener(this);
    }
    
    final void onViewClick(View v)
    {
    	if (viewClickMethod != null) {
	    	try {
	    		viewClickMethod.invoke(context, v);
	    	} catch (Exception e) {
				e.printStackTrace();
			} 
    	}
    }
    
    /**
     * Recurses through ViewGroups and sets a MenuClickListener only on clickable leaf views, so
     * this frame and the ListView are descended into but never wired themselves.
     */
    private void setupClickListener(View ... views)
    {
    	if (views != null) {
    		for (View v : views) {
    			if (v instanceof ViewGroup) {
    				ViewGroup viewGroup = (ViewGroup) v;
    				final int viewCount = viewGroup.getChildCount();
    				View[] childViews = new View[viewCount];
    				for (int i = 0; i < viewCount; i++) {
    					childViews[i] = viewGroup.getChildAt(i);
    				}
    				setupClickListener(childViews);
    			}
    			else if (v instanceof View) {
    				if (v.isClickable()) {
    					v.setOnClickListener(new MenuClickListener(this));
    				}
    			}
    		}
    	}
    }
}
