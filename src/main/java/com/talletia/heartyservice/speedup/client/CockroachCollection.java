/*
 * Keeps a static list of process-listing lines set by a caller, and kills the processes in it that
 * belong to a given app's uid. killCockroach walks each line, compares its first column with the
 * app's uid in "u0_aNN" form, and on a match takes the second column as a pid and sends a command
 * carrying it through AppsBinderClient. setCockroachRunningList must run first, or killCockroach
 * does nothing, and clearCockroachRunningList drops the list afterwards.
 */
package com.talletia.heartyservice.speedup.client;

import android.util.Log;

import com.talletia.backup.application.jni.AppsBinderClient;
import com.talletia.heartyservice.common.datatype.RunningProcessInfo;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;

import java.util.List;

public class CockroachCollection {

    private static final String TAG = "CockroachCollection";

    /**
     * The setter stores the caller's reference, so this field and the caller's list are the same
     * object.
     */
    private static List<String> cockroachRunningList = null;
    public static List<String> getCockroachRunningList() {
        return cockroachRunningList;
    }

    public static void setCockroachRunningList(List<String> cockroachRunningList) {
        CockroachCollection.cockroachRunningList = cockroachRunningList;
    }

    public static void clearCockroachRunningList() {
        // clear() also empties the caller's list. When hasChildren reports no entries, the field
        // is left as it is.
        if (StringUtils.hasChildren(cockroachRunningList)) {
            cockroachRunningList.clear();
            cockroachRunningList = null;
        }
    }

    /**
     * Every matching line is acted on, so a uid with several processes gets one command per
     * process.
     */
    public static void killCockroach(RunningProcessInfo runningProcessInfo) {
        if (StringUtils.hasChildren(cockroachRunningList)) {
            LogUtil.i(TAG, "un system and root user size = " + cockroachRunningList.size());
            for (String string : cockroachRunningList) {
                // With limit 9, "u0_a12   1234 ..." yields strs[0]="u0_a12" and strs[1]="1234".
                // Any ninth column keeps the rest of the line.
                String[] strs = string.split("\\s{1,}", 9);
                // 将应用uid转换为 u0_aXX 形式，与列表首列的用户名比较
                String tmpAppUid = runningProcessInfo.uid + "";
                // Maps the numeric uid to the "u0_a" form. For example, 10012 becomes "u0_a12" and
                // 10123 becomes "u0_a123". Uids outside 10000-19999 stay numeric and never match
                // a "u0_a" name.
                if(runningProcessInfo.uid >= 10000 && runningProcessInfo.uid < 20000){
                    tmpAppUid = "u0_a"+ (runningProcessInfo.uid - 10000);
                }
                LogUtil.i(TAG, "tmpAppUid=" + tmpAppUid + " uid=" + strs[0]);
                if (StringUtils.hasText(strs[0])) {
                    if (strs[0].equals(tmpAppUid)) {
                        LogUtil.i(TAG, "packageName=" + runningProcessInfo.packageName + " has cockroach, it will be killed! oh yeah");
                        // The second column must be a base-10 number, or Long.valueOf throws and
                        // the remaining lines are not processed.
                        long pid= Long.valueOf(strs[1]);
                        Log.e(TAG, "kill Cockroach pkgName=" + runningProcessInfo.packageName + " pid=" + pid);
                        if (pid != -1) {
                            // The command is semicolon-separated fields, so pid 1234 gives
                            // "zxgj;1234;10124;9".
                            int result = exeCmdBinder("zxgj;" + pid + ";10124;" + 9);
                            Log.i(TAG, "killCockroach result=" + result);
                        }
                    }
                }
            }
        }
    }

    /**
     * Each call uses a new client and returns send's result unchanged.
     */
    private static int exeCmdBinder(String cmd) {
        AppsBinderClient client = new AppsBinderClient();
        int ret = client.send(cmd);
        LogUtil.d(TAG, "binderapp6939:" + cmd + " ret:" + ret);
        return ret;
    }

}
