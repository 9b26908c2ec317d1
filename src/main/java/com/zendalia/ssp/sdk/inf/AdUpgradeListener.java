/*
 * A single callback the host implements to learn of a module upgrade.
 */
package com.zendalia.ssp.sdk.inf;

import android.support.annotation.Keep;

/**
 * 有新的广告模块可用：path为下载好的模块包，version为其版本
 */
@Keep
public interface AdUpgradeListener {
    void upgradeAvailable(String path, String version);
}
