/*
 * Calls View.postOnAnimation, an API 16 method, marked to target that level.
 */
package com.talletia.phview;

import android.annotation.TargetApi;
import android.view.View;

@TargetApi(16)
public class JellyBean {
    public static void postOnAnimation(View view, Runnable r){
        view.postOnAnimation(r);
    }
}
