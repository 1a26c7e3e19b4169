package org.dordara.ui.menu;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

/**
 * Wraps the content of an Activity and adds a menu to any side of the screen.
 * 
 */
@TargetApi(Build.VERSION_CODES.DONUT)
public class SlidingMenu extends ViewGroup implements Animation.AnimationListener {

    /** The menu is pulling from the right */
    public static final int RIGHT = 0;
    /** The menu is pulling from the left */
    public static final int LEFT = 1;
    /** The menu is pulling from the top */
    public static final int TOP = 2;
    /** The menu is pulling from the bottom */
    public static final int BOTTOM = 3;

    /** The view that will contain the current menu layout */
    protected View currentMenuView;

    /** The view that will contain the content wrapped by this object */
    protected View contentView;

    /** Whether or not the menu is currently expanded */
    protected boolean opened = false;
    /** Whether or not the menu should be toggled when the animation changes sides */
    protected boolean pendingSideChange;

    /** The width of the menu, if pulling from the left or right */
    protected int menuWidth = 0;
    /** The height of the menu, if pulling from the top or bottom */
    protected int menuHeight = 0;

    /** The offset of the menu, whether its on the bottom or right */
    protected int menuOffset = 0;

    /** The width of the wrapped view */
    protected int viewWidth = 0;
    /** The height of the wrapped view */
    protected int viewHeight = 0;

    /** The side the menu is currently pulling from */
    protected int menuSide = LEFT;

    /** The animation for sliding the menu in and out */
    protected TranslateAnimation slideAnimation;

    /** The duration of the menu slide animation */
    protected int animationDuration = 250;
    /** Whether or not to fade the menu in and out */
    protected boolean fadeMenu = true;

    /** The mode for attaching the sliding menu to the originating activity (0 = activity content, 1 = window) */
    protected int attachMode = 0;
    /** Whether or not the menu is enabled */
    protected boolean enabled = true;

    /** An ordered array of child menu views, the order index matching the corresponding sides */
    protected View[] menuViews = new View[4];

    /** Whether or not the menu is locked shut */
    protected boolean locked = false;

    /**
     * Constructor
     * 
     * @param context
     */
    public SlidingMenu(Context context) {
        // Children are measured and laid out by hand in onMeasure and onLayout.
        super(context);

        // Set a necessary attribute
        this.setId(android.R.id.content);
    }
    
    /**
     * Returns the first child under content (mode 0) or under the decor view (mode 1), which is
     * the view to wrap; other modes throw.
     */
    protected static View findAttachView(Activity activity, int attachMode) {
        View decorView = null;
        switch (attachMode) {
            case 0: // attach to the activity's content view
                decorView = activity.findViewById(android.R.id.content);
                if (decorView instanceof ViewGroup) {
                    decorView = ((ViewGroup) decorView).getChildAt(0);
                }
                break;
            case 1: // attach to the window's decor view
                decorView = ((ViewGroup) activity.getWindow().getDecorView()).getChildAt(0);
                break;
            default:
                throw new IllegalArgumentException("Invalid attach mode");
        }
        return decorView;
    }

