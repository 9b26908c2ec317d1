// Stand-in for the security engine's callback of a cloud number lookup.
package pelmelix.common.module.numbermarker;

import java.util.List;

public interface INumQueryRetListener {
    void onResult(int errCode, List<NumQueryRet> results);
}
