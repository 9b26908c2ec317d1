/*
 * Holds the intent extra key used for passing phone URIs.
 */
package com.talletia.comp;

public class MyIntent {
        public static final String EXTRA_PHONE_URIS
            = "com.android.contacts.extra.PHONE_URIS";
}
