/*
 * Builds the settings screen with a switch for opting into user-experience improvement, plus
 * entries for an about page, feedback, sharing and a Q&A page. The switch starts from the
 * preference stored in NetTrafficSettingDatas, but is shown off whenever XmlParseUtils reports a
 * security-test version. Toggling it writes the new value back and swaps the tip text. Taps on the
 * four entries all go through onClick, which branches on the view id.
 */
package com.talletia.heartyservice.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talletia.feedback.UEImprove;
import com.talletia.feedback.sdk.FeedbackManager;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.P3Switch;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.net.NetTrafficSettingDatas;

public class InstructionActivity extends Activity implements View.OnClickListener {
	private View shareView;
	private View aboutUsView;
	private View adviceView;
    private View qaView;
	private P3Switch mUeSwitch;
	private TextView ueTips;
	private NetTrafficSettingDatas netSettingDatas; 
	UEImprove mUE;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.instruction_layout);
		netSettingDatas = NetTrafficSettingDatas.getInstance(this);
		aboutUsView = findViewById(R.id.softwear_about_us_view);
		adviceView = findViewById(R.id.software_help_advice_view);
		shareView = findViewById(R.id.heartyserivce_share_view);
        qaView = findViewById(R.id.software_qa);
		ueTips=(TextView) findViewById(R.id.info_record_audio_text2);
		mUeSwitch=(P3Switch) findViewById(R.id.info_record_audio_switch);
		// A stored true is still displayed as off on a security-test version, and the stored value
		// is left unchanged until the user toggles.
		if(false == netSettingDatas.getUEImprove()|| XmlParseUtils.isSecurityTestVersion())
		{
			mUeSwitch.setChecked(false);
	    	ueTips.setText(R.string.UE_tips);
		}
		else
		{
			mUeSwitch.setChecked(true);
			ueTips.setText(R.string.UE_tips_open);
		}
	    // Registered only after the initial state is applied, so that setup never reaches the
	    // save-and-dialog path below.
	    mUeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
					// Each switch-on saves true and opens a fresh UEImprove dialog held in mUE.
					// Switching off only saves false and shows no dialog.
					if(true == isChecked)
			    	{
			    		ueTips.setText(R.string.UE_tips_open);
			    		netSettingDatas.setUEImprove(true);
			    		
						mUE = new UEImprove(InstructionActivity.this);
						mUE.showDialog();
			    	}else{
			    		ueTips.setText(R.string.UE_tips);
			    		netSettingDatas.setUEImprove(false);
			    	}
			}
	    		
	    });

		aboutUsView.setOnClickListener(this);
		adviceView.setOnClickListener(this);
		shareView.setOnClickListener(this);
        qaView.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent = null;
		switch(id)
		{
		case R.id.softwear_about_us_view:
			intent = new Intent(this,InstructionAboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.software_help_advice_view:
		{
			// A new FeedbackManager is built on every tap and is not kept or destroyed here.
			FeedbackManager feedbackManger = new FeedbackManager(this);
			feedbackManger.feedback();
			break;
		}
		case R.id.heartyserivce_share_view:
			Intent intentShare = new Intent(this, NewPackageShare.class);
			startActivity(intentShare);
			break;
        case R.id.software_qa:
            intent = new Intent(this, QAActivity.class);
            startActivity(intent);
            break;
		default:
			break;
		}

	}
}
