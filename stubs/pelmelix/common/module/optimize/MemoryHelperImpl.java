// Stand-in for the security-engine SDK's memory helper behind IMemoryHelper (none of its calls is used here).
package pelmelix.common.module.optimize;

import android.content.Context;

class MemoryHelperImpl implements IMemoryHelper {
    MemoryHelperImpl(Context context) {
    }
}