    /**
     * Wraps the activity content once; calling again on an already wrapped activity returns the
     * existing menu and ignores menuView and side.
     */
    public static SlidingMenu attach(Activity activity, int attachMode, View menuView, int side) {
    	View decorView = findAttachView(activity, attachMode);

        if (decorView == null) {
            throw new IllegalStateException("There is no valid content view");
        }

        // Find the view that contains the content view of the activity
        SlidingMenu slidingMenu;
        if (decorView instanceof SlidingMenu) {
            slidingMenu = (SlidingMenu) decorView;
        } else {
            // The parent is taken before removal because it receives the SlidingMenu in the view's
            // place.
            ViewGroup containingView = (ViewGroup) decorView.getParent();

            // Create the SlidingMenu view and initialize it
            slidingMenu = new SlidingMenu(activity);

            // Tapping content while the menu is open closes it.
            decorView.setOnClickListener(new ContentClickListener(slidingMenu));

            // The view must leave its parent before setContentView adds it here, since a view has
            // only one parent.
            containingView.removeView(decorView);
            slidingMenu.menuSide = side;
            slidingMenu.setMenuView(side, menuView);
            slidingMenu.selectMenuView(menuView);
            slidingMenu.attachMode = attachMode;
            // Added last so addChildView raises content above the menu views.
            slidingMenu.setContentView(decorView);

            if (decorView.getBackground() == null) {
                // An opaque background keeps the menu hidden until the content slides away.
                decorView.setBackgroundColor(Color.WHITE);
            }

            slidingMenu.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            slidingMenu.setBackgroundColor(Color.GRAY);
            containingView.addView(slidingMenu);
        }

        return slidingMenu;
	}
    
 
    /**
     * Sets the current menu view, and hides all of the other menu views
     * 
     * @param view the menu view to show
     */
    private void selectMenuView(View view) {
        // Only the selected side stays visible; the others stay as children but invisible.
        for (View v : menuViews) {
            if (v != null && v != view) {
                v.setVisibility(View.INVISIBLE);
            }
        }
        setCurrentMenuView(view);
    }
    
 
    /**
     * Hides the menu regardless of which menu is currently open.
     */
    public void hideMenu() {
        hideMenu(true);
    }
 
 
    /**
     * Toggles the menu open and close. If a menu is currently open
     * that is a different side than the argument, the open menu is closed and
     * the one corresponding to the side argument is opened.
     * 
     * @param side either {@link SlidingMenu#RIGHT}, {@link SlidingMenu#LEFT},
     *             {@link SlidingMenu#TOP} or {@link SlidingMenu#BOTTOM}
     */
    public void toggleMenu(int side) {
        toggleMenu(side, true, true);
    }
 
 
    /**
     * Sets the menu view of the given side to the specified view, and adds it as
     * a child of this view.
     * 
     * @param side either {@link SlidingMenu#RIGHT}, {@link SlidingMenu#LEFT},
     *             {@link SlidingMenu#TOP} or {@link SlidingMenu#BOTTOM}
     * @param view the menu view
     */
    public void setMenuView(int side, View view) {
        // Side must be 0..3, which is also the index into menuViews.
        if (side < 0 || side >= menuViews.length) {
            throw new IllegalArgumentException("Menu side must be either " +
                    "RIGHT, LEFT, TOP or BOTTOM");
        }
 
        menuViews[side] = view;
        addChildView(view);
    }
 
 
    /**
     * Toggles the menu open and close with the option to disable animations.
     * If a menu is currently open
     * that is a different side than {@code side}, the open menu is closed and
     * the one corresponding to the side argument is opened.
     * 
     * @param side either {@link SlidingMenu#RIGHT}, {@link SlidingMenu#LEFT},
     *             {@link SlidingMenu#TOP} or {@link SlidingMenu#BOTTOM}
     * @param animateOpening boolean to determine if opening is animated
     * @param animateClosing boolean to determine if closing is animated
     */
    public void toggleMenu(int side, boolean animateOpening, boolean animateClosing) {
        if ((side != RIGHT) && (side != LEFT) && (side != TOP) && (side != BOTTOM)) {
            throw new IllegalArgumentException("Menu side must be either " +
                    "RIGHT, LEFT, TOP or BOTTOM");
        }
 
 
        // Do not attempt to do any interpolation if one is in progress
        if (contentView.getAnimation() == null) {
 
            // If a menu isn't open, or the same side menu is open, just do the
            // normal slide
            if (!opened || menuSide == side) {
                menuSide = side;
 
                if (hasMenuView(side)) {
                    selectMenuView(getMenuView(side));
                }
 
                // If the sides differ and a menu is currently open, close
                // that menu, wait for its animation to finish, and then
                // open the new menu
            } else {
                // Closes the open side first; onAnimationEnd then opens the new menuSide.
                pendingSideChange = true;
                hideMenu();
                menuSide = side;
                return;
            }
 
            // Offsets are relative; with fill-after the content stays shifted by menuWidth or
            // menuHeight until onAnimationEnd flips opened.
            switch (side) {
            case RIGHT:
                slideAnimation = (opened) ?
                        new TranslateAnimation(0, menuWidth, 0, 0) :
                        new TranslateAnimation(0, -menuWidth, 0, 0);
                break;
            case LEFT:
                slideAnimation = (opened) ?
                        new TranslateAnimation(0, -menuWidth, 0, 0) :
                        new TranslateAnimation(0, menuWidth, 0, 0);
                break;
            case TOP:
                slideAnimation = (opened) ?
                        new TranslateAnimation(0, 0, 0, -menuHeight) :
                        new TranslateAnimation(0, 0, 0, menuHeight);
                break;
            case BOTTOM:
                slideAnimation = opened ?
                        new TranslateAnimation(0, 0, 0, menuHeight) :
                        new TranslateAnimation(0, 0, 0, -menuHeight);
                break;
            default:
                break;
            }
            slideAnimation.setAnimationListener(this);
            if (!opened && animateOpening) {
                slideAnimation.setDuration(animationDuration);
            } else if (opened && animateClosing) {
                slideAnimation.setDuration(animationDuration);
            } else {
                // A zero duration still calls onAnimationEnd, so state updates the same way.
                slideAnimation.setDuration(0);
            }
            slideAnimation.setFillAfter(true);
            slideAnimation.setInterpolator(new DecelerateInterpolator(2.0f));
 
            if (fadeMenu) {
                AlphaAnimation alpha = opened ? new AlphaAnimation(1, 0) : new AlphaAnimation(0, 1);
                if (!opened && animateOpening) {
                    alpha.setDuration(animationDuration);
                } else if (opened && animateClosing) {
                    alpha.setDuration(animationDuration);
                } else {
                    alpha.setDuration(0);
                }
                // currentMenuView must be set here, or this throws with fadeMenu on.
                currentMenuView.startAnimation(alpha);
            }
            contentView.startAnimation(slideAnimation);
        }
    }

 
    /**
     * Attaches a view to this view. Will not allow duplicates to be added.
     * 
     * @param view the view to add
     */
    protected void addChildView(View view) {
        // Re-adding moves an existing child to the top instead of adding it twice.
        int index = indexOfChild(view);
        if (index >= 0) {
            removeViewAt(index);
        }
 
        addView(view);
 
        if (contentView != null) {
            // Keeps the content above every menu view whatever order they were added in.
            contentView.bringToFront();
        }
    }
 
 
    /**
     * Hides the menu regardless of which menu is currently open.
     *
     * @param animate whether or not the closing transition is animated
     */
    public void hideMenu(boolean animate) {
        // Does nothing when closed; otherwise the close always animates when animate is true.
        if (opened) {
            toggleMenu(menuSide, true, animate);
        }
    }
 

