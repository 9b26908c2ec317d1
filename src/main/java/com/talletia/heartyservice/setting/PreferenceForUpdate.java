/*
 * Preference row with a reminder icon whose visibility follows the remind flag. The flag is stored
 * first, so a value set before the row is bound is applied when the view binds, and later changes
 * reach the last bound icon right away.
 */
package com.talletia.heartyservice.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.talletia.heartyservice.R;

public class PreferenceForUpdate extends Preference {

	private ImageView remindingIcon;
	private boolean remind = false;

	public PreferenceForUpdate(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PreferenceForUpdate(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PreferenceForUpdate(Context context) {
		super(context);
	}

	public PreferenceForUpdate(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	public void onBindViewHolder(PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);
		onBindView(holder.itemView);
	}

	protected void onBindView(View view) {
		Log.i("", "Robin preference onBindView in ");
		// Looked up again on each bind, since each bind supplies a view to update.
		remindingIcon = (ImageView) view.findViewById(R.id.reminding_icon);
		if (remind) {
			remindingIcon.setVisibility(View.VISIBLE);
		} else {
			remindingIcon.setVisibility(View.GONE);
		}
	}
	
	public void setReminding(boolean remind){
		this.remind = remind;
		// Before the first bind only the flag is stored.
		if(remindingIcon != null){
			if (remind) {
				remindingIcon.setVisibility(View.VISIBLE);
			} else {
				remindingIcon.setVisibility(View.GONE);
			}
		}
	}
}
