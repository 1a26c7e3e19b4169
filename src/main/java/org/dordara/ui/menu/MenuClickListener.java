/*
 * Forwards each click to MenuView.onViewClick, which passes it on to the context's handler.
 */
package org.dordara.ui.menu;

import android.view.View;

class MenuClickListener implements View.OnClickListener
{
	final MenuView menuView;
	
	MenuClickListener(MenuView menuView)
	{
		this.menuView = menuView;
	}
	
	public void onClick(View v) {
		menuView.onViewClick(v);
	}
}
