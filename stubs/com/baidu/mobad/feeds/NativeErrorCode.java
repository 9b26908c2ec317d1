// Stand-in for the Baidu ad network SDK, which cannot be had here: it never loads an ad.
package com.baidu.mobad.feeds;

public enum NativeErrorCode {
    LOAD_AD_FAILED
}
