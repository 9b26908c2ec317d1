package com.zendalia.ssp.sdk.inf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zendalia.ssp.TestAdServer;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.core.sdk.CommonAd.RePortAd;
import com.zendalia.ssp.sdk.AdManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NativeAdTest {
    private TestAdServer server;
    private Activity activity;
    private final List<NativeAd.NativeResponse> reached = new ArrayList<>();
    private final List<Integer> errors = new ArrayList<>();
    private final NativeAdListener listener = new NativeAdListener() {
        @Override
        public void onAdReach(List<NativeAd.NativeResponse> list) {
            reached.addAll(list);
        }

        @Override
        public void onTTAdExpressReach(List<NativeAd.NativeResponse> list) {
        }

        @Override
        public void onAdError(String msg, int code) {
            errors.add(code);
        }
    };

    @Before
    public void setUp() throws Exception {
        TestAdServer.resetSdk();
        server = new TestAdServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void request() throws Exception {
        AdInfFactory factory = AdInfFactory.getInstance();
        factory.attach(activity, "app1", false);
        NativeAd nativeAd = factory.createNativeAd(activity, "slot1");
        factory.getAdManager().reqNativeAd(nativeAd, listener);
        TestAdServer.waitFor(() -> !reached.isEmpty() || !errors.isEmpty());
    }

    @Test
    public void nativeAdFromServerReachesListenerAndShowingReportsImpression() throws Exception {
        server.answers.put("/ssp/v1.0/getad", "{\"request_id\":\"r1\",\"error_code\":0,\"expiration_time\":0,"
                + "\"get_ad_in_same_view_interval\":0,\"adms\":[{\"adslot_id\":\"slot1\",\"ad_type\":4,"
                + "\"interaction_type\":1,\"w\":300,\"h\":100,\"creative_type\":5,\"nativ\":{\"type\":2,"
                + "\"title\":\"Clean faster\",\"sub_title\":\"sub\",\"imgurl\":[],\"source\":\"src\"},"
                + "\"clkurl\":\"" + server.url("/clk") + "\",\"imptrackers\":[\"" + server.url("/imp") + "\"]}]}");
        request();
        assertEquals(1, reached.size());
        NativeAd.NativeResponse response = reached.get(0);
        assertEquals("Clean faster", response.getTitle());
        assertEquals(2, response.getType());

        LinearLayout item = new LinearLayout(activity);
        TextView title = new TextView(activity);
        title.setId(0x7f0a0001);
        item.addView(title, 300, 100);
        activity.setContentView(item);
        TestAdServer.waitFor(() -> item.getWidth() > 0);
        response.bindingTitle(title.getId());
        response.recordImpression(item);
        TestAdServer.waitFor(() -> server.hit("/imp"));
        assertEquals("Clean faster", title.getText().toString());
        assertTrue(server.hit("/imp"));
    }

    @Test
    public void emptyAnswerReachesFailure() throws Exception {
        server.answers.put("/ssp/v1.0/getad", "{\"request_id\":\"r2\",\"error_code\":0,\"expiration_time\":0,"
                + "\"get_ad_in_same_view_interval\":0,\"adms\":[]}");
        request();
        assertTrue(reached.isEmpty());
        assertEquals(List.of(-7), errors);
    }

    @Test
    public void videoAdShownReportsItsImpression() throws Exception {
        server.answers.put("/ssp/v1.0/getad", "{\"request_id\":\"r3\",\"error_code\":0,\"expiration_time\":0,"
                + "\"get_ad_in_same_view_interval\":0,\"adms\":[{\"adslot_id\":\"slot1\",\"ad_type\":4,"
                + "\"interaction_type\":1,\"w\":300,\"h\":100,\"creative_type\":6,"
                + "\"video\":{\"title\":\"Clean faster\",\"sub_title\":\"sub\"},"
                + "\"clkurl\":\"" + server.url("/clk") + "\",\"imptrackers\":[\"" + server.url("/imp") + "\"]}]}");
        request();
        assertEquals("Clean faster", reached.get(0).getTitle());

        LinearLayout item = new LinearLayout(activity);
        item.addView(new TextView(activity), 300, 100);
        activity.setContentView(item);
        TestAdServer.waitFor(() -> item.getWidth() > 0);
        reached.get(0).recordImpression(item);
        TestAdServer.waitFor(() -> server.hit("/imp"));
        assertTrue(server.hit("/imp"));
    }

    @Test
    public void clickTimeLinkRefusedByItsServerAnswersTheListenerWithNoLink() throws Exception {
        server.answers.put("/convert", "{\"code\":1}");
        AdManager.init(activity, "app1");
        Ad ad = new Ad();
        ad.recommend_type = 3;
        ad.recommend_url = server.url("/convert");
        List<String> links = new ArrayList<>();
        new RePortAd(ad).getDownloadUrl(links::add, 1, 2, 3, 4);
        TestAdServer.waitFor(() -> !links.isEmpty());
        assertEquals(Collections.singletonList((String) null), links);
    }

    @Test
    public void webAdLinkWithAFlagBeforeItsDataGivesTheAd() throws Exception {
        AdManager.init(activity, "app1");
        String json = URLEncoder.encode("{\"request_id\":\"r5\",\"adslot_id\":\"slot1\"}", "UTF-8");
        assertEquals("r5", AdManager.generateWebAd("http://127.0.0.1/ad?debug&dataJson=" + json).getReqId());
    }
}
