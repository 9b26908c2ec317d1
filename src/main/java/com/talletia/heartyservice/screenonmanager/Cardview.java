/*
 * Builds the card view for a host and keeps the host's Handler so the card can send the host
 * messages later.
 */
package com.talletia.heartyservice.screenonmanager;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.talletia.heartyservice.R;

/**
 * To intergrate cardView to new hearty, you just need these lines.
 */
@SuppressWarnings("ALL")
public class Cardview {
    private static Handler sHandler;
    public static final String KEY_ON_CONTENT_STATE_CHANGED = "onContentStateChanged";

    public static View getMiBoardCardView(Context context, Handler handler) {
        View v = null;
        try {
            // The style is applied with force true, so its attributes override the host theme
            // before the layout is inflated.
            context.getTheme().applyStyle(R.style.ThemeHeartyService2, /* force */ true);

            sHandler = handler;

            // Inflates with no parent; on any failure, including a root view that is not a
            // BoardCardView, it logs the error and returns null.
            v = getLayoutInflater(context).inflate(R.layout.card_view_on_launcher, null);

            ((BoardCardView) v).setHandler(handler);
        } catch (Exception e) {
            Log.e("MiBoardCard", "MiBoardCard getView error " + Log.getStackTraceString(e));
        }
        return v;
    }

    public static boolean sendMsgToMiBoard(String str) {
        if (sHandler != null) {
            // Sends the string as obj with what 0; returns false when no Handler was ever set.
            Message.obtain(sHandler, 0, str).sendToTarget();
            return true;
        }
        return false;
    }

    public static LayoutInflater getLayoutInflater(Context context) {
        return LayoutInflater.from(context).cloneInContext(context);
    }
}
