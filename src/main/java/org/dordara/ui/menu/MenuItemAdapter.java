/*
 * Feeds a MenuView's inflated menu into its ListView as one row per item, showing the item's icon
 * and title. While the menu is null, count, item and id fall back to 0, null and 0. Rows are
 * inflated from list_menu_item with a ViewHolder stored in their tag, and recycled rows reuse that
 * holder.
 */
package org.dordara.ui.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;

import edu.uoft.logaday.R;

class MenuItemAdapter extends BaseAdapter {
	final MenuView menuView;
	
	MenuItemAdapter(MenuView menuView)
	{
		this.menuView = menuView;
	}

    @Override
    public int getCount() {
        return (menuView.menu != null) ? menuView.menu.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (menuView.menu != null) ? menuView.menu.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return (menuView.menu != null) ? ((MenuItem) getItem(position)).getItemId() : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows must carry a ViewHolder tag; a bare TextView row is re-inflated like a
        // missing one.
        ViewHolder holder;

        // Check if we can reuse the row
        if (convertView == null || convertView instanceof TextView) {
            // No, inflate a new row
            convertView = LayoutInflater.from(menuView.context).inflate(R.layout.list_menu_item, null);
            holder = new ViewHolder(this);
            holder.icon = (ImageView) convertView.findViewById(R.id.list_item_icon);
            holder.title = (TextView) convertView.findViewById(R.id.list_item_text);
            convertView.setTag(holder);
        } else {
            // Yes, get the holder
            holder = (ViewHolder) convertView.getTag();
        }

        // Setup the content
        MenuItem item = (MenuItem) getItem(position);
        // The item is non-null here because a null menu makes getCount 0, so the list asks for no
        // rows.
        holder.icon.setImageDrawable(item.getIcon());
        holder.title.setText(item.getTitle());

        return convertView;
    }
}
