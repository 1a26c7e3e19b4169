package org.dordara.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import edu.uoft.logaday.R;

import org.dordara.DordaraUtils;
import org.dordara.ui.fragment.AddTripFragment;
import org.dordara.ui.fragment.PlaceHistoryFragment;
import org.dordara.ui.fragment.TripHistoryFragment;

import java.util.Locale;

/**
 * Shows the history screen: a TabHost and a ViewPager joined through TabPagerAdapter. Places is
 * always added, and a Trips tab comes before it only for test users. The selected tab's tag is
 * saved in the instance state and restored when the activity is recreated. The action bar add item
 * uses the current tab tag to choose between the add-trip screen and the add-place dialog.
 * markerIconFor turns a place category into a map marker icon.
 */
public class HistoryActivity extends SherlockFragmentActivity {

    private TabHost tabHost;
    private ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    public static void launch(Context context) {
        Intent intent = new Intent(context, HistoryActivity.class);
        context.startActivity(intent);
    }

    /**
     * Lower-cases the category with the default locale and then matches it exactly. For example,
     * "Work" becomes "work" and maps to the office icon, as does "work-related". A null, unknown
     * or differently spelled category keeps the notvisited icon.
     */
    public static BitmapDescriptor markerIconFor(String category) {
        category = category == null ? null : category.toLowerCase(Locale.getDefault());
        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.notvisited);
        if (category != null) {
            if ("home".equals(category)) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.home);
            } else if ("work".equals(category)) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.office);
            } else if ("work-related".equals(category)) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.office);
            } else if ("school".equals(category)) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.university);
            } else if ("shopping".equals(category)) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.supermarket);
            } else if ("social".equals(category)) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.conversation);
            } else if ("pickup".equals(category)) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.daycare);
            } else if ("service".equals(category)) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.court);
            } else if ("community".equals(category)) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.communitycentre);
            } else if ("other".equals(category)) {
                icon = BitmapDescriptorFactory.fromResource(R.drawable.information);
            }
        }
        return icon;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        tabHost = (TabHost) findViewById(android.R.id.tabhost);
        // A TabHost found by id must have setup called before any tab is added to it.
        tabHost.setup();
        viewPager = (ViewPager) findViewById(R.id.pager);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        pagerAdapter = new TabPagerAdapter(this, tabHost, viewPager);

        // Trips is added only for test users, so for other users Places is the only tab, and the
        // trips branch in onOptionsItemSelected never matches.
        if (DordaraUtils.isTestUser()) {
            pagerAdapter.addTab(tabHost.newTabSpec("trips").setIndicator("Trips"),
                    TripHistoryFragment.class, null);
        }
        pagerAdapter.addTab(tabHost.newTabSpec("places").setIndicator("Places"),
                PlaceHistoryFragment.class, null);

        // Restores the tab saved in onSaveInstanceState; on a first launch the first tab added
        // stays selected.
        if (savedInstanceState != null) {
            tabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.menu_history, menu);
        return true;
    }

    /**
     * Home or item id 0 finishes the activity and returns false. The add item returns true whether
     * or not the current tab tag matched trips or places.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if (item.getItemId() == android.R.id.home || item.getItemId() == 0) {
            finish();
            handled = false;
        } else if (item.getItemId() == R.id.item_add_to_history) {
            // Compares tab tags ignoring case with the tags given in onCreate, so renaming a tag
            // there requires changing it here too.
            if ("trips".equalsIgnoreCase(tabHost.getCurrentTabTag())) {
                GenericFragmentActivity.launch(HistoryActivity.this, AddTripFragment.class);
            } else if ("places".equalsIgnoreCase(tabHost.getCurrentTabTag())) {
                PlaceHistoryFragment.showAddPlaceDialog();
            }
        }
        return handled;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the tag under "tab", the key that onCreate reads on recreation.
        outState.putString("tab", tabHost.getCurrentTabTag());
    }
}
