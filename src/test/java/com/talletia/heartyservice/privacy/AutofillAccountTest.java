package com.talletia.heartyservice.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.DesUtils;
import com.talletia.heartyservice.privacy.password.data.source.local.db.AbstractAutofillDatabase;
import com.talletia.heartyservice.privacy.password.model.AutofillDataset;
import com.talletia.heartyservice.privacy.password.model.DatasetWithFilledAutofillFields;
import com.talletia.heartyservice.privacy.password.model.FilledAutofillField;
import com.talletia.heartyservice.privacy.password.ui.PasswordAccountActivity;
import com.talletia.heartyservice.privacy.password.ui.PasswordAppActivity;
import com.talletia.heartyservice.privacy.password.ui.PasswordAppListActivity;
import com.talletia.heartyservice.privacy.password.ui.PasswordMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** A PIN user opens the accounts autofill saved, from the privacy home: an app's list, one account, and its password shown and hidden by the eye, at 360x640 dp xhdpi. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AutofillAccountTest {

    private static void install(String packageName, String label) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = packageName;
        app.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    private static void save(String id, String packageName, String user, String password) {
        DatasetWithFilledAutofillFields saved = new DatasetWithFilledAutofillFields(
                new AutofillDataset(id, "dataset-" + id, packageName));
        saved.filledAutofillFields.add(new FilledAutofillField(id, "username", DesUtils.encryptFill(user)));
        saved.filledAutofillFields.add(new FilledAutofillField(id, "password", DesUtils.encryptFill(password)));
        AbstractAutofillDatabase.getInstance().autofillDao().insertDataset(saved);
    }

    /** A PIN user's way in: the privacy login, the PIN typed on its pad, and the home it opens. */
    static MainPrivacyActivity home() {
        // the phone's top task stays the privacy space's, which keeps it open between taps
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(RuntimeEnvironment.getApplication(), MainPrivacyActivity.class);
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setTasks(Collections.singletonList(top));
        PasswordSetting login = PinSetupTest.open(new Intent(PasswordSetting.ACTION_PRIVACY_LOGIN));
        PinSetupTest.type(login, PinUnlockTest.pad(login), "2580");
        MainPrivacyActivity home = next(login, MainPrivacyActivity.class);
        while (shadowOf(home).getNextStartedActivity() != null) {
            // screens started on entry are not the tiles'
        }
        return home;
    }

    /** Opens the screen the last tap started, resolved as the system does. */
    public static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), from.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        T opened = Robolectric.buildActivity(screen, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return opened;
    }

    /** The list's shown rows, once its background load has published at least count of them. */
    private static ListView rows(Activity screen, int count) throws InterruptedException {
        ListView list = screen.findViewById(R.id.password_record_list);
        DecoyPinTest.waitFor(() -> list.getChildCount() >= count);
        return list;
    }

    private static List<String> texts(ListView list, int id) {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return shown;
    }

    @Test
    public void savedAccountOpensFromItsAppsListAndItsEyeShowsAndHidesThePassword() throws Exception {
        new DecoyPinTest().pinUser();
        install("com.example.bank", "Bank One");
        install("com.example.mail", "Mail");
        save("ds1", "com.example.bank", "bob", "b0b-pass");
        save("ds2", "com.example.bank", "carol", "car0l-pass");
        save("ds3", "com.example.mail", "alice", "s3cret");
        // an app uninstalled since its account was saved is left out
        save("ds4", "com.example.gone", "dave", "d4ve");

        MainPrivacyActivity home = home();
        GridView tiles = home.findViewById(R.id.main_privacy_grid);
        PinSetupTest.touch(home, tiles.getChildAt(tiles.getChildCount() - 1).findViewById(R.id.privacy_grid_item_layout));
        PasswordMainActivity vault = next(home, PasswordMainActivity.class);
        // the accounts' row opens while the vault's autofill is on
        PinSetupTest.touch(vault, vault.findViewById(R.id.autofill_switch_layout));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        PinSetupTest.touch(vault, vault.findViewById(R.id.app_account_layout));

        PasswordAppListActivity apps = next(vault, PasswordAppListActivity.class);
        ListView appList = rows(apps, 2);
        assertEquals(new HashSet<>(Arrays.asList("Bank One", "Mail")), new HashSet<>(texts(appList, R.id.app_name)));
        PinSetupTest.touch(apps, appList.getChildAt(texts(appList, R.id.app_name).indexOf("Bank One")));

        PasswordAppActivity bank = next(apps, PasswordAppActivity.class);
        ListView accounts = rows(bank, 2);
        assertEquals(new HashSet<>(Arrays.asList("bob", "carol")), new HashSet<>(texts(accounts, R.id.password_view)));
        PinSetupTest.touch(bank, accounts.getChildAt(texts(accounts, R.id.password_view).indexOf("bob")));

        PasswordAccountActivity account = next(bank, PasswordAccountActivity.class);
        ListView fields = rows(account, 2);
        List<String> contents = texts(fields, R.id.content_text);
        assertTrue(contents.contains("bob"));
        View passwordRow = fields.getChildAt(1 - contents.indexOf("bob"));
        TextView password = passwordRow.findViewById(R.id.content_text);
        String hidden = password.getText().toString();
        assertNotEquals("b0b-pass", hidden);
        View eye = passwordRow.findViewById(R.id.visible_icon);
        assertTrue(eye.isShown());
        PinSetupTest.touch(account, eye);
        assertEquals("b0b-pass", password.getText().toString());
        PinSetupTest.touch(account, eye);
        assertEquals(hidden, password.getText().toString());
    }
}
