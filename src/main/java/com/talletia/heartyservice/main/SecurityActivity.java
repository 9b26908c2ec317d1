/*
 * Security hub screen with one tile per protection feature; small reminder badges on the tiles
 * follow counts from NoticeProvider and StandardInterfaceUtils, and clicking a tile opens that
 * feature through an implicit intent. When XmlParseUtils.isForeignVersion() is true, resetId first
 * gives the alternative layout's generic item views the standard ids, texts and icons, so
 * eventInit can look up the same ids in either layout. onResume refreshes every badge. A
 * REFRESH_SECURITY broadcast that arrives while the screen is resumed refreshes one section,
 * because the receiver is registered in onResume and unregistered in onPause. The intercepted call
 * and message counts computed during a refresh also decide the extra sent by the harassment tile.
 */
package com.talletia.heartyservice.main;

import android.app.ActionBar;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.MessageQueue;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.InterceptResult;
import com.talletia.heartyservice.common.datatype.PermissionScanResult;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.indicator.NoticeProvider;
import com.talletia.heartyservice.privacy.PasswordSetting;
import com.talletia.heartyservice.privacy.PrivacySetting;

import java.util.List;

public class SecurityActivity extends Activity implements View.OnClickListener {
    static final String TAG = "SecurityActivity";

    /**
     * Each entry holds seven ints: tile id, label string, top icon, first badge id and its image,
     * second badge id and its image. A badge id of 0 leaves that badge slot unchanged.
     */
    private static final int[] PRIVACY_RESOURCE = {
            R.id.privacy_zone, R.string.privacy_protect, R.drawable.ic_yinsikongjian_selector,
            R.id.security_notice_privacy_call, R.drawable.ic_reminder_call,
            R.id.security_notice_privacy_sms, R.drawable.ic_reminder_message };

    private static final int[] ANTI_EAVESDROP_RESOURCE = {
            R.id.sub_model_eavesdrop, R.string.anti_eavesdrop_title, R.drawable.ic_qieting_selector,
            0, 0, 0, 0 };

    private static final int[] PERMISSION_RESOURCE = {
            R.id.sub_permission_scan, R.string.sensitive_permission_label,
            R.drawable.ic_minganquanxian_selector,
            R.id.security_notice_permission, R.drawable.ic_reminder_virus, 0, 0 };

    private static final int[] PHONE_FIND_BACK_RESOURCE = {
            R.id.phone_find_back, R.string.phone_find_back, R.drawable.ic_fangdao_selector,
            0, 0, 0, 0 };

    private static final int[] VIRUS_CHECK_RESOURCE = {
            R.id.sub_virus_check, R.string.virus_check_label, R.drawable.ic_chasha_selector,
            R.id.security_notice_virus, R.drawable.ic_reminder_virus, 0, 0 };

    /**
     * Entry i is applied to the view named "item" + i in the alternative layout, so this order
     * must match that layout.
     */
    private static final int[][] ITEM_RESOURCE = {
            PRIVACY_RESOURCE, ANTI_EAVESDROP_RESOURCE, PERMISSION_RESOURCE, PHONE_FIND_BACK_RESOURCE,
            VIRUS_CHECK_RESOURCE };

    private View subVirusCheck;
    private View subHarassTntercept;
    private View privacyZone;
    private TextView mPrivacyName;
    private View phoneFindBack;
    private View antiEavesdrop;
    private View adIntercept;
    private View subDefaultProgress;
    private View interceptCallReminder;
    private View interceptSmsReminder;
    private View privacySmsReminder;
    private View privacyCallReminder;
    private View virusReminder;
    private View adReminder;
    private View permissionReminder;

    private NoticeProvider mNoticeProvider;

    /**
     * Counts from the last refresh; onClick reads the first two to choose which intercept list to
     * open.
     */
    private int intercepted_phone_num = 0;
    private int intercepted_phone_msg = 0;
    private int privacy_msg_num = 0;
    private int privacy_calllog_num = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // resetId runs before eventInit because eventInit finds views by the ids that resetId
        // assigns.
        if (XmlParseUtils.isForeignVersion()) {
            setContentView(R.layout.security_page2);
            resetId(ITEM_RESOURCE);
        } else {
            setContentView(R.layout.security_page);
        }

