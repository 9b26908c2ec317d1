/*
 * Remembers recently seen push message ids in a SharedPreferences store so that a repeated message
 * can be recognised. checkMessageIdExist reads the stored JSON from key msgIds and parses it with
 * Gson into MessageIdInfos, then searches it for the id. When saveId is set, it prepends an unseen
 * id with the current time, prunes the list and writes the JSON back. Pruning starts only once
 * five ids are kept, and then keeps at most the five newest that are under five days old.
 */
package com.talletia.heartyservice.push.util;

import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talletia.heartyservice.common.utils.SettingUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class PushMessageIdUtil {
    private static final String TAG = "PushMessageIdUtil";

    public static final String PUSH_MESSAGE_ID = "push_msg_id";// 保存messageid的SharedPreferences名

    public static final boolean MSG_ID_FILTER_ENABLE = true;// id重复过滤功能开关

    public static final String MESSAGE_IDS = "msgIds";

    private static final int MAX_N = 5; // id保存条数最大
    private static final int MAX_DAYS = 5; // id保存最大天数

    /**
     * Any exception from the lookup is swallowed and reported as not found, so a storage or parse
     * failure lets the message through as new.
     */
    public static boolean checkMessageIdExist(String messageId, boolean saveId) {
        boolean isFound = false;
        try {
            isFound = checkMessageIdExistInner(messageId, saveId);
        } catch (Exception e) {
            isFound = false;
            PushCmdUtil.Log(TAG, "test debug push checkMessageIdExist fail,messageId =" + saveId);
        }
        return isFound;
    }

    /**
     * Returns false for a null id without touching storage; with saveId false the store is only
     * read, never written.
     */
    private static boolean checkMessageIdExistInner(String messageId, boolean saveId) {
        if (messageId == null) {
            return false;
        }

        boolean isFound = false;
        SharedPreferences sp = SettingUtils.getSharedPreferences(PUSH_MESSAGE_ID);
        String infosStr = SettingUtils.getStringSetting(sp, MESSAGE_IDS, null);
        MessageIdInfos messageIdInfos = null;
        String logInfo = "";
        if (infosStr == null) {
            isFound = false;
            logInfo += "000";
        } else {
            // A null result here means the stored JSON could not be parsed; it is treated as
            // empty, and if saveId is set a fresh container replaces the stored string.
            messageIdInfos = MessageIdInfos.jsonToMessageIdInfos(infosStr);
            if (messageIdInfos != null) {
                if (messageIdInfos.hasMessageInfo(messageId)) {
                    isFound = true;
                    logInfo += "111";
                } else {
                    isFound = false;
                    logInfo += "222";
                }
            } else {
                isFound = false;
                logInfo += "333";
            }
        }

        if(!isFound && saveId) {
            if(messageIdInfos == null) {
                logInfo += ",444";
                messageIdInfos = new MessageIdInfos();
            }
            // The new id goes to the front with the current epoch milliseconds, which the five-day
            // age check later compares against.
            MessageIdInfo messageIdInfo = new MessageIdInfo(messageId, new Date(System.currentTimeMillis()).getTime());
            messageIdInfos.addMessageInfo(messageIdInfo);
            logInfo += ",555,add new info=" + messageIdInfo;
        }

        // Storage is written only on a change: an added id always changes the list, while a found
        // id rewrites storage only if pruning dropped entries.
        if (saveId && messageIdInfos != null) {
            boolean isChange = false;
            if(!isFound) {
                isChange = true;
            }

            if(isFound) {
                boolean isRemoved = messageIdInfos.removeMessageIdInfoInvalid();
                if(isRemoved) {
                    isChange = true;
                }
                logInfo += ",666";
            } else {
                messageIdInfos.removeMessageIdInfoInvalid();
                logInfo += ",777";
            }

            if(isChange) {
                String newMsgIdStr =  PushCmdUtil.toJson(messageIdInfos);
                if(newMsgIdStr != null) {
                    SettingUtils.putStringSetting(sp, MESSAGE_IDS, newMsgIdStr);
                }
                logInfo += ",888"+",newMsgIdStr="+newMsgIdStr;
            }
        }

        PushCmdUtil.Log(TAG, "test debug push checkMessageIdExistInner,isExist =" + isFound + ",logInfo=" + logInfo + ",oldMsgIdStr=" + infosStr + ",sp=" + sp);

        return isFound;
    }


    private static class MessageIdInfos {
        /**
         * Gson maps JSON keys to the field names list, msgId and time, so renaming these fields
         * stops already stored data from being read.
         */
        List<MessageIdInfo> list;

        public List<MessageIdInfo> getList() {
            return list;
        }

        public void setList(List<MessageIdInfo> list) {
            this.list = list;
        }

        public void addMessageInfo(MessageIdInfo messageIdInfo) {
            if(messageIdInfo == null) {
                return;
            }

            if(list == null) {
                list = new ArrayList<MessageIdInfo>();
            }
            // Inserting at index 0 keeps the newest entry first.
            list.add(0, messageIdInfo);
        }

        /**
         * Scans linearly using equals on msgId and skips null entries; returns false for a null id
         * or for a missing or empty list.
         */
        public boolean hasMessageInfo(String messageId) {
            if(messageId == null) {
                return false;
            }

            if(list == null) {
                return false;
            }

            if(list.size() == 0) {
                return false;
            }

            for(MessageIdInfo messageIdInfo : list) {
                if(messageIdInfo != null && messageId.equals(messageIdInfo.getMsgId())) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Returns true only when the kept list differs in size from the old one, in which case the
         * list is replaced; the caller uses that result to decide whether to save.
         */
        public boolean removeMessageIdInfoInvalid() {
            if(list == null) {
                PushCmdUtil.Log(TAG, "test debug push removeMessageIdInfoInvalid 000 false,list=" + list);
                return false;
            }

            if(list.size() == 0) {
                PushCmdUtil.Log(TAG, "test debug push removeMessageIdInfoInvalid 000 false,list=" + list);
                return false;
            }

            // Below five entries nothing is pruned, even entries older than five days.
            if(list.size() < MAX_N) {
                PushCmdUtil.Log(TAG, "test debug push removeMessageIdInfoInvalid 111 false,list.size()=" + list.size() + ",list=" + list);
                return false;
            }

            Date curDate = new Date(System.currentTimeMillis());
            // Five days is 5*24*60*60*1000 = 432,000,000 ms, which still fits in int arithmetic;
            // entries whose time is at or after this cutoff are kept.
            long CurrLeastTime = curDate.getTime() - (MAX_DAYS * 24 * 60 * 60 * 1000);

            List<MessageIdInfo> newList = new ArrayList<MessageIdInfo>();
            int count = 0;

            // 按时间从新到旧排序
            Collections.sort(list);

            PushCmdUtil.Log(TAG, "test debug push removeMessageIdInfoInvalid 222,list=" + list);

            // The list is now newest first, so taking up to five in-range entries keeps the five
            // most recent; for example, six recent entries give a new list of five and a return of
            // true.
            for(MessageIdInfo messageIdInfo : list) {
                if(messageIdInfo == null) {
                    continue;
                }

                if(messageIdInfo.getTime() >= CurrLeastTime) {
                    newList.add(messageIdInfo);
                    count ++;
                    if(count >= MAX_N) {
                        break;
                    }
                }
            }

            // Equal sizes mean nothing was dropped, as with five recent entries, so the old list
            // stays and false is returned.
            if(list.size() == newList.size()) {
                PushCmdUtil.Log(TAG, "test debug push removeMessageIdInfoInvalid 333 equal false,list=" + list + ",newList=" + newList);
                return false;
            }

            PushCmdUtil.Log(TAG, "test debug push removeMessageIdInfoInvalid 444 diff true,list=" + list + ",newList=" + newList);
            setList(newList);

            return true;
        }


        /**
         * Gson failures are logged and yield null rather than throwing.
         */
        public static MessageIdInfos jsonToMessageIdInfos(String jsonStr) {
            Type type = new TypeToken<MessageIdInfos>() {
            }.getType();
            MessageIdInfos pushCmdInfo = null;
            try {
                Gson gson = new Gson();
                pushCmdInfo = gson.fromJson(jsonStr, type);
            } catch (Exception e) {
                PushCmdUtil.Log("PushCmdInfo", "test debug pusht  jsonToMessageIdInfos  fail !!! pushCmdInfo:" + pushCmdInfo + ",jsonStr=" + jsonStr + ",exception =" + e);
            }
            return pushCmdInfo;
        }

    }

    /**
     * Holds one message id with the epoch milliseconds at which it was saved.
     */
    private static class MessageIdInfo implements Comparable<MessageIdInfo> {
        String msgId;
        long time;

        public MessageIdInfo(String msgId, long time) {
            this.msgId = msgId;
            this.time = time;
        }

        public String getMsgId() {
            return msgId;
        }

        public long getTime() {
            return time;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setMsgId(String msgId) {
            this.msgId = msgId;
        }

        @Override
        public String toString() {
            return "MessageIdInfo{" +
                    "msgId='" + msgId + '\'' +
                    ", time=" + time +
                    '}';
        }

        @Override
        public int compareTo(@NonNull MessageIdInfo other) {
            if(other == null) {
                return -1;
            }

            // The order is reversed by time, so a later time sorts first and Collections.sort puts
            // the newest entries at the front; for times 200 and 100, diff is 100 and the result
            // is -1.
            long diff = this.time - other.time;
            if(diff > 0) {
                return -1;
            } else if(diff < 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
