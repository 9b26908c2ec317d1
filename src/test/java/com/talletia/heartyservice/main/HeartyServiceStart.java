package com.talletia.heartyservice.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.intercept.Common.CommonFragmentAdapter;

import com.talletia.heartyservice.mainui.HeartyServiceMainActivity;
import com.talletia.heartyservice.mainui.OptimizingFragment;
import com.talletia.heartyservice.mainui.shortcutpanel.shortcut.ItemInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: under Robolectric the Application comes from the manifest, the launcher runs, its
 * terms dialog (first run) is ticked and accepted, the main screen it opens prints what each of
 * its pages shows (the Optimize page's shortcut rows by their titles), and the first tool of the
 * Tools page is clicked: it starts its module's screen.
 * Run with: mvn -q test -Dtest=HeartyServiceStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = com.talletia.heartyservice.main.UiProcessApp.class)
public class HeartyServiceStart {

    @Test
    public void start() {
        Activity entry = Robolectric.buildActivity(HeartServiceActivity.class).setup().get();
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (!(dialog instanceof AlertDialog) || !dialog.isShowing()) {
            throw new AssertionError("a new user is not shown the terms");
        }
        System.out.println("[terms] " + texts(dialog.getWindow().getDecorView()));
        // a new user ticks the terms box and taps the agree button, both shown with room
        CheckBox terms = dialog.findViewById(R.id.agreement_check);
        Button agree = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(terms.getWidth() > 0 && terms.getHeight() > 0 && agree.getWidth() > 0 && agree.getHeight() > 0);
        terms.performClick();
        assertFalse("agree stays on with the terms box clear", agree.isEnabled());
        terms.performClick();
        assertTrue(terms.isChecked() && agree.isEnabled());
        agree.performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(entry).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("the launcher opened no screen");
        }
        Activity main = Robolectric.buildActivity(HeartyServiceMainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        System.out.println("[main] " + main.getClass().getName());
        // the main screen's pages, each shown in turn as a user swipes to it
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
        CommonFragmentAdapter pages = (CommonFragmentAdapter) pager.getAdapter();
        for (int page = 0; page < pages.getCount(); page++) {
            pager.setCurrentItem(page, false);
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            System.out.println("[page] " + pages.getPageTitle(page));
            for (String text : texts(((Fragment) pages.getItem(page)).getView())) {
                System.out.println(text);
            }
            // the Optimize page's shortcut rows, each shown with its title
            if (!(pages.getItem(page) instanceof OptimizingFragment)) {
                continue;
            }
            RecyclerView shortcuts = ((Fragment) pages.getItem(page)).getView().findViewById(R.id.features_list);
            for (int i = 0; i < shortcuts.getChildCount(); i++) {
                View row = shortcuts.getChildAt(i).findViewById(R.id.shortcut);
                if (row.getHeight() > 0) {
                    System.out.println("[shortcut] " + ((TextView) row.findViewById(R.id.item_title)).getText());
                }
            }
        }
        // a tool of the Tools page, clicked, starts its module's screen
        View tool = firstTool(((Fragment) pages.getItem(pages.getCount() - 1)).getView());
        tool.performClick();
        Intent module = shadowOf(main).getNextStartedActivity();
        ResolveInfo screen = main.getPackageManager().resolveActivity(module, 0);
        if (screen == null) {
            throw new AssertionError("the tool opened no screen: " + module);
        }
        System.out.println("[tool] " + ((ItemInfo) tool.getTag()).title + " -> " + screen.activityInfo.name);
    }

    /** The first view under view that carries a tool (its ItemInfo as tag) and takes its click. */
    private static View firstTool(View view) {
        if (view.getTag() instanceof ItemInfo && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View tool = firstTool(((ViewGroup) view).getChildAt(i));
                if (tool != null) {
                    return tool;
                }
            }
        }
        return null;
    }

    /** The texts of the shown text views under view, in layout order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
