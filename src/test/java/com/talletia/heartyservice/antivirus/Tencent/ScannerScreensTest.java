package com.talletia.heartyservice.antivirus.Tencent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.talletia.heartyservice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScannerScreensTest {

    private static String waitForText(Activity screen, int viewId, String expected) throws InterruptedException {
        TextView view = (TextView) screen.findViewById(viewId);
        for (int i = 0; i < 200 && !expected.equals(view.getText().toString()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return view.getText().toString();
    }

    @Test
    public void theScannerScreenScansThePackagesAndEndsSafe() throws Exception {
        ZTEScannerActivity scanner = Robolectric.buildActivity(ZTEScannerActivity.class).setup().get();
        String finished = scanner.getString(R.string.scan_finish);
        assertEquals(finished, waitForText(scanner, R.id.summary_tv, finished));
        assertEquals(scanner.getString(R.string.safe), ((TextView) scanner.findViewById(R.id.main_tv)).getText().toString());
    }
}
