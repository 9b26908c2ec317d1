/*
 * Activity shown as a confirmation dialog. It fills a shared dialog layout with the app name and
 * an auto-check tip. OK asks for the examination screen and then closes; Cancel just closes.
 */
package com.talletia.heartyservice.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.main.HeartyServiceApp;

public class AutoCheckAlert extends Activity{
    @SuppressWarnings("unused")
	private static final String LOG_TAG = "CleanAppAlert";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.new_dialog_layout);
        TextView ack = (TextView) findViewById(R.id.title);
        TextView message = (TextView) findViewById(R.id.message);
        message.setText(R.string.auto_check_title_tips);
        ack.setText(R.string.app_name);
        Button cancelButton = (Button)findViewById(R.id.dialog_button_cancel);
        Button okButton = (Button)findViewById(R.id.dialog_button_ok);
        cancelButton.setText(R.string.cancel);
        okButton.setText(R.string.ok);
        
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            		Intent intent = new Intent();
            		// setPackage pins the implicit action to this app's own package, so only
            		// components inside it can receive it. If none resolves, startActivity throws,
            		// the exception is printed, and finish still runs.
            		intent.setAction("com.talletia.heartyservice.intent.action.startActivity.EXAMINATION");
 					intent.setPackage(HeartyServiceApp.getDefault().getPackageName());
 					try{
 					        startActivity(intent);
 					}catch(Exception e)
 					{
 						e.printStackTrace();
 					}	
                    finish();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Touches outside the window do not close it, so the activity ends only through the
        // buttons or the cancel and dismiss methods.
        setFinishOnTouchOutside(false);
    }	
	
    public void cancel(){
        finish();
    }
	
    public void dismiss(){
        // Skips finish when the activity is already finishing.
        if(!this.isFinishing()){
            finish();
        }
    }
}