    /**
     * Toggles the menu open and closed. If a menu is already open, the same
     * one that is open will be closed.
     */
    public void toggleMenu() {
        toggleMenu(menuSide);
    }
 
 
    /**
     * Returns whether or not a menu view is set for the given side
     * 
     * @param side either {@link SlidingMenu#RIGHT}, {@link SlidingMenu#LEFT},
     *             {@link SlidingMenu#TOP} or {@link SlidingMenu#BOTTOM}
     * @return whether or not a menu view is set for the given side
     */
    public boolean hasMenuView(int side) {
        if (side < 0 || side >= menuViews.length) {
            throw new IllegalArgumentException("Menu side must be either " +
                    "RIGHT, LEFT, TOP or BOTTOM");
        }
 
        return menuViews[side] != null;
    }
 
 
    /**
     * Gets the menu view of the given side.  Will return null if no view is
     * selected.
     * 
     * @param side either {@link SlidingMenu#RIGHT}, {@link SlidingMenu#LEFT},
     *             {@link SlidingMenu#TOP} or {@link SlidingMenu#BOTTOM}
     * @return the menu view of the given side.  Will return null if no view is
     * selected.
     */
    public View getMenuView(int side) {
        if (side < 0 || side >= menuViews.length) {
            throw new IllegalArgumentException("Menu side must be either " +
                    "RIGHT, LEFT, TOP or BOTTOM");
        }
 
        return menuViews[side];
    }
 

