/*
 * Builds the privacy-protection home screen: it hides the photo/video, other-files and app-lock
 * entries and makes this activity the click listener for the four entries left. onCreate sets the
 * layout and action bar, then eventInit finds the views and themes the icon and the grouped block.
 * onClick turns a tapped entry into an Intent. Three entries open DisguiseCommFragmentActivity and
 * differ only in the "select_tab" extra, while the password entry opens its own activity.
 */
package com.talletia.heartyservice.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;

import com.talletia.heartyservice.common.ui.ThemeUtils;
public class DisguiseMainActivity extends AbstractHeartyActivity implements View.OnClickListener {
    private static final String TAG = "DisguiseMainActivity";

    /**
     * These fields are used only to register click listeners, because onClick tells the entries
     * apart by view id rather than by these references.
     */
    private View mSmsView, mContactView, mPasswordProtectView, mCallRecordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_privacy_protect);
        initActionBar(getString(R.string.privacy_protect), null);

        // This runs after setContentView, since every findViewById inside it needs the inflated
        // layout.
        eventInit();
    }

    private void eventInit() {
        // Hide photo, video, other file and app lock items
        findViewById(R.id.photo_video).setVisibility(View.GONE);
        findViewById(R.id.other_files).setVisibility(View.GONE);
        findViewById(R.id.app_lock).setVisibility(View.GONE);

        mPasswordProtectView = findViewById(R.id.password_protector);
        mPasswordProtectView.setOnClickListener(this);

        mSmsView = findViewById(R.id.sms);
        mSmsView.setOnClickListener(this);

        mContactView = findViewById(R.id.contact);
        mContactView.setOnClickListener(this);

        mCallRecordView = findViewById(R.id.call_record);
        mCallRecordView.setOnClickListener(this);

        ImageView main_privacy_icon = (ImageView) findViewById(R.id.main_privacy_icon);
        setPrivacyIconTheme(main_privacy_icon);

        View view = findViewById(R.id.sms_contact_record);
        // Only this grouped block gets the theme color here; the icon is themed separately by
        // setPrivacyIconTheme.
        view.setBackgroundResource(ThemeUtils.getCurrentColorId(app));
    }

    private void setPrivacyIconTheme(ImageView view) {
        // The icon variant follows the theme index: 0 is blue, 1 gold, 2 green and 3 purple; any
        // other value keeps whatever image the layout already set.
        switch (currentTheme) {
        case 0: {
            view.setImageResource(R.drawable.main_privacy_blue_icon);
        }
            break;

        case 1: {
            view.setImageResource(R.drawable.main_privacy_gold_icon);
        }
            break;

        case 2: {
            view.setImageResource(R.drawable.main_privacy_green_icon);
        }
            break;

        case 3: {
            view.setImageResource(R.drawable.main_privacy_purple_icon);
        }
            break;

        default:
            break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = null;
        switch (id) {
        case R.id.sms:
            Log.i(TAG, "sms");
            intent = new Intent(this, DisguiseCommFragmentActivity.class);
            // The tab is passed as the ContactType constant's name string, such as FROM_SMS, not
            // as an ordinal.
            intent.putExtra("select_tab", ContactType.FROM_SMS.name());
            break;

        case R.id.contact:
            Log.i(TAG, "contact");
            intent = new Intent(this, DisguiseCommFragmentActivity.class);
            intent.putExtra("select_tab", ContactType.FROM_PHONE_SIM.name());
            break;

        case R.id.password_protector:
            // Unlike the other three entries, this one carries no "select_tab" extra.
            intent = new Intent(this, DisguisePasswordProtectorActivity.class);
            break;

        case R.id.call_record:
            Log.i(TAG, "call_record");
            intent = new Intent(this, DisguiseCommFragmentActivity.class);
            intent.putExtra("select_tab", ContactType.FROM_CALLLOG.name());
            break;
        } // End of switch

        StandardInterfaceUtils.startActivitySafe(this, intent);
    }
}
