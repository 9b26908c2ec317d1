/*
 * Restores privacy data from a backup folder holding a privacy_back.db SQLite file. It writes
 * contacts, SMS, call logs, password records and file entries into the current privacy database,
 * and copies backed-up files back into the privacy data folder. doRestoreDatas drives the run: it
 * reads the key pair from the backup's publicinfo row, unlocks the private key with the old
 * password, and decides whether each row's "cl" key column must be re-encrypted for the current
 * public key. It then calls the per-table restorers in a fixed order; each reports progress
 * through the BackupProgressBar and adds to one shared RestoreResult. The SMS, call, password and
 * privacycontact restorers skip rows the current database already reports as present.
 */
package com.talletia.heartyservice.privacy;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.DesUtils;
import com.talletia.heartyservice.common.utils.HSFileUtils;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.SysInfo;

import java.io.File;
import java.io.IOException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.ArrayList;
import java.util.List;

/**
 * Has no instance fields, so the shared instance carries nothing between restores. Keys and
 * passwords that must outlive a restore are handed to PrivacyFacade and the
 * PrivacySQLiteOpenHelper.
 */
public class RestoreModel {
    
    private static final String TAG = "PrivacyCommTag";

    /**
     * Built lazily by getInstance and then reused for as long as the class stays loaded.
     */
    private static RestoreModel restoreModel;
    
    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private RestoreModel(){
        
    }
    
    /**
     * The static synchronized lock makes the null check and the creation atomic, so two threads
     * calling this first at the same moment still share a single instance.
     */
    public synchronized static RestoreModel getInstance(){
        if(restoreModel == null)
            restoreModel = new RestoreModel();
        return restoreModel;
    }
    
    /**
     * Opens <backupPath>/privacy_back.db for reading and writing. It returns null when the path is
     * empty, contains "..", is not a readable folder, or lacks a readable database file. Every
     * call opens a fresh handle that the caller owns and must close; getBackupPasswordType,
     * getBackupPasswordSign and tableExists close theirs in finally blocks.
     */
    protected SQLiteDatabase getBackupDB(String backupPath){
        SQLiteDatabase backupDB = null;
        try{
            // Any path containing "..", such as "/sdcard/b/../x", returns null before the file
            // system is touched.
            if (TextUtils.isEmpty(backupPath) || backupPath.startsWith("../") || backupPath.contains("..")) {
                return backupDB;
            }
            File backupDir = new File(backupPath);
            // The folder must exist, be a directory and be readable before the database file
            // inside it is looked up.
            if(backupDir.exists() && backupDir.isDirectory() && backupDir.canRead()){
                File backupDBFile = new File(backupPath,"privacy_back.db");
                if(backupDBFile.exists() && backupDBFile.isFile() && backupDBFile.canRead()){
                    String backupDBPath = backupDBFile.getPath();
                    if (!backupPath.startsWith("../") && !backupPath.contains("..")) {
                        // A file that SQLite cannot open makes openDatabase throw, which lands in
                        // the catch below and gives null.
                        backupDB = SQLiteDatabase.openDatabase(backupDBPath, null, SQLiteDatabase.OPEN_READWRITE);
                    }
                }
            }
        }catch(Exception e){
            // Swallowing the exception lets every caller rely on a single null check instead of
            // its own catch.
            Log.e(TAG, "getBackupDB Ex="+e.getMessage());
        }
        return backupDB;
    }
    
    /**
     * Returns true only when the password is non-empty and its PrivacyHelper.calcSign value equals
     * the sign stored in the backup. A missing backup, an unreadable publicinfo table, or a null
     * or empty stored sign all give false.
     */
    public boolean checkBackupPrivacyPassword(String privacyPassword,String backupPath){
        boolean passwordCorrect = false;
        if(!TextUtils.isEmpty(privacyPassword)){
            String inputPasswordSign = PrivacyHelper.calcSign(privacyPassword);
            String passwordSign = getBackupPasswordSign(backupPath);
            // The stored sign is tested for emptiness first, so a backup without one can never
            // match.
            if(!TextUtils.isEmpty(passwordSign) && inputPasswordSign.equals(passwordSign)){
                passwordCorrect= true;
            }
        }
        return passwordCorrect;
    }
    
    /**
     * Reads key_type from the single publicinfo row. The result is -1 when the backup could not be
     * opened, when publicinfo did not hold exactly one row, or when reading threw. doRestoreDatas
     * reads the same column again when it adopts the backup's key pair.
     */
    public int getBackupPasswordType(String backupPath){
        int type = -1;
        SQLiteDatabase backupDB = null;
        Cursor backupDBCursor = null;
        try{
            backupDB = getBackupDB(backupPath);
            if(backupDB == null)
                return type;
            backupDBCursor = backupDB.query("publicinfo", null, null, null, null, null,
                 null);
            // Only a table with exactly one row is read; with zero rows or several rows the result
            // stays -1 and no row is picked arbitrarily.
            if(backupDBCursor!=null && backupDBCursor.getCount()==1){
                backupDBCursor.moveToFirst();
                type = backupDBCursor.getInt(backupDBCursor.getColumnIndex("key_type"));
            }            
        }catch(Exception e){
            Log.e(TAG, "getBackupPasswordType Ex=",e);
        }finally{
            if(backupDBCursor!=null){
                backupDBCursor.close();
            }
            if(backupDB!=null){
                backupDB.close();
            }
        }
        return type;
    }
    /**
     * Same lookup as getBackupPasswordType, but returns the "ac" column, which
     * checkBackupPrivacyPassword compares with the sign of the typed password; null stands for any
     * failure.
     */
    public String getBackupPasswordSign(String backupPath){
        String sign = null;
        SQLiteDatabase backupDB = null;
        Cursor backupDBCursor = null;
        try{
            backupDB = getBackupDB(backupPath);
            if(backupDB == null)
                return sign;
            backupDBCursor = backupDB.query("publicinfo", null, null, null, null, null,
                 null);
            if(backupDBCursor!=null && backupDBCursor.getCount()==1){
                backupDBCursor.moveToFirst();
                sign = backupDBCursor.getString(backupDBCursor.getColumnIndex("ac"));
            }            
        }catch(Exception e){
            Log.e(TAG, "getBackupPasswordSign Ex="+e.getMessage());
        }finally{
            if(backupDBCursor!=null){
                backupDBCursor.close();
            }
            if(backupDB!=null){
                backupDB.close();
            }
        }
        return sign;
    }
    
