/*
 * Shows the ads detected in one app and lets the user uninstall that app or switch its ad blocking
 * on and off. The app arrives as an ApplicationAdInfo parcelable under the "ad_detail" extra.
 * onCreate binds the views and then initUI fills them from that object. Both buttons go through
 * mOnClickListener, and updateButton2 re-reads the block state so the forbid button and info text
 * match it. Uninstall first tries a silent delete whose observer closes the screen, and drops to
 * the system uninstall screen when the call is refused. Static root flags in InterceptUtils are
 * shared with AdvertisementActivity.
 */
package com.talletia.heartyservice.interceptad;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorActivity;
import com.talletia.heartyservice.intercept.Tencent.InterceptUtils;

import java.util.List;

public class AdDetailActivity extends ZTEMiFavorActivity {
    private ApplicationAdInfo mAppInfo;
    private ImageView mIcon;
    private ImageView mBlocked;
    private TextView mAppName;
    private TextView mAdText;
    private TextView mInfo;
    private ListView mListView;
    private Button mButton1;
    private Button mButton2;
    private AdDetailAdapter mAdapter;
    /**
     * Created together with the activity so that a completed silent delete can finish this same
     * screen.
     */
    private PackageDeleteObserver mPDO = new PackageDeleteObserver();
    private PackageManager mPackageManager;
    private LinearLayout bottom;
    private View notice;
    private TextView noticeText;

