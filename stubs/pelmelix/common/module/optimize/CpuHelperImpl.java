// Stand-in for the security-engine SDK's CPU helper behind ICpuHelper (none of its calls is used here).
package pelmelix.common.module.optimize;

import android.content.Context;

class CpuHelperImpl implements ICpuHelper {
    CpuHelperImpl(Context context) {
    }
}
