package org.dordara.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Shows one fragment, named by class in the launching intent, as the whole screen.
 */
public class GenericFragmentActivity extends SherlockFragmentActivity {

    private static final String EXTRA_FRAGMENT = "fragment";

    public static void launch(Context context, Class<? extends Fragment> fragmentClass) {
        Intent intent = new Intent(context, GenericFragmentActivity.class);
        intent.putExtra(EXTRA_FRAGMENT, fragmentClass.getName());
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String fragmentName = getIntent().getStringExtra(EXTRA_FRAGMENT);
        // On recreation the fragment manager restores the fragment, so adding it again would stack
        // a second copy. Without a name nothing is shown.
        if (savedInstanceState == null && fragmentName != null) {
            // All of the intent's extras, the fragment name included, become the fragment's
            // arguments.
            Fragment fragment = Fragment.instantiate(this, fragmentName, getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
