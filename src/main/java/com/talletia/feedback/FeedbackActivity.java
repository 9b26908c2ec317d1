/*
 * Collects a feedback message and an email address, saves each edit into the "feedback"
 * preferences so drafts survive restarts, and sends the payload on a background thread. Text
 * watchers copy the field text into the FeedbackPayload and enable the send button only while the
 * feedback is non-empty. The send click checks connectivity and the email pattern, stores the sent
 * text as "lastSent", starts submit() and finishes the activity. After a successful send, the
 * worker clears the field through the main-thread handler only if the stored draft still equals
 * "lastSent".
 */
package com.talletia.feedback;

import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.update.Config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FeedbackActivity extends AbstractHeartyActivity {
	
    // current instance, used to clear the feedback text after a successful send
    private static FeedbackActivity mFeedbackActivity = null;
    
    /**
     * Static, so they are opened once per process and shared by every instance and by the submit
     * worker thread.
     */
    private static SharedPreferences preferences = null;
    private static SharedPreferences.Editor edit = null;
	private EditText feedbackText = null;
    private EditText emailText = null;
    private TextView spareView = null;
    private Button zte_button_send=null;
    private  FeedbackPayload feedback=null;
    /**
     * Bound to the thread that creates the activity, so message 1 clears the feedback field on
     * that thread even when posted from the worker in submit().
     */
    private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (feedbackText != null) {
					feedbackText.getText().clear();
				}
				break;

			default:
				break;
			}
		}
	};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Set before anything else so clearFeedbackText can reach this instance; onDestroy sets it
    	// back to null.
    	mFeedbackActivity = this;
        super.onCreate(savedInstanceState);
        
        initActionBar(getString(R.string.zte_feedback_title), null);
        
		// Only the first creation in a process opens the file; later instances reuse the same
		// editor.
		if (preferences == null) {
			preferences = getSharedPreferences("feedback",
					android.content.Context.MODE_PRIVATE);
			edit = preferences.edit();
		}
        // The payload receives the email and feedback text from the watchers; the version code is
        // passed as a string.
        feedback =new FeedbackPayload(this,"YOUR_APP_KEY",String.valueOf(Config.getVerCode(this)));
        // The layout must be set before the findViewById calls below, or they return nothing.
        setContentView(R.layout.feedback);
        final RelativeLayout relativeLayout=(RelativeLayout) findViewById(R.id.layout_feedback);
        final LinearLayout linearLayout=(LinearLayout) findViewById(R.id.layout_email);
        feedbackText = (EditText) findViewById(R.id.zte_feedback_text);
        feedbackText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {  
                if(hasFocus){
                    relativeLayout.setBackgroundResource(R.drawable.input_box_01_fouced);
                    
                }else{
                    relativeLayout.setBackgroundResource(R.drawable.input_box_01_normal);
                    
                }
            }
        });
        emailText = (EditText) findViewById(R.id.zte_feedback_user_email);
        emailText.addTextChangedListener(new GenericTextWatcher(emailText));
        emailText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            
            @Override
            public void onFocusChange(View v, boolean hasFocus) {  
                if(hasFocus){
                    linearLayout.setBackgroundResource(R.drawable.input_box_02_fouced);
                    
                }else{
                    linearLayout.setBackgroundResource(R.drawable.input_box_02_normal);
                    
                }
            }
        });
        feedbackText.addTextChangedListener(new GenericTextWatcher(feedbackText));
			feedbackText.setHint(R.string.zte_edittext_feedback_message_forced);
        spareView = (TextView) findViewById(R.id.spare_number);        
        zte_button_send = (Button) findViewById(R.id.zte_button_send);
        zte_button_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null active network or a disconnected one counts as offline and shows the
                // needConnect toast.
                final ConnectivityManager connManager = ((ConnectivityManager) HeartyServiceApp.getDefault().getSystemService(android.content.Context.CONNECTIVITY_SERVICE));
                NetworkInfo info = connManager.getActiveNetworkInfo();
                boolean isNetEnable = info != null && info.isConnected();
                if (isNetEnable) {
                    if( isSutibleForEmai( emailText.getText().toString())){
                        // Saved before the worker starts, so the worker can tell whether the draft
                        // was edited after sending.
                        edit.putString("lastSent", feedbackText.getText().toString()).commit();
                        submit();
                        Toast.makeText(FeedbackActivity.this, getString(R.string.sending),
								Toast.LENGTH_SHORT).show();
                        // The screen closes right after the worker starts; HeartyServiceApp
                        // reports success or failure.
                        finish();
                    }else{
                        Toast.makeText(FeedbackActivity.this, getString(R.string.email_error),
                                Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(FeedbackActivity.this, getString(R.string.needConnect),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // button is disabled by default
        zte_button_send.setEnabled(false);
        
		// setText fires the watchers, which save the text again and enable send when the restored
		// feedback is non-empty.
		String fdText = preferences.getString("fdText", null);
		String emText = preferences.getString("emText", null);
		if (fdText != null) {
			feedbackText.setText(fdText);

		}

		// With a saved email, focus goes to the feedback box; otherwise the email box gets it
		// first.
		if (emText != null && !emText.equals("")) {
			emailText.setText(emText);
			feedbackText.setFocusable(true);
			feedbackText.setFocusableInTouchMode(true);
			feedbackText.requestFocus();
		} else {
			emailText.setFocusable(true);
			emailText.setFocusableInTouchMode(true);
			emailText.requestFocus();
		}
        
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		mFeedbackActivity = null;
	}
	/**
	 * Callable from the worker thread because it only posts message 1; it does nothing when no
	 * instance is alive.
	 */
	private static void clearFeedbackText() {

		FeedbackActivity activity = mFeedbackActivity;
		if (activity!=null) {
			Message msg = activity.mHandler.obtainMessage(1);
			activity.mHandler.sendMessage(msg);
		}
	}

    private boolean isSutibleForEmai(String email) {
        String check = "^[a-z0-9A-Z]([-|\\.]?[a-z0-9A-Z])+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(email);
        return matcher.matches();
    }
    private void submit() {
        final Thread thread = new Thread() {
			public void run() {
				// The network send runs on this worker thread, not the UI thread.
				if (true == feedback.sendFeedBack()) {
					// clear the text only if it was not edited since it was sent
					if (preferences.getString("fdText", "1234567890").equals(
							preferences.getString("lastSent", "9876543210"))) {
						// The two defaults differ, so a missing key on either side never matches;
						// sending "hello" and then typing "hello!" keeps the new draft.
						clearFeedbackText();
						edit.remove("fdText");
						edit.remove("lastSent");
						edit.commit();
					}
					HeartyServiceApp.showFeedbackSucess();
				} else {
					HeartyServiceApp.showFeedbackFail();
				}
			}
		};
		thread.start();
    }
/**
 * One class serves both fields; the view passed in selects the branch.
 */
private final class GenericTextWatcher implements TextWatcher {
        
        
        private View view;
        private GenericTextWatcher(View view) {
            this.view = view;
        }
        
        public void beforeTextChanged(CharSequence s, int start, int count, int after){
        }
        
        public void onTextChanged(CharSequence s, int start, int before, int count){
        }
        
        public void afterTextChanged(Editable editable) {
            String text = editable.toString();
            int strLen = text.length();
            // 42 characters show "100/42"; beyond 100 the label keeps its last value.
            if(view==feedbackText && strLen <=100) {

                spareView.setText("100"+"/"+strLen);

            }
            final int id = view.getId();
            // Every change is copied and saved, even an invalid address; the pattern is checked
            // only on send.
            if (id == R.id.zte_feedback_user_email) {
                    feedback.setEmail( text);
                    edit.putString("emText", text).commit();
            } else if (id == R.id.zte_feedback_text) {
                    // Empty text disables send and leaves the payload's previous feedback
                    // untouched.
                    if(text.equals("")) {
                        zte_button_send.setEnabled( false);
                    } else {
                        zte_button_send.setEnabled( true);
                        feedback.setFeedback(text);
                    }
                    // Saved on every change, including empty text, and compared with "lastSent"
                    // after a send.
                    edit.putString("fdText", text).commit();
            }

        }
    }
    
}
