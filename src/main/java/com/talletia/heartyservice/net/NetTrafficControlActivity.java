/*
 * Hosts the app network-control screen: it sets the action bar title and back arrow, adds the tab
 * fragment into the container on a fresh start, and sends a main-function tracking event. When the
 * device supports per-app background restriction, it adds a search field whose text is pushed
 * through the shared ObserverManager, and a settings item that opens the background controller
 * screen.
 */
package com.talletia.heartyservice.net;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorFragmentActivity;
import com.talletia.heartyservice.common.observer.ObserverManager;

/**
 * this class is created to control apps' network traffic
 *
 */
public class NetTrafficControlActivity extends ZTEMiFavorFragmentActivity {
    Fragment fragment;
    private static final String TAG = "NetTrafficControlActivity";
    protected ActionBar actionBar;
    SearchView mSearchView;

    /**
     * Taken from the shared singleton, so the clear in onCreate and the search updates reach the
     * same observer set other code uses.
     */
    ObserverManager observerManager = ObserverManager.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");
        setContentView(R.layout.net_traffic_stats_of_day);
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
                ActionBar.DISPLAY_HOME_AS_UP);
        actionBar.setTitle(R.string.net_traffic_control);
        // Only a layout that contains the fragment container gets the fragment.
        if (findViewById(R.id.fragment_container) != null) {
            // On re-creation the fragment manager restores the earlier fragment, so adding again
            // would stack a second copy; returning here also skips the observer clear and the
            // tracking event.
            if (savedInstanceState != null) {
                return;
            }
            try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            fragment = Fragment.instantiate(this,
                    NetTrafficControlTabFragment.class.getCanonicalName(), null);
            ft.add(R.id.fragment_container, fragment);
            ft.commit();
            } catch (Exception e) {
                Log.i(TAG, "onCreate failed:" + e.getMessage());
                finish();
                return;
            }
        }
        // Reached on a fresh start, and also when the layout has no fragment container.
        observerManager.clearObservers();
        
        // add track
        Bundle bundle = new Bundle();
        bundle.putString("path", "Optimize");
        bundle.putString("function_name", "Network");
        ZteTrackManager.getInstance().sendEvent("SE_main_function", bundle);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.i(TAG, "onCreateOptionsMenu");
        // Without background-restriction support no menu is inflated, so there is neither a search
        // field nor a settings item.
        if (NetManagermentUtils.getInstance(this).supportAppRestrictBackground()) {
            getMenuInflater().inflate(R.menu.net_traffic_control_menu, menu);
            MenuItem searchItem = menu.findItem(R.id.search);
            mSearchView = (SearchView) searchItem.getActionView();
            mSearchView.setQueryHint(getString(R.string.search));
            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submit to the SearchView default, since filtering
                    // already follows each text change.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    Log.i(TAG, "onQueryTextChange  newText=" + newText);
                    // Every change, including clearing to empty text, is passed on to the
                    // observers.
                    observerManager.setInfomation(newText);
                    return true;
                }

            });
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        Log.i(TAG, "onOptionsItemSelected");
        // The same support check as the menu guards the settings id, so it is handled only when
        // that menu exists; other items, such as the home arrow, go to the base class.
        if (NetManagermentUtils.getInstance(this).supportAppRestrictBackground()) {
            switch (item.getItemId()) {
            case R.id.action_settings:
                result = true;
                Intent intent = new Intent("com.talletia.heartyservice.intent.action.startActivity.NET_BACKGROUND_CONTROLER");
                startActivity(intent);
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
            }
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
