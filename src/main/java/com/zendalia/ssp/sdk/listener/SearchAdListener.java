/*
 * Delivers the SearchAd.SearcheResponse list, or an error message with a code.
 */
package com.zendalia.ssp.sdk.listener;

import com.zendalia.ssp.sdk.normal.SearchAd;

import java.util.List;

public interface SearchAdListener {
    void onAdReach(List<SearchAd.SearcheResponse> list);

    void onAdError(String msg, int code);
}
