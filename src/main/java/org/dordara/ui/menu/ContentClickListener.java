package org.dordara.ui.menu;

import android.view.View;

/**
 * Listener that closes the containing @{link SlidingMenu} if it is open
 *
 */
class ContentClickListener implements View.OnClickListener
{
    /**
     * Closes this menu on content taps; taps while closed pass through with no effect.
     */
    private final SlidingMenu slidingMenu;
    
    ContentClickListener(SlidingMenu slidingMenu)
    {
    	this.slidingMenu = slidingMenu;
    }
    
    public void onClick(View v) {
        if (slidingMenu.isOpen()) {
            slidingMenu.hideMenu();
        }
    }
}
