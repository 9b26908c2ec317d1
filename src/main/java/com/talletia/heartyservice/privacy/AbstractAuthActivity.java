/*
 * Runs face verification for privacy screens through FaceVerifyManager and reports each stage to a
 * registered FaceAuthCallback as a message type from 1000 to 1006, with an optional extra and a
 * manager code. A shared in-authenticate flag on PrivacyModel blocks overlapping attempts.
 * startFaceVerify sets it before authenticate; success, failure, error and help code 1 clear it,
 * and cancelFaceVerify clears it and cancels. faceVerifyTime counts failures: once it reaches
 * five, startFaceVerify starts no more attempts, and above five modifyFaceBtnStatus disables the
 * button. Face verify is offered only on API 29 or later with the matching feature switch on, and
 * superOnResume re-reads that switch.
 */
package com.talletia.heartyservice.privacy;

import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talletia.faceverify.FaceVerifyManager;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.StringUtils;

public abstract class AbstractAuthActivity extends AbstractPrivacyActivity {
    private static final String TAG = "PrivacyCommTag";
    /**
     * Message types passed to FaceAuthCallback.updateCheckMsg.
     */
    static final int FACE_VERIFY_CAN_USE = 1004;
    static final int FACE_VERIFY_CANNOT_USE = 1005;
    static final int FACE_VERIFY_SUCCCESS = 1000;
    static final int FACE_VERIFY_FAIL = 1001;
    static final int FACE_VERIFY_ERROR = 1002;
    static final int FACE_VERIFY_HELP = 1003;
    static final int FACE_VERIFY_START = 1006;
    // 错误码，表示方法入参无拒绝原因错误码
    static final int INVALID_CODE = -1000;
    private FaceAuthCallback faceAuthCallback;
    private FaceVerifyManager mFaceVerifyManager;

    boolean isFromApplockActivity = false;
    /**
     * Starts from the secret-space switch. superOnResume re-reads it and uses the applock switch
     * when isFromApplockActivity is set.
     */
    boolean isDeviceWithFaceVerify =
            Build.VERSION.SDK_INT >= 29 && PrivacyModel.getInstance().getIsOpenFaceVerify("secret");

    /**
     * Counts failed attempts. An error sets it to 6, above the limit of 5.
     */
    int faceVerifyTime = 0;
    boolean isLandscape = false;

    public void setFaceAuthCallback(FaceAuthCallback faceAuthCallback) {
        this.faceAuthCallback = faceAuthCallback;
    }

    private void notifyUi(int msgType, Object obj, int msgCode) {
        Log.v(TAG, "notifyUi msgType=" + msgType + " extra=" + obj + " msgCode=" + msgCode);
        if (faceAuthCallback != null) {
            faceAuthCallback.updateCheckMsg(msgType, obj, msgCode);
        }
    }

