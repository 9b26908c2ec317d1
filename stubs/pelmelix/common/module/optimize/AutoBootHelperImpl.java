// Stand-in for the security-engine SDK's start-at-boot helper behind IAutoBootHelper (none of its calls is used here).
package pelmelix.common.module.optimize;

import android.content.Context;

class AutoBootHelperImpl implements IAutoBootHelper {
    AutoBootHelperImpl(Context context) {
    }
}
