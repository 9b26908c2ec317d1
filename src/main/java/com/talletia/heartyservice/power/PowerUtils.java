/*
 * Holds one static method, getModeList, which takes no arguments and returns nothing.
 */
package com.talletia.heartyservice.power;

public class PowerUtils {

    public static void getModeList() {
    }

}
