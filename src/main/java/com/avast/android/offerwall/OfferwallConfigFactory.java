/*
 * Supplies the configuration. Offerwall.getConfig calls getConfig on every access and keeps no
 * copy of the result.
 */
package com.avast.android.offerwall;

public interface OfferwallConfigFactory {
    OfferwallConfig getConfig();
}
