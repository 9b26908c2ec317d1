// Stand-in for the Baidu ad network SDK, which cannot be had here: it never loads an ad.
package com.baidu.mobads;

public interface SplashLpCloseListener extends SplashAdListener {
    void onLpClosed();
}
