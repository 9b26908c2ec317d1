/*
 * Hosts the sell fragments and owns the TrafficTradeManager they share. On creation it registers
 * itself in SellBaseFragment's static state, wires the title bar and colours it for the active
 * theme. It forwards title-back, right-menu, back-press and activity-result events to whichever
 * fragment is current. It also opens the system contact picker, first asking for READ_CONTACTS
 * permission when that is not held.
 */
package com.opera.max.sdk.traffic_sell;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.ui.ThemeUtils;

public class SellMainActivity extends AbstractHeartyActivity implements SellBaseFragment.SellFragmentListener{

    /**
     * Created in onCreate. Fragments reach it through SellBaseFragment.getTradeManager, which
     * casts their host to this class.
     */
    private TrafficTradeManager mTradeManager;
    private AppCompatImageView mBackButton;
    private AppCompatImageView mRightMenu;
    private TextView mTitle;
    /**
     * The most recently created instance, assigned in onCreate.
     */
    static SellMainActivity sActivity;
    /**
     * Must be granted before readContacts launches the contact picker.
     */
    private String[] permissions = {
            Manifest.permission.READ_CONTACTS
    };
    private View mActionBar = null;

    private final android.view.View.OnClickListener mBackButtOnClickListener =
            new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Relies on some fragment having become current; getCurrentBaseFragment
                    // returns null before any has attached or been unhidden.
                    SellBaseFragment.getCurrentBaseFragment().onTitleBackClick();
                }
            };

    public static void show(Context context) {
        Intent intent = new Intent(context, SellMainActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before setContentView means that fragments attaching afterwards find the
        // static activity and title-bar listener already set.
        mTradeManager = new TrafficTradeManager(this);
        sActivity = this;
        SellBaseFragment.onActivityStart(this);
        setContentView(SellUtils.getLayoutID("v5_sell_main_activity"));
        mActionBar = findViewById(SellUtils.getIDID("main_layout"));
        mBackButton = (AppCompatImageView) findViewById(SellUtils.getIDID("back_arrow"));
        mBackButton.setOnClickListener(mBackButtOnClickListener);
        mTitle = (TextView) findViewById(SellUtils.getIDID("title"));
        mRightMenu = (AppCompatImageView) findViewById(SellUtils.getIDID("v5_sale_right_menu"));
        mRightMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The keyboard is hidden before the current fragment handles the menu tap.
                SellUtils.hideIME(SellMainActivity.this);
                SellBaseFragment.getCurrentBaseFragment().onRightMenuClick();
            }
        });

        int currentThemeType = ThemeUtils.getCurrentThemeType();

        // The default theme uses theme-tinted icons on a fixed bar colour with a dark title. Other
        // themes use white icons and title on a bar in the theme colour.
        if (currentThemeType == ThemeUtils.TYPE_DEFAULT) {
            int currentTheme = ThemeUtils.getCurrentThemeColor();
            mBackButton.setSupportBackgroundTintList(ColorStateList.valueOf(currentTheme));
            mRightMenu.setSupportBackgroundTintList(ColorStateList.valueOf(currentTheme));
            mActionBar.setBackgroundColor(getResources().getColor(R.color.action_bar_background_color));
            mTitle.setTextColor(getResources().getColor(R.color.black_90));
        } else {
            int color = getResources().getColor(R.color.white);
            mBackButton.setSupportBackgroundTintList(ColorStateList.valueOf(color));
            mRightMenu.setSupportBackgroundTintList(ColorStateList.valueOf(color));
            mActionBar.setBackgroundColor(ThemeUtils.getCurrentThemeColor());
            mTitle.setTextColor(color);
        }
    }

    @Override
    protected void onDestroy() {
        // onActivityDestory is SellBaseFragment's static method, reached through the subclass
        // name. It clears the static references only if they still point at this activity.
        SellMainFragment.onActivityDestory(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results, including the contact picker's (request code 0), go to the current fragment
        // instead of the superclass.
        SellBaseFragment.getCurrentBaseFragment().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void setTitle(String title) {
        mTitle.setText(title);
    }

    @Override
    public void setRightMenuVisiable(int visiable) {
        mRightMenu.setVisibility(visiable);
    }

    @Override
    public void onBackPressed() {
        // The activity's default back handling runs only when the current fragment does not
        // consume the press.
        if (!SellBaseFragment.getCurrentBaseFragment().onBackClick()) {
            super.onBackPressed();
        }
    }

    public TrafficTradeManager getTradeManager() {
        return mTradeManager;
    }

    @Override
    public void doWhileAfterRequestSuccess() {
        // After the superclass method runs, opens the same contact picker as readContacts, with
        // request code 0.
        super.doWhileAfterRequestSuccess();
        Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
        startActivityForResult(intent, 0);
    }

    public void readContacts() {

        // With the permission already held, the picker opens at once and the inherited
        // hasRequestFrmPermissionDialog flag is reset. Otherwise the request goes through
        // checkPermissions.
        if (hasPermissions(permissions)) {
            hasRequestFrmPermissionDialog = false;
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            startActivityForResult(intent, 0);
        } else {
            checkPermissions(permissions);
        }
    }
}
