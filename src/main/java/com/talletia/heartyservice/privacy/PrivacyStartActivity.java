/*
 * Opens the privacy login screen through an implicit action and then finishes immediately, so this
 * activity does not stay on the back stack.
 */
package com.talletia.heartyservice.privacy;

import android.content.Intent;
import android.os.Bundle;

import com.talletia.mifavor.widget.ActivityHTS;

public class PrivacyStartActivity extends ActivityHTS{
    
    
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);
        Intent intent = new Intent("com.talletia.heartyservice.intent.action.startActivity.PRIVACY_LOGIN");
        startActivity(intent);
        finish();
    }
    
}
