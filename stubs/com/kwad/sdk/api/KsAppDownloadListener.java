// Stand-in for the KS (kwad) ad network SDK, which cannot be had here: it never loads an ad.
package com.kwad.sdk.api;

public interface KsAppDownloadListener {
}
