/*
 * Checks that FeedbackManager.feedback opens the given portal in a view intent whose clientdata
 * query value is URL-safe Base64 JSON. That JSON combines the caller's fields with the SDK version
 * and the package name.
 */
package com.talletia.feedback.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FeedbackManagerTest {

    @Test
    public void feedbackOpensThePortalWithTheClientData() throws Exception {
        // no account app on this device
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("org.zx.AuthComp.IMyService");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Nothing listens at this address; only the URL of the started intent is inspected.
        String portal = "http://127.0.0.1:8/feedback/";

        new FeedbackManager(activity, portal).feedback("{\"carrier\":\"X\"}");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        String url = intent.getDataString();
        // The URL is passed as the message, so a failure shows the full address.
        assertTrue(url, url.startsWith(portal + "?clientdata="));
        // The payload is everything after the query prefix, decoded with the same URL-safe,
        // no-wrap flags that are expected on the sending side.
        JSONObject clientData = new JSONObject(new String(Base64.decode(
                url.substring((portal + "?clientdata=").length()), Base64.URL_SAFE | Base64.NO_WRAP)));
        assertEquals("4.0.0", clientData.getString("sdkVer"));
        // Fields from the caller's JSON, such as carrier, come through unchanged next to the added
        // ones.
        assertEquals("X", clientData.getString("carrier"));
        assertEquals(activity.getPackageName(), clientData.getString("package"));
    }
}
