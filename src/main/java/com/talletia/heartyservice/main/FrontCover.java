/*
 * Shows a single-page agreement screen ahead of the app's main activity. onCreate builds a
 * ViewPager whose adapter inflates the agreement layout once and wires its accept button,
 * agreement link and cancel button to one shared click listener, with accept enabled only while
 * the checkbox is ticked. Accepting runs startHeartyService, which stores the user_enter setting,
 * runs a series of init calls and a broadcast, opens HeartyServiceMainActivity and finishes this
 * screen; the link opens AgreementActivity and cancel finishes without starting anything.
 */
package com.talletia.heartyservice.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorActivity;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.engine.ClearEngineInterface;
import com.talletia.heartyservice.intercept.Tencent.InterceptUtils;
import com.talletia.heartyservice.mainui.HeartyServiceMainActivity;
import com.talletia.heartyservice.net.NetManagermentUtils;
import com.talletia.heartyservice.paysecurity.WifiSecurityCheck;

import java.lang.ref.WeakReference;

import pelmelix.common.PELMELIXContext;

public class FrontCover extends ZTEMiFavorActivity {
    
	@SuppressWarnings("unused")
	private static final String TAG = "FrontCover";

    /**
     * Read once in onCreate; startHeartyService clears the app's first-start flag only when this
     * was true.
     */
    private boolean isFirstStart;
    
    private ViewPager mPager;
    
    private WeakReference<CoverPagerAdapter> pagerAdapter;

    private final PageChangeListener mPageChangeListener = new PageChangeListener();

    /**
     * Any view id other than the three agreement controls falls through and is ignored.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.agreement_btn:
                    startHeartyService();
                    break;
                case R.id.agreement_link:
                    Intent intent = new Intent(FrontCover.this, AgreementActivity.class);
                    startActivity(intent);
                    break;
                case R.id.cancel_btn:
                    finish();
                    break;
                    default:
                        break;
            }
        }
    };
    
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {   
        // requestFeature must come before any content is set on the window, so it runs ahead of
        // super.onCreate and setContentView; calling it later throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);    
        
        isFirstStart = HeartyServiceApp.isFirstStart();
        
        setContentView(R.layout.front_cover_layout); 
        
        mPager = (ViewPager)findViewById(R.id.pager);
        
        pagerAdapter = new WeakReference<CoverPagerAdapter>(new CoverPagerAdapter(mPager));
        
        mPager.setAdapter(pagerAdapter.get());
        // This setter is deprecated on ViewPager, which is why onCreate suppresses deprecation
        // warnings.
        mPager.setOnPageChangeListener(mPageChangeListener);
    }
    
    @Override
    public boolean changeStatusBar() {
        return false;
    }

    /**
     * Pager adapter that shows the agreement page.
     */
    private class CoverPagerAdapter extends PagerAdapter {
        private View view1;
        private View view2;
        private View view3;
        private View view4;
        private View agreementView;
        
        /**
         * Only agreementView, the agreement page, is inflated. view1 to view4 stay null.
         */
        @SuppressLint("InflateParams")
		public CoverPagerAdapter(ViewPager parent) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // attachToRoot is false so the page gets the pager's layout params without being
            // added; instantiateItem adds it.
            agreementView = inflater.inflate(R.layout.front_cover_agreement, parent, false);
            
            final Button btn = (Button)agreementView.findViewById(R.id.agreement_btn);
            final TextView tv = (TextView)agreementView.findViewById(R.id.agreement_link);
            tv.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            btn.setOnClickListener(mListener);
            tv.setOnClickListener(mListener);
            
            Button btn_cancel = (Button)agreementView.findViewById(R.id.cancel_btn);
            btn_cancel.setOnClickListener(mListener);
            final CheckBox checkbox = (CheckBox)agreementView.findViewById(R.id.agreement_check);
            
            // The accept button starts from the checkbox's state in the layout, and the listener
            // below keeps the two in step.
            boolean isCheck = checkbox.isChecked();
            btn.setEnabled(isCheck);
            
            checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                        boolean isChecked) {
                    btn.setEnabled(isChecked);
                }});
        }

        @Override
        public int getCount() {
            // There is a single page, so only position 0 is requested, and it maps to agreementView.
            return 1; 
        }

        @Override
        public void startUpdate(View container) {
        }

        /**
         * Only position 0 is reached while getCount returns 1: the single page is added to the
         * container and the view itself is returned as the page key, which isViewFromObject
         * matches by identity.
         */
        @Override
        public Object instantiateItem(View container, int position) {
            View view;
            switch(position) {
            case 0:
                view = agreementView;
                break;
            case 1:
                view = view2;
                break;
            case 2:
                view = view3;
                break;
            case 3:
                view = agreementView;
                break;
            case 4:
                view = view4;
                break;
            default:
                view = agreementView;
                break;
            }
            ((ViewGroup) container).addView(view);
            
            return view;
        }

        /**
         * The object is the view returned by instantiateItem, so removing it reverses that
         * addView.
         */
        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewGroup) container).removeView((View) object);
        }

        /**
         * Called after every batch of page changes, so the window background is set transparent
         * again on each pager update.
         */
        @Override
        public void finishUpdate(View container) {
        	FrontCover.this.getWindow().setBackgroundDrawableResource(R.color.transparent);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Nothing is saved, so a restored pager starts the adapter from its constructor state.
         */
        @Override
        public Parcelable saveState() {
            return null;
        }
        
        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }
    }
    
    /**
     * Both security-test steps, the IP rule for this app's uid and the auto-connection switch, run
     * only when XmlParseUtils reports a security test version. user_enter is stored before any of
     * the init calls below.
     */
    void startHeartyService() {
        if (isFirstStart) {
            HeartyServiceApp.setFirstStart();
        }
        
        if (XmlParseUtils.isSecurityTestVersion()) {
            NetManagermentUtils.getInstance(getApplicationContext()).setAppIpRule(android.os.Process.myUid(), false);
        }
        SettingUtils.putBooleanSetting(FrontCover.this, "user_enter", true); 
        
        if (XmlParseUtils.isSecurityTestVersion()) {
            PELMELIXContext.setAutoConnectionSwitch(true);
        }
        
       // These four calls, one of them the START_FAKE_BS_MONITOR broadcast, all run before the
       // main activity is started.
       InterceptUtils.sendInitInterceptEngineCommand();
       ClearEngineInterface.getInstance().init();
       this.sendBroadcast(new Intent("com.talletia.heartyservice.intent.action.START_FAKE_BS_MONITOR"));
       WifiSecurityCheck.sendCheckWifiSecurityEnableCommand();

        Intent intent = new Intent(FrontCover.this, HeartyServiceMainActivity.class);

        startActivity(intent);

        // Finishing after startActivity removes this screen from the back stack, so Back from the
        // main activity does not return to the agreement.
        finish();
    }
    
    private class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
          
        }

        @Override
        public void onPageSelected(int position) {
            if(position == 4) {
                startHeartyService();
            }
        }
        
    }


    /**
     * Every key goes to the superclass unchanged, so Back keeps its default behaviour.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }
}
