package com.opera.max.sdk.traffic_sell;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;


import com.talletia.heartyservice.R;
import com.talletia.heartyservice.intercept.Tencent.InterceptGeneralSettingsTest;
import com.talletia.heartyservice.main.UiProcessApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

/** SellMainActivity shows its own bar alone and the plans that the bound sell service offers for the number typed in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = UiProcessApp.class)
public class SellMainActivityTest {

    private static ActivityController<SellMainActivity> controller;

    private static ProductList.Product product(double flowNum, double price) {
        ProductList.Product p = new ProductList.Product();
        p.flowNum = flowNum;
        p.price = price;
        p.original_price = price;
        return p;
    }

    /** Binds a sell service offering the given products, opens the screen and types a number. */
    private static View openWithOffer(final ArrayList<ProductList.Product> products) {
        final ProductList offer = new ProductList();
        offer.operator = "";
        offer.products = products;
        ITrafficSellService.Stub service = new ITrafficSellService.Stub() {
            ISellListener listener;
            public void registerSellListener(ISellListener l) { listener = l; }
            public void unregisterSellListener(ISellListener l) { listener = null; }
            public boolean fetchProducts(String phone) throws android.os.RemoteException {
                listener.onFetchProducts(TrafficTradeManager.ErrCode.SUCCESS, offer);
                return true;
            }
            public boolean buyTraffic(String p, String t, int f, String fp, double n) { return false; }
            public void fetchHistory() {}
        };
        String cls = "com.opera.max.sdk.traffic_sell.TrafficSellService";
        shadowOf(RuntimeEnvironment.getApplication())
                .setComponentNameAndServiceForBindServiceForIntent(
                        new Intent(cls).setClassName("com.drarino.max.sdk", cls),
                        new ComponentName("com.drarino.max.sdk", cls), service);
        controller = Robolectric.buildActivity(SellMainActivity.class).setup();
        SellMainActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        ((TextView) activity.findViewById(R.id.sell_input_phone)).setText("13812345678");
        ShadowLooper.idleMainLooper();
        return activity.getWindow().getDecorView();
    }

    @Test
    public void listsTheTwoOfferedPlans() {
        ArrayList<ProductList.Product> two = new ArrayList<ProductList.Product>();
        two.add(product(500, 10));
        two.add(product(2048, 30));
        View root = openWithOffer(two);
        GridView grid = root.findViewById(R.id.v5_sell_product_grid);
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(2, grid.getAdapter().getCount());
        View row = grid.getAdapter().getView(1, null, grid);
        assertEquals("2G", ((TextView) row.findViewById(R.id.v5_sell_product_package_name)).getText().toString());
    }

    @Test
    public void showsNoPlanWhenTheServiceOffersNone() {
        View root = openWithOffer(new ArrayList<ProductList.Product>());
        assertEquals(View.GONE, root.findViewById(R.id.v5_sell_product_grid).getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.v5_sell_failed_container).getVisibility());
        assertEquals(View.GONE, root.findViewById(R.id.v5_sell_try_again).getVisibility());
        assertEquals("No data plan is offered for this number",
                ((TextView) root.findViewById(R.id.v5_sell_request_des)).getText().toString());
    }

    /** The sell service's process dies while the screen is open: closing the screen still ends its binding. */
    @Test
    public void closingTheScreenAfterTheServiceDiedUnbindsIt() {
        openWithOffer(new ArrayList<ProductList.Product>());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        ServiceConnection connection = ReflectionHelpers.getField(controller.get().getTradeManager(), "mConnection");
        assertTrue(app.getBoundServiceConnections().contains(connection));
        String cls = "com.opera.max.sdk.traffic_sell.TrafficSellService";
        connection.onServiceDisconnected(new ComponentName("com.drarino.max.sdk", cls));
        ShadowLooper.idleMainLooper();

        controller.pause().stop().destroy();
        assertTrue(app.getUnboundServiceConnections().contains(connection));
        assertFalse(app.getBoundServiceConnections().contains(connection));
    }

    /** One bar, the layout's own with its back arrow, and a drawn right menu whose tap opens the order records. */
    private static void bar() {
        View root = openWithOffer(new ArrayList<ProductList.Product>());
        SellMainActivity activity = SellMainActivity.sActivity;
        InterceptGeneralSettingsTest.ownBarAlone(activity);
        assertTrue(root.findViewById(R.id.back_arrow).isShown());
        View menu = root.findViewById(R.id.v5_sale_right_menu);
        Drawable picture = menu.getBackground();
        assertTrue(picture != null && picture.getIntrinsicWidth() > 0 && picture.getIntrinsicHeight() > 0);
        Bitmap drawn = Bitmap.createBitmap(menu.getWidth(), menu.getHeight(), Bitmap.Config.ARGB_8888);
        menu.draw(new Canvas(drawn));
        assertTrue(Color.alpha(drawn.getPixel(menu.getWidth() / 2, menu.getHeight() / 2)) > 0);
        Rect seen = new Rect();
        assertTrue(menu.isShown() && menu.getGlobalVisibleRect(seen) && seen.width() > 0 && seen.height() > 0);
        menu.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(SellBaseFragment.getCurrentBaseFragment() instanceof SellRecordFragment);
        assertEquals(activity.getString(R.string.v5_sell_order_record),
                ((TextView) root.findViewById(R.id.title)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsOneBarAndADrawnRightMenuThatOpensTheOrderRecords() {
        bar();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void showsOneBarAndADrawnRightMenuThatOpensTheOrderRecords_at360x640() {
        bar();
    }
}
