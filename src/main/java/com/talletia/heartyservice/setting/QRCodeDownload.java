package com.talletia.heartyservice.setting;

import android.os.Bundle;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorActivity;

/**
 * Share by QR code: shows the code that leads to this app's download, to be scanned by another
 * phone, with the share text under it.
 */
public class QRCodeDownload extends ZTEMiFavorActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_download);
		setTitle(R.string.qrcode_download_title);
	}
}
