/*
 * Shows the scan-setting screen. onCreate fills a one-element list with the current cloud-scan
 * flag. onCreateView inflates the layout, hides the empty-text view and hands that list to
 * ZTEScanSettingAdapter, which renders one toggle row. Because onCreate runs before onCreateView,
 * the list already holds its element when the adapter reads its size.
 */
package com.talletia.heartyservice.antivirus.JallaRen;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jallaren.security.adapter.AntiVirusAdapter;
import com.talletia.heartyservice.R;

import java.util.ArrayList;

public class ZTEScanSettingFragment extends Fragment {
    private ListView mListView;
    private ArrayList<Boolean> mListData = new ArrayList<Boolean>();
    private ZTEScanSettingAdapter mZTEScanSettingAdapter;
    private TextView mTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View viewContainer = inflater.inflate(R.layout.scan_setting, container, false);
        mListView = (ListView) viewContainer.findViewById(R.id.listView_setting);
        mTextView = (TextView) viewContainer.findViewById(R.id.emptyTxt);
        // Made invisible rather than gone, so it still takes its space in the layout.
        mTextView.setVisibility(View.INVISIBLE);
        mZTEScanSettingAdapter = new ZTEScanSettingAdapter(getActivity(), mListData);
        mListView.setAdapter(mZTEScanSettingAdapter);
        return viewContainer;
    }

    private void getData() {

        mListData.add(AntiVirusAdapter.getOpenCloudScan(getActivity()));
    }
}
