// Stand-in for the security-engine SDK's number-to-place lookup. The maker's number-segment database is not available: every number has an unknown ("") place.
package pelmelix.common.module.location;

import android.content.Context;

import pelmelix.common.creator.BaseManagerC;

public class LocationManager extends BaseManagerC {
    @Override
    public void onCreate(Context context) {
    }

    public String getLocation(String number) {
        return "";
    }
}
