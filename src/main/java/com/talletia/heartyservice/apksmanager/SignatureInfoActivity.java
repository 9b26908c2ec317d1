/*
 * Shows details of the installed package named by the "PackageName" intent extra, then checks its
 * signature for a counter signature on a background thread. onCreate fills the icon, label,
 * version, last update time and source path, then starts a worker thread. The worker thread
 * reaches the UI only through mHandle. MSG_REMOTE_START turns the button into a stop button, and
 * MSG_REFESH_TEXT fills the certificate fields. MSG_REFESH_TEXT_ERROR ends the query without
 * certificate data, and both ending messages set queryCompleted so that onClick can finish the
 * activity.
 */
package com.talletia.heartyservice.apksmanager;

import android.app.ActionBar;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ixvolio.trusttracker.sdk.TTCounterSignatureInfo;
import cn.com.ixvolio.trusttracker.sdk.TTCounterSignatureTracker;
import cn.com.ixvolio.trusttracker.sdk.TTCounterSignatureVerifier;
import cn.com.ixvolio.trusttracker.sdk.TTSignatureCertificate;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorActivity;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import com.talletia.heartyservice.common.ui.ThemeUtils;
public class SignatureInfoActivity extends ZTEMiFavorActivity implements View.OnClickListener{
	private static final String TAG = "SignatureInfoActivity";
	/**
	 * Message codes sent from the worker thread to mHandle. They are only compared in its switch,
	 * so they just need to differ from one another.
	 */
	private static final int MSG_REFESH_TEXT = 0;
	private static final int MSG_REFESH_TEXT_ERROR = 1;
	private static final int MSG_REMOTE_START = 3;

	private ImageView mSoftwareIcon;
	private TextView mSoftwareName;
	private TextView mVersionName;
	private TextView mInstalledTime;
	private TextView mInstalledPath;
	private ImageView mSignatureStatus;
	private TextView mSubjectName;
	private TextView mIssueName;
	private TextView mValidTime;
	private TextView mFingerprint;
	private TextView mPublicKeyAlgorithm;
	private Button mButtonOnOff;

	private String mcheckPkgName;
	/**
	 * Set once the query ends, with or without certificate data. Until then, the button does not finish the activity.
	 */
	private boolean queryCompleted = false;
    /**
     * Written in onCreate before the worker starts and read by the worker afterwards. Either may
     * stay null if the package lookup throws, and the worker treats that as an error.
     */
    PackageInfo pInfo;
    ApplicationInfo ainfo;

	protected PackageManager mPackageManager = null;
	private Context mContext;


	/**
	 * Holds the formatted certificate strings built on the worker thread. It travels to the UI as
	 * msg.obj of MSG_REFESH_TEXT.
	 */
	private class SignerCertificateObject {
		String subjectName;
		String issueName;
		String validTime;
		String fingerprint;
		String algorithm;
	}