        eventInit();
        initActionBar(getString(R.string.security_label), null);
        // Set after eventInit; the refresh code null-checks it.
        mNoticeProvider = NoticeProvider.getInstance();
    }

    protected void initActionBar(String title, Drawable icon) {
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(title);
        actionBar.setIcon(icon);
        actionBar.setNavigationMode(8);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
    }

    /**
     * A null from refreshes the virus, intercept and privacy badges. "antivirus", "intercept" or
     * "privacy", matched ignoring case, refresh only that section, and any other value refreshes
     * none of them. The ad and permission badges are refreshed in every case.
     */
    protected void updateSafityIndicator(Intent intent, String from) {
        if (null == from) {
            int virus_num = 0;
            if (mNoticeProvider != null) {
                virus_num = mNoticeProvider.getVirusCount();
            }
            setVirusCheck(virus_num);

            List<InterceptResult> interceptResultList = StandardInterfaceUtils
                    .getInterceptedPhoneAndMsgList();
            intercepted_phone_num = 0;
            intercepted_phone_msg = 0;

            if (interceptResultList != null) {
                // Type 0 counts as an intercepted call and every other type as a message: types
                // [0, 1, 1] give 1 call and 2 messages.
                for (int i = 0; i < interceptResultList.size(); i++) {
                    if (interceptResultList.get(i).type == 0) {
                        intercepted_phone_num++;
                    } else {
                        intercepted_phone_msg++;
                    }
                }
            }

            setHarassIntercept();
            
            privacy_msg_num = StandardInterfaceUtils.getMsgNumInPrivacy();
            privacy_calllog_num = StandardInterfaceUtils.getCallLogNumInPrivacy();
            setPrivacy();
        } else if (from.equalsIgnoreCase("antivirus")) {
            int virus_num = 0;
            if (mNoticeProvider != null) {
                virus_num = mNoticeProvider.getVirusCount();
            }
            setVirusCheck(virus_num);
        } else if (from.equalsIgnoreCase("intercept")) {
            List<InterceptResult> interceptResultList = StandardInterfaceUtils
                    .getInterceptedPhoneAndMsgList();
            intercepted_phone_num = 0;
            intercepted_phone_msg = 0;

            if (interceptResultList != null) {
                for (int i = 0; i < interceptResultList.size(); i++) {
                    if (interceptResultList.get(i).type == 0) {
                        intercepted_phone_num++;
                    } else {
                        intercepted_phone_msg++;
                    }
                }
            }

            setHarassIntercept();
        } else if (from.equalsIgnoreCase("privacy")) {
            privacy_msg_num = StandardInterfaceUtils.getMsgNumInPrivacy();
            privacy_calllog_num = StandardInterfaceUtils.getCallLogNumInPrivacy();
            setPrivacy();
        }
        
        // Both badges are hidden first and shown again only if the provider reports a positive
        // count. The ad badge may be absent from the inflated layout, hence its null checks.
        if(adReminder != null) adReminder.setVisibility(View.GONE);
        permissionReminder.setVisibility(View.GONE);
        
        if (mNoticeProvider != null) {
            if(adReminder != null) {
                if (mNoticeProvider.getAdCount() > 0) {
                    adReminder.setVisibility(View.VISIBLE);
                }
            }
            if(mNoticeProvider.getPermissionCount() > 0) {
                permissionReminder.setVisibility(View.VISIBLE);
            }
        }

    }

    private void setHarassIntercept() {
        // Only the call badge is null-checked; when it exists, the SMS badge is used without a
        // check.
        if (interceptCallReminder != null) {
            if (intercepted_phone_num > 0) {
                interceptCallReminder.setVisibility(View.VISIBLE);
            } else {
                interceptCallReminder.setVisibility(View.GONE);
            }
            if (intercepted_phone_msg > 0) {
                interceptSmsReminder.setVisibility(View.VISIBLE);
            } else {
                interceptSmsReminder.setVisibility(View.GONE);
            }
        }
    }
    
    private void setPrivacy() {
        if (privacy_calllog_num > 0) {
            privacyCallReminder.setVisibility(View.VISIBLE);
        } else {
            privacyCallReminder.setVisibility(View.GONE);
        }
        if (privacy_msg_num > 0) {
            privacySmsReminder.setVisibility(View.VISIBLE);
        } else {
            privacySmsReminder.setVisibility(View.GONE);
        }
    }

    /**
     * A zero or negative count hides the badge.
     */
    private void setVirusCheck(int count) {
        if (count <= 0)
            virusReminder.setVisibility(View.GONE);
        else
            virusReminder.setVisibility(View.VISIBLE);

    }

    private void setSensitivePermission(PermissionScanResult permissionScanResult) {
        if (permissionScanResult == null || permissionScanResult.appnum != 0) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        com.talletia.heartyservice.privacy.PrivacyFacade.stopMonitor();
        IntentFilter permissionIntentFilter = new IntentFilter();
        permissionIntentFilter.addAction("com.talletia.heartyservice.intent.action.REFRESH_SECURITY");
        // Paired with unregisterReceiver in onPause, so broadcasts are handled only between
        // onResume and onPause.
        registerReceiver(mReceiver, permissionIntentFilter);
        String privacyName = PrivacySetting.getEnterName();
        // An empty or null stored name falls back to the default privacy label.
        if(TextUtils.isEmpty(privacyName)){
        	mPrivacyName.setText(R.string.privacy_protect);
        }else{
        	mPrivacyName.setText(privacyName);
        }
        // A full refresh each time the screen returns, since broadcasts sent while it was paused
        // were not received.
        updateSafityIndicator(null, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mReceiver);
    }

    private final class SecurityIdler implements MessageQueue.IdleHandler {
        @Override
        public final boolean queueIdle() {
            updateSafityIndicator(null, null);
            // Returning false removes this handler from the message queue after its single run.
            return false;
        }
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The "from" extra selects the section to refresh; a missing extra yields null, which
            // refreshes everything.
            if (intent.getAction().equals("com.talletia.heartyservice.intent.action.REFRESH_SECURITY")) {
                final String from = intent.getStringExtra("from");
                updateSafityIndicator(intent, from);
            }
        }
    };

    private void eventInit() {
        subVirusCheck = findViewById(R.id.sub_virus_check);
        subVirusCheck.setOnClickListener(this);

        // The harassment and ad tiles may be missing from the inflated layout and are
        // null-checked; the other tiles are not.
        subHarassTntercept = findViewById(R.id.sub_harass_intercept);
        if(subHarassTntercept != null)subHarassTntercept.setOnClickListener(this);

        subDefaultProgress = findViewById(R.id.sub_permission_scan);
        subDefaultProgress.setOnClickListener(this);

        privacyZone = findViewById(R.id.privacy_zone);
        privacyZone.setOnClickListener(this);
        // In the alternative layout this id exists only because resetId gave it to the privacy
        // tile's text view.
        mPrivacyName = (TextView) findViewById(R.id.privacy_protect_text);

        phoneFindBack = findViewById(R.id.phone_find_back);
        phoneFindBack.setOnClickListener(this);
        
        adIntercept = findViewById(R.id.sub_ad_intercept);
        if(adIntercept != null)adIntercept.setOnClickListener(this);
        
        antiEavesdrop = findViewById(R.id.sub_model_eavesdrop);
        antiEavesdrop.setOnClickListener(this);

        // The badges are looked up once here and reused by every refresh.
        virusReminder = findViewById(R.id.security_notice_virus);
        interceptCallReminder = findViewById(R.id.security_notice_harass_call);
        interceptSmsReminder = findViewById(R.id.security_notice_harass_sms);
        privacyCallReminder = findViewById(R.id.security_notice_privacy_call);
        privacySmsReminder = findViewById(R.id.security_notice_privacy_sms);
        adReminder = findViewById(R.id.security_notice_ad);
        permissionReminder = findViewById(R.id.security_notice_permission);
    }
    
    // Gives the generic "item<i>" views of the foreign layout the ids, texts and icons of the standard layout
    private void resetId(int[][] resources) {
        for (int i = 0; i < resources.length; i++) {
            int[] resource = resources[i];
            if(resource == null) continue;
            // Resolves "item" + i by name at run time; with five entries that is item0 to item4.
            View view = findViewById(getResources().getIdentifier("item" + i, "id", getPackageName()));
            view.setId(resource[0]);
            TextView textView = (TextView) view.findViewById(R.id.item_text);
            // The privacy tile's text also gets privacy_protect_text, so onResume can show the
            // stored privacy name in it.
            if (resource[0] == R.id.privacy_zone) {
                textView.setId(R.id.privacy_protect_text);
            }
            textView.setText(resource[1]);
            textView.setCompoundDrawablesWithIntrinsicBounds(0, resource[2], 0, 0);
            // The second badge is considered only when the first is set. For the permission entry,
            // the first badge becomes security_notice_permission with its reminder image, and the
            // second slot stays untouched because its id is 0.
            if (resource[3] != 0) {
                ImageView notice = (ImageView) view.findViewById(R.id.notice1);
                notice.setId(resource[3]);
                notice.setImageResource(resource[4]);
                if (resource[5] != 0) {
                    notice = (ImageView) view.findViewById(R.id.notice2);
                    notice.setId(resource[5]);
                    notice.setImageResource(resource[6]);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        // These are the standard ids, which the alternative layout also carries after resetId.
        int id = v.getId();
        switch (id) {
            // Failures to start, such as no activity handling the action, are caught and printed.
            case R.id.sub_virus_check: {
                Intent intent = new Intent();
                intent.setAction("com.talletia.heartyservice.intent.action.startActivity.VIRUS_SCANNER");
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
                break;
            case R.id.sub_harass_intercept:
                // Declared in this case without braces, so the later cases reuse this variable by
                // assignment; moving it into a block breaks those cases.
                Intent intent = new Intent();
                intent.setAction("com.talletia.heartyservice.intent.action.startActivity.HARASSMENT_INTERCEPT");

                // The call list wins when both counts are set. With 0 calls and 3 messages the
                // extra is "intercepted_msg", and with both counts 0 no extra is added.
                if (intercepted_phone_num != 0 || intercepted_phone_msg != 0) {
                    if (intercepted_phone_num != 0) {
                        intent.putExtra("target", "intercepted_phone");
                    } else {
                        intent.putExtra("target", "intercepted_msg");
                    }
                }
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.sub_permission_scan:
                intent = new Intent();
                intent.setAction("com.talletia.heartyservice.intent.action.startActivity.PERMISSION_SCANNER");
                // The newest app name is passed only when there are pending permission notices.
                if (mNoticeProvider.getPermissionCount() > 0) {
                    intent.putExtra("notification_extra", mNoticeProvider.getNewAppName());
                }
                try {
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Sent even when starting the scanner failed, since it comes after the try block.
                sendBroadcast(new Intent("com.talletia.heartyservice.intent.action.clean_permission_notice"));

                break;
            case R.id.privacy_zone:
                intent = new Intent();
                intent.setAction("com.talletia.heartyservice.intent.action.startActivity.PRIVACY_LOGIN");
                startActivity(intent);
                break;
            case R.id.phone_find_back:
                intent = new Intent();
                intent.setAction("com.talletia.heartyservice.intent.action.startApk.RETRIEVE");
                try {
                    startActivity(intent);
                    // check runs only when the start did not throw; a failure shows the
                    // not-installed dialog for the retrieve package instead.
                    HeartyServiceApp.getDefault().check(21);
                } catch (Exception e) {
                	AppUtils.bkupFbkNotInstallDialog(this, "com.talletia.retrieve");
                }

                break;
            case R.id.sub_ad_intercept:
                intent = new Intent();
                intent.setAction("com.talletia.heartyservice.intent.action.startActivity.ad_intercept");
                startActivity(intent);
                this.sendBroadcast(new Intent("com.talletia.heartyservice.intent.action.clean_ad_notice"));

                break;
            case R.id.sub_model_eavesdrop:
                intent = new Intent();
                intent.setAction("com.talletia.heartyservice.intent.action.startActivity.ANTIEAVESDROP");
                startActivity(intent);
                break;
        }
    }
}
