/*
 * Keeps an in-memory map from host name to a list of IP strings, shared through one lazily created
 * instance. requestIp runs a RequestIpProcessor, which fills the map through setHostData either
 * from cached JSON or from a fresh fetch; callers then read it with getIpList.
 */
package com.zendalia.ssp.base.core.request.host;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RequestIpManager {
    
    static final String HOST_KEY = "host_key";
    static final String HOST_INTERVAL = "host_interval";
    static final String HOST_LAST_REQUEST = "host_last_request";
    /**
     * 86,400,000 ms, used until a server interval has been saved.
     */
    static final long HOST_DEFAULT_INTERVAL = 24 * 60 * 60 * 1000;// 24小时

    private Map<String, ArrayList<String>> mHostMap = new HashMap<String, ArrayList<String>>();
    
    private RequestIpManager() {
        
    }

    private static RequestIpManager mInstance;
    
    public static synchronized RequestIpManager getInstance(){
        if (mInstance == null) {
            mInstance = new RequestIpManager();
        }
        
        return mInstance;
    }
    
    public void requestIp(){
        new RequestIpProcessor().process();
    }
    
    /**
     * Merges rather than replaces: each JSON key becomes a host whose array is copied into a new
     * list, overwriting that host's entry while hosts absent from the JSON keep theirs. Null or
     * empty input changes nothing, and a parse error keeps the hosts read before it.
     */
    void setHostData(String json){
        if (!TextUtils.isEmpty(json)) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    ArrayList<String> ipList = new ArrayList<String>();
                    String host = iterator.next();
                    JSONArray array = jsonObject.getJSONArray(host);
                    for (int i = 0; i < array.length(); i++) {
                        ipList.add(array.getString(i));
                    }
                    mHostMap.put(host, ipList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * Returns null for a host never loaded; otherwise the list held in the map itself.
     */
    public ArrayList<String> getIpList(String host){
        return mHostMap.get(host);
    }
}
