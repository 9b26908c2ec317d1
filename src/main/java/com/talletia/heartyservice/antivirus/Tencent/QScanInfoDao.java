/*
 * Stores virus scan reports in the virus_record table through the shared DBHelper and reads them
 * back. Each insert is followed by a trim that keeps only the newest 50 rows by scanDate.
 * getVirusRecord turns rows into maps keyed by column name, newest first, and getVirusRecordString
 * turns one such map into a one-line summary built from localized labels. Most methods catch and
 * print exceptions instead of throwing them, and report failure only through their return value or
 * an empty result.
 */
package com.talletia.heartyservice.antivirus.Tencent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class QScanInfoDao {
    private DBHelper mDBHelper;

    public QScanInfoDao(Context context) {
        mDBHelper = DBHelper.getInstance();
    }

    public long insertReport(QScanReportEntity qReportEntity) {
        long value = -1;
        ContentValues valuses = new ContentValues();
        valuses.put("scan_mode", qReportEntity.mScanMode);
        valuses.put("scanDate", qReportEntity.mScanDate);
        valuses.put("riskFound", qReportEntity.mRiskFound);
        valuses.put("virusCured", qReportEntity.mVirusCured);
        valuses.put("virusFound", qReportEntity.mVirusFound);
        valuses.put("adFound", qReportEntity.mADFound);
        valuses.put("notOfficialFound", qReportEntity.mNotOfficialFound);
        valuses.put("riskPayFound", qReportEntity.mRiskPayFound);
        valuses.put("riskStealAccountFound", qReportEntity.mRiskStealAccountFound);
        valuses.put("TrojanFound", qReportEntity.mTrojanFound);
        valuses.put("waitingDealing", qReportEntity.mWaitingDealing);
        // The helper's insert result is what this method returns, even if the trimming below
        // fails.
        value = mDBHelper.insert("virus_record", "id", valuses);

        // delete the data except the latest 50 records
        int maxRows = 50;
        // Ids are sorted newest first by scanDate only, so among rows with equal dates the order,
        // and which of them survive the cut, is not fixed.
        String selection = "select id from virus_record order by scanDate desc " ;
        Cursor personCursor = null;
        try {
            personCursor = mDBHelper.query(selection);
            // Position 50 is the 51st row. With 50 or fewer rows moveToPosition fails and nothing
            // is deleted; with 53 rows, positions 50, 51 and 52 are deleted one by one, leaving
            // the newest 50.
            if(personCursor != null && personCursor.moveToPosition(maxRows)){
                int id_index = personCursor.getColumnIndex("id");
                while(!personCursor.isAfterLast()){
                    int id = personCursor.getInt(id_index);
                    String where = "id = " +id;
                    mDBHelper.delete("virus_record", where ,null);
                    personCursor.moveToNext();
                }
            }
        } catch (Exception e) {
            // A trimming error is printed and swallowed, so the new row stays even if older rows
            // were not removed.
            e.printStackTrace();
        } finally{
            try{
                if(personCursor != null){
                    personCursor.close();
                }
            }catch(Exception e){
               e.printStackTrace();
            }
        }

        return value;
    }

    public boolean deleteReportById(long id) {
        boolean result = false;
        try {
            String clause = "id" + " = " + id;
            mDBHelper.delete("virus_record", clause, null);
            // True only means delete did not throw; it does not tell whether a row with that id
            // existed.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    // delete all records, using carefully
    public boolean removeAllReports() {
        boolean result = false;
        try {
            mDBHelper.deleteTable("virus_record");
            // As above, true only means deleteTable did not throw.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public long updateReport(QScanReportEntity qReportEntity) {
        long raw = 0;
        ContentValues valuses = new ContentValues();
        valuses.put("riskFound", qReportEntity.mRiskFound);
        valuses.put("virusCured", qReportEntity.mVirusCured);
        valuses.put("virusFound", qReportEntity.mVirusFound);
        valuses.put("adFound", qReportEntity.mADFound);
        valuses.put("notOfficialFound", qReportEntity.mNotOfficialFound);
        valuses.put("riskPayFound", qReportEntity.mRiskPayFound);
        valuses.put("riskStealAccountFound", qReportEntity.mRiskStealAccountFound);
        valuses.put("TrojanFound", qReportEntity.mTrojanFound);
        valuses.put("waitingDealing", qReportEntity.mWaitingDealing);
        // Only the count columns are written, so scan_mode and scanDate keep their stored values;
        // the row is chosen by mID, which must be the id of an existing record.
        raw = mDBHelper.update("virus_record", valuses, "id = " + qReportEntity.mID, null);

        return raw;
    }

    public List < Map<String, Object> > getVirusRecord() {
        List < Map<String, Object> > virusListData = new ArrayList <Map<String, Object> > ();
        Map<String, Object> map;

        Cursor personCursor = null;
        try {
            // Newest scan first, and for equal dates the higher id first.
            String selection = "select * from virus_record order by scanDate desc,id desc";
            personCursor = mDBHelper.query(selection);
            if (personCursor != null && personCursor.moveToFirst()) {
                int id_index = personCursor.getColumnIndex("id");
                int scan_mode_index = personCursor.getColumnIndex("scan_mode");
                int date_index = personCursor.getColumnIndex("scanDate");
                int riskFound_index = personCursor.getColumnIndex("riskFound");
                int virusCured_index = personCursor.getColumnIndex("virusCured");
                int virusFound_index = personCursor.getColumnIndex("virusFound");
                int adFound_index = personCursor.getColumnIndex("adFound");
                int notOfficialFound_index = personCursor.getColumnIndex("notOfficialFound");
                int riskPayFound_index = personCursor.getColumnIndex("riskPayFound");
                int riskStealAccountFound_index = personCursor.getColumnIndex("riskStealAccountFound");
                int trojanFound_index = personCursor.getColumnIndex("TrojanFound");
                int waitingDealing_index = personCursor.getColumnIndex("waitingDealing");

                do{
                    // Each row becomes its own map, with scanDate as a String and every other
                    // column as an Integer; getVirusRecordString relies on these keys and types.
                    map = new HashMap<String, Object>();
                    map.put("id", personCursor.getInt(id_index));
                    map.put("scan_mode", personCursor.getInt(scan_mode_index));
                    map.put("scanDate", personCursor.getString(date_index));
                    map.put("riskFound", personCursor.getInt(riskFound_index));
                    map.put("virusCured", personCursor.getInt(virusCured_index));
                    map.put("virusFound", personCursor.getInt(virusFound_index));
                    map.put("adFound", personCursor.getInt(adFound_index));
                    map.put("notOfficialFound", personCursor.getInt(notOfficialFound_index));
                    map.put("riskPayFound", personCursor.getInt(riskPayFound_index));
                    map.put("riskStealAccountFound", personCursor.getInt(riskStealAccountFound_index));
                    map.put("TrojanFound", personCursor.getInt(trojanFound_index));
                    map.put("waitingDealing", personCursor.getInt(waitingDealing_index));
                    virusListData.add(map);
                }
                while(personCursor.moveToNext());
            }
        } catch (Exception e) {
            // On an error the maps read so far are still returned; with no rows the list is empty.
            e.printStackTrace();
        } finally{
            try{
                if(personCursor != null){
                    personCursor.close();
                }
            }catch(Exception e){
               e.printStackTrace();
            }
        }

        return virusListData;
    }

    // builds a readable summary of one scan record
    static public String getVirusRecordString(Map<String, Object> map) {
        Context context = HeartyServiceApp.getDefault();
        // Every key read here must be present with an Integer value, as in getVirusRecord's maps,
        // or unboxing fails. Mode 1 is the overall scan, any other value the quick scan.
        int scan_mode = (Integer) map.get("scan_mode");
        String scan_mode_str ;
        if (scan_mode == 1) {
            scan_mode_str = context.getString(R.string.overall_scan);
        } else {
            scan_mode_str = context.getString(R.string.quick_scan);
        }

        StringBuilder sb = new StringBuilder();
        int num;
        // The single-pass loop lets break skip the cleaned and unprocessed parts when nothing was
        // found.
        do {
            num = (Integer) map.get("virusFound");
            if (num > 0 ) {
                sb.append(context.getString(R.string.virus) + "(" + num + ")");
            }

            num = (Integer) map.get("riskFound");
            if (num > 0 ) {
                sb.append(context.getString(R.string.risk) + "(" + num + ")");
            }

            num = (Integer) map.get("notOfficialFound");
            if (num > 0 ) {
                sb.append(context.getString(R.string.not_official) + "(" + num + ")");
            }

            num = (Integer) map.get("riskPayFound");
            if (num > 0 ) {
                sb.append(context.getString(R.string.risk_pay) + "(" + num + ")");
            }

            num = (Integer) map.get("riskStealAccountFound");
            if (num > 0 ) {
                sb.append(context.getString(R.string.risk_steal_account) + "(" + num + ")");
            }

            num = (Integer) map.get("TrojanFound");
            if (num > 0 ) {
                sb.append(context.getString(R.string.trojan) + "(" + num + ")");
            }
            // No category had a positive count, so the record reads as safe.
            if ( sb.length() <= 0) {
                sb.append(context.getResources().getString(R.string.safe));
                break;
            }

            // Negative cured and waiting counts show as 0. Example: virusFound 2, riskFound 1,
            // virusCured 3, waitingDealing -1 gives the mode, then
            // virus(2)risk(1)clean(3)unprocessed(0).
            num = (Integer) map.get("virusCured");
            if (num < 0 ) {
                num = 0;
            }
            sb.append(context.getString(R.string.clean)+ "(" + num + ")");

            num = (Integer) map.get("waitingDealing");
            if (num < 0) {
                num = 0;
            }
            sb.append(context.getString(R.string.unprocessed)+ "(" + num + ")");
        } while (false);

        // The mode label is prepended last because the safe check above needs the builder to hold
        // only findings.
        sb.insert(0,scan_mode_str+" ");

        return sb.toString();
    }

    /*
     * Query the number of the data
     */
    public int selectReportCount() {
        String sql = "SELECT count(*) FROM virus_record";
        Cursor cursor = mDBHelper.query(sql);
        int result = 0;
        // count(*) returns one row whose first column is the total; result stays 0 if no row comes
        // back.
        if (cursor.moveToNext()) {
            result = cursor.getInt(0); // get the content of the first colm
        }

        if (cursor != null)
            cursor.close();

        return result;
    }

}
