package com.talletia.heartyservice.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

/** A PIN user sets a decoy PIN on the pad, logs in with it to the decoy home and its vault; backs up and restores on the pad. */
@RunWith(RobolectricTestRunner.class)
public class DecoyPinTest {

    @Before
    public void pinUser() {
        PrivacyFacade.setOldPassword("2580");
        assertTrue(PrivacyHelper.createRSAKeyPair("2580", 4));
        // A device without the face service.
        shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(
                new ComponentName("com.talletia.faceverify", "com.talletia.faceverify.FaceVerifyService"));
    }

    /** Taps the digits where the pad's keys lie on the window; each key is checked inside the shown pad. */
    private static void tap(PasswordSetting screen, String digits) {
        PinSetupTest.type(screen, PinUnlockTest.pad(screen), digits);
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void decoyPinSetOnThePadOpensTheDecoyHomeAndItsVault() throws Exception {
        for (String title : new String[] {"Mail", "Bank"}) {
            DisguisePasswordRecord record = new DisguisePasswordRecord(-1);
            record.title = title;
            record.saveToDB();
        }
        // as the privacy settings' "Disguise password" opens it, at 320x470 dp
        PasswordSetting setup = PinSetupTest.open(new Intent(PasswordSetting.ACTION_SET_DISGUISE_PASSWORD));
        // the real PIN is refused as a decoy
        tap(setup, "2580");
        assertEquals(setup.getString(R.string.disguise_password_same_as_real), ShadowToast.getTextOfLatestToast());
        tap(setup, "8642");
        assertFalse(setup.isFinishing());
        tap(setup, "8642");
        assertTrue(setup.isFinishing());

        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
        PasswordSetting login = PinSetupTest.open(new Intent(PasswordSetting.ACTION_PRIVACY_LOGIN));
        tap(login, "8642");
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(DisguiseMainActivity.class.getName(), home.getComponent().getClassName());
        DisguiseMainActivity decoy = Robolectric.buildActivity(DisguiseMainActivity.class, home).setup().get();
        decoy.findViewById(R.id.password_protector).performClick();
        DisguisePasswordProtectorActivity vault = Robolectric.buildActivity(DisguisePasswordProtectorActivity.class,
                shadowOf(decoy).getNextStartedActivity()).setup().get();
        ListView list = vault.findViewById(android.R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2);
        HashSet<String> shown = new HashSet<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i).findViewById(R.id.ref_name)).getText().toString());
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("Mail", "Bank")), shown);
    }

    @Test
    public void pinUserBacksUpAndRestoresOnThePad() throws Exception {
        long[] ids = new long[2];
        for (int i = 0; i < 2; i++) {
            PasswordRecord record = new PasswordRecord(-1);
            record.mAccountDescription = i == 0 ? "Mail" : "Bank";
            record.mPassword = "s3cret" + i;
            ids[i] = record.saveToDB();
        }
        Intent back = new Intent(PasswordSetting.ACTION_PRIVACY_BACKUP);
        PasswordSetting backup = PinSetupTest.open(back);
        // a wrong PIN backs nothing up
        tap(backup, "1111");
        assertFalse(backup.isFinishing());
        tap(backup, "2580");
        waitFor(backup::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(backup).getResultCode());
        List<String> files = shadowOf(backup).getResultIntent().getStringArrayListExtra("privacy_files");
        // the backup app keeps the files in a folder of its own
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "backup");
        dir.mkdirs();
        Files.copy(new File(files.get(0)).toPath(), new File(dir, "privacy_back.db").toPath());

        new PasswordRecord(ids[1]).deleteFromDB();
        RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
        PasswordSetting restore = PinSetupTest.open(new Intent(PasswordSetting.ACTION_PRIVACY_RESTORE)
                .putExtra("privacy_backup_dir", dir.getPath()));
        tap(restore, "2580");
        waitFor(restore::isFinishing);
        assertEquals(restore.getString(R.string.restored) + restore.getString(R.string.restore_password_record, 1),
                ShadowToast.getTextOfLatestToast());
    }
}
