package com.talletia.heartyservice.intercept.Tencent;

/**
 * Small text helpers of the SMS code.
 */
public final class Tools {

    private Tools() {
    }

    public static String emptyIfNull(String text) {
        return text == null ? "" : text;
    }
}
