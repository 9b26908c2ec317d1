/*
 * Splits comma-separated command parameter values into a small record. parseCmdString is the only
 * way to build one, because the constructor is private; it fills first, second and, for three or
 * more parts, all. splitString returns the raw parts as a plain array instead.
 */
package com.talletia.heartyservice.push.model;

import java.util.Arrays;

/**
 * @ClassName: CmdValueInfo
 * @Description: command parameter value info
 *
 */
public class CmdValueInfo {
    
    public String first ;
    public String second ;
    
    String [] all ;
    
    private CmdValueInfo() {
        reset ();
    }
    
    private void reset() {
        first = null;
        second = null;
        all = null ;
    }
    
    public boolean isDoubleParam() {
        return second != null ;
    }
    
    /**
     * Returns null for null input, or when split drops every part: "," and ",," give length 0
     * because String.split removes trailing empty strings. Worked cases: "a" gives first "a"; "a,"
     * gives first "a" and no second; ",b" gives first "" and second "b"; "a,b,c" also keeps all
     * three parts in all.
     */
    public static CmdValueInfo parseCmdString (String cmdStr) {
        
        CmdValueInfo cmdValueInfo = null;
        if (cmdStr != null) {
            if (!cmdStr.contains(",")) {
                cmdValueInfo = new CmdValueInfo ();
                cmdValueInfo.first = cmdStr;
            } else {
                String [] paramArray = cmdStr.split(",");
                if (paramArray == null || paramArray.length == 0) {
                    cmdValueInfo = null ;
                } else {
                    cmdValueInfo = new CmdValueInfo ();
                    if (paramArray.length == 1) {
                        cmdValueInfo.first = paramArray[0];
                    } else {
                        cmdValueInfo.first = paramArray[0];
                        cmdValueInfo.second = paramArray[1];
                        if (paramArray.length > 2) {
                            cmdValueInfo.all = paramArray;
                        }
                    }
                }
            }
        }
        return cmdValueInfo;
    }
    
    /**
     * Null for null input or an all-comma string such as ","; a string without a comma, even "",
     * comes back as a one-element array.
     */
    public static String [] splitString (String str) {
        String [] resultArray = null;
        if (str != null) {
            if (str.contains(",")) {
                String [] paramArray = str.split(",");
                if (paramArray == null || paramArray.length == 0) {
                    resultArray = null;
                } else {
                    resultArray = paramArray;
                }
            } else {
                resultArray = new String [] {str} ;
            }
        } 
        return resultArray;
    }

    @Override
    public String toString() {
        return "CmdValueInfo{" +
                "first='" + first + '\'' +
                ", second='" + second + '\'' +
                ", all=" + Arrays.toString(all) +
                '}';
    }
}