    /**
     * Returns silently while an attempt is in progress. A first start skips the FACE_VERIFY_START
     * message, so the callback then gets only FACE_VERIFY_CAN_USE before the outcome.
     */
    synchronized void startFaceVerify(boolean isFirstStart) {
        Log.d(TAG, "Start faceVerify, curr faceVerify time = " + faceVerifyTime + ", isFirstStart = " + isFirstStart);
        if (PrivacyModel.getInstance().getIsInAuthenticate()) {
            Log.d(TAG, "startFaceVerify failed. current faceVerify is in authenticate.");
            return;
        }
        if (!StringUtils.isObjNotNull(mFaceVerifyManager)) {
            mFaceVerifyManager = PrivacyModel.getInstance().getFaceVerifyManager();
        }
        // Face verify is refused in landscape even when the device supports it.
        isLandscape = (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (isDeviceWithFaceVerify && !isLandscape) {
            notifyUi(FACE_VERIFY_CAN_USE, null, INVALID_CODE);
            // At five or more, the callback still gets FACE_VERIFY_CAN_USE, but no attempt starts
            // and the flag stays clear.
            if (faceVerifyTime >= 5) {
                Log.d(TAG, "Face Verify more than 5 times ");
            } else {
                if (!isFirstStart) {
                    notifyUi(FACE_VERIFY_START, null, INVALID_CODE);
                }
                PrivacyModel.getInstance().setIsInAuthenticate(true);
                mFaceVerifyManager
                        .authenticate(null, 0, 0, new FaceVerifyManager.AuthenticationCallback() {
                            @Override
                            public void onAuthenticationSucceeded(int msgCode) {
                                notifyUi(FACE_VERIFY_SUCCCESS, null, msgCode);
                                PrivacyModel.getInstance().setIsInAuthenticate(false);
                            }
                
                            @Override
                            public void onAuthenticationFailed() {
                                faceVerifyTime++;
                                notifyUi(FACE_VERIFY_FAIL, null, INVALID_CODE);
                                PrivacyModel.getInstance().setIsInAuthenticate(false);
                            }
                
                            @Override
                            public void onAuthenticationError(int msgCode, String msgString) {
                                // Setting 6 puts the count past the limit, so no retry starts and
                                // the next modifyFaceBtnStatus disables the button.
                                faceVerifyTime = 6;
                                notifyUi(FACE_VERIFY_ERROR, msgString, msgCode);
                                PrivacyModel.getInstance().setIsInAuthenticate(false);
                            }
                
                            @Override
                            public void onAuthenticationHelp(int msgCode, String msgString) {
                                notifyUi(FACE_VERIFY_HELP, msgString, msgCode);
                                // Only help code 1 ends the attempt. Other help messages leave the
                                // flag set while the manager keeps trying.
                                if (msgCode == 1) {
                                    PrivacyModel.getInstance().setIsInAuthenticate(false);
                                }
                            }
                        }, 0, "com.talletia.heartyservice.privacy");
            }
        } else {
            // Reached when face verify is off or the screen is landscape. It reports
            // FACE_VERIFY_CANNOT_USE and cancels any running attempt as a non-user cancel.
            Log.d(TAG, "Face Verify Did not open ");
            notifyUi(FACE_VERIFY_CANNOT_USE, null, INVALID_CODE);
            cancelFaceVerify(false);
        }
    }

    // 是否已经取消人脸服务
    protected boolean isHasCancelFaceService = true;

    /**
     * isHasCancelFaceService becomes false for a cancel from user input and true otherwise. The
     * manager cancel is sent only when an attempt is marked in progress.
     */
    void cancelFaceVerify(boolean isFromUserInput) {
        isHasCancelFaceService = !isFromUserInput;
        if (PrivacyModel.getInstance().getIsInAuthenticate()) {
            PrivacyModel.getInstance().setIsInAuthenticate(false);
            if (StringUtils.isObjNotNull(mFaceVerifyManager)) {
                mFaceVerifyManager.cancelAuthentication(null, "com.talletia.heartyservice.privacy");
            }
            Log.d(TAG, "cancelFaceVerify");
        } else {
            Log.d(TAG, "cancelFaceVerify failed. current faceVerify is not in authenticate.");
        }
    }

    /**
     * Example: at 5 the count becomes 6, but this call still sets the button from bFaceIsReady.
     * The next call sees 6, disables the button and shows the limit text.
     */
    void modifyFaceBtnStatus(boolean bFaceIsReady, ImageButton mImageButton, TextView mFaceTip) {
        Log.d(TAG, "modifyFaceBtnStatus: faceVerifyTime = " + faceVerifyTime);
        if (faceVerifyTime > 5) {
            mImageButton.setEnabled(false);
            mImageButton.setImageResource(R.drawable.person_identify_off);
            mFaceTip.setText(getString(R.string.face_verify_upper_limit));
            Log.d(TAG, "face verify time upper limit.");
        } else {
            if (faceVerifyTime == 5) {
                faceVerifyTime++;
            }
            if (bFaceIsReady) {
                mImageButton.setEnabled(true);
                mImageButton.setImageResource(R.drawable.face_replay);
            } else {
                mImageButton.setEnabled(false);
                mImageButton.setImageResource(R.drawable.person_identify);
            }
        }
    }

    @Override
    protected void superOnResume() {
        super.superOnResume();
        if (isFromApplockActivity) {
            isDeviceWithFaceVerify = Build.VERSION.SDK_INT >= 29 && PrivacyModel.getInstance().getIsOpenFaceVerify("applock");
        } else {
            isDeviceWithFaceVerify = Build.VERSION.SDK_INT >= 29 && PrivacyModel.getInstance().getIsOpenFaceVerify("secret");
        }
    }

    int faceHelpTimes = 0;

    @Override
    protected void onPause() {
        super.onPause();
        // The help counter restarts at 0 on every pause.
        faceHelpTimes = 0;
    }
}
