/*
 * Holds one shared-preferences name constant, the prefs_float_shortcut store.
 */
package com.talletia.heartyservice.common.utils;

 public class SharedPreferenceConstants {
     public  static final String PREF_NAME_FLOAT_SHORT  = "prefs_float_shortcut";
 }
