package org.dordara.ui.menu;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Keeps track of @{link MenuItem}'s controllers in a @{link MenuItemAdapter}
 *
 */
class ViewHolder {
    /**
     * Filled once per inflated row and reused while the row is recycled.
     */
    ImageView icon;
    TextView title;

    final MenuItemAdapter adapter;
    
    ViewHolder(MenuItemAdapter adapter)
    {
    	this.adapter = adapter;
    }
}
