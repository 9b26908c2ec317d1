// Stand-in for the security-engine SDK's number marks. The maker's marks database and cloud are not available: a local lookup knows no number, a cloud lookup answers with no result and a report is refused.
package pelmelix.common.module.numbermarker;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pelmelix.common.ErrorCode;
import pelmelix.common.creator.BaseManagerC;

public class NumMarkerManager extends BaseManagerC {
    /** The kinds of mark a user can give a number. */
    private static final Map<Integer, String> TAG_NAMES;
    static {
        Map<Integer, String> names = new LinkedHashMap<Integer, String>();
        names.put(50, "Harassing");
        names.put(51, "Housing agent");
        names.put(52, "Insurance");
        names.put(53, "Advertising");
        names.put(54, "Fraud");
        names.put(55, "Express delivery");
        names.put(56, "Taxi");
        TAG_NAMES = Collections.unmodifiableMap(names);
    }

    @Override
    public void onCreate(Context context) {
    }

    public Map<Integer, String> getTagNameMap() {
        return TAG_NAMES;
    }

    public String getTagName(int tagType) {
        return TAG_NAMES.get(tagType);
    }

    /** null: the number has no local mark. */
    public NumQueryRet localFetchNumberInfo(String number) {
        return null;
    }

    public void cloudFetchNumberInfo(List<NumQueryReq> numbers, INumQueryRetListener listener) {
        listener.onResult(ErrorCode.ERR_NETWORK, new ArrayList<NumQueryRet>());
    }

    /** 0 when the marks were sent; here the server is never reached. */
    public int reportPhoneNumber(List<NumberMarkEntity> entities) {
        return ErrorCode.ERR_NETWORK;
    }
}