    /**
     * Becomes true only when the opening animation ends, not when it starts.
     */
    public boolean isOpen() {
        return opened;
    }


    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Apply the system window insets as margins
        MarginLayoutParams lp = (MarginLayoutParams) getLayoutParams();
        // Requires MarginLayoutParams, which the RelativeLayout params set in attach provide.
        lp.setMargins(insets.left, insets.top, insets.right, insets.bottom);
        return true;
    }


    public int getAnimationDuration() {
        return animationDuration;
    }


    public View getBottomtMenuView() {
        return getMenuView(BOTTOM);
    }


    public View getContentView() {
        return contentView;
    }


    public View getCurrentMenuView() {
        return currentMenuView;
    }


    public View getLeftMenuView() {
        return getMenuView(LEFT);
    }


    public int getMenuWidth() {
        return menuWidth;
    }


    public View getRightMenuView() {
        return getMenuView(RIGHT);
    }


    public View getTopMenuView() {
        return getMenuView(TOP);
    }


    @Override
    protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        // Only the active menu is clamped; the content and hidden menus get the full parent spec.
        if(child == currentMenuView) {
            if(menuSide == RIGHT || menuSide == LEFT) {
                // measure child
                super.measureChild(child,
                        // ensure this view's width never exceeds menuWidth
                        MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.getMode(parentWidthMeasureSpec)),
                        parentHeightMeasureSpec);
            }else if (menuSide == TOP || menuSide == BOTTOM) {
                // measure child
                super.measureChild(child,
                        parentWidthMeasureSpec,
                        // ensure this view's height never exceeds menuHeight
                        MeasureSpec.makeMeasureSpec(menuHeight, MeasureSpec.getMode(parentHeightMeasureSpec)) );
            }
        } else {
            super.measureChild(child, parentWidthMeasureSpec, parentHeightMeasureSpec);
        }
    }


    @Override
    public void onAnimationEnd(Animation animation) {
        // Clearing drops the fill-after offset; the layout requested below places content at its
        // new spot instead.
        contentView.clearAnimation();

        // The state flips at the end, so a menu counts as open only once fully shown.
        opened = !opened;

        // Request a layout so that the offsets get recalculated
        // for the views, which are needed for processing touch
        // events
        requestLayout();

        // If there was a side change attempt, and the menu is closed, change the side and open
        // the menu
        if (pendingSideChange) {
            pendingSideChange = false;
            // Reopens with the side toggleMenu stored while closing.
            toggleMenu();
        }
    }


    @Override
    public void onAnimationRepeat(Animation animation) {
    }


    @Override
    public void onAnimationStart(Animation animation) {
        // Lays out before opening so the menu is placed before it fades in.
        if (!opened) {
            requestLayout();
        }
    }


    /**
     * When closed the content fills the view and the menu sits behind it; when open the content is
     * shifted by the menu size.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int contentL = 0, contentR = 0, contentT = 0, contentB = 0;
        int menuL = 0, menuR = 0, menuT = 0, menuB = 0;
        // The edges given are in the parent's coordinates; the children are placed in this view's.
        r -= l;
        b -= t;
        l = 0;

        switch (menuSide) {
        case RIGHT:
            // On the right the menu starts at viewWidth - menuWidth, e.g. 480 - 384 = 96.
            menuOffset = viewWidth - menuWidth; // offset right side
            contentL = l - menuWidth;
            contentR = r - menuWidth;
            contentB = b;
            break;
        case LEFT:
            menuOffset = l; // offset left side (no offset really)
            contentL = menuWidth + l;
            contentR = menuWidth + r;
            contentB = b;
            break;
        case BOTTOM:
            menuOffset = viewHeight - menuHeight; // offset bottom side
            // Open bottom menu pushes content up by menuHeight and ends it at the menu's top edge.
            contentT = -menuHeight;
            contentB = menuOffset;
            contentR = r;
            break;
        case TOP:
            menuOffset = 0;
            contentT = menuHeight + menuOffset;
            contentB = menuHeight + b;
            contentR = r;
            break;
        }

        if (opened) {
            l = contentL;
            t = contentT;
            r = contentR;
            b = contentB;
        } else {
            // Closed content fills this view, with the top pinned to 0.
            t = 0;
        }

        if (menuSide == RIGHT || menuSide == LEFT) {
            menuB = currentMenuView.getMeasuredHeight();
            menuL = menuOffset;
            menuR = menuOffset + menuWidth;
        } else if (menuSide == TOP || menuSide == BOTTOM) {
            menuT = menuOffset;
            menuB = menuOffset + menuHeight;
            menuR = currentMenuView.getMeasuredWidth();
        }

        // Both children are placed at fixed edges; nothing sits outside them.
        contentView.layout(l, t, r, b);
        currentMenuView.layout(menuL, menuT, menuR, menuB);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes as is, so this view assumes exact or at-most specs with a real
        // size.
        viewWidth =  MeasureSpec.getSize(widthMeasureSpec);
        viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Portrait gives a wide menu, e.g. 480x800 leads to 384 wide and 480 high; landscape uses
        // 45% and 70%.
        if(viewWidth < viewHeight) {
            menuWidth = viewWidth * 80 / 100; // 80%
            menuHeight = viewHeight * 60 / 100; // 60%
        }else {
            menuWidth = viewWidth * 45 / 100; // 45%
            menuHeight = viewHeight * 70 / 100; // 70%
        }

        super.setMeasuredDimension(viewWidth, viewHeight);
        // Uses the overridden measureChild, which clamps the active menu to these sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }


    /**
     * Sets the duration of the open and close animation, in milliseconds
     * 
     * @param animationDuration the duration of the animation, in milliseconds
     */
    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
    }


    /**
     * Sets the bottom menu view
     * 
     * @param bottomMenuView the menu view
     */
    public void setBottomtMenuView(View bottomMenuView) {
        setMenuView(BOTTOM, bottomMenuView);
    }


    /**
     * Sets the content view of this object
     * 
     * @param contentView the content view
     */
    public void setContentView(View contentView) {
        this.contentView = contentView;
        addChildView(contentView);
    }


    /**
     * Sets the current menu view, as well as adds the view to this view as a
     * child
     *
     * @param view the view to set
     */
    protected void setCurrentMenuView(View view) {
        currentMenuView = view;
        // Adds only if missing, so the child order that keeps content on top is left alone.
        if (indexOfChild(view) < 0) {
            addChildView(view);
        }
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Sets the left menu view
     * 
     * @param leftMenuView the menu view
     */
    public void setLeftMenuView(View leftMenuView) {
        setMenuView(LEFT, leftMenuView);
    }


    /**
     * Sets the right menu view
     * 
     * @param rightMenuView the menu view
     */
    public void setRightMenuView(View rightMenuView) {
        setMenuView(RIGHT, rightMenuView);
    }


    /**
     * Sets the top menu view
     * 
     * @param topMenuView the menu view
     */
    public void setTopMenuView(View topMenuView) {
        setMenuView(TOP, topMenuView);
    }
}
