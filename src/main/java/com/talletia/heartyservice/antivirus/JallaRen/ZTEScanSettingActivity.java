/*
 * Shows the scan settings in a list backed by ZTEScanSettingAdapter, whose data is a list of
 * booleans filled once in onCreate before the adapter is built. Its single entry is the cloud-scan
 * switch state read from AntiVirusAdapter.
 */
package com.talletia.heartyservice.antivirus.JallaRen;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.jallaren.security.adapter.AntiVirusAdapter;
import com.talletia.heartyservice.R;

import java.util.ArrayList;

public class ZTEScanSettingActivity extends Activity {

	private ZTEScanSettingAdapter mZTEScanSettingAdapter;
	private ListView mListView;
	private ArrayList<Boolean> mListData = new ArrayList<Boolean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_setting);

		mListView = (ListView) findViewById(R.id.listView);
		getData();
		mZTEScanSettingAdapter = new ZTEScanSettingAdapter(this, mListData);
		mListView.setAdapter(mZTEScanSettingAdapter);
	}

	private void getData() {
		mListData.add(AntiVirusAdapter.getOpenCloudScan(this));
	}

}
