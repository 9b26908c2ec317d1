package com.talletia.heartyservice.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.main.HeartyServiceApp;

/**
 * With an external SD card, lets the user choose the storage to pick files from: the position
 * goes to the file browser as "open_dir" (0 phone storage, 1 SD card).
 */
public class AddGroupFileActivity extends AbstractPrivacyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar(getString(R.string.privacy_add_group_file), null);
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                new String[] {getString(R.string.privacy_phone_storage), getString(R.string.privacy_sd_card)}));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent("intent.action.startActivity.ROOT_SD_BROWSE");
            intent.putExtra("open_dir", position);
            intent.setPackage(HeartyServiceApp.getDefault().getPackageName());
            startActivity(intent);
            finish();
        });
        setContentView(listView);
    }
}
