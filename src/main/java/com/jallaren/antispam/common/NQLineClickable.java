/*
 * Clickable, parcelable span holding a link target. A click opens a web URL with a VIEW intent or
 * hands a phone number, minus its "tel:" prefix, to the listener set through setListener; only the
 * target text is written to a Parcel.
 */
package com.jallaren.antispam.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.text.ParcelableSpan;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;

import java.util.regex.Matcher;

public class NQLineClickable extends ClickableSpan implements ParcelableSpan {
	private String text;
	private NQLineClickableListener listener;
	private final int type = 100;

	public NQLineClickable(String url) {
		this.text = url;
	}

	public void setListener(NQLineClickableListener n) {
		listener = n;
	}

	public int describeContents() {
		return 0;
	}

	public int getSpanTypeId() {
		return type;
	}

	public void onClick(View widget) {
		Context context = widget.getContext();

		String url = text;
		// For Linkifier's "tel:" links this leaves the bare number.
		if (text.indexOf("tel:") > -1) {
			url = text.substring("tel:".length());
		}
		Matcher phoneMatcher = Patterns.PHONE.matcher(url);
		Matcher webUrlMatcher = Patterns.WEB_URL.matcher(url);
		// The web check runs first and the intent uses the original text with its scheme; the
		// package-name extra lets a browser reuse one window for this app. Without a listener,
		// phone clicks do nothing.
		if (webUrlMatcher.find()) {
			Uri uri = Uri.parse(text);
			Intent intent = new Intent("android.intent.action.VIEW", uri);
			intent.putExtra("com.android.browser.application_id", context.getPackageName());
			context.startActivity(intent);
		} else if (phoneMatcher.find() && listener != null) {
			listener.onLineClick(url);
		}
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(text);
	}

	public int getSpanTypeIdInternal() {
		return type;
	}

	public void writeToParcelInternal(Parcel dest, int flags) {
		writeToParcel(dest, flags);
	}

}