    /**
     * Reports whether tableName can be queried in the backup. Querying a missing table makes
     * SQLiteDatabase.query throw, which is caught, so false covers both a missing table and a
     * backup that cannot be opened. It opens and closes its own handle, separate from any handle
     * the caller already holds on the same file.
     */
    public boolean tableExists(String backupPath, String tableName) {
        boolean tableExits = false;
        SQLiteDatabase backupDB = null;
        Cursor dbCursor = null;
        try {
            backupDB = getBackupDB(backupPath);
            if (backupDB != null) {
                dbCursor = backupDB.query(tableName, null, null, null, null, null, null);
                // A non-null cursor is taken as proof that the table exists; the row count is not
                // checked, so an empty table still counts.
                if (dbCursor != null) {
                    tableExits = true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "tableExists Ex=" + e.getMessage());
        } finally {
            if (dbCursor != null) {
                dbCursor.close();
            }
            if (backupDB != null) {
                backupDB.close();
            }
        }
        return tableExits;
    }
    
    /**
     * Runs a full restore. The returned RestoreResult has success set only when every step
     * finishes without throwing, through the file step or through the early exit when
     * SysInfo.checkPDDir() is false. Failures before any restorer runs return success false with
     * zero counts: no database, no single publicinfo row, missing or unreadable keys, or a failed
     * key-pair save. An exception thrown part-way by a restorer keeps the counts already added.
     */
    public RestoreResult doRestoreDatas(String backupPath,String oldPassword,BackupProgressBar mUpdateProgressBar){

        SQLiteDatabase backupDB = null;
        Cursor backupDBCursor = null;
        // This one result object is passed through every restorer, and each increments its
        // counters in place.
        RestoreResult ret = new RestoreResult();
        try {
            backupDB = getBackupDB(backupPath);
            if (backupDB == null) {
                return ret;
            }
            backupDBCursor = backupDB.query("publicinfo", null, null, null, null,
                    null, null);
            // Everything below needs exactly one publicinfo row; otherwise the method falls
            // through and returns ret with success false.
            if (backupDBCursor != null && backupDBCursor.getCount() == 1) {
                backupDBCursor.moveToFirst();
                String backupPublicKeyStr = backupDBCursor.getString(backupDBCursor
                        .getColumnIndex("publicKey"));
                if(backupPublicKeyStr==null){
                    return ret;
                }
                // The public key is decoded without the password, and a null result stops the
                // restore before anything is written to the current database.
                PublicKey backupPublicKey = (PublicKey) PrivacyHelper.readKey4Str(backupPublicKeyStr, false, 0);
                if(backupPublicKey==null){
                    return ret;
                }
                String backupPrivateKeyStr = backupDBCursor.getString(backupDBCursor
                        .getColumnIndex("privateKey"));
                if(backupPrivateKeyStr==null){
                    return ret;
                }
                
                // The private key is decoded using oldPassword, and a null result stops the
                // restore here, still before any write.
                PrivateKey backupPrivateKey = (PrivateKey) PrivacyHelper.readKey4Str(backupPrivateKeyStr, oldPassword, 1);
                if(backupPrivateKey == null)
                    return ret;
                
                PrivacySQLiteOpenHelper privacySQLiteOpenHelper = PrivacyFacade.getPrivacySQLiteOpenHelper();
                SQLiteDatabase db = privacySQLiteOpenHelper.getWritableDatabase();
                
                // Decides how each restored row's "cl" column is handled. With no current key pair
                // the backup's pair is adopted, and with the same public key the stored values
                // already match, so in both cases rows are copied as they are. Only a different
                // current key makes each "cl" get decrypted with the backup private key and
                // encrypted again with the current public key.
                boolean needReEncryData = true;
                PublicKey currentRsaPublicKey = PrivacyFacade.getPublicKey();
                // On this branch currentRsaPublicKey stays null, but needReEncryData is false, so
                // the restorers never encrypt with the null key.
                if(currentRsaPublicKey == null){
                    needReEncryData = false;
                 // save old password
                    PrivacyFacade.setOldPassword(oldPassword);
                    // key_type must be read here while the cursor is still open; the cursor is
                    // closed a few lines below.
                    int backupPasswordType = backupDBCursor.getInt(backupDBCursor
                            .getColumnIndex("key_type"));
                    // save key pair
                    if (!PrivacyFacade.getPrivacySQLiteOpenHelper().saveRSAKeyPair(backupPublicKeyStr, backupPrivateKeyStr, backupPasswordType)) {
                        // If the key pair could not be saved, the old password set just above is
                        // cleared again, so the facade does not keep a password for keys it never
                        // stored.
                        PrivacyFacade.setOldPassword(null);
                        return ret;
                    }                    
                    // The in-memory keys and the exists flag are set only after the save
                    // succeeded, so memory and the database agree on which pair is current.
                    PrivacyFacade.setPublicKey(backupPublicKey);
                    PrivacyFacade.setOldPasswordType(backupPasswordType);
                    PrivacyFacade.setPrivateKey(backupPrivateKey);
                    PrivacyFacade.getPrivacySQLiteOpenHelper().setRSAKeyPairExist(true);
                    
                    // Runs only on the branch that adopts the backup key pair, after the keys are
                    // installed.
                    PrivacyHelper.updateMaxHandledSmsId();
                    PrivacyHelper.updateMaxHandledCallId();
                    
                }else if(currentRsaPublicKey.equals(backupPublicKey)){
                    // The current public key equals the backup's, so the backup's encrypted values
                    // can be stored unchanged.
                    needReEncryData = false;
                }
                // Closed and nulled before the restorers run, so the finally block does not close
                // it a second time.
                backupDBCursor.close();
                backupDBCursor = null;
                
                // Backups with a "data" table store contacts as per-item rows grouped by
                // raw_contact_id; other backups are read from the privacycontact table instead.
                // tableExists opens its own handle on the same file while backupDB stays open.
                if(tableExists(backupPath, "data")){
                    // restore contactDataItems
                    handleTableExist(mUpdateProgressBar, backupDB, ret, backupPrivateKey, privacySQLiteOpenHelper,
                            needReEncryData, currentRsaPublicKey);
                }else{
                    restoreContact(mUpdateProgressBar, backupDB, ret, backupPrivateKey, privacySQLiteOpenHelper,
                            needReEncryData, currentRsaPublicKey);
                }
                // restore sms
                restoreSms(mUpdateProgressBar, backupDB, ret, backupPrivateKey, privacySQLiteOpenHelper, db,
                        needReEncryData, currentRsaPublicKey);
                // restore call
                restoreCall(mUpdateProgressBar, backupDB, ret, backupPrivateKey, privacySQLiteOpenHelper, db,
                        needReEncryData, currentRsaPublicKey);
                // restore Protectors
                restoreProtector(mUpdateProgressBar, backupDB, ret, backupPrivateKey, privacySQLiteOpenHelper, db,
                        needReEncryData, currentRsaPublicKey);
                // When SysInfo.checkPDDir() is false, files are not restored, but the run still
                // counts as successful with the records restored so far.
                if (!SysInfo.checkPDDir()) {
                    ret.success = true;
                    return ret;
                }

                // restore files
                restoreFiles(backupPath, mUpdateProgressBar, backupDB, ret, backupPrivateKey, privacySQLiteOpenHelper, db,
                        needReEncryData, currentRsaPublicKey);
                // Reached only if restoreFiles returns without throwing.
                ret.success = true;
            }
        } catch (Exception e) {
            // The exception is only logged; ret keeps success false and whatever counts were
            // already added.
            Log.e(TAG, "doRestoreDatas ex="+e.getMessage());
        }finally{
            // The backup handle is closed on every path, including the early returns above.
            if(backupDB!=null){
                backupDB.close();
            }
            if(backupDBCursor!=null){
                backupDBCursor.close();
            }
        }        
           
        return ret;
    }
    
    /**
     * Walks the privacyinfo rows and copies each backed-up file from backupPath into its privacy
     * data folder when the destination is missing or empty. It inserts the row into the current
     * privacyinfo table when the helper does not already know the "nn" value. Version 1 rows
     * decrypt the file name with the row's RSA-protected key, versions 2 and 3 decrypt path and
     * name with DesUtils, and any other version is skipped. A row adds to ret.fileCount when
     * either its database row or its file was newly added.
     */
    private void restoreFiles(String backupPath, BackupProgressBar mUpdateProgressBar, SQLiteDatabase backupDB,
            RestoreResult ret, PrivateKey backupPrivateKey, PrivacySQLiteOpenHelper privacySQLiteOpenHelper,
            SQLiteDatabase db, boolean needReEncryData, PublicKey currentRsaPublicKey) {
        Cursor privacyInfoCursor = backupDB.query("privacyinfo", null, null,
                null, null, null, null);
        // moveToFirst is false for an empty table, so nothing is shown or done.
        if (privacyInfoCursor != null && privacyInfoCursor.moveToFirst()) {
            int privacyInfoCount = 0;
            int cl_index = privacyInfoCursor.getColumnIndex("cl");
            int name_index = privacyInfoCursor.getColumnIndex("name");
            int op_index = privacyInfoCursor.getColumnIndex("op");
            int nn_index = privacyInfoCursor.getColumnIndex("nn");
            int ot_index = privacyInfoCursor.getColumnIndex("ot");
            int hs_index = privacyInfoCursor.getColumnIndex("hs");
            int uuid_index = privacyInfoCursor.getColumnIndex("uuid");
            int tp_index = privacyInfoCursor.getColumnIndex("tp");
            int version_index = privacyInfoCursor.getColumnIndex("version");
            int rotate_angle_index = privacyInfoCursor.getColumnIndex("angle");
            // The first call sets the total to the row count; each loop turn then passes only its
            // position, with the other arguments -1.
            mUpdateProgressBar.updatePDMsg(privacyInfoCount, privacyInfoCursor.getCount(), R.string.restoring_file, 0);
            do {
                // The index is reported before it is incremented, so the first row shows 0 of N.
                mUpdateProgressBar.updatePDMsg(privacyInfoCount, -1, -1, -1);
                privacyInfoCount++;
                boolean isFileExist = false;
                int version = -1;
                String nn=privacyInfoCursor.getString(nn_index);
                // isFileExist is true when "nn" is empty or already known to the helper; in both
                // cases the database insert below is skipped and only the file copy may happen.
                if(TextUtils.isEmpty(nn)
                      || (!TextUtils.isEmpty(nn) && privacySQLiteOpenHelper.isFileExist(nn)))
                  isFileExist = true;
                String op = privacyInfoCursor.getString(op_index);
                String cl = privacyInfoCursor.getString(cl_index);
                version = privacyInfoCursor.getInt(version_index);
                String destinationDirPath = "";
                String fileName = "";
                // For version 1, "cl" decrypts to key bytes that also decrypt "nn" into the file
                // name. "cl" is re-encrypted only for storage, while the name still comes from the
                // bytes unlocked with the backup key.
                if (version == 1) {
                    destinationDirPath = SDUtils.getPDPath();
                    byte[] encryBytes = PrivacyHelper.decryptStringRSA(cl, backupPrivateKey);
                    if (needReEncryData) {
                        cl = PrivacyHelper.encryStringRSA(encryBytes, currentRsaPublicKey);
                    }
                    if (TextUtils.isEmpty(cl)) {
                        // continue inside a do-while jumps to the moveToNext condition, so a
                        // skipped row still advances the cursor.
                        continue;
                    }
                    fileName = PrivacyHelper.decryptString(nn, encryBytes);
                } else if (version == 2 || version == 3) {
                    // Versions 2 and 3 keep an encrypted path in "op"; the destination folder is
                    // derived from that path and the version, not from the fixed privacy data
                    // path.
                    String origPath = DesUtils.decrypt(op);
                    destinationDirPath = SDUtils.getPDPath(origPath, version);
                    fileName = DesUtils.decrypt(nn);
                } else {
                    continue;
                }
                Log.d(TAG, "privacyDataPath=" + destinationDirPath);
                // Rows whose folder or file name came out empty are skipped without touching the
                // database.
                if (!StringUtils.hasText(destinationDirPath) || TextUtils.isEmpty(fileName)) {
                    continue;
                }
                File backupFile = new File(backupPath, fileName);
                File destinationFile = new File(destinationDirPath, fileName);
                // After the decrypted name is resolved, the source must stay inside the backup
                // folder and the target inside the destination folder. A name such as "../x" fails
                // isInsideDir, and the row is skipped.
                if (!isInsideDir(new File(backupPath), backupFile)
                        || !isInsideDir(new File(destinationDirPath), destinationFile)) {
                    Log.e(TAG, "restoreFiles: file name leaves its folder, skipped");
                    continue;
                }
                Log.i(TAG, "backupFile=" + backupFile.getAbsolutePath() + " \n" + "restoreFile=" + destinationFile.getAbsolutePath());
                // File.length() is 0 for a missing or empty backup file, so such rows are skipped
                // entirely, including their database insert.
                if(backupFile.length()>0){
                    boolean isFileExistSD = true;
                    // An existing non-empty destination is left untouched and isFileExistSD stays
                    // true; only a missing or zero-length destination is written.
                    if ((!destinationFile.exists())
                            || (destinationFile.exists() && destinationFile.length() == 0)) {
                        isFileExistSD = false;
                        // A failed copy skips the row, so no database entry is added for a file
                        // that was not restored.
                        if(!HSFileUtils.fileCopy(backupFile, destinationFile)){
                            continue;
                        }
                        // Thumbnails named <fileName>_tb are copied only for versions 2 and 3; a
                        // failed thumbnail copy is ignored and does not change the count.
                        if(version==2 || version==3){
                            File backupFileThumb = new File(backupPath, fileName + "_tb");
                            File destinationFileThumb = new File(destinationDirPath, fileName + "_tb");
                            if (backupFileThumb.exists()
                                    && ((!destinationFileThumb.exists()) || (destinationFileThumb.exists() && destinationFileThumb
                                            .length() == 0))) {
                                HSFileUtils.fileCopy(backupFileThumb, destinationFileThumb);
                            }
                        }
                    }                    
                    // The inserted row keeps the backup's op, nn and other columns as stored; only
                    // cl may have been re-encrypted above.
                    if(!isFileExist){
                        String name = privacyInfoCursor.getString(name_index);
                        long ot = privacyInfoCursor.getLong(ot_index);
                        long hs = privacyInfoCursor.getLong(hs_index);
                        String uuid = privacyInfoCursor.getString(uuid_index);
                        // Any uuid other than "1" or "2" is stored as "1".
                        if(!uuid.equals("1") && !uuid.equals("2")){
                            uuid = "1";
                        }                    
                        int tp = privacyInfoCursor.getInt(tp_index);
                        int rotateAngle = privacyInfoCursor.getInt(rotate_angle_index);
                        

                        db.execSQL("INSERT INTO privacyinfo"
                                + " (name,op,nn,ot,hs,uuid,tp,cl,version,angle)"
                                + " VALUES(?,?,?,?,?,?,?,?,?,?)",
                                new Object[] { name, op, nn, ot, hs, uuid, tp, cl, version, rotateAngle });    
                    }
                    Log.d(TAG, "isFileInDatabase=" + isFileExist + " isFileInSD=" + isFileExistSD);
                    // The row counts if either part is new. A file already on storage but missing
                    // from the database still counts; one present in both does not.
                    if (!isFileExist || !isFileExistSD) {
                        ret.fileCount++;
                        mUpdateProgressBar.updatePDMsg(-1, -1, R.string.restoring_file, ret.fileCount);
                    }
                }
            } while (privacyInfoCursor.moveToNext());            
        }  
        if(privacyInfoCursor != null){
            privacyInfoCursor.close();
        }
    }

    /**
     * Returns true only when file lies strictly below dir after canonical resolution of "..", "."
     * and symbolic links; a path equal to dir itself fails. An IOException while resolving either
     * path returns false, which makes the caller skip the row.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            // The trailing separator keeps sibling folders with a shared prefix apart. With dir
            // "/data/pd", a file at "/data/pdx/a" starts with "/data/pd" but not with "/data/pd/",
            // so it is rejected.
            String prefix = dirPath.endsWith(File.separator) ? dirPath : dirPath + File.separator;
            return filePath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies passwordprotector rows into the current table. Rows are skipped when the key is empty
     * or when the helper already reports the key together with the account_description.
     * ret.passwordRecoutCount counts the rows inserted.
     */
    private void restoreProtector(BackupProgressBar mUpdateProgressBar, SQLiteDatabase backupDB, RestoreResult ret,
            PrivateKey backupPrivateKey, PrivacySQLiteOpenHelper privacySQLiteOpenHelper, SQLiteDatabase db,
            boolean needReEncryData, PublicKey currentRsaPublicKey) {
        String key;
        int account_type;
        String account_description;
        String user_name;
        String user_password;
        String notes;
        int currentProgress = 0;
        Cursor passwordProtectorInfoCursor = backupDB.query("passwordprotector", null, null, null, null, null, null);
        if(passwordProtectorInfoCursor!=null && passwordProtectorInfoCursor.moveToFirst()){
            int key_index = passwordProtectorInfoCursor.getColumnIndex("key");
            int account_type_index = passwordProtectorInfoCursor.getColumnIndex("account_type");
            int account_description_index = passwordProtectorInfoCursor.getColumnIndex("account_description");
            int user_name_index = passwordProtectorInfoCursor.getColumnIndex("user_name");
            int user_password_index = passwordProtectorInfoCursor.getColumnIndex("password");
            int notes_index = passwordProtectorInfoCursor.getColumnIndex("notes");
            currentProgress = 0;
            mUpdateProgressBar.updatePDMsg(0, passwordProtectorInfoCursor.getCount(), R.string.restoring_password_record, 0);
            do {
                mUpdateProgressBar.updatePDMsg(currentProgress, -1, -1, -1);
                currentProgress++;
                key = passwordProtectorInfoCursor.getString(key_index);
                // The key is re-encrypted before the duplicate check, so the lookup uses the same
                // form that would be stored.
                if(needReEncryData) {
                    byte[] encryBytes = PrivacyHelper.decryptStringRSA(key, backupPrivateKey);
                    key = PrivacyHelper.encryStringRSA(encryBytes, currentRsaPublicKey);
                }
                account_description = passwordProtectorInfoCursor.getString(account_description_index);
                // The remaining columns are read only for rows that will be inserted.
                if(!TextUtils.isEmpty(key) && !privacySQLiteOpenHelper.isPasswordRecordExist(key, account_description)){
                    
                    account_type = passwordProtectorInfoCursor.getInt(account_type_index);
                    user_name = passwordProtectorInfoCursor.getString(user_name_index);
                    user_password = passwordProtectorInfoCursor.getString(user_password_index);
                    notes = passwordProtectorInfoCursor.getString(notes_index);
                    
                    // Values are bound as arguments, so quotes in user text cannot break the
                    // statement.
                    db.execSQL("INSERT INTO passwordprotector"
                            + " (key,account_type,account_description,user_name,password,notes)"
                            + " VALUES(?,?,?,?,?,?)",
                            new Object[] { key, account_type, account_description, user_name, user_password, notes });  
                    ret.passwordRecoutCount++;
                    mUpdateProgressBar.updatePDMsg(-1, -1, R.string.restoring_password_record, ret.passwordRecoutCount);
                }
            } while (passwordProtectorInfoCursor.moveToNext());
        } 
        if(passwordProtectorInfoCursor != null){
            passwordProtectorInfoCursor.close();
        }
    }

    /**
     * Copies privacycall rows whose "ac" is non-empty and whose date and ac pair the helper does
     * not already report. It first makes sure the current table has a subscription id column. A
     * backup without that column restores an empty string for it.
     */
    private void restoreCall(BackupProgressBar mUpdateProgressBar, SQLiteDatabase backupDB, RestoreResult ret,
            PrivateKey backupPrivateKey, PrivacySQLiteOpenHelper privacySQLiteOpenHelper, SQLiteDatabase db,
            boolean needReEncryData, PublicKey currentRsaPublicKey) {
        String number;
        String ac;
        long date  ;
        int duration;
        int type;
        int is_new;
        int modeId;
        String cl; 
        int currentProgress = 0;      
      //Add the subscription id column to the current privacy call table
        PrivacyFacade.getPrivacySQLiteOpenHelper().addSubscriptionIdColumnToPrivacyCall();
        
        Cursor privacyCallInfoCursor = backupDB.query("privacycall", null, null, null, null, null, null);
        int subscriptionIdIndex = -1;
        if(privacyCallInfoCursor!=null && privacyCallInfoCursor.moveToFirst()){
            int ac_index = privacyCallInfoCursor.getColumnIndex("ac");
            int date_index = privacyCallInfoCursor.getColumnIndex("date");
            int cl_index = privacyCallInfoCursor.getColumnIndex("cl");
            int number_index = privacyCallInfoCursor.getColumnIndex("number");
            int duration_index = privacyCallInfoCursor.getColumnIndex("duration");
            int type_index = privacyCallInfoCursor.getColumnIndex("type");
            int new_index = privacyCallInfoCursor.getColumnIndex("new");
            int phoneRecordCountIndex = privacyCallInfoCursor.getColumnIndex("phone_record_count");
            int phoneRecordUriIndex = privacyCallInfoCursor.getColumnIndex("phone_records_uri");
            // field for call match MSM card
            int modeid_index = PrivacyHelper.getDBColumnIndex(privacyCallInfoCursor, PrivacyHelper.CALL_LOG_MODE_NAME);
            // The subscription id lookup is guarded, so a lookup that throws leaves the index at
            // -1 instead of aborting the call restore.
            try {
                subscriptionIdIndex = PrivacyHelper.getDBColumnIndex(privacyCallInfoCursor,
                        PrivacyHelper.CALL_LOG_SUBSCRIPTION_ID);
            } catch (Exception e) {
                Log.d(TAG, "restoreCall: subscriptionIdIndex exception " + e.toString());
            }
            int phoneRecordCount =0;
            String phoneRecordUri = "";
            currentProgress = 0;
            mUpdateProgressBar.updatePDMsg(0, privacyCallInfoCursor.getCount(), R.string.restoring_calllog, 0);
            do {
                mUpdateProgressBar.updatePDMsg(currentProgress, -1, -1, -1);
                currentProgress++;
                ac = privacyCallInfoCursor.getString(ac_index);
                date  = privacyCallInfoCursor.getLong(date_index);
                // The duplicate check uses the backup's ac and date as stored, since re-encryption
                // never changes either column.
                if(!TextUtils.isEmpty(ac) && !privacySQLiteOpenHelper.isCallLogExist(date, ac)){
                    cl = privacyCallInfoCursor.getString(cl_index);
                    // Only cl is re-encrypted; an empty result skips the row without counting it.
                    if(needReEncryData) {
                        byte[] encryBytes = PrivacyHelper.decryptStringRSA(cl, backupPrivateKey);
                        cl = PrivacyHelper.encryStringRSA(encryBytes, currentRsaPublicKey);
                    }
                    if(TextUtils.isEmpty(cl)){
                        continue;
                    }
                    number = privacyCallInfoCursor.getString(number_index);
                    duration = privacyCallInfoCursor.getInt(duration_index);
                    type = privacyCallInfoCursor.getInt(type_index);
                    is_new = privacyCallInfoCursor.getInt(new_index);
                    modeId = privacyCallInfoCursor.getInt(modeid_index);
                    // add for call match MSM card
                    String subscriptionId = "";
                    // With no subscription column index, the empty string set above is stored.
                    if (subscriptionIdIndex != -1) {
                        subscriptionId = privacyCallInfoCursor.getString(subscriptionIdIndex);
                    }
                    
                    phoneRecordCount = privacyCallInfoCursor.getInt(phoneRecordCountIndex);
                    phoneRecordUri = privacyCallInfoCursor.getString(phoneRecordUriIndex);
                    ContentValues args = new ContentValues();
                    args.put("number", number);
                    args.put("ac", ac);
                    args.put("date", date);
                    args.put("duration", duration);
                    args.put("type", type);
                    args.put("new", is_new);
                    args.put("mode_id", modeId);
                    args.put("cl", cl);
                    // add for call match MSM card
                    args.put("subscription_id", subscriptionId);
                    args.put("phone_record_count", phoneRecordCount);
                    args.put("phone_records_uri", phoneRecordUri);

                    // insert returns the new row id, or -1 on failure; the id is logged, and the
                    // counter below rises for every row passed to insert.
                    long rowid = db.insert("privacycall", null, args);
                    Log.d(TAG, "restoreCall: rowId = " + rowid);
                    ret.calllogCount++;
                    mUpdateProgressBar.updatePDMsg(-1, -1, R.string.restoring_calllog, ret.calllogCount);
                }
            } while (privacyCallInfoCursor.moveToNext());
        } 
        if(privacyCallInfoCursor != null){
            privacyCallInfoCursor.close();
        }
    }

    /**
     * Copies privacysms rows whose "ac" is non-empty and whose date and ac pair the helper does
     * not already report. cl is re-encrypted when needed, and each insert adds to ret.smsCount.
     */
    private void restoreSms(BackupProgressBar mUpdateProgressBar, SQLiteDatabase backupDB, RestoreResult ret,
            PrivateKey backupPrivateKey, PrivacySQLiteOpenHelper privacySQLiteOpenHelper, SQLiteDatabase db,
            boolean needReEncryData, PublicKey currentRsaPublicKey) {
        String address;
        String ac;
        long date ;
        int read;
        int type;
        String subject;
        String body;
        int sub_id;
        String cl;
        int currentProgress = 0;
        Cursor privacySmsInfoCursor = backupDB.query("privacysms", null, null, null, null, null, null);
        if(privacySmsInfoCursor!=null && privacySmsInfoCursor.moveToFirst()){
            int ac_index = privacySmsInfoCursor.getColumnIndex("ac");
            int date_index = privacySmsInfoCursor.getColumnIndex("date");
            int cl_index = privacySmsInfoCursor.getColumnIndex("cl");
            int address_index = privacySmsInfoCursor.getColumnIndex("address");
            int read_index = privacySmsInfoCursor.getColumnIndex("read");
            int type_index = privacySmsInfoCursor.getColumnIndex("type");
            int subject_index = privacySmsInfoCursor.getColumnIndex("subject");
            int body_index = privacySmsInfoCursor.getColumnIndex("body");
            int sub_id_index = privacySmsInfoCursor.getColumnIndex("sub_id");
            currentProgress = 0;
            mUpdateProgressBar.updatePDMsg(0, privacySmsInfoCursor.getCount(), R.string.restoring_sms, 0);
            do {
                mUpdateProgressBar.updatePDMsg(currentProgress, -1, -1, -1);
                currentProgress++;
                ac = privacySmsInfoCursor.getString(ac_index);
                date = privacySmsInfoCursor.getLong(date_index);
                if(!TextUtils.isEmpty(ac) && !privacySQLiteOpenHelper.isSmsExist(date, ac)){
                    cl = privacySmsInfoCursor.getString(cl_index);
                    // A row whose cl is empty, whether in the backup or after re-encryption, is
                    // skipped without counting.
                    if(needReEncryData) {
                        byte[] encryBytes = PrivacyHelper.decryptStringRSA(cl, backupPrivateKey);
                        cl = PrivacyHelper.encryStringRSA(encryBytes, currentRsaPublicKey);
                    }
                    if(TextUtils.isEmpty(cl)){
                        continue;
                    }
                    address = privacySmsInfoCursor.getString(address_index);
                    read = privacySmsInfoCursor.getInt(read_index);
                    type = privacySmsInfoCursor.getInt(type_index);
                    subject = privacySmsInfoCursor.getString(subject_index);
                    body = privacySmsInfoCursor.getString(body_index);
                    sub_id = privacySmsInfoCursor.getInt(sub_id_index);
                    
                    // All nine columns, including sub_id, come straight from the backup row; only
                    // cl may differ.
                    db.execSQL("INSERT INTO privacysms"
                            + " (address,ac,date,read,type,subject,body,sub_id,cl)"
                            + " VALUES(?,?,?,?,?,?,?,?,?)",
                            new Object[] { address, ac, date, read, type, subject, body, sub_id, cl });  
                    ret.smsCount++;
                    mUpdateProgressBar.updatePDMsg(-1, -1, R.string.restoring_sms, ret.smsCount);
                }
            } while (privacySmsInfoCursor.moveToNext());
        }  
        if(privacySmsInfoCursor != null){
            privacySmsInfoCursor.close();
        }
    }

    /**
     * Restores contacts from the privacycontact table when the backup has no "data" table. Each
     * new number becomes a phone data item. A non-empty name gets a freshly built raw contact id
     * and a second, name data item under it, while an unnamed number keeps raw contact id 0 and
     * gets no name item.
     */
    private void restoreContact(BackupProgressBar mUpdateProgressBar, SQLiteDatabase backupDB, RestoreResult ret,
            PrivateKey backupPrivateKey, PrivacySQLiteOpenHelper privacySQLiteOpenHelper,
            boolean needReEncryData, PublicKey currentRsaPublicKey) {
        String ac;
        String cl;
        String name;
        String number;
        int currentProgress = 0;
        Cursor privacyContactInfoCursor = backupDB.query("privacycontact", null, null, null, null, null, null);
        if(privacyContactInfoCursor!=null && privacyContactInfoCursor.moveToFirst()){
            int ac_index = privacyContactInfoCursor.getColumnIndex("ac");
            int cl_index = privacyContactInfoCursor.getColumnIndex("cl");
            int name_index = privacyContactInfoCursor.getColumnIndex("name");
            int number_index = privacyContactInfoCursor.getColumnIndex("number");
            currentProgress = 0;
            mUpdateProgressBar.updatePDMsg(0, privacyContactInfoCursor.getCount(), R.string.restoring_contact, 0);
            do {
                mUpdateProgressBar.updatePDMsg(currentProgress, -1, -1, -1);
                currentProgress++;
                ac = privacyContactInfoCursor.getString(ac_index);
                // Numbers the helper already knows by their "ac" value are skipped before any
                // decryption.
                if(!TextUtils.isEmpty(ac) && !privacySQLiteOpenHelper.isPhoneNumberExist(ac)){
                    
                    cl = privacyContactInfoCursor.getString(cl_index);
                    // cl is always decrypted, even when no re-encryption is needed, because its
                    // key bytes are needed to decrypt number and name.
                    byte[] encryBytes = PrivacyHelper.decryptStringRSA(cl, backupPrivateKey);
                    number = PrivacyHelper.decryptString(privacyContactInfoCursor.getString(number_index),encryBytes);
                    name = PrivacyHelper.decryptString(privacyContactInfoCursor.getString(name_index),encryBytes);
                    // Re-encryption reuses the bytes already decrypted above.
                    if(needReEncryData) {
                        cl = PrivacyHelper.encryStringRSA(encryBytes, currentRsaPublicKey);
                    }
                    if(TextUtils.isEmpty(cl)){
                        continue;
                    }
                    // Example: a row named "A" gets a new id, say 7, and two items (phone and
                    // name) under 7; a row with an empty name yields one phone item with id 0.
                    long rawContactId = 0;
                    if (name != null && !name.isEmpty()) {
                        rawContactId = privacySQLiteOpenHelper.buildRawContactId();
                    }
                    List<ContactDataItem> dataItems = new ArrayList<ContactDataItem>();
                    ContactDataItem dataItem = new ContactDataItem();
                    dataItem.rawContactId = rawContactId;
                    dataItem.mimetype = CommonDataKinds.Phone.CONTENT_ITEM_TYPE;
                    dataItem.data1 = number;
                    dataItems.add(dataItem);
                 // add name.
                    if(rawContactId>0){
                        dataItem = new ContactDataItem();
                        dataItem.rawContactId = rawContactId;
                        dataItem.mimetype = CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE;
                        dataItem.data1 = name;
                        dataItems.add(dataItem);
                    }
                    // Both counters go up once per contact restored, whether one item or two were
                    // inserted.
                    privacySQLiteOpenHelper.insertContactData(dataItems);
                    ret.contactCount++;
                    ret.contactBackupCount++;
                    mUpdateProgressBar.updatePDMsg(-1, -1, R.string.restoring_contact, ret.contactCount);
                }
            } while (privacyContactInfoCursor.moveToNext());
        }
        if(privacyContactInfoCursor != null){
            privacyContactInfoCursor.close();
        }
    }

    /**
     * Restores contacts from the "data" table one distinct raw_contact_id at a time, in ascending
     * order. Items of group 0 keep id 0: each phone item whose ac the helper does not know is
     * inserted on its own, and the group's other items are not inserted. Any other group gets a
     * new raw contact id, drops items whose ac already exists, and inserts the rest together. An
     * exception stops the remaining groups but is caught here, so doRestoreDatas goes on to the
     * SMS.
     */
    private void handleTableExist(BackupProgressBar mUpdateProgressBar, SQLiteDatabase backupDB, RestoreResult ret,
            PrivateKey backupPrivateKey, PrivacySQLiteOpenHelper privacySQLiteOpenHelper,
            boolean needReEncryData, PublicKey currentRsaPublicKey) {
        Cursor distinctCursor = null;
        try {
            // distinct=true with only raw_contact_id selected yields one cursor row per contact,
            // so getCount gives the contact total for the progress display.
            distinctCursor = backupDB.query(true, "data", new String[] { "raw_contact_id" }, null, null, null, null, "raw_contact_id" + " asc", null);
            if (distinctCursor != null) {
                int current = 0;
                mUpdateProgressBar.updatePDMsg(current, distinctCursor.getCount(), R.string.restoring_contact, 0);
                while(distinctCursor.moveToNext()){
                    mUpdateProgressBar.updatePDMsg(current, -1, -1, -1);
                    current++;
                    // The backup id stays in prevContactId because the checks below still need to
                    // know whether the group was 0 after the items move to currContactId.
                    long prevContactId = distinctCursor.getLong(distinctCursor.getColumnIndex("raw_contact_id"));
                    List<ContactDataItem> dataItems = privacySQLiteOpenHelper.getContactDataItemsByRawContactId(backupDB,
                            prevContactId, backupPrivateKey);

                    long currContactId = prevContactId;
                    // a contact with a name gets a new raw contact id
                    if (currContactId != 0) {
                        currContactId = privacySQLiteOpenHelper.buildRawContactId();
                    }
                    List<ContactDataItem> repeateNumbers = new ArrayList<ContactDataItem>();
                    // Each item is moved to the new id and, when needed, its cl is re-encrypted
                    // before any insert decision.
                    for (ContactDataItem dataItem : dataItems) {
                        dataItem.rawContactId = currContactId;
                        // re-encrypt the data key with the current rsa public key
                        if (needReEncryData) {
                            byte[] encryBytes = PrivacyHelper.decryptStringRSA(dataItem.cl, backupPrivateKey);
                            dataItem.cl = PrivacyHelper.encryStringRSA(encryBytes, currentRsaPublicKey);
                        }
                        // handle phone number
                        if (prevContactId == 0 && CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(dataItem.mimetype) 
                                && !privacySQLiteOpenHelper.isPhoneNumberExist(dataItem.ac)) {
                            // Each qualifying phone item goes in as a one-item list, and each adds
                            // one to contactBackupCount.
                            List<ContactDataItem> dataItemstemp = new ArrayList<ContactDataItem>();
                            dataItemstemp.add(dataItem);
                            privacySQLiteOpenHelper.insertContactData(dataItemstemp);
                            ret.contactBackupCount++;
                        }
                        
                        // For named groups the existence check runs on every item, whatever its
                        // mimetype. Matches are collected and removed after the loop, because
                        // removing from a list during a for-each loop would throw
                        // ConcurrentModificationException.
                        if(prevContactId!=0 && privacySQLiteOpenHelper.isPhoneNumberExist(dataItem.ac)){
                            repeateNumbers.add(dataItem);
                        }
                    }
                    // skip numbers that already exist
                    dataItems.removeAll(repeateNumbers);
                    // insert the remaining data items of a named contact
                    if(prevContactId!=0){
                        // A named group adds to contactBackupCount only if at least one of its
                        // items was inserted.
                        int count = privacySQLiteOpenHelper.insertContactData(dataItems);
                        if(count>0){
                            ret.contactBackupCount++;
                        }
                    }
                    // contactCount rises once per distinct id, group 0 included; for example, ids
                    // 0, 5 and 9 give 3 whatever was inserted.
                    ret.contactCount++;
                    mUpdateProgressBar.updatePDMsg(-1, -1, R.string.restoring_contact, ret.contactCount);
                }
            }
        } catch (Exception e) {
            // The exception is only logged; contacts already inserted stay in place.
            Log.e(TAG, "handleTableExist Ex=" + e.getMessage());
        } finally {
            if (distinctCursor != null) {
                distinctCursor.close();
            }
        }
    }

}
