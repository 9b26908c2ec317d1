package com.jallaren.antispam.database2;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.jallaren.antispam.database.BlackWhiteDbHelper;
import com.jallaren.antispam.database.TableAccessor;
import com.jallaren.antispam.model.BlackWhiteList;

/**
 * Access the black and white list.
 */
public class BlackWhiteDao extends BaseDao {
    
    /**
     * Construct the black and white data accessor.
     * 
     * @param context
     *      The context to use.
     */
    public BlackWhiteDao(Context context) {
        this.table = new TableAccessor(context, //
                new BlackWhiteDbHelper(context), //
                "public_black_white");
    }
    
    /**
     * Check whether an address matches an entry of the given list type.
     * 
     * @param address
     *      The phone number to check.
     * @param type
     *      The list type matched in the function.
     * @return
     *      @true Listed
     *      @false Not listed.
     * @exception Exception
     *      It will be thrown by database operation.
     * 
     */
    public boolean isListed(String address, int type) throws Exception {
        System.currentTimeMillis();
        
        if (TextUtils.isEmpty(address)) {
            throw new NullPointerException(" address Parameter is null");
        }
        
        boolean isMatch = false;
        
        String selection = "type = ?";
        String[] selectionArgs = new String[] { String.valueOf(type) };
        
        Cursor cursor = table.query(null, selection, selectionArgs, null, null, null);
        
        if (cursor != null) {
            
            if (cursor.moveToFirst()) {
                do {
                    
                    String inputAddress = address;
                    String listAddress = cursor.getString(cursor
                            .getColumnIndex("address"));
                    
                    if (matchAddress(inputAddress, listAddress)) {
                        isMatch = true;
                        break;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        return isMatch;
    }
    
    /**
     * Determinate whether comparing number is matched or not with the receiver.
     * 
     * @param inputAddress
     *      The number to compare.
     * @param listAddress
     *      The rule to compare.
     * @return
     *      @true Matched
     *      @false Not matched
     * 
     */
    private boolean matchAddress(String inputAddress, String listAddress) {
        
        /* Both prefixes are checked against the original number */
        String rawInput = inputAddress;
        if (rawInput.startsWith("+86")) {
            inputAddress = rawInput.substring("+86".length(), rawInput.length());
        }
        if (rawInput.startsWith("0086")) {
            inputAddress = rawInput.substring("0086".length(), rawInput.length());
        }
        
        String rawRule = listAddress;
        if (rawRule.startsWith("+86")) {
            listAddress = rawRule.substring("+86".length(), rawRule.length());
        }
        if (rawRule.startsWith("0086")) {
            listAddress = rawRule.substring("0086".length(), rawRule.length());
        }
        
        int poAsterisk = listAddress.indexOf('*'); /* Position */
        int lenInput = inputAddress.length();
        int lenRule = listAddress.length();
        int effectiveRuleLength = lenRule - 1; /* Effective length for rule */
        
        if (lenInput == 0 || lenRule == 0 || effectiveRuleLength > lenInput) {
            return false;
        }
        else if (poAsterisk == 0) {
            String input = inputAddress.substring(lenInput - effectiveRuleLength);
            String rule = listAddress.substring(1); /* Start at 1 to remove '*' in the first
                                                       position */
            return input.equals(rule);
        }
        else if (poAsterisk == lenRule - 1) {
            String input = inputAddress.substring(0, effectiveRuleLength);
            String rule =
                    listAddress.substring(0, effectiveRuleLength); /* To end with '*' position */
            return input.equals(rule);
        }
        else {
            return inputAddress.equals(listAddress);
        }
    }
    
    /**
     * Insert an entry into the database.
     * 
     * @param blackWhiteParam
     *      The entry to insert.
     * @return
     *      The row ID of the newly inserted entry.
     * @exception Exception
     *      It will be thrown by database operation.
     * 
     */
    public long insertEntry(BlackWhiteList blackWhiteParam) throws Exception {
        if (blackWhiteParam == null) {
            throw new NullPointerException(" blackWhiteParam Parameter is null");
        }
        
        String address = blackWhiteParam.getAddress();
        
        if (TextUtils.isEmpty(address)) {
            throw new NullPointerException(" address Parameter is null");
        }
        
        ContentValues initialValues = new ContentValues();
        initialValues.put("address", address);
        initialValues.put("name", blackWhiteParam.getName());
        initialValues.put("type", blackWhiteParam.getType());
        return table.insert(null, initialValues);
    }
    
    /**
     * Delete an address
     * 
     * @param address
     *      The address to delete.
     * @return The number of the row deleted.
     * @exception Exception
     *      It will be thrown by database operation.
     * 
     */
    public int deleteByAddress(String address) throws Exception {
        if (TextUtils.isEmpty(address)) {
            throw new NullPointerException(" address Parameter is null");
        }
        
        String where = "address= ?";
        String[] selectionArgs = new String[] { address };
        return table.delete(where, selectionArgs);
    }
    
    /**
     * Delete all the entries in the list.
     * 
     * @return
     *      The number of entries deleted.
     * @exception Exception
     *      It will be thrown by database operation.
     * 
     */
    public int deleteAll() throws Exception {
        return table.delete(null, null);
    }
    
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        
        table = null;
    }
}
