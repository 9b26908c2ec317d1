// Stand-in for the Baidu statistics SDK, which cannot be had here: events are only logged.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

public class StatService {
    public static void onEvent(Context context, String eventId, String label, int acc) {
        Log.d("StatService", "onEvent " + eventId + " " + label + " " + acc);
    }
}
