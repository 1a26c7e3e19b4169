package org.dordara.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a TabHost and a ViewPager in step: each tab owns one page, whose fragment is created from
 * the class and arguments given to addTab. A tab change selects its page, a swipe selects its tab.
 */
public class TabPagerAdapter extends FragmentPagerAdapter implements TabHost.OnTabChangeListener,
        ViewPager.OnPageChangeListener {

    private final Context context;
    private final TabHost tabHost;
    private final ViewPager viewPager;
    private final List<TabInfo> tabs = new ArrayList<TabInfo>();

    private static final class TabInfo {
        final Class<?> fragmentClass;
        final Bundle args;

        TabInfo(Class<?> fragmentClass, Bundle args) {
            this.fragmentClass = fragmentClass;
            this.args = args;
        }
    }

    /**
     * Tab content is an empty view: the pages show in the ViewPager, not in the tab host.
     */
    private static final class EmptyTabFactory implements TabHost.TabContentFactory {
        private final Context context;

        EmptyTabFactory(Context context) {
            this.context = context;
        }

        @Override
        public View createTabContent(String tag) {
            View view = new View(context);
            // A zero minimum size keeps the placeholder from taking any room in the tab host.
            view.setMinimumWidth(0);
            view.setMinimumHeight(0);
            return view;
        }
    }

    /**
     * Sets this as the tab listener, the pager's adapter and its page listener; the pager has no
     * pages until addTab is called.
     */
    public TabPagerAdapter(FragmentActivity activity, TabHost tabHost, ViewPager viewPager) {
        super(activity.getSupportFragmentManager());
        this.context = activity;
        this.tabHost = tabHost;
        this.viewPager = viewPager;
        tabHost.setOnTabChangedListener(this);
        viewPager.setAdapter(this);
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * A tab's index in the host must match its index in tabs, so tabs are only to be added through
     * here.
     */
    public void addTab(TabHost.TabSpec tabSpec, Class<?> fragmentClass, Bundle args) {
        tabSpec.setContent(new EmptyTabFactory(context));
        tabs.add(new TabInfo(fragmentClass, args));
        // The page count grows before the tab joins the host. The host's first addTab selects tab
        // 0 and calls onTabChanged, which moves the pager.
        notifyDataSetChanged();
        tabHost.addTab(tabSpec);
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo info = tabs.get(position);
        return Fragment.instantiate(context, info.fragmentClass.getName(), info.args);
    }

    @Override
    public void onTabChanged(String tabId) {
        // The two listeners call each other. The loop ends because selecting the tab or page that
        // is already current does nothing.
        viewPager.setCurrentItem(tabHost.getCurrentTab());
    }

    @Override
    public void onPageSelected(int position) {
        tabHost.setCurrentTab(position);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
