package com.talletia.heartyservice.intercept.Tencent;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;
import com.talletia.heartyservice.common.restoredata.RestoreDataModel;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class InterceptKeyWordRuleUtil {
    private final static String TAG = "InterceptKeyWordRuleUtil";
    private static InterceptKeyWordRuleUtil mInstance;

    private InterceptKeyWordRuleUtil() {
    }

    public static synchronized InterceptKeyWordRuleUtil getInstance() {
        if (mInstance == null) {
            mInstance = new InterceptKeyWordRuleUtil();
        }
        return mInstance;
    }
 
    public synchronized List<ContentValues> getInterceptKeyWord() {
        List<ContentValues> intercep_key_word = new ArrayList<ContentValues>();
        ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
        Uri interceptUri = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/key_word");
        Cursor mCursor = null;
        try {
            mCursor = cr.query(interceptUri, null, null, null, null);
            if ((mCursor != null) && (mCursor.getCount() > 0)) {
                while (mCursor.moveToNext()) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("key_word", mCursor.getString(mCursor.getColumnIndex("key_word")));
                    contentValues.put("sub_id", mCursor.getString(mCursor.getColumnIndex("sub_id")));
                    contentValues.put("id", mCursor.getString(mCursor.getColumnIndex("id")));
                    contentValues.put("ext1", mCursor.getString(mCursor.getColumnIndex("ext1")));
                    contentValues.put("ext2", mCursor.getString(mCursor.getColumnIndex("ext2")));
                    contentValues.put("ext3", mCursor.getString(mCursor.getColumnIndex("ext3")));
                    contentValues.put("ext4", mCursor.getString(mCursor.getColumnIndex("ext4")));
                    intercep_key_word.add(contentValues);
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "getInterceptKeyWord failed:" + e.getMessage());
        } finally {
            if(null != mCursor){
                mCursor.close();
            }
        }
        return intercep_key_word;
    }
    

    public synchronized List<ContentValues> getInterceptKeyWord(int sub_id) {
        List<ContentValues> intercep_key_word = new ArrayList<ContentValues>();
        ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
        Uri interceptUri = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/key_word");
        String selectionStr="sub_id"+"="+"?";
        Cursor mCursor = null;
        try {
            mCursor = cr.query(interceptUri, null, selectionStr, new String[]{sub_id+""}, null);
            if ((mCursor != null) && (mCursor.getCount() > 0)) {
                while (mCursor.moveToNext()) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("key_word", mCursor.getString(mCursor.getColumnIndex("key_word")));
                    contentValues.put("sub_id", mCursor.getString(mCursor.getColumnIndex("sub_id")));
                    contentValues.put("id", mCursor.getString(mCursor.getColumnIndex("id")));
                    contentValues.put("ext1", mCursor.getString(mCursor.getColumnIndex("ext1")));
                    contentValues.put("ext2", mCursor.getString(mCursor.getColumnIndex("ext2")));
                    contentValues.put("ext3", mCursor.getString(mCursor.getColumnIndex("ext3")));
                    contentValues.put("ext4", mCursor.getString(mCursor.getColumnIndex("ext4")));
                    intercep_key_word.add(contentValues);
                }
            }
        } catch (Exception e) {
            Log.i(TAG, "getInterceptKeyWord failed:" + e.getMessage());
        } finally {
            if(null != mCursor){
                mCursor.close();
            }
        }
        return intercep_key_word;
    }

    public synchronized void insertInterceptKeyWord(String key_word, int sub_id) {        
        ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put("key_word", key_word);
        cv.put("sub_id", sub_id);
        cv.put("ext1", "ex01");
        cv.put("ext2", "ex02");
        cv.put("ext3", "ex03");
        cv.put("ext4", "ex04");
        Uri interceptUri = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/key_word");
        cr.insert(interceptUri, cv);
        backupKeyWordList();
    }

    public synchronized void insertInterceptKeyWord(ContentValues cv) {
        ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
        Uri interceptUri = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/key_word");
        cr.insert(interceptUri, cv);
        backupKeyWordList();
    }

    public synchronized void deleteInterceptKeyWord(ContentValues cv){
        boolean mIsMitiCard=ConfigDao.getInterceptSetingIsMitiCard();
        if(!mIsMitiCard){
            String del_key_word=cv.get("key_word").toString();
            deleteInterceptKeyWordByContent(del_key_word);
        }else{
            String del_id=cv.get("id").toString();
            deleteInterceptKeyWordById(del_id);
        }
    }
    
    public synchronized void deleteInterceptKeyWordById(String del_id){
        ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
        Uri interceptUri = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/key_word");
        cr.delete(interceptUri, "id"+"=?", new String[]{del_id+""});
        backupKeyWordList();
    }
    public synchronized void deleteInterceptKeyWordByContent(String key_word){
        ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
        Uri interceptUri = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/key_word");
        cr.delete(interceptUri, "key_word"+"=?", new String[]{key_word+""});
        backupKeyWordList();
    }
    
    
    
    public void backupKeyWordList(){
        Log.i(TAG, "backupKeyWordList");
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                Log.i(TAG, "backupKeyWordList___run");
                String listStr = getKeyWordListStr();                
                HashMap<String, String> hashMap = new HashMap<String, String>();
                hashMap.put("key_word_key_list", listStr);
                Log.i(TAG, "listStr="+listStr);
                File file = new File(RestoreDataModel.getInstance().getBackupDir(), "intercept_key_word_list.xml");
                RestoreDataModel.getInstance().backupData(file, hashMap);
            }
        }).start();
    }
    
    private String getKeyWordListStr(){
        String listStr = "";
        List<ContentValues> mList = getInterceptKeyWord();
        Iterator<ContentValues> iterator = mList.iterator();
        while (iterator.hasNext()) {
            ContentValues contentValues = iterator.next();
            listStr+=";"+contentValues.get("key_word") + ":" + contentValues.get("sub_id");
        }        
        
        return listStr.replaceFirst(";", "");
    }
    
    public void restoreKeyWordList(){
        Log.i(TAG, "restoreKeyWordList");
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                Log.i(TAG, "restoreKeyWordList   run");
                File file = new File(RestoreDataModel.getInstance().getRestoreDir(), "intercept_key_word_list.xml");
                List<String> key_list = new ArrayList<String>();
                key_list.add("key_word_key_list");
                HashMap<String, String> hashMap = RestoreDataModel.getInstance().readXmlAttr(file, key_list);
                Log.i(TAG, "hashMap="+hashMap);
                if(hashMap != null){
                    String keyWordList_str = hashMap.get("key_word_key_list");
                    if(!TextUtils.isEmpty(keyWordList_str)){
                        ContentResolver cr = HeartyServiceApp.getDefault().getContentResolver();
                        String authorityStr = "com.talletia.heartyservice.zteintercept.provider";
                        Uri interceptUri = Uri.parse("content://"+authorityStr+"/key_word");
                        cr.delete(interceptUri, null, null);
                        
                        String[] keyWord_array = keyWordList_str.split(";");
                        Set<String> set = new HashSet<String>();
                        List<ContentValues> mList = getInterceptKeyWord();
                        Iterator<ContentValues> iterator = mList.iterator();
                        while (iterator.hasNext()) {
                            ContentValues contentValues = iterator.next();
                            set.add(contentValues.get("key_word") + ":" + contentValues.get("sub_id"));
                        }
                        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
                        for (int i = 0; i < keyWord_array.length; i++) {                            
                            String[] keyWord_str = keyWord_array[i].split(":");
                            if(!SimManager.getInstance().isMultiSim()){
                                    keyWord_str[1] = "-1";
                                    keyWord_array[i] = keyWord_str[0] + ":" + keyWord_str[1];
                            }
                            Log.i(TAG, "keyWord_array[" + i +"]" + "="+keyWord_array[i]                                    );
                            if(!set.contains(keyWord_array[i])){
                                set.add(keyWord_array[i]);
                                ContentValues cv = new ContentValues();
                                cv.put("key_word", keyWord_str[0]);
                                cv.put("sub_id", keyWord_str[1]);
                                Uri uri = Uri.parse("content://com.talletia.heartyservice.zteintercept.provider/key_word");
                                Builder builder = ContentProviderOperation.newInsert(uri);
                                builder.withValues(cv);
                                ContentProviderOperation operation = builder.build();
                                operations.add(operation);
                            }
                        }
                        cr = HeartyServiceApp.getDefault().getContentResolver();
                        try {
                            cr.applyBatch(authorityStr, operations);
                        } catch (Exception e) {
                            Log.i(TAG, "restoreKeyWordList failed!"
                                    + e.toString());
                        }
                    }
                }
                backupKeyWordList();
            }
        }).start();
        
    }
    
}
