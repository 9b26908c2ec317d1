package com.talletia.heartyservice.intercept.Tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ActionMenuView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;
import com.talletia.heartyservice.privacy.AutofillAccountTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 7: a number segment added on its screen is listed and then blocks calls from it; the list as a new user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class NumSegInterceptActivityTest {

    @Before
    public void setUp() {
        InterceptTestSupport.start();
    }

    @Test
    public void addedSegment_isListedAndBlocksCalls() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NumSegInterceptActivity.class)
                .putExtra("type", NumSegInterceptActivity.INTERCEPT_CALL_TYPE).putExtra("simdi", -1);
        NumSegInterceptActivity activity = Robolectric.buildActivity(NumSegInterceptActivity.class, intent)
                .setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_add);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_key_word)).setText("1705");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, InterceptUtils.getInstance().getAllNumSegments(-1, 1).size());
        ConfigDao.setCallInterceptModeFlags(-1, InterceptUtils.INTERCEPT_NUMBER_SEGMENT_MODE);
        CallLogx call = new CallLogx();
        call.phonenum = "17051234567";
        assertTrue(InterceptUtils.checkCall(call));
        assertEquals(InterceptUtils.INTERCEPT_TYPE_NUMBER_SEGMENT, call.interceptType);
    }

    /** Types a number range in the add dialog the menu's Add opens and confirms it. */
    private static void add(NumSegInterceptActivity screen, String range) {
        shadowOf(screen).clickMenuItem(R.id.action_add);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_key_word)).setText(range);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * A new user opens the spam blocker: its first page shows the banner and the menu at the right, whose
     * General settings lead through the call rules to the ranges; an empty list says so, "12" is refused
     * and two ranges are listed.
     */
    private static void rangeListFromTheSpamBlocker() {
        Intent spamBlocker = new Intent("com.talletia.heartyservice.intent.action.startActivity.HARASSMENT_INTERCEPT")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ZTEInterceptActivity log = Robolectric.buildActivity(ZTEInterceptActivity.class, spamBlocker).setup().get();
        FirstEnterInterceptActivity first = AutofillAccountTest.next(log, FirstEnterInterceptActivity.class);
        int window = first.getWindow().getDecorView().getWidth();
        ImageView banner = first.findViewById(R.id.first_enter_intercept_banner_img);
        assertTrue(banner.getDrawable() != null && banner.getHeight() > 0 && banner.getWidth() == window);
        Toolbar toolbar = first.findViewById(R.id.toolbar);
        assertEquals(window, toolbar.getWidth());
        View menu = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ActionMenuView) {
                menu = toolbar.getChildAt(i);
            }
        }
        assertTrue(menu.getWidth() > 0 && menu.getRight() == toolbar.getWidth() - toolbar.getPaddingRight());

        shadowOf(first).clickMenuItem(R.id.general_settings);
        ZTEInterceptSettingsFragmentActivity settings = AutofillAccountTest.next(first, ZTEInterceptSettingsFragmentActivity.class);
        InterceptSettingsTest.preference(settings, R.string.key_intercept_call_rule).performClick();
        CallInterceptModeSettingActivity callRules = AutofillAccountTest.next(settings, CallInterceptModeSettingActivity.class);
        InterceptSettingsTest.preference(callRules, R.string.key_setting_Intercept_NumSeg).performClick();
        int sim = shadowOf(callRules).peekNextStartedActivity().getIntExtra("simdi", 0);
        NumSegInterceptActivity ranges = AutofillAccountTest.next(callRules, NumSegInterceptActivity.class);

        ListView list = ranges.findViewById(R.id.num_seg_list);
        TextView empty = ranges.findViewById(R.id.empty_keyword_view);
        assertTrue(empty.isShown() && empty.getHeight() >= empty.getLineHeight() && empty.getText().length() > 0);
        add(ranges, "12");
        assertEquals(ranges.getString(R.string.num_seg_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isShown() && InterceptUtils.getInstance().getAllNumSegments(sim, 1).isEmpty());

        String[] added = {"170", "18650"};
        for (String range : added) {
            add(ranges, range);
        }
        assertFalse(empty.isShown());
        assertTrue(list.isShown() && list.getHeight() > 0);
        assertEquals(added.length, list.getAdapter().getCount());
        for (int i = 0; i < added.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            assertEquals(added[i], ((TextView) row.findViewById(R.id.item_info)).getText().toString());
        }
        assertEquals(added.length, InterceptUtils.getInstance().getAllNumSegments(sim, 1).size());
    }

    @Test
    public void rangeList_saysItIsEmptyRefusesTooShortAndListsTwo() {
        rangeListFromTheSpamBlocker();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void rangeList_saysItIsEmptyRefusesTooShortAndListsTwo_at360x640() {
        rangeListFromTheSpamBlocker();
    }
}
