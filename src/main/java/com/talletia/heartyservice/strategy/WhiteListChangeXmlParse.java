/*
 * Reads an XML customization file in one forward pull-parser pass and applies each recognized
 * element to the shared StratigyParser instance, in document order. Comma-separated package lists
 * add or remove whitelist apps. App and type records become ContentValues updates. Auto-launch,
 * black-service and load-flag entries go to the xhhx table keyed by tag name. An update interval
 * is clamped and saved as a setting. Errors are logged rather than thrown, and an explicitly
 * passed file is deleted afterwards.
 */
package com.talletia.heartyservice.strategy;

import android.content.ContentValues;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.util.Xml;

import com.talletia.heartyservice.common.utils.SettingUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WhiteListChangeXmlParse {
    private static final String TAG = "WhiteListChangeXmlParse";
    /**
     * Default source, used by xmlExists and by parseXml whenever the given path is null or empty.
     */
    private static String CONFIG_PATH = "/etc/hs_customize/clean_setting_modify_whitelist.xml";
    private static final String WHITE_LIST_ENABLE = "white_list_enable";
    private static final String WHITE_LIST_DISABLE = "white_list_disable";
    private static final String APP_INFO = "app_info";
    private static final String TYPES_INFO = "types_info";
    private static final String AUTO_LAUNCH_ACTION = "auto_launch_action";
    private static final String BLACK_SERVICE = "black_service";
    private static final String UPDATE_INTERVAL = "update_interval";
    private static final String LOAD_FLAG = "load_flag";
    /**
     * Both arrays hold only the most recently parsed list, since each matching element replaces
     * them; they stay null until an element with non-empty text is seen, and the getters hand out
     * the arrays themselves.
     */
    private static String[] white_list_enable;//定制应用
    private static String[] white_list_disable;//去掉白名单的应用
    private static String[] disableWhiteList;
    public static String[] getEnableWhiteList() {
        return white_list_enable;
    }
    public static String[] getDisableWhiteList() {
        return white_list_disable;
    }

    /**
     * Checks only the default path, never a path later passed to parseXml.
     */
    public static boolean xmlExists(){
        File file = getXmlFile(CONFIG_PATH);
        return file.exists();
    }

    private static File getXmlFile(String path){
        return new File(path);
    }
    /**
     * A null or empty path reads the default file, which is kept; a non-empty path is read and
     * then deleted in the finally block, even if parsing failed.
     */
    public static void parseXml(String path){
        FileInputStream  in = null;
        try {
            XmlPullParser xmlPullParser = Xml.newPullParser(); //由android.util.Xml创建一个XmlPullParser实例
            if (TextUtils.isEmpty(path)) {
                in = new FileInputStream(getXmlFile(CONFIG_PATH));
            } else {
                in = new FileInputStream(getXmlFile(path));
            }
            // A null encoding leaves the parser to detect the encoding from the stream.
            xmlPullParser.setInput(in, null); //设置输入流
            int eventType = xmlPullParser.getEventType();

            // Only START_TAG events do work; nextText moves the parser onto the element's END_TAG,
            // and next() below steps past it.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType){
                    case XmlPullParser.START_TAG:
                        if(WHITE_LIST_ENABLE.equals(xmlPullParser.getName())) {
                            String text = xmlPullParser.nextText();
                            if(text != null && text.length() > 0) {
                              // Only space characters are stripped, so " com.a , com.b" becomes
                              // "com.a,com.b" and splits into two packages; tabs and newlines stay
                              // in the names.
                              text = text.replace(" ", "");
                                LogHelper.d(TAG + ",parseXml,white_list_enable=" + text);
                                // split keeps empty middle entries, so "a,,b" yields three items
                                // and addWhiteApp also receives an empty string.
                                white_list_enable = text.split(",");
                                if(white_list_enable != null && white_list_enable.length > 0) {
                                    for(int i = 0; i < white_list_enable.length; i++) {
                                        StratigyParser.getInstance().addWhiteApp(white_list_enable[i]);
                                        LogHelper.d(TAG + "," + TAG + "," + white_list_enable[i] + " addWhiteApp");
                                    }
                                }
                            }
                        }else if(WHITE_LIST_DISABLE.equals(xmlPullParser.getName())) {
                          // Enable and disable run in document order, so a package listed in both
                          // ends up removed only if its disable element comes after the enable
                          // element.
                          String text = xmlPullParser.nextText();
                          if(text != null && text.length() > 0) {
                            text = text.replace(" ", "");
                            LogHelper.d(TAG + ",parseXml,white_list_disable=" + text);
                            white_list_disable = text.split(",");
                            if (white_list_disable != null && white_list_disable.length > 0) {
                                for (int i = 0; i < white_list_disable.length; i++) {
                                    StratigyParser.getInstance().removeWhiteApp(white_list_disable[i]);
                                    LogHelper.d(TAG + "," + TAG + "," + white_list_disable[i] + " removeWhiteApp");
                                }
                            }
                          }
                        }else if(APP_INFO.equals(xmlPullParser.getName())) {
                          String text = xmlPullParser.nextText();
                          text = text.replaceAll(" ","");
                          LogHelper.d(TAG + ",parseXml,APP_INFO, text=" + text);
                          if(text != null && text.length() > 0) {
                            String[] infos = text.split(",");
                            // Fields in order: name, package, type id, key-app flag, self-start,
                            // killed, deep-sleep, timed-wakeup and xhhx flags, e.g.
                            // "X,com.x,3,1,0,1,0,0,1"; extra fields are ignored. A non-numeric
                            // value throws NumberFormatException, which ends the whole parse at
                            // the outer catch.
                            if(infos != null && infos.length >= 9) {//获取属性信息
                              ContentValues values = new ContentValues();
                              values.put("name_zh", infos[0]);
                              values.put("pkg_name", infos[1]);
                              values.put("app_type_id", Integer.valueOf(infos[2]));
                              values.put("is_key_app", Integer.valueOf(infos[3]));
                              values.put("allow_self_start", Integer.valueOf(infos[4]));
                              values.put("allow_killed", Integer.valueOf(infos[5]));
                              values.put("allow_deep_sleep", Integer.valueOf(infos[6]));
                              values.put("allow_timing_wakeup", Integer.valueOf(infos[7]));
                              values.put("xhhx", Integer.valueOf(infos[8]));
                              StratigyParser.getInstance().updateAppInfoRecord(values, true);
                            } else {
                              LogHelper.d(TAG + ",ERROR!!! parseXml,APP_INFO, text=" + text);
                            }
                          }
                        }else if(TYPES_INFO.equals(xmlPullParser.getName())) {
                          String text = xmlPullParser.nextText();
                          text = text.replaceAll(" ","");
                          LogHelper.d(TAG + ",parseXml,TYPES_INFO, text=" + text);
                          if(text != null && text.length() > 0) {
                            String[] infos = text.split(",");
                            // Seven fields are needed here; unlike app_info, the type id is stored
                            // as a string rather than parsed as an integer.
                            if(infos != null && infos.length >= 7) {
                              ContentValues values = new ContentValues();
                              values.put("app_type_id", infos[0]);
                              values.put("app_type", infos[1]);
                              values.put("allow_self_start", Integer.valueOf(infos[2]));
                              values.put("allow_killed", Integer.valueOf(infos[3]));
                              values.put("allow_deep_sleep", Integer.valueOf(infos[4]));
                              values.put("allow_timing_wakeup", Integer.valueOf(infos[5]));
                              values.put("xhhx", Integer.valueOf(infos[6]));
                              StratigyParser.getInstance().updateTypeInfoRecord(values);
                            } else {
                              LogHelper.d(TAG + ",ERROR!!! parseXml,TYPES_INFO, text=" + text);
                            }
                          }
                        }else if(AUTO_LAUNCH_ACTION.equals(xmlPullParser.getName())
                            || BLACK_SERVICE.equals(xmlPullParser.getName())
                            || LOAD_FLAG.equals(xmlPullParser.getName())) {
                          // The tag name is passed to updateXhhxTable to choose where the entry
                          // goes; only the first comma field is stored.
                          String name = xmlPullParser.getName();
                          String text = xmlPullParser.nextText();
                          text = text.replaceAll(" ","");
                          LogHelper.d(TAG + ",parseXml,AUTO_LAUNCH_ACTION, text=" + text + ",name=" + name);
                          if(text != null && text.length() > 0) {
                            String[] infos = text.split(",");
                            // Text made only of commas, such as ",,", splits into an empty array
                            // and reaches the error branch.
                            if(infos != null && infos.length >= 1) {
                              ContentValues values = new ContentValues();
                              values.put("name", infos[0]);
                              StratigyParser.getInstance().updateXhhxTable(values, name);
                            } else {
                              LogHelper.d(TAG + ",ERROR!!! parseXml,APP_INFO, text=" + text);
                            }
                          }
                        }else if(UPDATE_INTERVAL.equals(xmlPullParser.getName())) {
                          String name = xmlPullParser.getName();
                          String text = xmlPullParser.nextText();
                          text = text.replaceAll(" ","");
                          LogHelper.d(TAG + ",parseXml,UPDATE_INTERVAL, text=" + text + ",name=" + name);
                          try {
                            // Long.decode also accepts hex ("0x...") and leading-zero octal. A bad
                            // value is caught locally, so later elements are still parsed.
                            long interval = Long.decode(text);
                            LogHelper.d(TAG + ",parseXml,UPDATE_INTERVAL, internal=" + interval);
                            // the interval is never shorter than one hour
                            if (interval <= DateUtils.HOUR_IN_MILLIS){
                              interval = DateUtils.HOUR_IN_MILLIS;
                            }
                            SettingUtils.putLongSetting(HeartyServiceApp.getDefault(), "update_interval", interval);
                          } catch (Exception e){
                            LogHelper.d("UPDATE_INTERVAL,e=" + e);
                          }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                    default:
                }
                // Advancing here is what ends the loop once END_DOCUMENT is reached.
                eventType = xmlPullParser.next();
            }
        } catch (FileNotFoundException e) {
            Log.e(TAG, "1 error,e=" + e.toString());
        } catch (XmlPullParserException e) {
            Log.e(TAG, "2 error,e=" + e.toString());
        } catch (IOException e) {
            Log.e(TAG, "3 error,e=" + e.toString());
        } catch (Exception e) {
            // This also catches NumberFormatException from app_info and types_info fields, so any
            // elements after the bad one are skipped.
            Log.e(TAG, "4 error,e=" + e.toString());
        } finally {
            // The stream is closed whether parsing finished or threw.
            if (in != null) {
              try {
                in.close();
              } catch (IOException e) {
                Log.e(TAG, "close error,e=" + e.toString());
              }
            }
            // The default file is never deleted here; the return value of delete is ignored.
            if (!TextUtils.isEmpty(path)) {
              File file = new File(path);
              if (file.exists()) {
                file.delete();
              }
            }
        }
    }
}
