/*
 * A tab container for the settings screens. It hides the window title, then adds one tab per
 * screen, each running its own activity through the intent passed to
 * StandardInterfaceUtils.createTab. The auto and software settings tabs are always added; the help
 * tab is added only when this is not a foreign version.
 */
package com.talletia.heartyservice.setting;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;

public class SettingsHost extends TabActivity {

	private TabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settings_host_layout);

		mTabHost = getTabHost();

		mTabHost.addTab(StandardInterfaceUtils
				.createTab(this, mTabHost, getString(R.string.auto_settings),
						R.string.auto_settings, new Intent(this,
								HeartyServiceSettings.class)));

		mTabHost.addTab(StandardInterfaceUtils.createTab(this, mTabHost,
				getString(R.string.software_settings),
				R.string.software_settings, new Intent(this,
						HeartyServiceSoftwareSettings.class)));
		
		// Tabs appear in the order they are added, so the help tab, when present, is always last.
		if(!XmlParseUtils.isForeignVersion()){
			mTabHost.addTab(StandardInterfaceUtils.createTab(this,
					mTabHost, getString(R.string.software_help),
					R.string.software_help, new Intent(this,
							InstructionActivity.class)));
		}
	}

	private boolean showSoftwareSettings() {
		return true;
	}

	private boolean showInstruction() {
		// Answers from XmlParseUtils.isCMVersion.
		return XmlParseUtils.isCMVersion();
	}
}
