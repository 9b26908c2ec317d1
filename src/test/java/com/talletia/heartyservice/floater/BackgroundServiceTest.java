package com.talletia.heartyservice.floater;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.apksmanager.AppsTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

    /** The network icon of the traffic float on the screen, 0 while none is shown. */
    private static int shownIcon() {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            ImageView icon = view.findViewById(R.id.downloadingImgBtn);
            if (icon != null && icon.getDrawable() != null) {
                return shadowOf(icon.getDrawable()).getCreatedFromResId();
            }
        }
        return 0;
    }

    @Test
    public void trafficFloatShowsTheIconOfTheActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class).create();
        AppsTestSupport.waitFor(() -> shownIcon() == R.drawable.gsm);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        AppsTestSupport.waitFor(() -> shownIcon() == R.drawable.wifi);
        service.destroy();
        assertEquals(0, shownIcon());
    }

    @Test
    public void aTapOnTheFloatOpensTheDetailScreenOnce() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // the float appears when the service is started on a network
        shadowOf(cm).setActiveNetworkInfo(null);
        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class).create();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        service.startCommand(0, 1);
        TextView speed = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(R.id.downloadingInfoTxt) != null) {
                speed = view.findViewById(R.id.downloadingInfoTxt);
            }
        }

        long now = SystemClock.uptimeMillis();
        speed.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        speed.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idle();
        int opened = 0;
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (DetailNetMonitor.class.getName().equals(started.getComponent().getClassName())) {
                opened++;
            }
        }
        assertEquals(1, opened);
        service.destroy();
    }

    @Test
    public void aDragMovesTheFloatWithTheFingerAndKeepsWhereItWasLeft() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class).create();
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        service.startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        View window = null;
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(R.id.downloadingInfoTxt) != null) {
                window = view;
            }
        }
        TextView speed = window.findViewById(R.id.downloadingInfoTxt);
        int startX = ((WindowManager.LayoutParams) window.getLayoutParams()).x;

        // grabbed 10 px into the text, dragged 100 px right and 60 px down (raw screen points)
        long now = SystemClock.uptimeMillis();
        float[][] points = {{10, 110}, {60, 140}, {110, 170}, {110, 170}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < points.length; i++) {
            MotionEvent event = MotionEvent.obtain(now, now + 50 * i, actions[i], startX + points[i][0], points[i][1], 0);
            event.offsetLocation(-startX - (points[i][0] - 10), 0); // in the text, the finger stays 10 px in
            speed.dispatchTouchEvent(event);
        }
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(startX + 100, ((WindowManager.LayoutParams) window.getLayoutParams()).x);
        assertEquals(startX + 100, RuntimeEnvironment.getApplication()
                .getSharedPreferences("com.talletia.netmonitor", Context.MODE_PRIVATE).getInt("x", -1));
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        service.destroy();
    }
}
