/*
 * Hosts the same settings screen as a Fragment. The preference store is fetched in onCreate so it
 * is ready when onCreateView reads the saved opt-in flag. onCreateView inflates the shared layout,
 * sets the switch and its tip from that flag, and wires the entry taps to onClick. The
 * FeedbackManager is created on the first feedback tap, reused for later taps, and destroyed in
 * onDetach.
 */
package com.talletia.heartyservice.setting;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talletia.feedback.UEImprove;
import com.talletia.feedback.sdk.FeedbackManager;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.P3Switch;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.net.NetTrafficSettingDatas;

public class InstructionFragment extends Fragment implements
        View.OnClickListener {
	private static final String downloadURL = "http://apps.download.example/index.html";
	private static final String forumURL = "http://forum.community.example/forum-327-1.html";
	private View shareView;
	private View aboutUsView;
	private View adviceView;
    private View qaView;

	private P3Switch mUeSwitch;
	private TextView ueTips;
	private NetTrafficSettingDatas netSettingDatas;
	private FeedbackManager feedbackManager = null;
	
	UEImprove mUE;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onCreate runs before onCreateView, so netSettingDatas is non-null when the switch state
		// is read.
		netSettingDatas = NetTrafficSettingDatas.getInstance(getActivity());
	}

	@Override
	public void onDetach() {
		// Only a manager created by a feedback tap exists to destroy. Nulling the field makes a
		// later reattach build a new one in onClick.
		if (feedbackManager != null) {
			feedbackManager.destroy();
			feedbackManager = null;
		}
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View instructionView = inflater.inflate(R.layout.instruction_layout,
				container, false);
		aboutUsView = instructionView.findViewById(R.id.softwear_about_us_view);
		adviceView = instructionView
				.findViewById(R.id.software_help_advice_view);
		shareView = instructionView.findViewById(R.id.heartyserivce_share_view);
        qaView = instructionView.findViewById(R.id.software_qa);
		ueTips = (TextView) instructionView
				.findViewById(R.id.info_record_audio_text2);
		mUeSwitch = (P3Switch) instructionView
				.findViewById(R.id.info_record_audio_switch);
		// The switch reads off if the stored flag is false or this is a security-test version.
		// Only the second case leaves a stored true hidden.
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
		// The listener is attached after the initial setChecked, so restoring the state neither
		// rewrites the flag nor opens the dialog.
		mUeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					ueTips.setText(R.string.UE_tips_open);
					netSettingDatas.setUEImprove(true);
					// A new UEImprove is created on each switch-on, using the host activity as its
					// context.
					mUE = new UEImprove(getActivity());
					mUE.showDialog();
				} else {
					ueTips.setText(R.string.UE_tips);
					netSettingDatas.setUEImprove(false);
				}
			}
		});

		aboutUsView.setOnClickListener(this);
		adviceView.setOnClickListener(this);
		shareView.setOnClickListener(this);
        qaView.setOnClickListener(this);

		return instructionView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		Intent intent = null;
		// Each case handles one of the four views registered in onCreateView. Any other id falls
		// through to default and does nothing.
		switch (id) {
		case R.id.softwear_about_us_view:
			intent = new Intent(getActivity(),
					InstructionAboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.software_help_advice_view:

			// The manager is created lazily and kept, so repeated taps reuse one instance until
			// onDetach releases it.
			if (feedbackManager == null) {
				feedbackManager = new FeedbackManager(getActivity());
			}
			feedbackManager.feedback();
			break;
		case R.id.heartyserivce_share_view:
			Intent intentShare = new Intent(getActivity(), NewPackageShare.class);
			startActivity(intentShare);
			break;
        case R.id.software_qa:
            intent = new Intent(getActivity(), QAActivity.class);
            startActivity(intent);
            break;
		default:
			break;
		}

	}

}
