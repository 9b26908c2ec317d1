/*
 * Shows a list of shortcut entries that the user can place on the home screen. onCreate loads the
 * entries through LoadAllShortcuts, sets up the action bar and hands that same list object to the
 * adapter. Each onResume, on API 26 and later, the pinned flag of every entry is refreshed from
 * the system's pinned shortcuts and the list is redrawn, so each row shows its add or check icon.
 * The action bar's up button closes the screen like back.
 */
package com.talletia.heartyservice.setting;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MenuItem;

import com.talletia.heartyservice.R;
import com.talletia.mifavor.widget.ActivityHTS;

import java.util.ArrayList;
import java.util.List;

public class AddShortcutActivity extends ActivityHTS {

    private static final String TAG = "AddShortcutActivity";
    private RecyclerView recyclerView;
    private AddShortcutsRecyclerViewAdapter adapter;
    private ActionBar actionBar;
    private ArrayList<ShortcutItemInfo> shortcutItemInfos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_shortcuts);
        LoadAllShortcuts loadAllShortcuts = new LoadAllShortcuts(this);
        recyclerView = (RecyclerView) findViewById(R.id.shortcuts_list_view);
        // The adapter receives this very list, so pinned flags written later in
        // initShortcutsStatus reach the rows without handing data over again.
        shortcutItemInfos = loadAllShortcuts.mShortcuts;
        initActionBar(getString(R.string.add_shortcuts_title), null);
        adapter = new AddShortcutsRecyclerViewAdapter(this, shortcutItemInfos);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading on every resume picks up pins made or removed on the home screen while this
        // screen was away, for example after the system pin dialog returns.
        initShortcutsStatus();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initShortcutsStatus() {
        // ShortcutManager exists only from API 26, hence SDK_INT > 25; on older versions the flags
        // stay as loaded.
        if (Build.VERSION.SDK_INT > 25) {
            ShortcutManager shortcutManager = (ShortcutManager) getSystemService(Context.SHORTCUT_SERVICE);
            if (shortcutManager.isRequestPinShortcutSupported()) {
                List<ShortcutInfo> infos = shortcutManager.getPinnedShortcuts();
                for (ShortcutItemInfo itemInfo:shortcutItemInfos) {
                    if (isPinnedShortcut(itemInfo, infos)) {
                        itemInfo.pinned = true;
                    } else {
                        itemInfo.pinned = false;
                    }
                }
            }
        }
    }

    /**
     * An item counts as pinned when some pinned shortcut's id equals its title, because the row
     * builds pinned shortcuts with the title as id; an item titled "Clean" matches a pinned id
     * "Clean", and an empty list gives false.
     */
    private boolean isPinnedShortcut(ShortcutItemInfo itemInfo, List<ShortcutInfo> pinnedShortcuts) {
        for (ShortcutInfo info:pinnedShortcuts) {
            if (info.getId().equals(itemInfo.title)) return true;
        }
        return false;
    }

    protected void initActionBar(String title, Drawable icon) {
        actionBar = getActionBar();
        actionBar.setTitle(title);
        actionBar.setIcon(icon);
        // The one-argument call replaces all display options with title only; the masked call
        // below then adds home-as-up without clearing the title.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
                ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed;

        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                isConsumed = true;
                break;
            default:
                isConsumed = super.onOptionsItemSelected(item);
                break;
        }

        return isConsumed;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Log.i("AddShortcutActivity", "Robin " + "AddShortcutActivity onActivityResult");
    }
}
