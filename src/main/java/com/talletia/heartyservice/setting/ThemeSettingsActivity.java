/*
 * Builds the theme picker screen: a preview area above a list of colour swatches. `initViews`
 * reads the current theme type and colour from `ThemeUtils` and draws the preview. It then builds
 * the swatch list, with the green default first and the array colours after it, and marks the one
 * matching the current colour. The list is handed to `ThemeSettingsAdapter`, which writes any new
 * choice back to `ThemeUtils` and calls `OnThemeChange`, so the preview is redrawn. `themeList`
 * must be found before `initViews` runs, because `initViews` sets its adapter and layout.
 */
package com.talletia.heartyservice.setting;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.mainui.DividerGridItemDecoration;
import com.talletia.heartyservice.mainui.ThemeItem;
import com.talletia.mifavor.widget.ActivityHTS;

import java.util.ArrayList;

public class ThemeSettingsActivity extends ActivityHTS implements ThemeSettingsAdapter.OnThemeChangeListener {

    protected ActionBar actionBar;

    private View themePreviewContainer;
    private ImageView themePreview;

    RecyclerView themeList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_settings);

        themeList = (RecyclerView) findViewById(R.id.theme_list);

        initActionBar(getString(R.string.theme_settings), null);

        initViews();

    }

    /**
     * The first `setDisplayOptions` call replaces all flags with show-title only. The masked
     * second call then turns on just the home-as-up bit, so the title stays visible.
     */
    protected void initActionBar(String title, Drawable icon) {
        actionBar = getActionBar();

        actionBar.setTitle(title);
        actionBar.setIcon(icon);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
                ActionBar.DISPLAY_HOME_AS_UP);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        int i = item.getItemId();
        // The action bar's up arrow acts the same as the back button.
        if (i == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * Type 0 is the default theme: the container background is cleared (resource 0) and the
     * default drawable is shown. Any other type fills the container with the colour and lays the
     * plain preview drawable over it.
     */
    private void changeThemePreview(int themeType, int themeColor) {
        if (themeType == 0) {
            themePreviewContainer.setBackgroundResource(0);
            themePreview.setBackgroundResource(R.drawable.theme_preview_default);
        } else {
            themePreviewContainer.setBackgroundColor(themeColor);
            themePreview.setBackgroundResource(R.drawable.theme_preview);
        }
    }

    public void initViews() {

        themePreviewContainer = findViewById(R.id.theme_preview_container);
        themePreview = (ImageView) findViewById(R.id.theme_preview);

        int themeColor = ThemeUtils.getCurrentThemeColor();
        int themeType = ThemeUtils.getCurrentThemeType();
        changeThemePreview(themeType, themeColor);

        // Position 0 is always the green default swatch, so array colours sit one place later,
        // which is why `selectedIndex` is `i + 1`. For example, if the current colour equals
        // `colors[2]`, then `selectedIndex` is 3. With no match, nothing is marked and the list
        // scrolls to 0.
        ArrayList<ThemeItem> items = new ArrayList<ThemeItem>();
        int[] colors = getResources().getIntArray(R.array.theme_colors);
        ThemeItem firstItem = new ThemeItem(this);
        int selectedIndex = 0;
        int firstItemColor = getResources().getColor(R.color.theme_green);
        firstItem.setColor(firstItemColor);
        if (themeColor == firstItemColor) {
            firstItem.setSelected(true);
            selectedIndex = 0;
        }
        items.add(firstItem);
        for (int i = 0; i < colors.length; i++) {
            ThemeItem item = new ThemeItem(this);
            int color = colors[i];
            item.setColor(color);
            if (themeColor == color) {
                item.setSelected(true);
                selectedIndex = i + 1;
            }
            items.add(item);
        }

        ThemeSettingsAdapter adapter = new ThemeSettingsAdapter(this, items);
        themeList.setAdapter(adapter);

        // Portrait shows one horizontal strip. Any other orientation uses a three-column grid.
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            LinearLayoutManager lm = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
            themeList.setLayoutManager(lm);
        } else {
            GridLayoutManager lm = new GridLayoutManager(this, 3);
            themeList.setLayoutManager(lm);
        }
        // The adapter reports clicks back to this activity, which only refreshes the preview.
        adapter.setOnThemeChangeListener(this);

        // Scrolls so that the swatch for the current theme is in view when the screen opens.
        themeList.scrollToPosition(selectedIndex);

        themeList.addItemDecoration(new DividerGridItemDecoration(this));
    }

    @Override
    public void OnThemeChange(int themeType, int themeColor) {
        changeThemePreview(themeType, themeColor);
    }
}
