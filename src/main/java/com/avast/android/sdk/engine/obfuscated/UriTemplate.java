/*
 * Abstract URI builder whose create method returns a format-string implementation that fills in
 * the key id and sequence number.
 */
package com.avast.android.sdk.engine.obfuscated;

import java.net.URI;

public abstract class UriTemplate {

    public static UriTemplate create(String format) {
        return new FormattedUriTemplate(format);
    }

    public abstract URI buildUri(String keyId, long seqNum);
}
