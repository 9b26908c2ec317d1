/*
 * Shared URI scheme names; a market-scheme link counts as a resolved store link.
 */
package com.avast.android.offerwall.internal;

public interface Constants {

    String SCHEME_MARKET = "market";
    String SCHEME_HTTP = "http";
    String SCHEME_HTTPS = "https";

}
