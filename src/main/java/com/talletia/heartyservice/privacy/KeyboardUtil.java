/*
 * Binds a numeric Keyboard to PrivacyPwdKeyboardView and turns its key events into edits of the
 * password input view, which is capped at maxCount characters. The listener's onKey is the only
 * path for typed keys. The other public methods clear, pad, preset or read that text and show or
 * hide the keyboard. A Handler given to addHandler gets an empty message on every key press. A
 * separate password string is kept apart from the view, and its getter never returns null.
 */
package com.talletia.heartyservice.privacy;

import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.StringUtils;

public class KeyboardUtil {
    private static final String TAG = "PrivacyCommTag";
    private PrivacyPwdKeyboardView mKeyboardView;
    private Keyboard mKbNumOnly;
    private PrivacyPayPwdInputView editText;
    /**
     * Upper bound on the typed length; a key pressed when the text already holds this many
     * characters starts the entry over.
     */
    private int maxCount;
    private Handler mBaseHandler;
    /**
     * Stays null until setUserInputPwd is called; getUserInputPwd maps null to an empty string.
     */
    private String mUserInputPwd = null;
    boolean isKeyBoardOverlayUnderScreenFingerPrint = false;

    public KeyboardUtil(Context ctx, PrivacyPwdKeyboardView keyboardView,
                        PrivacyPayPwdInputView keyboardEdit, int keyboardMaxCount) {

        this.mKeyboardView = keyboardView;

        // The screen-finger layout replaces the default only when both the device check and the
        // overlay flag are true.
        int keyboardId = R.xml.privacy_simple_password_keyboard;
        if (PrivacyFacade.isScreenFingerPro() && isKeyBoardOverlayUnderScreenFingerPrint) {
            keyboardId = R.xml.privacy_simple_password_keyboard_screen_finger;
        }
        this.mKbNumOnly = new Keyboard(ctx, keyboardId);
        mKeyboardView.setContext(ctx);
        this.mKeyboardView.setKeyboard(mKbNumOnly);
        this.mKeyboardView.setEnabled(true);
        this.mKeyboardView.setPreviewEnabled(false);
        // The listener is a field initializer, so it is already built when the constructor body
        // runs and can be attached here.
        this.mKeyboardView.setOnKeyboardActionListener(listener);
        this.editText = keyboardEdit;
        this.maxCount = keyboardMaxCount;
    }


    private KeyboardView.OnKeyboardActionListener listener = new KeyboardView.OnKeyboardActionListener() {

        @Override
        public void onPress(int primaryCode) {

        }

        @Override
        public void onRelease(int primaryCode) {

        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {

            if (mBaseHandler != null) {
                // Sent before the key is handled, so the handler is told even when the key leaves
                // the text unchanged.
                mBaseHandler.sendEmptyMessage(16674);
            }

            // Length and text are read once; each case builds the new value from this snapshot and
            // writes it back with setText.
            int length = editText.length();
            String str = editText.getText().toString();
            switch (primaryCode) {
                // delete key
                case -1:

                    if (editText != null && length >= 1) {
                        if (length < maxCount) {
                            str = str.substring(0, length - 1);
                            editText.setText(str);
                        }
                    } else {
                        str = "";
                        editText.setText(str);
                    }

                    break;
                // Key code -2 is accepted and does nothing.
                case -2:
                    break;

                default:

                    // A full field is emptied first, so with maxCount 4 and "1234", pressing 5
                    // leaves "5" rather than five characters.
                    if (length == maxCount) {
                        str = "";
                        editText.setText(str);
                    }
                    // The key code is cast to a char, so code 48 appends '0'.
                    str = str + (char) primaryCode;
                    editText.setText(str);
                    break;
            }
        }

        @Override
        public void onText(CharSequence text) {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void swipeUp() {
        }
    };


    /**
     * With isNeedClearPwd true the text is always cleared; otherwise only a full field is cleared
     * and a shorter entry is kept.
     */
    public void clearPwdEditText(boolean isNeedClearPwd) {
        if (isNeedClearPwd) {
            editText.setText("");
        } else {
            if (editText.length() == maxCount) {
                editText.setText("");
            } else {
                Log.v(TAG, "-----clear pwd failed-----");
            }
            Log.v(TAG, "-----clear pwd success-----");
        }
    }

    /**
     * Empties the text before asking the view to draw its padding state.
     */
    public void padingPwdEditText() {
        editText.setText("");
        editText.drawPwdPadding();
    }

    public void showKeyboard() {
        int visibility = mKeyboardView.getVisibility();
        // GONE and INVISIBLE both count as hidden; hideKeyboard uses INVISIBLE, so the view keeps
        // its layout space.
        if (visibility == View.GONE || visibility == View.INVISIBLE) {
            mKeyboardView.setVisibility(View.VISIBLE);
        }
    }

    public void hideKeyboard() {
        int visibility = mKeyboardView.getVisibility();
        if (visibility == View.VISIBLE) {
            mKeyboardView.setVisibility(View.INVISIBLE);
        }
    }


    public void setUserInputPwd(String pwd) {
        this.mUserInputPwd = pwd;
    }

    public String getUserInputPwd() {
        return StringUtils.isObjNotNull(mUserInputPwd) ? mUserInputPwd : "";
    }

    public String getEditText() {
        // Leading and trailing whitespace is removed from the returned text.
        return editText.getText().toString().trim();
    }

    public PrivacyPayPwdInputView getPwdInputView() {
        return editText;
    }

    public void setPwdText(String pwdStr) {
        // Only strings strictly shorter than maxCount are set, so a preset never reaches the full
        // length that clears the field on the next key; null or longer input is only logged.
        if (pwdStr != null && pwdStr.length() < maxCount) {
            editText.setText(pwdStr);
        } else {
            Log.d(TAG, "pwdStr length must be less than maxCount");
        }
    }

    /**
     * Replaces any earlier handler; passing null stops the per-key messages.
     */
    public void addHandler(Handler h) {
        mBaseHandler = h;
    }


}
