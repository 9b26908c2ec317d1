// Stand-in for the security-engine SDK's traffic correction. The region-code tables and the check of a SIM's settings are real; the carrier profile, the query SMS and reading the carrier's reply need the maker's cloud, and fail with a network error.
package pelmelix.bg.module.network;

import android.content.Context;

import java.util.ArrayList;

import pelmelix.bg.creator.BaseManagerB;
import pelmelix.common.ErrorCode;

public class TrafficCorrectionManager extends BaseManagerB {
    /** setConfig: a code is not in the region-code tables. */
    public static final int ERR_UNKNOWN_CODE = -3;

    private volatile ITrafficCorrectionListener mListener;

    @Override
    public void onCreate(Context context) {
    }

    @Override
    public int getSingletonType() {
        return 1;
    }

    public void setTrafficCorrectionListener(ITrafficCorrectionListener listener) {
        mListener = listener;
    }

    public ArrayList<CodeName> getAllProvinces() {
        return RegionCodeTable.getAllProvinces();
    }

    public ArrayList<CodeName> getCities(String provinceCode) {
        return RegionCodeTable.getCities(provinceCode);
    }

    public ArrayList<CodeName> getCarries() {
        return RegionCodeTable.getCarries();
    }

    public ArrayList<CodeName> getBrands(String carrier) {
        return RegionCodeTable.getBrands(carrier);
    }

    /** 0 when every code is in the tables (the brand may be empty), else ERR_UNKNOWN_CODE. */
    public int setConfig(int simIndex, String province, String city, String carrier, String brand, int closingDay) {
        if (!contains(getAllProvinces(), province) || !contains(getCities(province), city)
                || !contains(getCarries(), carrier)
                || (brand != null && !brand.isEmpty() && !contains(getBrands(carrier), brand))) {
            return ERR_UNKNOWN_CODE;
        }
        return ErrorCode.ERR_NONE;
    }

    private static boolean contains(ArrayList<CodeName> list, String code) {
        if (list != null) {
            for (CodeName item : list) {
                if (item.mCode.equals(code)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The profile comes from the maker's server: never reached here. */
    public int requestProfile(int simIndex) {
        return ErrorCode.ERR_NETWORK;
    }

    /** The query SMS comes from the maker's server: never reached here. */
    public int startCorrection(int simIndex) {
        return ErrorCode.ERR_NETWORK;
    }

    /** Reading the carrier's reply needs the maker's templates: never reached here. */
    public int analysisSMS(int simIndex, String queryCode, String queryPort, String smsBody) {
        return ErrorCode.ERR_NETWORK;
    }
}
