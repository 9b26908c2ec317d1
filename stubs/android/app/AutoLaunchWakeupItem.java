// Stand-in for the vendor framework's record of one blocked or allowed app wake-up (the "AutoLaunch" system service's table row).
package android.app;

public class AutoLaunchWakeupItem {
    public String pkgName;
    public String callerPkgName;
    /** How many times the wake-up was attempted; 0 means once. */
    public int startupType;
    /** 1 blocked, 0 allowed. */
    public int blocked;
    public long timestamp;
}