    /**
     * Opens the system uninstall screen through ACTION_DELETE with a "package:" URI. The user
     * confirms there, and this screen gets no result back.
     */
    private void uninstallPkg(String pkg) {
        Uri packageURI = Uri.parse("package:" + pkg);
        Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,packageURI);
        startActivity(uninstallIntent);
    }
    
    private OnClickListener mOnClickListener = new OnClickListener () {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.uninstall:
                    try {
                        // Silent delete with flags 0. It throws SecurityException when the caller
                        // lacks the package-delete permission, which leads to the catch below.
                        mPackageManager.deletePackage(mAppInfo.packageName, mPDO, 0);
                    } catch (SecurityException e) {
                        // Fallback path: the system dialog takes over the uninstall, so this
                        // screen closes right away instead of waiting for a result.
                        uninstallPkg(mAppInfo.packageName);
                        finish();
                    }
                    break;
                case R.id.forbid:
                    // allow holds the current blocked state, so passing its negation toggles it.
                    // Blocked true is saved as false, and the reverse.
                    boolean allow = mAppInfo.isBlocked(AdDetailActivity.this);
                    mAppInfo.setBlock(AdDetailActivity.this, !allow);
                    // Refreshes the button label and info line to the state just saved.
                    updateButton2();
                    break;
                default:
                    break;
            }
        }
    };
    
    /**
     * Row adapter for the ad entries of a single app. Only each entry's name is written into the
     * row.
     */
    private class AdDetailAdapter extends BaseAdapter {
        private List<AdInfo> list;
        private LayoutInflater inflater;

        public AdDetailAdapter(List<AdInfo> list, Context context) {
            this.list = list;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {            
            // On a recycled view this fresh Holder is replaced by the one stored in the view's
            // tag, so findViewById runs only once for each inflated row.
            Holder holder = new Holder();
            AdInfo ad = (AdInfo)getItem(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.ad_detail_item_layout, parent, false);
                holder.icon = (ImageView) convertView.findViewById(R.id.ad_icon);
                holder.title = (TextView) convertView.findViewById(R.id.ad_name);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }
            holder.title.setText(ad.name);
            return convertView;
        }
    }
    
    private static class Holder {
        ImageView icon;
        TextView title;
    }
    
    private class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
        @Override
        public void packageDeleted(String packageName, int returnCode) throws RemoteException {
            finish();
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before any content is set, so this comes before
        // super.onCreate and setContentView.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ad_detail_layout);
        mPackageManager = getPackageManager();
        // A tap on the top area closes the screen.
        View top_container = findViewById(R.id.top_container);
        top_container.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                finish();
            }            
        });
        
        mAppName = (TextView)findViewById(R.id.app_name);
        mInfo = (TextView)findViewById(R.id.app_info);
        mIcon = (ImageView) findViewById(R.id.app_icon);
        mBlocked = (ImageView) findViewById(R.id.blocked);
        mAdText = (TextView) findViewById(R.id.detail_ad_text); 
        mListView = (ListView) findViewById(R.id.ad_list);
        bottom = (LinearLayout) findViewById(R.id.bottom);
        mButton1 = (Button)findViewById(R.id.uninstall);
        mButton2 = (Button)findViewById(R.id.forbid);
        notice = findViewById(R.id.ad_notice);
        noticeText = (TextView) findViewById(R.id.ad_notice_text);
        // initUI writes into the view fields, so every findViewById above must run first.
        initUI();
    }
    
    public void initUI() {
        try {
            // Unparcelling can throw on a bad extra. It is caught and left as null, which skips
            // all the setup below and leaves the layout at its defaults.
            mAppInfo = getIntent().getParcelableExtra("ad_detail");
        } catch (Exception e) {
            e.printStackTrace();
            mAppInfo = null;
        }
        
        if (mAppInfo != null) {
            try {
                // If the package is no longer installed, NameNotFoundException leaves name, icon
                // and ad-count text unset, but the list and buttons below are still set up.
                final ApplicationInfo appInfo = mPackageManager.getApplicationInfo(mAppInfo.packageName, PackageManager.GET_META_DATA);
                final String label = mPackageManager.getApplicationLabel(appInfo).toString();

                Drawable icon = mPackageManager.getApplicationIcon(mAppInfo.packageName);
                mAppName.setText(label);
                mIcon.setImageDrawable(icon);
                // The ad count is put into the detail_ad_list format string.
                mAdText.setText(getString(R.string.detail_ad_list, mAppInfo.getAdCount()));
            } catch (NameNotFoundException e) {
                e.printStackTrace();
            }
            
            mAdapter = new AdDetailAdapter(mAppInfo.adList, this);
            mListView.setAdapter(mAdapter);
            mButton1.setOnClickListener(mOnClickListener);
            mButton2.setOnClickListener(mOnClickListener);
            
            // In the new intercept view the whole bottom bar, holding both buttons, is hidden, so
            // uninstall and forbid are unavailable here.
            if (InterceptUtils.showNewInterceptAdView) {
                bottom.setVisibility(View.GONE);
            }
            
            // -1 means the root state was not yet recorded. It becomes 1 without root and 2 with
            // root. If it was 1 and root is now present, the toast shows once and the flag moves
            // to 2, so it cannot show again while the static state lasts.
            if (InterceptUtils.firstInterceptAdRoot == -1) {
                if (InterceptUtils.interceptAdRoot == false) {
                    InterceptUtils.firstInterceptAdRoot = 1;
                } else {
                    InterceptUtils.firstInterceptAdRoot = 2;
                }
            } else if ((InterceptUtils.firstInterceptAdRoot == 1) && (InterceptUtils.interceptAdRoot == true)) {
                Toast.makeText(AdDetailActivity.this, R.string.root, Toast.LENGTH_SHORT).show();
                InterceptUtils.firstInterceptAdRoot = 2;
            }
            
            // Runs after the listeners are set, so the button label matches the saved state before
            // the first tap.
            updateButton2();
            notice.setVisibility(View.GONE);
        }
        
    }
    
    /**
     * Asks ApplicationAdInfo for the state each time instead of caching it. Not blocked shows the
     * forbid label and hides mInfo. Blocked shows the allow label and mInfo. Callers reach it only
     * when mAppInfo is non-null.
     */
    void updateButton2() {
        if (mAppInfo.isBlocked(AdDetailActivity.this) == false) {
            mButton2.setText(R.string.forbid_ad);
            mInfo.setVisibility(View.GONE);
        } else {
            mButton2.setText(R.string.allow_ad);
            mInfo.setVisibility(View.VISIBLE); 
        }
    }
}
