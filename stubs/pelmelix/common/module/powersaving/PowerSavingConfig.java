// Stand-in for the security-engine SDK's power-saving settings: what PowerSavingManager applies (brightness, screen timeout, radios, feedback, animations) and when Bluetooth closes itself.
package pelmelix.common.module.powersaving;

public class PowerSavingConfig {
    /** Animation scales by mAnimationState (0 normal, 1 off): ones digit window, tens digit transition. */
    public static final int[] ANIMATION_STATE_SETTINGS = {11, 0};

    /** Brightness 1-255; 0 or less: automatic. */
    public int mBrightness;
    /** Milliseconds. */
    public int mScreenOffTime;
    /** The *Operation fields: 0 leave as is, 1 turn on, 2 turn off. */
    public int mHapticFeedbackStateOperation;
    public int mVibrateStateOperation;
    public int mAutoSyncStateOperation;
    public int mAirplaneModeStateOperation;
    public int mWifiStateOperation;
    public int mMobileNetWorkStateOperation;
    public int mBlueToothStateOperation;
    public int mAnimationState;
    /** Bits: 2 close when no device is around, 4 when none around is paired, 8 when not in use. */
    public int mBlueToothAutoCloseCondition;
}
