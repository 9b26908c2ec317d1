/*
 * Shows a test card screen and records in the test_card_view preferences that the card should not
 * be shown again. Tapping the button also marks the card as done.
 */
package com.talletia.heartyservice.mainui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.mifavor.widget.ActivityZTE;

public class TestCardViewActivity extends ActivityZTE {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_card_view);
        Button todeal = (Button) findViewById(R.id.to_deal);
        SharedPreferences prefs = HeartyServiceApp.getDefault().getSharedPreferences("test_card_view", Context.MODE_PRIVATE);
        // commit writes synchronously, so simply opening the screen clears need_show.
        prefs.edit().putBoolean("need_show", false).commit();
        todeal.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                SharedPreferences prefs = HeartyServiceApp.getDefault().getSharedPreferences("test_card_view", Context.MODE_PRIVATE);
                // A single edit sets done to true and clears need_show again.
                prefs.edit().putBoolean("done", true).putBoolean("need_show", false).commit();
            }
        });
    }
}