	private Handler mHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REFESH_TEXT:
				queryCompleted = true;
				// The worker attaches a SignerCertificateObject as obj whenever it sends this
				// code, so the cast holds.
				SignerCertificateObject certificate = (SignerCertificateObject) msg.obj;
				mSubjectName.setText(certificate.subjectName);
				mIssueName.setText(certificate.issueName);
				mValidTime.setText(certificate.validTime);
				mFingerprint.setText(certificate.fingerprint);
				mPublicKeyAlgorithm.setText(certificate.algorithm);
                mButtonOnOff.setText(R.string.complete_lable);
				mButtonOnOff.setBackgroundResource(R.drawable.btn_positive_selector);
                mButtonOnOff.setTextColor(SignatureInfoActivity.this.getResources().getColor(R.color.white));
				break;
			// Only the button and queryCompleted change here.
			case MSG_REFESH_TEXT_ERROR:
				queryCompleted = true;
				mButtonOnOff.setText(R.string.complete_lable);
                mButtonOnOff.setBackgroundResource(R.drawable.btn_positive_selector);
                mButtonOnOff.setTextColor(SignatureInfoActivity.this.getResources().getColor(R.color.white));
				break;
			// Sent before the signature data is read. queryCompleted stays false, so clicks on
			// this stop button are ignored until one of the two ending messages arrives.
			case MSG_REMOTE_START:
				mButtonOnOff.setText(R.string.stop_lable);
                mButtonOnOff.setBackgroundResource(R.drawable.btn_negative_selector);
                mButtonOnOff.setTextColor(SignatureInfoActivity.this.getResources().getColor(R.color.btn_text_color_selector));
				break;
			default:
				break;
			}
		}
	};

	private Animation scanTranslate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // May be null if the extra is absent. In that case the lookups below fail and the worker
        // reports an error.
        mcheckPkgName = getIntent().getStringExtra("PackageName");
        String title = getString(R.string.signatureinfo_title);
        initActionBar(title, null);
	
		mPackageManager = this.getPackageManager();

		Log.d(TAG,"cxd ,onCreate 1");
		mContext = this;
		setContentView(R.layout.signature_info_activity);
		mSoftwareIcon = (ImageView) findViewById(R.id.software_icon);
		mSoftwareName = (TextView) findViewById(R.id.software_name);
		mVersionName = (TextView) findViewById(R.id.version_name);
		mInstalledTime = (TextView) findViewById(R.id.installed_time);
		mInstalledPath = (TextView) findViewById(R.id.installed_path);
		mSignatureStatus = (ImageView) findViewById(R.id.signature_status);
		
		// Any exception here is swallowed. The views keep their layout defaults, and pInfo or
		// ainfo stays null, which makes the worker send MSG_REFESH_TEXT_ERROR.
		try{
			pInfo = mPackageManager.getPackageInfo(mcheckPkgName,0);
	    	ainfo = mPackageManager.getApplicationInfo(mcheckPkgName, PackageManager.GET_META_DATA);  
	    	Drawable icon = mPackageManager.getApplicationIcon(mcheckPkgName);  
	    	mSoftwareIcon.setImageDrawable(icon);
	    	mSoftwareName.setText(mPackageManager.getApplicationLabel(ainfo));
		    mVersionName.setText(pInfo.versionName);
		    // lastUpdateTime is in milliseconds since the epoch. It is formatted in the device's
		    // default time zone, so the shown time follows the local clock.
		    Date date=new Date(pInfo.lastUpdateTime);
		    SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		    mInstalledTime.setText(sdf.format(date));
		    mInstalledPath.setText(ainfo.sourceDir);
		}  
		catch(Exception e){
		}
		
		
		// These views must be assigned before the worker starts, because the handler writes to
		// them when MSG_REFESH_TEXT arrives.
		mSubjectName = (TextView) findViewById(R.id.developer_name);
		mIssueName = (TextView) findViewById(R.id.CA_name);
		mValidTime = (TextView) findViewById(R.id.valide_time);
		mFingerprint = (TextView) findViewById(R.id.fingerprint);
		mPublicKeyAlgorithm = (TextView) findViewById(R.id.public_key_algorithm);
		
		mButtonOnOff = (Button) findViewById(R.id.button_OnOff);
		mButtonOnOff.setOnClickListener(this);

        // Runs the signature check off the UI thread. Every path ends by sending exactly one
        // ending message, either MSG_REFESH_TEXT or MSG_REFESH_TEXT_ERROR, so the button always
        // becomes a completion button.
        Thread mThreadRemote = new Thread() {
			public void run() {
				super.run();
				Boolean res = false;
                TTCounterSignatureVerifier csVerifier = null;
				if (mPackageManager == null) {
					Message addTextMsg = new Message();
					addTextMsg.what = MSG_REFESH_TEXT_ERROR;
					mHandle.sendMessage(addTextMsg);
					return;
				}

				// obtainMessage binds the message to mHandle, so sendToTarget delivers it there
				// like the sendMessage calls elsewhere.
				Message msg = mHandle.obtainMessage();
				msg.what = MSG_REMOTE_START;
				msg.sendToTarget();

			    // Stops early when the lookup in onCreate failed, because both objects are needed
			    // for reading the signature data.
			    if ((pInfo == null) || (ainfo == null)) {
		            Message addTextMsg = new Message();
		            addTextMsg.what = MSG_REFESH_TEXT_ERROR;
		            mHandle.sendMessage(addTextMsg);
		            return;
			    }
                try{
					
					// A null result means no signature data could be read for this package. That
					// is reported as an error rather than passed to the verifier.
					byte rsaData[] = TTCounterSignatureTracker.readRSAFile(pInfo);
					
					if(rsaData != null){
							csVerifier = new TTCounterSignatureVerifier(rsaData);
					}
					else{
		                Message addTextMsg = new Message();
			            addTextMsg.what = MSG_REFESH_TEXT_ERROR;
			            mHandle.sendMessage(addTextMsg);
			            return;
			        }
					    
					 
					// If the signature has no counter signature, control falls through to the
					// error message after the try block.
					res = csVerifier.hasCounterSignature();
					if(res){
						List<TTCounterSignatureInfo> csInfoList = csVerifier.getCounterSignatureInfos();
						Iterator<TTCounterSignatureInfo> iterator = csInfoList.iterator();
						// Only the first counter signature is shown
						while(iterator.hasNext()) {
							TTCounterSignatureInfo csInfo = iterator.next();
							
							TTSignatureCertificate csSignerCertificate = csInfo.getSignerCertificate();
							String subjectName = csSignerCertificate.getSubject();
							String issueName = csSignerCertificate.getIssuer();
							Date start = csSignerCertificate.getNotBefore();
							Date end = csSignerCertificate.getNotAfter();
							SignerCertificateObject certificate = new SignerCertificateObject();
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							String StartDate = sdf.format(start);
							String EndDate = sdf.format(end);
							String fingerprint = csSignerCertificate.getFingerprint();
							String algorithm = csSignerCertificate.getAlgorithm();
	
							certificate.subjectName = subjectName;
							certificate.issueName = issueName;
							// The result has the form yyyy-MM-dd-----yyyy-MM-dd: the start date
							// and end date of the certificate joined by five dashes.
							certificate.validTime = StartDate + "-----" + EndDate;
							certificate.fingerprint = fingerprint;
							certificate.algorithm = algorithm;
							Message addTextMsg = new Message();
							addTextMsg.what = MSG_REFESH_TEXT;
							addTextMsg.obj = certificate;
							mHandle.sendMessage(addTextMsg);
							// Returning here sends only one MSG_REFESH_TEXT and skips the trailing
							// error message.
							return;
						}
					}
                } catch (Exception e) {  
                	Log.e("GYP DEBUG:","Exception:"+e);
                    Message addTextMsg = new Message();
                    addTextMsg.what = MSG_REFESH_TEXT_ERROR;
                    mHandle.sendMessage(addTextMsg);
                    return;
                }  	

                // Reached when there is no counter signature or when the counter signature list is
                // empty.
                Message addTextMsg = new Message();
				addTextMsg.what = MSG_REFESH_TEXT_ERROR;
				mHandle.sendMessage(addTextMsg);
				return;
            }
		};
		mThreadRemote.start();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    boolean result;
		switch (item.getItemId()) {
		// The up arrow in the action bar acts the same as the back key.
		case android.R.id.home:
            onBackPressed();
		    result = true;
		    break;
	    default:
	        result = super.onOptionsItemSelected(item);
	        break;
	    }
	    return result;
	}

	/**
	 * Sets the title, up navigation and, when the theme flag is on, a background color. It also
	 * records the chosen color in currentColorId.
	 */
	protected void initActionBar(String title, Drawable drawable) {
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(title);
        actionBar.setIcon(drawable);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setNavigationMode(8);
        // This one-argument call replaces all display options with only DISPLAY_SHOW_TITLE,
        // clearing home-as-up. The next line sets that bit again through its mask, so the two
        // calls must stay in this order.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_TITLE);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,ActionBar.DISPLAY_HOME_AS_UP);
        if (getResources().getBoolean(R.bool.config_mifavor_3_0_enable)) {
            HeartyServiceApp app = (HeartyServiceApp) getApplication();
            int colorId = ThemeUtils.getCurrentColorId(app);
            // A colorId of -1 means the theme gives no color, so the green resource is used and
            // stored instead.
            if (colorId != -1) {
                actionBar.setBackgroundDrawable(getResources().getDrawable(colorId));
                this.currentColorId = colorId;
            } else {
                actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.green_mf_3_0));
                this.currentColorId = R.color.green_mf_3_0;
            }
        }
    }

	@Override
	public void onClick(View v) {
		// Compares references, so only the button found in onCreate is handled.
		if (v == mButtonOnOff) {
			// A click only finishes the activity once the query has ended.
			if (queryCompleted == true) {
				finish();
			}
		}
	}
}
