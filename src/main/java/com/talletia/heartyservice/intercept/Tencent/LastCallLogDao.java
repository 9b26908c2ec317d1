/*
 * Keeps a persisted list of recently called numbers, normalized, so callers can ask whether a
 * number appeared in it. The numbers are kept as one '|'-separated string in SharedPreferences,
 * oldest first, and mTmpData holds the same string in memory for lookups. On first construction an
 * empty store is seeded from the system call log. After that, update appends numbers, and insert
 * drops the oldest entry once MAX_SIZE is passed. Seeding and update both skip numbers already
 * stored and numbers the white list, black list or SysDao report.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.content.Context;
import android.content.SharedPreferences;

import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.List;

import pelmelix.common.module.aresengine.CallLogEntity;
import pelmelix.common.module.aresengine.ILastCallLogDao;

/**
 * 最近通话记录库
 */
public class LastCallLogDao implements ILastCallLogDao {
    private Context mContext;
    private SysDao mSysDao;
    private ContactDao mWhiteContactDao;
    private ContactDao mBlackContactDao;
    private SharedPreferences readDB;
    /**
     * One Editor is reused for every write, and each write is committed at once.
     */
    private SharedPreferences.Editor writeDB;
    private static LastCallLogDao mInstance = null;
    private final int MAX_SIZE = 50;
    private final String NAME = "LastCallLogCache";
    private final String KEY = "CallLogCache";
    /**
     * In-memory copy of the stored string, refreshed by every setData. contains reads only this
     * copy, not the preferences.
     */
    private String mTmpData;

    /**
     * 得到最近通话记录管理类
     */
    public static synchronized LastCallLogDao getInstance() {
        if (mInstance == null) {
            mInstance = new LastCallLogDao(HeartyServiceApp.getContext());
        }
        return mInstance;
    }

    LastCallLogDao(Context ctx) {
        mContext = ctx.getApplicationContext();
        mSysDao = SysDao.getInstance();
        mWhiteContactDao = DaoCreator.createWhiteListDao();
        mBlackContactDao = DaoCreator.createBlackListDao();
        readDB = mContext.getSharedPreferences(NAME, Context.MODE_PRIVATE);
        writeDB = readDB.edit();
        initData();
        
        // initData writes mTmpData only when it seeds through setData, so a store that was already
        // filled is loaded into memory here.
        mTmpData = getData();
    }

    /**
     * 初始化数据，缓存为空时从系统通话记录中读取
     */
    private void initData() {
        if (getData().equals("")) {
            List<CallLogx> calllogs = mSysDao.getCallLogByWhere("type=2");
            StringBuffer sb = new StringBuffer();
            mSize = 0;
            // Walks the list from its last element to its first, so entries are appended in
            // reverse list order.
            for (int i = calllogs.size() - 1; i > -1; i--) {
                CallLogx calllog = calllogs.get(i);
                String number = calllog.phonenum;
                number = getStandarNumber(number);
                if (number != null) {
                    number = getIndentityNumber(number);
                    // Wrapping the string in '|' matches whole entries only, so "123" is not found
                    // inside "|4123|". Duplicates are checked on the normalized number, while the
                    // three lists get the raw phonenum.
                    if (!(sb + "|").contains("|" + number + "|") && !mWhiteContactDao.contains(calllog.phonenum)
                            && !mBlackContactDao.contains(calllog.phonenum)
                            && !mSysDao.contains(calllog.phonenum)) {
                        sb.append("|" + number);
                        mSize++;
                    }
                }
            }
            if (mSize > 0) {
                // Drops the leading '|' left by the first append, so "|a|b" becomes "a|b".
                sb.deleteCharAt(0);
                setData(sb.toString());
            }
        } else {
            mSize = getSize();
        }
    }

    @Override
    public boolean contains(String number) {
        boolean result = false;
        // Null input, or a number that checkValidate turns into null, gives false.
        if (number != null) {
            number = getStandarNumber(number);
            if (number != null) {
                number = getIndentityNumber(number);
                result = ("|" + mTmpData + "|").contains("|" + number + "|");
            }
        }
        return result;
    }

    /**
     * 处理号码
     */
    private String getStandarNumber(String number) {
        number = PhoneNumberUtil.checkValidate(number);
        return number;
    }

    /**
     * 进一步处理号码
     */
    private String getIndentityNumber(String number) {
        number = PhoneNumberUtil.removePrex(number);
        number = PhoneNumberUtil.getIndentityNumber(number);
        return number;
    }

    /**
     * Field initializers run before the constructor body, so this 0 does not overwrite the value
     * that initData sets.
     */
    private int mSize = 0;

    /**
     * 插入到最近通话记录
     */
    private void insert(String number) {
        number = getData().length() == 0 ? number : getData() + "|" + number;
        setData(number);
        // For example, with 50 entries stored, a 51st is appended and then delete removes the
        // first, leaving 50.
        if (mSize + 1 <= MAX_SIZE) {
            mSize++;
        } else {
            delete();
        }
    }

    /**
     * 删除旧的通话记录
     */
    private void delete() {
        String value = readDB.getString(KEY, "");
        int index = value.indexOf('|');
        // The first entry is the oldest because insert appends at the end. A leading separator
        // (an empty first entry left by older versions) is dropped the same way. With no
        // separator, nothing is removed.
        if (index >= 0) {
            value = value.substring(index + 1);
            setData(value);
        }
    }

    /**
     * 得到数据
     */
    private String getData() {
        return readDB.getString(KEY, "");
    }

    /**
     * 保存数据
     */
    private void setData(String data) {
        mTmpData = data;
        writeDB.putString(KEY, data).commit();
    }

    /**
     * 得到大小即条数
     */
    private int getSize() {
        String data = getData();
        int index = data.indexOf('|');
        int size = 0;
        // Counts the separators plus one, so "a|b|c" gives 3. It is called only when the stored
        // string is non-empty.
        if (index < 0 && data.length() > 0) {
            size = 1;
        } else {
            for (int i = 0; i < data.length(); i++) {
                if (data.charAt(i) == '|')
                    size++;
            }
            size++;
        }
        return size;
    }

    @Override
    public void update(final CallLogEntity callLog) {
        if (callLog == null) return;
        try {
            String number = getStandarNumber(callLog.phonenum);
            // contains normalizes its argument itself, so it is given the raw phonenum. The three
            // lists are also checked with the raw value.
            if (number != null && !contains(callLog.phonenum)
                    && !mWhiteContactDao.contains(callLog.phonenum)
                    && !mBlackContactDao.contains(callLog.phonenum)
                    && !mSysDao.contains(callLog.phonenum)) {
                number = getIndentityNumber(number);
                insert(number);
            }
        } catch (Exception e) {
        }
    }
}
