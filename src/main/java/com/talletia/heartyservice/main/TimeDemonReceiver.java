package com.talletia.heartyservice.main;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.format.Time;
import android.util.Log;

/**
 * Counts, under year-and-month keys in Settings.System, the broadcasts that arrive once more than
 * 2592000 seconds have passed since the build release time, and sets the servicetime setting to
 * "1" when three chosen monthly counters are all positive. onReceive drives the flow: it does
 * nothing while servicetime is already "1"; otherwise it calls saveShutDownTime and then
 * verifyTimeOut, and afterwards writes "0" back if the persist.sys.servicetime property is "1".
 * The counters and the flag are kept only in Settings.System, so they carry over from one
 * broadcast to the next.
 */
public class TimeDemonReceiver extends BroadcastReceiver {

    private static final String TAG = "TIMEDEMON";
    private static final String TIMEDEMON_FIRSTSHUT = "firstusetime";
    private static final String TIMEDEMON_OUTTIME = "servicetime";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "action ===============" + intent.getAction());
        long curTime =System.currentTimeMillis();
        // The property holds seconds as text, and appending "000" turns it into milliseconds for
        // the comparison with currentTimeMillis. A non-numeric value would make Long.parseLong
        // throw.
        String time = SystemProperties
                .get("ro.build.sw_release_time", "1384393497");
        time +="000";
        Log.d(TAG, "time =============" + time);
        // This check only logs, and every received action goes through the same logic below.
        if(Intent.ACTION_SHUTDOWN.equals(intent.getAction())){
            Log.d(TAG, " android.intent.action.ACTION_SHUTDOWN");
        }
        ContentResolver cr =context.getContentResolver();
        String istimeout = Settings.System.getString(cr,
                TIMEDEMON_OUTTIME);
        // Once the flag is "1", no further counts are recorded and nothing is verified.
        if(istimeout != null && istimeout.equals("1")){
            Log.d(TAG, " verify ==1");
            
        }else {
            long opttime = Long.parseLong(time);
            // Dividing the millisecond difference by 1000 gives seconds, so counting starts only
            // after 2592000 seconds (30 days) past the release time.
            if (((curTime - opttime) / 1000) > 2592000  ) {
                Log.d(TAG, "=============================");
                saveShutDownTime(context);
                if(verifyTimeOut(context)) {
                    Settings.System.putString(cr,
                            TIMEDEMON_OUTTIME, "1");
                }
                
            }
            // This runs after any write above, so a property value of "1" puts the setting back to
            // "0" within the same broadcast.
            istimeout = SystemProperties.get("persist.sys.servicetime", "0");
            if(istimeout.equals("1")){
                Settings.System.putString(cr,
                        TIMEDEMON_OUTTIME, "0");
            }
        }
    }
    
    void saveShutDownTime(Context mContext) {
        
        Time time = new Time();
        int year = time.year;
        int mount = time.month;

        ContentResolver cr = mContext.getContentResolver();
        // The key joins the year and month with no separator, so year Y with month 5 gives "Y5".
        String timetag = ""+year+mount;
        Log.d(TAG, "timeTag =====================" + timetag);
        int time_mount=0;
        // getInt without a default throws when the key is absent, so the counter starts from 0 and
        // the first stored value is 1.
        try {
            time_mount = Settings.System.getInt(cr,
                    timetag);
        } catch (Exception e) {
            Log.d(TAG, "error ===========================");
        }
        time_mount++;
        Settings.System.putInt(cr, timetag, time_mount);

    }
    
    /**
     * Returns true only when all three keys chosen for the month hold positive counts. A month of
     * 0 matches no branch, so the result is false.
     */
    boolean verifyTimeOut(Context mContext){
        
        Time time = new Time();
        int year = time.year;
        int mount = time.month;
        String timekey1;
        String timekey2;
        String timekey3;
        int t1=0,t2=0,t3=0;
        boolean verify = false;
        ContentResolver cr = mContext.getContentResolver();
        if(mount == 1){
            Log.d(TAG, "mount =================1");
            year--;
            timekey1 = ""+year+"9";
            timekey2 = ""+year+"10";
            timekey3 = ""+year+"11";
            // If one read throws, that counter and the ones read after it stay 0, so any missing
            // key makes the result false.
            try {
                t1 = Settings.System.getInt(cr,
                        timekey1);
                t2 = Settings.System.getInt(cr, timekey2);
                t3 = Settings.System.getInt(cr, timekey3);
            } catch (Exception e) {
                Log.d(TAG, " e ==================");
            }
            Log.d(TAG, " t1 "+t1+" t2"+t2+" t3"+t3);
            if(t1 > 0 && t2 > 0 && t3 > 0 ){
                verify = true;
            }else {
                verify = false;
            }
        }else if(mount ==2){
            Log.d(TAG, "mount =================2");
            year--;
            timekey1 = ""+year+"10";
            timekey2 = ""+year+"11";
            timekey3 = ""+year+"12";
           try {
                t1 = Settings.System.getInt(cr,
                        timekey1);
                t2 = Settings.System.getInt(cr, timekey2);
                t3 = Settings.System.getInt(cr, timekey3);
            } catch (Exception e) {
                Log.d(TAG, " e ==================");
            }
           Log.d(TAG, " t1 "+t1+" t2"+t2+" t3"+t3);
           if(t1 > 0 && t2 > 0 && t3 > 0 ){
                verify = true;
            }else {
                verify = false;
            }
        }else if(mount ==3){
            Log.d(TAG, "mount =================3");
            // The current-year key is built before year is decremented, so it keeps the current
            // year while the other two keys use the previous year.
            timekey3 = ""+year+"1";
            year--;
            timekey1 = ""+year+"11";
            timekey2 = ""+year+"12";
            try {
                t1 = Settings.System.getInt(cr,
                        timekey1);
                t2 = Settings.System.getInt(cr, timekey2);
                t3 = Settings.System.getInt(cr, timekey3);
            } catch (Exception e) {
            }
            Log.d(TAG, " t1 "+t1+" t2"+t2+" t3"+t3);
            if(t1 > 0 && t2 > 0 && t3 > 0 ){
                verify = true;
            }else {
                verify = false;
            }
        }else if(mount ==4){
            Log.d(TAG, "mount =================4");
            // Two keys keep the current year and only the third uses the decremented year, so the
            // order of these assignments matters.
            timekey3 = ""+year+"1";
            timekey2 = ""+year+"2";
            year--;
            timekey1 =""+year+"12";
            try {
                t1 = Settings.System.getInt(cr,
                        timekey1);
                t2 = Settings.System.getInt(cr, timekey2);
                t3 = Settings.System.getInt(cr, timekey3);
            } catch (Exception e) {
            }
            Log.d(TAG, " t1 "+t1+" t2"+t2+" t3"+t3);
            if(t1 > 0 && t2 > 0 && t3 > 0 ){
                verify = true;
            }else {
                verify = false;
            }
        }else if(mount > 4){
            Log.d(TAG, "mount =================3");
            // Uses the current month and the two before it within the same year: month 7 reads Y7,
            // Y6 and Y5.
            timekey1 = ""+year+mount;
            timekey2 = ""+year+(mount-1);
            timekey3=  ""+year+(mount-2);
            try {
                t1 = Settings.System.getInt(cr,
                        timekey1);
                t2 = Settings.System.getInt(cr, timekey2);
                t3 = Settings.System.getInt(cr, timekey3);
            } catch (Exception e) {
            }
            Log.d(TAG, " t1 "+t1+" t2"+t2+" t3"+t3);
            if(t1 > 0 && t2 > 0 && t3 > 0 ){
                verify = true;
            }else {
                verify = false;
            }
        }
        return verify;
    }

}
