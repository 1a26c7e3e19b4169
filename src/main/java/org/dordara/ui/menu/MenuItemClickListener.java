/*
 * Handles a tapped row by invoking the context's onOptionsItemSelected(MenuItem), looked up by
 * reflection in MenuView, with the item at that position; failures are printed, not thrown.
 */
package org.dordara.ui.menu;

import android.view.View;
import android.widget.AdapterView;

class MenuItemClickListener implements AdapterView.OnItemClickListener
{
	final MenuView menuView;
	
	MenuItemClickListener(MenuView menuView)
	{
		this.menuView = menuView;
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (menuView.menu != null && menuView.optionsItemMethod != null) {
        	try {
				menuView.optionsItemMethod.invoke(menuView.context, menuView.menu.getItem(position));
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
    }
}
