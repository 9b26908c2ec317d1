/*
 * Writes integer settings such as the airplane mode flag through Settings.Global by reflection,
 * and writes to Settings.System when that call fails.
 */
package com.talletia.heartyservice.common.porting;

import android.content.ContentResolver;

import com.talletia.heartyservice.common.utils.LoadMethodEx;

public interface PortSetting  {

     public static final class Global{

        /***AIRPLANE_MODE_ON***/
        public static final String AIRPLANE_MODE_ON = "airplane_mode_on";
        
        /**
         * Writes through Settings.Global when available, otherwise through Settings.System.
         */
        public static boolean putInt(ContentResolver cr, String name, int value) {
			boolean ret = false;
			try {
				Object[] pparams = { cr, name, Integer.valueOf(value) };
				// The result is unboxed from Boolean, so a null return throws and falls through to
				// the Settings.System write.
				ret = (Boolean) LoadMethodEx.Load(
						"android.provider.Settings$Global",
						null, "putInt", pparams);
			} catch (Exception e) {
				// The setting is written under the same name and value.
				ret = android.provider.Settings.System.putInt(cr, name, value);
			}
			return ret;
		}
        
    }

}
