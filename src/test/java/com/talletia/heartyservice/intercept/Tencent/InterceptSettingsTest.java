package com.talletia.heartyservice.intercept.Tencent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Job 6: the call and SMS mode screens write the mode flags that checkCall and checkSMS read. */
@RunWith(RobolectricTestRunner.class)
public class InterceptSettingsTest {

    @Before
    public void setUp() {
        InterceptTestSupport.start();
    }

    static <T extends Preference> T preference(androidx.fragment.app.FragmentActivity activity, int key) {
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentByTag("general_settings");
        return fragment.findPreference(activity.getString(key));
    }

    @Test
    public void callModeScreen_blackListSwitchChangesWhatCheckCallBlocks() {
        CallInterceptModeSettingActivity activity =
                Robolectric.buildActivity(CallInterceptModeSettingActivity.class).setup().get();
        ContactDao.getInstance().addToBlackList("13000000001", "", 3);
        CheckBoxPreference blackList = preference(activity, R.string.key_setting_Intercept_BlackNumber);
        assertTrue(blackList.isChecked());

        blackList.performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(blackList.isChecked());
        assertEquals(0, ConfigDao.getCallInterceptModeFlags(-1) & InterceptUtils.INTERCEPT_BLACK_LIST_MODE);
        CallLogx call = new CallLogx();
        call.phonenum = "13000000001";
        assertFalse(InterceptUtils.checkCall(call));
    }

    @Test
    public void smsModeScreen_keyWordSwitchChangesWhatCheckSmsApplies() {
        SMSInterceptModeSettingActivity activity =
                Robolectric.buildActivity(SMSInterceptModeSettingActivity.class).setup().get();
        CheckBoxPreference keyWord = preference(activity, R.string.key_setting_Intercept_KeyWord);
        assertFalse(keyWord.isChecked());

        keyWord.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(keyWord.isChecked());
        assertTrue((ConfigDao.getSMSInterceptModeFlags(-1) & InterceptUtils.INTERCEPT_KEY_WORD_MODE) != 0);
    }

    @Test
    public void keywordList_deletedKeywordLeavesTheList() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        KeyWordDao.getInstance(activity).setAll(java.util.Arrays.asList("loan", "prize"));
        InterceptKeywordListAdapter adapter = new InterceptKeywordListAdapter(activity,
                new java.util.ArrayList<>(java.util.Arrays.asList("loan", "prize")));
        adapter.getView(0, null, new android.widget.ListView(activity)).findViewById(R.id.item_del).performClick();
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()
                .getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(java.util.Arrays.asList("prize"), KeyWordDao.getInstance(activity).getAll());
        assertEquals(1, adapter.getCount());
    }
}
