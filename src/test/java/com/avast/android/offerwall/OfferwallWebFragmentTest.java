package com.avast.android.offerwall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.avast.android.offerwall.internal.OfferwallWebViewHandler;
import com.avast.android.offerwall.internal.proto.OfferwallProto;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class OfferwallWebFragmentTest {

    @Test
    public void pageIsPostedWithClientParametersToConfiguredServerAndShown() throws Exception {
        final String[] form = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            for (int n; (n = in.read(b)) > 0; ) body.write(b, 0, n);
            form[0] = body.toString("UTF-8");
            byte[] page = "<html>offers</html>".getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/offerwall";
            Map<String, Object> params = new HashMap<>();
            params.put(OfferwallConfig.KEY_INSTALLATION_GUID, "guid-1");
            params.put(OfferwallConfig.KEY_PRODUCT_ID, 31);
            params.put(OfferwallConfig.KEY_LICENSE_TYPE, LicenseType.Subscription.mIPMCode);
            params.put(OfferwallConfig.KEY_CONTENT_SERVER_URL, url);
            Offerwall.init(params);

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            OfferwallWebFragment fragment = new OfferwallWebFragment();
            activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            WebView webView = (WebView) fragment.getView().findViewById(com.avast.android.sdk.offerwall.R.id.offerwall_view);
            ShadowWebView shadow = shadowOf(webView);
            for (int i = 0; i < 200 && shadow.getLastLoadDataWithBaseURL() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals("<html>offers</html>", shadow.getLastLoadDataWithBaseURL().data);
            assertEquals(url, shadow.getLastLoadDataWithBaseURL().baseUrl);

            assertTrue(form[0].startsWith("data="));
            OfferwallProto.ClientParameters sent = OfferwallProto.ClientParameters.parseFrom(
                    Base64.decode(URLDecoder.decode(form[0].substring(5), "UTF-8"), Base64.DEFAULT));
            assertEquals(31, sent.getProduct());
            assertEquals("guid-1", sent.getAmsGuid());
            assertEquals(activity.getPackageName(), sent.getApplicationId());
            assertEquals(LicenseType.Subscription.mIPMCode, sent.getLicenseType());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void anOfferTappedAfterTheScreenIsClosedOpensNothingAndDoesNotCrash() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] page = "<html>offers</html>".getBytes("UTF-8");
            exchange.getResponseHeaders().set("Content-Type", "text/html");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        try {
            Map<String, Object> params = new HashMap<>();
            params.put(OfferwallConfig.KEY_PRODUCT_ID, 31);
            params.put(OfferwallConfig.KEY_CONTENT_SERVER_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/offerwall");
            // The library lets a test initialize it again with this property.
            System.setProperty("offerwall_in_test", "true");
            Offerwall.init(params);

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            OfferwallWebFragment fragment = new OfferwallWebFragment();
            activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            WebView webView = (WebView) fragment.getView().findViewById(com.avast.android.sdk.offerwall.R.id.offerwall_view);
            ShadowWebView shadow = shadowOf(webView);
            for (int i = 0; i < 200 && shadow.getLastLoadDataWithBaseURL() == null; i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            OfferwallWebViewHandler.JSInterface page = (OfferwallWebViewHandler.JSInterface) shadow.getJavascriptInterface("Offerwall");

            // The user leaves the offerwall; the page's script then reports a tapped offer.
            activity.getFragmentManager().beginTransaction().remove(fragment).commitNow();
            page.safeOpen("market://details?id=com.example.offer", "com.example.offer");
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            server.stop(0);
        }
    }
}
