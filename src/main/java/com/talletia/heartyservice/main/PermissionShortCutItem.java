/*
 * Shortcut entry for the permission scanner: it shows a reminder background, uses the notice
 * provider's permission count as its badge number, and launches its action with the new app's name
 * as an extra.
 */
package com.talletia.heartyservice.main;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.talletia.heartyservice.R;

public class PermissionShortCutItem extends ShortCutItem {

    public View notice1Bg;

    public View notice2Bg;

    public TextView notice1Count;

    public TextView notice2Count;


    @Override
    public void bindView(View notice1Bg, View notice2Bg, TextView notice1Count, TextView notice2Count) {
        
        this.notice1Bg = notice1Bg;
        this.notice1Bg.setBackgroundResource(R.drawable.ic_reminder);
       
    }
    
    @Override
    public int getNoticeNum(){
        Log.d("", "jdoe debug getNoticeNum:" + getNoticeProvider().getPermissionCount());
        return getNoticeProvider().getPermissionCount();
    }
    
    @Override
    public Intent getActivityIntent(){
        Intent intent = new Intent(action);
        // The receiving activity reads the app name from the "apkname" extra.
        intent.putExtra("apkname",getNoticeProvider().getNewAppName());
        return intent;
    }

}
