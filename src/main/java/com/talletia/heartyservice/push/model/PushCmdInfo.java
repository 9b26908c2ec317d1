package com.talletia.heartyservice.push.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talletia.heartyservice.push.util.PushCmdUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: PushCmdInfo
 * @Description:
 * When it is a command, we need to parse it, and then 
 * the per father command, we must to create this format, that is {"filters":[] , "norms":[]} , {} have not to keep.
 * [] sub command inside, format list by multi child command, pre child command is named:
 * {PushSubCmdInfo} , {"name":"T_N_A_L","content": "push your command content"，"filter":""}
 *
 */
public class PushCmdInfo {
    
    // mulit filter, format list by multi child command
    List<PushSubCmdInfo> filters;
    // mulit norms
    List<PushSubCmdInfo> norms;

    public List<PushSubCmdInfo> getFilters() {
        return filters;
    }

    public void setFilters(List<PushSubCmdInfo> filters) {
        this.filters = filters;
    }

    public List<PushSubCmdInfo> getNorms() {
        return norms;
    }

    public void setNorms(List<PushSubCmdInfo> norms) {
        this.norms = norms;
    }

    public void addFilterSubInfo(PushSubCmdInfo filterInfo) {
        if (filters == null) {
            filters = new ArrayList<PushSubCmdInfo>();
        }
        if (!filters.contains(filterInfo)) {
            filters.add(filterInfo);
        }
    }

    public void addNormSubInfo(PushSubCmdInfo normInfo) {
        if (norms == null) {
            norms = new ArrayList<PushSubCmdInfo>();
        }
        if (!norms.contains(normInfo)) {
            norms.add(normInfo);
        }
    }

    public boolean hasFilters() {
        return filters != null && filters.size() > 0;
    }

    public boolean hasNorms() {
        return norms != null && norms.size() > 0;
    }

    public int filtersSize() {
        return filters != null ? filters.size() : 0;
    }

    public int normsSize() {
        return norms != null ? norms.size() : 0;
    }

    public boolean isEmpty() {
        return (filters == null || filters.size() <= 0) &&
                (norms == null || norms.size() <= 0);
    }

    public static PushCmdInfo jsonToPushCmdInfo(String json) {
        Type type = new TypeToken<PushCmdInfo>() {
        }.getType();

        PushCmdInfo pushCmdInfo = null;
        try {
            Gson gson = new Gson();
            pushCmdInfo = gson.fromJson(json, type);
            PushCmdUtil.Log("PushCmdInfo", "test debug push jsonToPushCmdInfo  sucess !!! pushCmdInfo:" + pushCmdInfo + ",jsonStr=" + json);
        } catch (Exception e) {
            PushCmdUtil.Log("PushCmdInfo", "test debug pusht  jsonToPushCmdInfo  fail !!! pushCmdInfo:" + pushCmdInfo + ",jsonStr=" + json
            + ",exception =" + e);
        }
        return pushCmdInfo;
    }

    @Override
    public String toString() {
        return "PushCmdInfo{" +
                "filters=" + filters +
                ", norms=" + norms +
                '}';
    }
}
