/*
 * Declares only a callback that hands back a resolved Location.
 */
package pelmelix.common.module.antitheft;

import android.location.Location;

final class LocationResolver {
	public static interface LocCallback {
		public abstract void gotLocation(Location location);
	}
}
