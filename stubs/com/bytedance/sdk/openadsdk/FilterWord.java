// Stand-in for the TT (bytedance) ad network SDK, which cannot be had here: it never loads an ad.
package com.bytedance.sdk.openadsdk;

public class FilterWord {
}
