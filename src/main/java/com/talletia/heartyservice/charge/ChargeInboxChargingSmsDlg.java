/*
 * Shows one charging SMS, whose sender and body arrive as intent extras, and can delete the
 * matching inbox message when the dialog is closed. onCreate reads both extras and fills the
 * views. The close button calls deleteSMS only if the checkbox is ticked, then finishes the
 * activity either way.
 */
package com.talletia.heartyservice.charge;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;

public class ChargeInboxChargingSmsDlg extends Activity {

	private static final String TAG = "ChargeInboxChargingSmsDlg";
	private static final Uri CONTENT_URI = Uri.parse("content://com.talletia.heartyservice");
	/**
	 * Keys the launching intent must use. The body stored under CHARGING_SMS_CONTENT_KEY is also
	 * the text that deleteSMS later matches against inbox messages.
	 */
	public static String CHARGING_SMS_ADDRESS_KEY = "charging_sms_address";
	public static String CHARGING_SMS_CONTENT_KEY = "charging_sms_content";

	Button closeButton;
	Button okButton;

	TextView mTxtAddress;
	TextView mTxtContent;

	TextView mTitle;

	CheckBox mCheckBox;

	private String mSmsAddress;
	private String mSmsContent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_inbox_charging_sms_dlg);

		try {
			mSmsAddress = getIntent().getStringExtra(CHARGING_SMS_ADDRESS_KEY);
			mSmsContent = getIntent().getStringExtra(CHARGING_SMS_CONTENT_KEY);
		} catch (Exception e) {

		}
		if (TextUtils.isEmpty(mSmsContent)) {
			finish();
		}

		mTxtAddress = (TextView) findViewById(R.id.address);
		mTxtContent = (TextView) findViewById(R.id.content);

		mTxtAddress.setText(String.format(getResources().getString(R.string.charge_scan_charging_address), mSmsAddress));
		mTxtContent.setText(mSmsContent);

		mCheckBox = (CheckBox) findViewById(R.id.checkBox1);

		closeButton = (Button) findViewById(R.id.dialog_button_cancel);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Deletion needs both the user's tick and a non-empty body, because an empty body
				// would give deleteSMS nothing to match.
				if (mCheckBox.isChecked() && !TextUtils.isEmpty(mSmsContent)) {
					deleteSMS(ChargeInboxChargingSmsDlg.this, mSmsContent);
				}
				finish();
			}
		});
	}

	/**
	 * Walks the unread inbox rows, trims each body and compares it exactly with smscontent, so the
	 * passed text must itself have no surrounding spaces to match. Only the first match is
	 * deleted, by its _id. Any exception is printed and swallowed, so the caller cannot tell
	 * whether a row was removed. The cursor is closed in every case.
	 */
	public void deleteSMS(Context context, String smscontent) {
		Cursor cursor = null;
		try {
			// 查找内容相同的第一条未读收件箱短信并删除
			Uri SMS_INBOX = Uri.parse("content://sms/inbox");
			cursor = getContentResolver().query(SMS_INBOX, null, "read"
					+ "=0", null, null);

			while (cursor.moveToNext()) {
				String content = cursor.getString(cursor.getColumnIndex("body")).trim();
				if (smscontent.equals(content)) {
					int id = cursor.getInt(cursor.getColumnIndex("_id"));

					context.getContentResolver().delete(
							Uri.parse("content://sms"), "_id=" + id, null);

					Toast.makeText(this, "该条付费短信删除成功", Toast.LENGTH_SHORT).show();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
