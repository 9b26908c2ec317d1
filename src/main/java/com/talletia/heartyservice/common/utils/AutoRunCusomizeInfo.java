/*
 * Holds eight string lists, four for auto-run and four for wake-up, each in black, white,
 * hide-ctrl and hide-open groups. Every list starts empty and is public, so callers fill and read
 * it directly.
 */
package com.talletia.heartyservice.common.utils;

import java.util.ArrayList;

public class AutoRunCusomizeInfo {
    public ArrayList<String> autoRunBlackList = new ArrayList<String>();
    public ArrayList<String> autoRunWhiteList = new ArrayList<String>();
    public ArrayList<String> autoRunHideCtrlList = new ArrayList<String>();
    public ArrayList<String> autoRunHideOpenList = new ArrayList<String>();
    public ArrayList<String> wakeupBlackList = new ArrayList<String>();
    public ArrayList<String> wakeupWhiteList = new ArrayList<String>();
    public ArrayList<String> wakeupHideCtrlList = new ArrayList<String>();
    public ArrayList<String> wakeupHideOpenList = new ArrayList<String>();
}
