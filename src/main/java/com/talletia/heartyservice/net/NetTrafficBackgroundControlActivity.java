/*
 * Hosts the background-data control screen. It sets an up-enabled action bar with its title and,
 * on a first start only, adds the tab fragment into fragment_container. The menu's search view
 * sends every text change to the shared ObserverManager instance, so the query reaches the
 * listeners registered there rather than the fragment directly.
 */
package com.talletia.heartyservice.net;

import android.app.ActionBar;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;
import com.talletia.heartyservice.common.observer.ObserverManager;

public class NetTrafficBackgroundControlActivity extends ZTEMiFavorFragmentActivity {
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.net_traffic_stats_of_day);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setTitle(R.string.net_traffic_background_control);

        // Skipped when state is being restored, because the fragment manager brings back the
        // earlier fragment and adding another would stack a duplicate.
        if (findViewById(R.id.fragment_container) != null && savedInstanceState == null) {
            try {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                fragment = Fragment.instantiate(this, NetTrafficBackgroundControlTabFragment.class.getCanonicalName(), null);
                ft.add(R.id.fragment_container, fragment);
                ft.commit();
            } catch (Exception e) {
                // If the fragment cannot be created or added, the activity closes instead of
                // showing an empty screen.
                Log.i(TAG, "onCreate failed:" + e.getMessage());
                finish();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.i(TAG, "onCreateOptionsMenu");

        // Inflate the menu items for use in the action bar
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.net_traffic_background_control_menu, menu);

        MenuItem m = menu.findItem(R.id.search);
        // The action view comes from the inflated menu, so this works only if the search item in
        // that menu declares a SearchView.
        mSearchView = (SearchView) m.getActionView();
        mSearchView.setQueryHint(getString(R.string.search));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String newText) {
                Log.i(TAG, "onQueryTextChange  newText=" + newText);
                // Every keystroke, including clearing the field to an empty string, is passed on
                // as it changes.
                observerManager.setInfomation(newText);

                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit handling to the SearchView itself.
                return false;
            }

        });

        return super.onCreateOptionsMenu(menu);
    }

    private static final String TAG = "NetTrafficBackgroundControlActivity";
    protected ActionBar actionBar;
    Fragment fragment;

    SearchView mSearchView;
    ObserverManager observerManager = ObserverManager.getInstance();

}
