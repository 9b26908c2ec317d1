/*
 * Two callbacks for one search request: a list of ads, or an error message with a code.
 */
package com.zendalia.ssp.sdk.inf;

import android.support.annotation.Keep;

import java.util.List;

@Keep
public interface SearchAdListener {
    void onAdReach(List<SearchAd.SearcheResponse> list);

    void onAdError(String msg, int code);
}
