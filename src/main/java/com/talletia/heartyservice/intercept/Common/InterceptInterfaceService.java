/*
 * Exposes a bound service whose binder lets other processes read and edit the phone-number black
 * and white lists, and ask whether a call or SMS should be intercepted. Every list method
 * normalises numbers with PhoneNumberUtil.stripSeparators. Each returns its default at once when
 * PortFunction reports a T-domain user, and otherwise delegates to a ContactDao. The mutating ones
 * may then show the security test dialog. The list methods are synchronized on the single stub
 * instance, so calls from different clients run one at a time, while needIntercept and
 * needInterceptSms are not synchronized and hand their decision to InterceptUtils.
 */
package com.talletia.heartyservice.intercept.Common;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Telephony.TextBasedSmsColumns;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.common.utils.XmlParseUtils;
import com.talletia.heartyservice.intercept.Tencent.ContactDao;
import com.talletia.heartyservice.intercept.Tencent.DaoCreator;
import com.talletia.heartyservice.intercept.Tencent.InterceptUtils;
import com.talletia.heartyservice.intercept.Tencent.PhoneNumberUtil;
import com.talletia.heartyservice.intercept.Tencent.SmsLog;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.msim.SimManager;
import com.talletia.heartyservice.net.NetTrafficUtils;
import com.talletia.heartyservice.permission.refactor.RefactorPermissionUtils;
import com.talletia.heartyservice.privacy.PrivacyFacade;

import java.util.List;

public class InterceptInterfaceService extends Service {

    private static final String TAG =InterceptInterfaceService.class.getSimpleName();

    /**
     * Message type values that needInterceptSms accepts in addition to MESSAGE_TYPE_INBOX; an SMS
     * of any other type is never checked and yields false.
     */
    private static final int TYPE7 = 7;
    private static final int TYPE8 = 8;

    @Override
    public IBinder onBind(Intent intent) {
        // The same stub is handed to every client, so all callers share its lock for the
        // synchronized methods.
        return mBinder;
    }

    private IInterceptInterfaceService.Stub mBinder = new IInterceptInterfaceService.Stub() {

        // Returns 1 for a white-listed number, 2 for a black-listed one, -1 otherwise
        @Override
        public synchronized int getNumberState(String phonenum) throws RemoteException {
            Log.i(TAG,"getNumberState");
            int ret = -1;
            phonenum = PhoneNumberUtil.stripSeparators(phonenum);
            // For a T-domain user the lists are never consulted and -1 is returned.
            if(PortFunction.isTDomainUser(PortFunction.getUserId())){
                Log.i(TAG,"isTDomainUser, return -1");
                ret = -1;
            }else{
                // A null or empty number after stripping skips every lookup, so the result stays
                // -1.
                if(!TextUtils.isEmpty(phonenum)){
                    // On multi-SIM the black list is checked first on slots 0 and 1, so a number
                    // black-listed on either slot returns 2 even if it is also white-listed; on
                    // single SIM the white list is checked first with slot -1, so a number present
                    // in both lists returns 1.
                    if(SimManager.getInstance().isMultiSim()){
                        if(ContactDao.isInBlackList(phonenum, 0)
                                || ContactDao.isInBlackList(phonenum, 1)){
                            ret = 2;
                        }else if(ContactDao.isInWhiteList(phonenum, 0)
                                || ContactDao.isInWhiteList(phonenum, 1)){
                            ret = 1;
                        }
                    }else{
                        if(ContactDao.isInWhiteList(phonenum, -1)){
                            ret = 1;
                        }else if(ContactDao.isInBlackList(phonenum, -1)){
                            ret = 2;
                        }
                    }
                }
                Log.i(TAG,"getNumberState___ret="+ret);
            }
            return ret;
        }

        @Override
        public synchronized boolean removeFromBlackList(String phoneNum) throws RemoteException {
            Log.i(TAG,"removeFromBlackList");
            boolean ret = false;
            phoneNum = PhoneNumberUtil.stripSeparators(phoneNum);
            if(PortFunction.isTDomainUser(PortFunction.getUserId())){
                Log.i(TAG,"isTDomainUser, return false");
            }else{
                if(!TextUtils.isEmpty(phoneNum)){
                    // An empty number leaves ret false and skips the DAO, but the dialog check
                    // below still runs.
                    ret = DaoCreator.createContactDao().removeFromBlackList(phoneNum);
                }
                // The dialog check runs whatever the removal returned: a security test build whose
                // "user_enter" setting is false, or absent and so false by default, shows the
                // dialog; otherwise it is shown only when hasPermissions reports a missing
                // permission.
                if(XmlParseUtils.isSecurityTestVersion()
                        && !SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(), "user_enter", false)){
                    NetTrafficUtils.showSecurityTestDialog();
                }else if(!hasPermissions()){
                    NetTrafficUtils.showSecurityTestDialog();
                }
                Log.i(TAG,"removeFromBlackList___ret="+ret);
            }
            return ret;
        }

