package com.talletia.heartyservice.intercept.Tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.Layout;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;
import com.talletia.heartyservice.clear.ClearTrashUnionActivityTest;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.heartyservice.privacy.AutofillAccountTest;
import com.talletia.heartyservice.setting.SettingsScreensTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** The spam blocker's General settings: its two boxes follow each tap, and the screen shows one bar and one set of rows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InterceptGeneralSettingsTest {

    @Before
    public void setUp() {
        InterceptTestSupport.start();
    }

    /** A new user opens the spam blocker; its first page's menu opens General settings. */
    private static ZTEInterceptSettingsFragmentActivity open() {
        Intent spamBlocker = new Intent("com.talletia.heartyservice.intent.action.startActivity.HARASSMENT_INTERCEPT")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ZTEInterceptActivity log = Robolectric.buildActivity(ZTEInterceptActivity.class, spamBlocker).setup().get();
        FirstEnterInterceptActivity first = AutofillAccountTest.next(log, FirstEnterInterceptActivity.class);
        shadowOf(first).clickMenuItem(R.id.general_settings);
        return AutofillAccountTest.next(first, ZTEInterceptSettingsFragmentActivity.class);
    }

    /** The shown row of the preference whose title is the given string. */
    private static View row(ZTEInterceptSettingsFragmentActivity settings, int title) {
        RecyclerView list = fragment(settings).getListView();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(android.R.id.title);
            if (shown.getText().toString().equals(settings.getString(title))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + settings.getString(title));
    }

    private static PreferenceFragmentCompat fragment(ZTEInterceptSettingsFragmentActivity settings) {
        return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentByTag("general_settings");
    }

    private static void boxes() {
        ZTEInterceptSettingsFragmentActivity settings = open();
        CheckBoxPreference notify = InterceptSettingsTest.preference(settings, R.string.key_intercept_notification);
        CheckBoxPreference blocking = InterceptSettingsTest.preference(settings, R.string.key_blocked_setting);
        assertTrue(notify.isChecked() && ConfigDao.getShowInNotify(-1));
        for (boolean expected : new boolean[] {false, true}) {
            SettingsScreensTest.tap(settings, row(settings, R.string.intercepte_show_in_notify));
            assertEquals(expected, ConfigDao.getShowInNotify(-1));
            assertEquals(expected, notify.isChecked());
        }

        // turning blocking off asks first: Cancel or Back keeps it on, Turn off turns it off, a tap turns it on
        int back = 1;
        int[] answers = {DialogInterface.BUTTON_NEGATIVE, back, DialogInterface.BUTTON_POSITIVE, 0};
        boolean[] expected = {true, true, false, true};
        for (int i = 0; i < answers.length; i++) {
            SettingsScreensTest.tap(settings, row(settings, R.string.blocked_setting));
            android.app.AlertDialog asked = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            if (answers[i] == back) {
                asked.onBackPressed();
            } else if (answers[i] != 0) {
                asked.getButton(answers[i]).performClick();
            }
            ShadowLooper.idleMainLooper();
            assertEquals(expected[i], ConfigDao.getInterceptOpen(-1));
            assertEquals(expected[i], blocking.isChecked());
            assertEquals(expected[i], notify.isEnabled());
        }
    }

    @Test
    public void notificationBoxAndSwitch_followEachTap() {
        boxes();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void notificationBoxAndSwitch_followEachTap_at360x640() {
        boxes();
    }

    /** Each line of the title fits its view: nothing cut at the side or below. */
    private static void whole(TextView title) {
        Layout layout = title.getLayout();
        int room = title.getWidth() - title.getTotalPaddingLeft() - title.getTotalPaddingRight();
        for (int i = 0; i < layout.getLineCount(); i++) {
            assertTrue(title.getText() + " cut", layout.getEllipsisCount(i) == 0 && layout.getLineWidth(i) <= room);
        }
        assertTrue(title.getText() + " cut below",
                layout.getHeight() <= title.getHeight() - title.getTotalPaddingTop() - title.getTotalPaddingBottom());
    }

    /** No window action bar: the layout's own bar (main_layout) is shown at the content's top. */
    public static void ownBarAlone(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        View bar = activity.findViewById(R.id.main_layout);
        int[] barAt = new int[2];
        int[] contentAt = new int[2];
        bar.getLocationInWindow(barAt);
        decor.findViewById(android.R.id.content).getLocationInWindow(contentAt);
        assertNull(activity.getActionBar());
        View windowBar = decor.findViewById(Resources.getSystem().getIdentifier("action_bar", "id", "android"));
        assertTrue(windowBar == null || !windowBar.isShown());
        assertTrue(bar.isShown() && barAt[1] == contentAt[1]);
    }

    private static void screen() {
        ZTEInterceptSettingsFragmentActivity settings = open();
        View decor = settings.getWindow().getDecorView();
        ownBarAlone(settings);

        // the back arrow's picture stands apart from the bar it is drawn on
        View arrow = settings.findViewById(R.id.back_arrow);
        Bitmap drawn = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(drawn));
        int[] at = new int[2];
        arrow.getLocationInWindow(at);
        int background = drawn.getPixel(at[0] + 1, at[1] + 1);
        int marked = 0;
        for (int x = at[0]; x < at[0] + arrow.getWidth(); x++) {
            for (int y = at[1]; y < at[1] + arrow.getHeight(); y++) {
                if (ClearTrashUnionActivityTest.contrast(drawn.getPixel(x, y), background) >= 3) {
                    marked++;
                }
            }
        }
        assertTrue(marked + " px", marked * 20 > arrow.getWidth() * arrow.getHeight());

        // one set of rows, no SIM tabs, every title whole
        assertFalse(settings.findViewById(R.id.muti_card_settings).isShown());
        assertFalse(settings.findViewById(R.id.title_view).isShown());
        int rows = 0;
        for (androidx.fragment.app.Fragment f : settings.getSupportFragmentManager().getFragments()) {
            rows += f instanceof ZTEInterceptSettingsFragment && f.getView() != null && f.getView().isShown() ? 1 : 0;
        }
        assertEquals(1, rows);
        RecyclerView list = fragment(settings).getListView();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            whole(list.findViewHolderForAdapterPosition(i).itemView.findViewById(android.R.id.title));
        }

        SettingsScreensTest.tap(settings, arrow);
        assertTrue(settings.isFinishing());

        // a new user on a two-SIM phone: the mode spinner, listening from 300 ms on, switches to the per-SIM pages
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneCount(2);
        ReflectionHelpers.setStaticField(SimManager.class, "mInstance", null);
        SettingUtils.putBooleanSetting(app, "user_first_enter_intercept", true);
        settings = open();
        Spinner modes = settings.findViewById(R.id.spinner);
        assertTrue(modes.isShown() && !settings.findViewById(R.id.muti_card_settings).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        modes.setSelection(1);
        ShadowLooper.idleMainLooper();
        assertTrue(ConfigDao.getInterceptSetingIsMitiCard());
        assertTrue(settings.findViewById(R.id.title_view).isShown());
        assertFalse(settings.findViewById(R.id.general_settings).isShown());
    }

    @Test
    public void screen_hasOneBarWithItsArrowAndOneSetOfRowsOnOneSim() {
        screen();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void screen_hasOneBarWithItsArrowAndOneSetOfRowsOnOneSim_at360x640() {
        screen();
    }
}
