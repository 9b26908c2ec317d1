/*
 * Shows provinces and their cities from the traffic-correction engine as an expandable list,
 * narrowed by a filter string. Tapping a city returns its name to the caller in the "NAME" extra,
 * with result code 0, and closes the screen.
 */
package com.talletia.heartyservice.net;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;

import com.talletia.heartyservice.common.ui.AbstractLocationChooseActivity;
import com.talletia.heartyservice.engine.EngineInterface;
import com.talletia.heartyservice.engine.TrafficCorrectionAPI;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationChooseActivity extends AbstractLocationChooseActivity {

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
            int groupPosition, int childPosition, long id) {
        Intent intent = new Intent();
        // Each child entry is a map whose "NAME" key holds the city name built in loadData.
        String str = (String) ((Map) mAdapter.getChild(groupPosition, childPosition)).get("NAME");
        intent.putExtra("NAME", str);
        setResult(0, intent);
        finish();
        return false;
    }

    /**
     * Rebuilds the two-level list from scratch. A province whose name contains the filter is added
     * with all of its cities. Otherwise only its matching cities are added, and its group is
     * created when the first one is found. For example, with filter "x", a province "Alpha" that
     * has cities "Xa" and "Beta" appears with only "Xa".
     */
    @Override
    protected void loadData(String strFilter) {
        mGroupData.clear();
        mChildData.clear();
        // An empty filter becomes null, so the null checks below mean "show everything".
        if (TextUtils.isEmpty(strFilter))
            strFilter = null;

        TrafficCorrectionAPI trafficCorrectApi = EngineInterface.getInstance().getTrafficCorrection();
        List<TrafficCorrectionAPI.ProvinceCityNode> lstData = trafficCorrectApi.getProvinceCityList();

        for (TrafficCorrectionAPI.ProvinceCityNode provinceCityNode : lstData) {
            List<Map<String, String>> lstChild = null;
            boolean bFindProvince = false;
            if (strFilter == null
                    || provinceCityNode.mProvince.mName.contains(strFilter)) {
                bFindProvince = true;
                lstChild = addGroup(provinceCityNode.mProvince.mName);
            }

            for (CodeNameItem codeNameItem : provinceCityNode.mCityList) {
                if (bFindProvince || codeNameItem.mName.contains(strFilter)) {
                    // Creates the group lazily, so provinces without any match never get an empty
                    // group.
                    if (lstChild == null)
                        lstChild = addGroup(provinceCityNode.mProvince.mName);
                    Map<String, String> curChildMap = new HashMap<String, String>();
                    curChildMap.put("NAME", codeNameItem.mName);
                    lstChild.add(curChildMap);
                    // Only a city that matches the filter expands the last group in mGroupData; a
                    // group added just because its province matched stays collapsed.
                    if (strFilter != null
                            && codeNameItem.mName.contains(strFilter)) {
                        mList.expandGroup(mGroupData.size() - 1);
                    }
                }
            }
        }
        // Notifies the adapter once, after all groups and children are rebuilt.
        mAdapter.notifyDataSetChanged();
    }
}