        @Override
        public synchronized boolean removeFromWhiteList(String phoneNum) throws RemoteException {
            Log.i(TAG,"removeFromWhiteList");
            boolean ret = false;
            phoneNum = PhoneNumberUtil.stripSeparators(phoneNum);
            if(PortFunction.isTDomainUser(PortFunction.getUserId())){
                Log.i(TAG,"isTDomainUser, return false");
            }else{
                if(!TextUtils.isEmpty(phoneNum)){
                    // Same flow as removeFromBlackList, acting on the white list, including the
                    // dialog rule below.
                    ret = DaoCreator.createContactDao().removeFromWhiteList(phoneNum);
                }
                if(XmlParseUtils.isSecurityTestVersion()
                        && !SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(), "user_enter", false)){
                    NetTrafficUtils.showSecurityTestDialog();
                }else if(!hasPermissions()){
                    NetTrafficUtils.showSecurityTestDialog();
                }

                Log.i(TAG,"removeFromWhiteList___ret="+ret);
            }
            return ret;
        }

        @Override
        public synchronized boolean addToBlackList(String phoneNum, String tag, int type) throws RemoteException {
            Log.i(TAG,"addToBlackList");
            boolean ret = false;
            phoneNum = PhoneNumberUtil.stripSeparators(phoneNum);
            if(PortFunction.isTDomainUser(PortFunction.getUserId())){
                Log.i(TAG,"isTDomainUser, return false");
            }else{
                if(!TextUtils.isEmpty(phoneNum)){
                    // The caller's type is passed to the DAO unchanged, whereas
                    // addNumbersToBlackList always passes 0.
                    ret = DaoCreator.createContactDao().addToBlackList(phoneNum, tag, type);
                }
                Log.i(TAG,"addToBlackList___ret="+ret);
                // In the add methods the dialog check follows the log line; its rule is the same
                // as in removeFromBlackList and does not depend on ret.
                if(XmlParseUtils.isSecurityTestVersion()
                        && !SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(), "user_enter", false)){
                    NetTrafficUtils.showSecurityTestDialog();
                }else if(!hasPermissions()){
                    NetTrafficUtils.showSecurityTestDialog();
                }
            }
            return ret;
        }

        @Override
        public synchronized boolean addToWhiteList(String phoneNum, String tag) throws RemoteException {
            Log.i(TAG,"addToWhiteList");
            boolean ret = false;
            phoneNum = PhoneNumberUtil.stripSeparators(phoneNum);
            if(PortFunction.isTDomainUser(PortFunction.getUserId())){
                Log.i(TAG,"isTDomainUser, return false");
            }else{
                if(!TextUtils.isEmpty(phoneNum)){
                    // Unlike addToBlackList there is no type argument; the tag is passed to the
                    // DAO as given.
                    ret = DaoCreator.createContactDao().addToWhiteList(phoneNum, tag);
                }
                Log.i(TAG,"addToWhiteList___ret="+ret);
                if(XmlParseUtils.isSecurityTestVersion()
                        && !SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(), "user_enter", false)){
                    NetTrafficUtils.showSecurityTestDialog();
                }else if(!hasPermissions()){
                    NetTrafficUtils.showSecurityTestDialog();
                }
            }
            return ret;
        }

        @Override
        public synchronized int removeNumbersFromBlackList(List<String> phoneNums) {
            Log.i(TAG,"removeNumbersFromBlackList(List<String> numbers)");
            // Returns how many numbers the DAO reported removed; a null or empty list returns 0
            // and shows no dialog.
            int ret = 0;
            if(PortFunction.isTDomainUser(PortFunction.getUserId())){
                // The log text says false but the method returns 0 here.
                Log.i(TAG,"isTDomainUser, return false");
            }else if(phoneNums != null && phoneNums.size() != 0){
                for (String phoneNum : phoneNums) {
                    phoneNum = PhoneNumberUtil.stripSeparators(phoneNum);
                    // A fresh DAO is created for each number; entries empty after stripping are
                    // skipped and not counted, so a list with one blank and two successful
                    // removals returns 2.
                    if(!TextUtils.isEmpty(phoneNum) && DaoCreator.createContactDao().removeFromBlackList(phoneNum)){
                        ret++;
                    }
                }
                if(XmlParseUtils.isSecurityTestVersion()
                        && !SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(), "user_enter", false)){
                    NetTrafficUtils.showSecurityTestDialog();
                }else if(!hasPermissions()){
                    NetTrafficUtils.showSecurityTestDialog();
                }
                Log.i(TAG,"removeNumbersFromBlackList(List<String> numbers)___ret="+ret);
            }
            return ret;
        }

        @Override
        public synchronized int removeNumbersFromWhiteList(List<String> phoneNums) {
            Log.i(TAG,"removeNumbersFromWhiteList(List<String> numbers)");
            int ret = 0;
            if(PortFunction.isTDomainUser(PortFunction.getUserId())){
                Log.i(TAG,"isTDomainUser, return false");
            }else if(phoneNums != null && phoneNums.size() != 0){
                // Mirrors removeNumbersFromBlackList for the white list, counting only removals
                // the DAO reported as successful.
                for (String phoneNum : phoneNums) {
                    phoneNum = PhoneNumberUtil.stripSeparators(phoneNum);
                    if(!TextUtils.isEmpty(phoneNum) && DaoCreator.createContactDao().removeFromWhiteList(phoneNum)){
                        ret++;
                    }
                }
                if(XmlParseUtils.isSecurityTestVersion()
                        && !SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(), "user_enter", false)){
                    NetTrafficUtils.showSecurityTestDialog();
                }else if(!hasPermissions()){
                    NetTrafficUtils.showSecurityTestDialog();
                }
                Log.i(TAG,"removeNumbersFromWhiteList(List<String> numbers)___ret="+ret);
            }
            return ret;
        }

        @Override
        public synchronized int addNumbersToBlackList(List<String> phoneNums, String tag) {
            Log.i(TAG,"addNumbersToBlackList(List<String> numbers)");
            int ret = 0;
            if(PortFunction.isTDomainUser(PortFunction.getUserId())){
                Log.i(TAG,"isTDomainUser, return false");
            }else if(phoneNums != null && phoneNums.size() != 0){
                for (String phoneNum : phoneNums) {
                    phoneNum = PhoneNumberUtil.stripSeparators(phoneNum);
                    // Every number is added with type 0 and the shared tag; the count includes
                    // only numbers the DAO reported added.
                    if(!TextUtils.isEmpty(phoneNum) && DaoCreator.createContactDao().addToBlackList(phoneNum, tag, 0)){
                        ret++;
                    }
                }
                Log.i(TAG,"addNumbersToBlackList(List<String> numbers)___ret="+ret);
                if(XmlParseUtils.isSecurityTestVersion()
                        && !SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(), "user_enter", false)){
                    NetTrafficUtils.showSecurityTestDialog();
                }else if(!hasPermissions()){
                    NetTrafficUtils.showSecurityTestDialog();
                }
            }
            return ret;
        }

        @Override
        public synchronized int addNumbersToWhiteList(List<String> phoneNums, String tag) {
            Log.i(TAG,"addNumbersToWhiteList(List<String> numbers)");
            int ret = 0;
            if(PortFunction.isTDomainUser(PortFunction.getUserId())){
                Log.i(TAG,"isTDomainUser, return false");
            }else if(phoneNums != null && phoneNums.size() != 0){
                for (String phoneNum : phoneNums) {
                    phoneNum = PhoneNumberUtil.stripSeparators(phoneNum);
                    // Counts numbers the DAO reported added to the white list, all with the same
                    // tag; blank entries are skipped.
                    if(!TextUtils.isEmpty(phoneNum) && DaoCreator.createContactDao().addToWhiteList(phoneNum, tag)){
                        ret++;
                    }
                }
                Log.i(TAG,"addNumbersToWhiteList(List<String> numbers)___ret="+ret);
                if(XmlParseUtils.isSecurityTestVersion()
                        && !SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(), "user_enter", false)){
                    NetTrafficUtils.showSecurityTestDialog();
                }else if(!hasPermissions()){
                    NetTrafficUtils.showSecurityTestDialog();
                }
            }
            return ret;
        }

        @Override
        public boolean needIntercept(String phonenum,int slotid) {
            Log.i(TAG,"needIntercept___slotid="+slotid);
            boolean ret = false;
            // Unlike the list methods, needIntercept does no T-domain user check.
            phonenum = PhoneNumberUtil.stripSeparators(phonenum);
            // Below Android M runtime permissions do not apply, so 0, which equals
            // PERMISSION_GRANTED, is assumed.
            int permission = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M ?
                         ContextCompat.checkSelfPermission(InterceptInterfaceService.this, "android.permission.CALL_PHONE") : 0;
            // Without CALL_PHONE the call is never intercepted and InterceptUtils is not
            // consulted.
            if(permission != PackageManager.PERMISSION_GRANTED){
                Log.i(TAG,"needIntercept not have permission.CALL_PHONE, return false.");
                return ret;
            }
            ret = InterceptUtils.needIntercept(phonenum,slotid);
            Log.i(TAG,"needIntercept____ret="+ret);
            return ret;
        }

        @Override
        public boolean needInterceptSms(String phonenum, String body, int type, int slotid) {
            Log.i(TAG,"needInterceptSms="+slotid);
            boolean result = false;
            // The subscription defaults to -1. On MTK it becomes the slot id, and on multi-SIM
            // devices it is then replaced by getSmsIdFromSys(slotid), so the multi-SIM mapping
            // takes precedence even on MTK.
            int subscription = -1;
            if(PortFunction.isMTKPlat()) {
                subscription = slotid;
            }
            SimManager simmanager = SimManager.getInstance();
            if(simmanager.isMultiSim()) {
                int simid = simmanager.getSmsIdFromSys(slotid);
                subscription = simid;
                Log.i(TAG, "isMultiSim____info.mSubscription=" + slotid + "___simid=" + simid);
            }
            // Privacy contacts are never intercepted; this check uses the number as received,
            // without separator stripping, and runs before the settings check.
            if(PrivacyFacade.isPrivacyContact(phonenum)){
                Log.i(TAG, "isPrivacyContact  return false");
                return result;
            }
            // The SMS interception setting defaults to true when it has never been stored.
            boolean mSMSEnable = SettingUtils.getBooleanSetting(HeartyServiceApp.getDefault(), "intercept_setting_sms_enable", true);
            Log.i(TAG,"mSMSEnable="+mSMSEnable);
            if(!mSMSEnable){
                return result;
            }
            Log.i(TAG, "info.mType="+type);
            if(type != TextBasedSmsColumns.MESSAGE_TYPE_INBOX &&
                    type != TYPE7 && type != TYPE8) {
                Log.i(TAG, "info == null || (info.mType != Telephony.Sms.MESSAGE_TYPE_INBOX return false");
                return result;
            }
            // When the retrieve status is above zero, a body starting with RETRIEVE_SMS, compared
            // ignoring case, is let through.
            if (StandardInterfaceUtils.getRetrieveStatus() > 0  && StringUtils.stringStartsWithIgnoreCase(body, StandardInterfaceUtils.RETRIEVE_SMS)) {
                Log.i(TAG, "RETRIEVE_SMS return false");
                return result;
            }
            SmsLog sms = new SmsLog();
            sms.phonenum = phonenum;
            sms.body = body;
            // The type is forced to inbox, so messages that arrived as TYPE7 or TYPE8 are checked
            // by checkSMS as inbox messages.
            sms.type = TextBasedSmsColumns.MESSAGE_TYPE_INBOX;
            sms.protocolType = 0;
            sms.raw = null;
            sms.subscription = subscription;
            result = InterceptUtils.checkSMS(sms);
            Log.i(TAG, "needInterceptSms result="+result);
            return result;
        }

        // Returns true without checking anything when the runtime control version is 0 or less;
        // otherwise CALL_PHONE, READ_SMS, READ_CONTACTS and READ_CALL_LOG must all be granted.
        private boolean hasPermissions() {
            boolean result = true;
            if(RefactorPermissionUtils.getRuntimeCtrlVersion()>0){
                int permissionCallPhone = ContextCompat.checkSelfPermission(InterceptInterfaceService.this, "android.permission.CALL_PHONE");
                int permissionReadSms = ContextCompat.checkSelfPermission(InterceptInterfaceService.this, "android.permission.READ_SMS");
                int permissionContacts = ContextCompat.checkSelfPermission(InterceptInterfaceService.this, "android.permission.READ_CONTACTS");
                int permissionCallLog = ContextCompat.checkSelfPermission(InterceptInterfaceService.this, "android.permission.READ_CALL_LOG");
                if(permissionCallPhone != PackageManager.PERMISSION_GRANTED
                        || permissionReadSms != PackageManager.PERMISSION_GRANTED
                        || permissionContacts != PackageManager.PERMISSION_GRANTED
                        || permissionCallLog != PackageManager.PERMISSION_GRANTED){
                    result = false;
                }
            }
            Log.i(TAG,"hasPermissions____result="+result);
            return result;
        }

    };
}
