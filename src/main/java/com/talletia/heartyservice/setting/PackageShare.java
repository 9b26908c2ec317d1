/*
 * Offers several ways to share the app: Bluetooth transfer of an APK file, a QR code screen, SMS,
 * email, and two targets matched by package name (weiboName, weixinName). onCreate binds the rows
 * and then calls init. init queries the PackageManager once for plain-text ACTION_SEND handlers,
 * makes the weibo and weixin rows visible when a listed package answers, and caches that package
 * and activity class. onClick routes each row's view id to one share method. Bluetooth and email
 * resolve their target again at click time, while weixin and weibo reuse the names cached by init.
 */
package com.talletia.heartyservice.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class PackageShare extends AbstractHeartyActivity implements
		View.OnClickListener {

	private View shareByBluetooth;

	private View shareByQRCode;

	private View shareBySms;

	private View shareByEmail;

	private View shareByWeixin;

	private View shareBySinaWeibo;

	private ImageView IconWeibo;

	private ImageView IconWeixin;

	/**
	 * Package and activity of the matched weibo handler; they stay null when init finds none, and
	 * shareBySinaWeibo then only logs.
	 */
	private String weiboPkgName=null;
	private String weiboClassName=null;
	
	private String weixinPkgName=null;
	private String weixinClassName=null;
	
	/**
	 * Package names accepted as Bluetooth share targets; the first resolver entry whose package is
	 * in this list wins, whatever the order here.
	 */
	private String[] bluetoothName = { "com.mediatek.bluetooth",
			"com.android.bluetooth" };

	private String[] emailName = { "com.android.email" };

	private String[] weiboName = { "com.sina.weibog3" };

	private String[] weixinName = { "com.tencent.mm" };

	private View weixinDiv;

	private View emailDiv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initActionBar(getString(R.string.title_share_install), null);
		setContentView(R.layout.package_share);

		shareByBluetooth = findViewById(R.id.view_share_by_bluetooth);

		shareByQRCode = findViewById(R.id.view_share_by_qrcode);

		shareBySms = findViewById(R.id.view_share_by_sms);

		shareByEmail = findViewById(R.id.view_share_by_email);

		shareByWeixin = findViewById(R.id.view_share_by_weixin);

		shareBySinaWeibo = findViewById(R.id.view_share_by_sinaweibo);

		IconWeibo = (ImageView) findViewById(R.id.icon_share_by_sinaweibo);

		IconWeixin = (ImageView) findViewById(R.id.icon_share_by_weixin);

		weixinDiv = findViewById(R.id.weixinDiv);

		emailDiv = findViewById(R.id.emailDiv);

		// Runs after every view is found, because it changes row visibility and sets icons on
		// those views.
		init();

		shareByBluetooth.setOnClickListener(this);
		shareByQRCode.setOnClickListener(this);
		shareBySms.setOnClickListener(this);
		shareByEmail.setOnClickListener(this);
		shareByWeixin.setOnClickListener(this);
		shareBySinaWeibo.setOnClickListener(this);
	}

	private void init() {
		// This probe intent is never started. It only lists activities that accept plain-text
		// ACTION_SEND, and MATCH_DEFAULT_ONLY keeps those that declare the default category.
		Intent it = new Intent(android.content.Intent.ACTION_SEND);
		it.setType("text/plain");
		it.putExtra(Intent.EXTRA_TEXT, "http://apps.vendor.example/share/index.html");
		PackageManager pm = getPackageManager();
		List<ResolveInfo> resolveInfos = pm.queryIntentActivities(it,
				PackageManager.MATCH_DEFAULT_ONLY);
		List<String> weiboList = Arrays.asList(weiboName);
		List<String> weixinList = Arrays.asList(weixinName);
		ResolveInfo info_weibo = null;
		ResolveInfo info_weixin = null;
		// Takes the first resolver entry whose package is in weiboName; break stops the scan so a
		// later entry cannot replace it.
		for (ResolveInfo resolveInfo : resolveInfos) {
			String packname = resolveInfo.activityInfo.applicationInfo.packageName;
			Log.d("share", packname);
			if (weiboList.contains(packname)) {
				info_weibo = resolveInfo;
				weiboPkgName=packname;
				break;
			}
		}
		// The row becomes visible only on a match; with no match its visibility stays as the
		// layout declares and weiboClassName stays null.
		if (info_weibo != null) {
			shareBySinaWeibo.setVisibility(View.VISIBLE);
			Drawable fb_drawable = info_weibo.loadIcon(pm);
			IconWeibo.setImageDrawable(fb_drawable);
			weiboClassName = info_weibo.activityInfo.name;
		}

		for (ResolveInfo resolveInfo : resolveInfos) {
			String packname = resolveInfo.activityInfo.applicationInfo.packageName;
			Log.d("share", packname);
			if (weixinList.contains(packname)) {
				info_weixin = resolveInfo;
				weixinPkgName=packname;
				break;
			}
		}
		if (info_weixin != null) {
			shareByWeixin.setVisibility(View.VISIBLE);
			Drawable fb_drawable = info_weixin.loadIcon(pm);
			IconWeixin.setImageDrawable(fb_drawable);
			weixinClassName = info_weixin.activityInfo.name;
		}
		// weixinDiv is tied to weiboClassName, and emailDiv is hidden only when neither class was
		// found. For example, weibo missing and weixin present hides weixinDiv but keeps emailDiv.
		if(weiboClassName==null){
			weixinDiv.setVisibility(View.GONE);
		}
		if(weixinClassName==null&&weiboClassName==null){
			emailDiv.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.view_share_by_bluetooth:
			Log.d("share", "share by bluetooth");
			shareByBluetooth();
			break;

		case R.id.view_share_by_qrcode:
			Log.d("share", "share by qrcode");
			shareByQRCode();
			break;

		case R.id.view_share_by_sms:
			Log.d("share", "share by sms");
			shareBySms();
			break;
		case R.id.view_share_by_email:
			Log.d("share", "share by email");
			shareByEmail();
			break;

		case R.id.view_share_by_weixin:
			Log.d("share", "share by weixin");
			shareByWeixin();
			break;

		case R.id.view_share_by_sinaweibo:
			Log.d("share", "share by sinaweibo");
			shareBySinaWeibo();
			break;
		}
	}

	private void shareByBluetooth() {
		// Sends the file at this fixed path as an EXTRA_STREAM file Uri with a wildcard MIME type,
		// then narrows the resolvers to the bluetoothName packages.
		File file = new File("/system/app/HeartyService.apk");
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		PackageManager pm = getPackageManager();
		List<ResolveInfo> resolverInfo = pm.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		List<String> bluetoothList = Arrays.asList(bluetoothName);
		ResolveInfo info = null;
		String packname = null;
		// packname holds the matched package only because the loop breaks on the match. Without a
		// match it holds the last entry, but info stays null, so it is never used.
		for (ResolveInfo resolveInfo : resolverInfo) {
			packname = resolveInfo.activityInfo.applicationInfo.packageName;
			Log.d("xxx", packname);
			if (bluetoothList.contains(packname)) {
				info = resolveInfo;
				break;
			}
		}
		if (info == null) {
			Log.d("xxx", "No bluetooth ");
		} else {
			Log.d("xxx", "info.activityInfo.name" + info.activityInfo.name);
			// setClassName makes the intent explicit, so no chooser appears and the matched
			// activity opens directly.
			intent.setClassName(packname, info.activityInfo.name);
			startActivity(intent);
		}
	}

	private void shareByQRCode() {
		Intent intentQR = new Intent(PackageShare.this, QRCodeDownload.class);
		startActivity(intentQR);
	}

	/**
	 * A smsto: Uri with no number opens messaging with an empty recipient and share_info as the
	 * body. ActivityNotFoundException is caught, so a device without such an app only logs.
	 */
	private void shareBySms() {
		Uri smsToUri = Uri.parse("smsto:");
		Intent sendIntent = new Intent(android.content.Intent.ACTION_VIEW,
				smsToUri);
		sendIntent.putExtra("sms_body", getResources().getString(R.string.share_info));
		sendIntent.setType("vnd.android-dir/mms-sms");
		try {
			startActivity(sendIntent);
		} catch (ActivityNotFoundException e) {
			Log.d("share", "No sms ");
		}
	}

	/**
	 * Same resolve-then-target steps as shareByBluetooth, but with share_info as text and the
	 * emailName list; with no match it only logs.
	 */
	private void shareByEmail() {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_info));
		PackageManager pm = getPackageManager();
		List<ResolveInfo> resolverInfo = pm.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		List<String> bluetoothList = Arrays.asList(emailName);
		ResolveInfo info = null;
		String packname = null;
		for (ResolveInfo resolveInfo : resolverInfo) {
			packname = resolveInfo.activityInfo.applicationInfo.packageName;
			Log.d("share", packname);
			if (bluetoothList.contains(packname)) {
				info = resolveInfo;
				break;
			}
		}

		if (info == null) {
			Log.d("xxx", "No email ");
		} else {
			Log.d("xxx", "info.activityInfo.name" + info.activityInfo.name);
			intent.setClassName(packname, info.activityInfo.name);
			startActivity(intent);
		}
	}

	/**
	 * Uses the package and class cached by init instead of querying again; a null weixinClassName
	 * means nothing opens.
	 */
	private void shareByWeixin() {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_info));
		
		if (weixinClassName == null) {
			Log.d("xxx", "No weixin ");
		} else {
			Log.d("xxx", "info.activityInfo.name" + weixinClassName);
			intent.setClassName(weixinPkgName, weixinClassName);
			startActivity(intent);
		}
	}

	private void shareBySinaWeibo() {
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_info));
		if (weiboClassName == null) {
			Log.d("share", "No sinaweibo ");
		} else {
			Log.d("share", "info.activityInfo.name"
					+ weiboClassName);
			intent.setClassName(weiboPkgName, weiboClassName);
			startActivity(intent);
		}
	}
}
