/*
 * Base class for traffic-correction backends. Subclasses supply the config check, the start of a
 * correction and the code/name lists for each option: provinces, cities, carriers and brands. The
 * concrete methods build a province-to-city tree once from getCodeNameList and cache it.
 * findLocationByCityName searches that tree by city name. getCurCodeNameItem turns the codes
 * stored for a SIM in NetTrafficSettings back into items by searching the list that sits under the
 * parent code.
 */
package com.talletia.heartyservice.engine;

import android.text.TextUtils;

import com.talletia.heartyservice.net.CodeNameItem;
import com.talletia.heartyservice.net.LocationNode;
import com.talletia.heartyservice.net.NetTrafficSettings;

import java.util.ArrayList;
import java.util.List;

public abstract class TrafficCorrectionAPI {

    public static final int PROVINCES = 0;
    public static final int CITIES = 1;
    public static final int CARRIERS = 2;
    public static final int BRANDS = 3;

    public static final int CONFIG_NEED_REQUEST = 1;
    public static final int CONFIG_OK = 0;
    public static final int CONFIG_ERR = -1;

    /**
     * 检查SIM卡配置
     * @return 配置检查结果
     */
    public abstract int checkConfigValid(int sim);

    public abstract void startCorrection(int sim, boolean forceCorrect);

    public class ProvinceCityNode {
        public final CodeNameItem mProvince;
        public final List<CodeNameItem> mCityList;

        ProvinceCityNode(CodeNameItem province, List<CodeNameItem> cityCode) {
            this.mProvince = province;
            this.mCityList = cityCode;
        }
    }


    /**
     * This field is assigned only after the whole list is built, so any reader sees either null or
     * a complete list.
     */
    private volatile List<TrafficCorrectionAPI.ProvinceCityNode> mProvinceCityList = null;;
    public List<TrafficCorrectionAPI.ProvinceCityNode> getProvinceCityList() {
        // The volatile field is read once into a local so the null check and the return use the
        // same value.
        List<TrafficCorrectionAPI.ProvinceCityNode> result = mProvinceCityList;
        if (result == null) {
            // Provinces are fetched with an empty parent code, and each province's cities with
            // that province's mCode.
            List<CodeNameItem> listProvince = getCodeNameList(PROVINCES, "");
            result = new ArrayList<TrafficCorrectionAPI.ProvinceCityNode>(listProvince.size());
            for (CodeNameItem codeName : listProvince) {
                TrafficCorrectionAPI.ProvinceCityNode node = new TrafficCorrectionAPI
                        .ProvinceCityNode(codeName, getCodeNameList(CITIES, codeName.mCode));
                result.add(node);
            }
            mProvinceCityList = result;
        }

        return result;
    }

    /**
     * The first exact name match wins, in province order. If provinces A and B both list a city
     * "X", A's entry is returned. An empty name or no match gives null.
     */
    public LocationNode findLocationByCityName(String cityName) {
        LocationNode location = null;
        if (TextUtils.isEmpty(cityName)) {
            return null;
        }

        List<TrafficCorrectionAPI.ProvinceCityNode> provinceNodes = getProvinceCityList();

        for (TrafficCorrectionAPI.ProvinceCityNode node : provinceNodes) {
            // Nodes with a null province or city list cannot produce a location, so they are
            // skipped.
            if (node.mProvince == null || node.mCityList == null) {
                continue;
            } else {
                for (CodeNameItem cityNameItem : node.mCityList) {
                    if (cityName.equals(cityNameItem.mName)) {                  
                        location = new LocationNode();
                        location.mProvince = node.mProvince;                    
                        location.mCity = cityNameItem;
                        return location;
                    }
                }
            }
        }
        return location;
    }

    public abstract List<CodeNameItem> getCodeNameList(int option, String code);

    public CodeNameItem getCurCodeNameItem(int sim, int option) {
        CodeNameItem code = null;
        // Provinces and carriers are looked up at the top level with an empty parent code. Cities
        // are looked up under the SIM's province code, and brands under its carrier code. An
        // unknown option returns null.
        switch (option) {
        case PROVINCES:
        {
            code = checkItemCode(option, NetTrafficSettings.getSimProvice(sim), "");
            break;
        }
        case CITIES:
        {
            code=checkItemCode(option, NetTrafficSettings.getSimCity(sim), NetTrafficSettings.getSimProvice(sim));          
            break;
        }
        case CARRIERS:
        {
            code = checkItemCode(option, NetTrafficSettings.getSimCarrier(sim), "");
            break;
        }
        case BRANDS:
        {
            code = checkItemCode(option, NetTrafficSettings.getSimBrand(sim), NetTrafficSettings.getSimCarrier(sim));
            break;
        }

        default:
            break;
        }

        return code;
    }

    /**
     * Linear search for an exact mCode match. An empty code, a null list or no match returns null.
     */
    private static CodeNameItem getCodeNameItem(List<CodeNameItem> list, String code) {
        CodeNameItem ret = null;
        if (TextUtils.isEmpty(code)) {
            return null;
        }
        if (list != null) {
            for(CodeNameItem role:list) {
                if(code.equals(role.mCode)){
                    return role;
                }
            }
        }
        return ret;
    }

    public CodeNameItem checkItemCode(int option, String itemCode, String fatherItemCode) {
        // The list is fetched from the subclass on every call, not from the cached province tree.
        CodeNameItem codeNameItem = getCodeNameItem(getCodeNameList(option, fatherItemCode), itemCode);
        return codeNameItem;
    }
}
