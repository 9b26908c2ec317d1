/*
 * Hosts the scan-settings list: onCreate fills mListData with one entry holding the current
 * cloud-scan flag, and onCreateView hides the empty text and attaches the scan-setting adapter
 * over that list, which yields exactly one toggle row.
 */
package com.talletia.heartyservice.antivirus.Avast;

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
    private ArrayList<Boolean> mListData = new ArrayList<Boolean>();
    private ListView mListView;
    private ZTEScanSettingAdapter mZTEScanSettingAdapter;
    private TextView mTextView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the view exists, so the list already holds its single element when
        // onCreateView binds the adapter.
        getData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View viewContainer = inflater.inflate(R.layout.scan_setting, container, false);
        mListView = (ListView) viewContainer.findViewById(R.id.listView_setting);
        mTextView = (TextView) viewContainer.findViewById(R.id.emptyTxt);
        // INVISIBLE rather than GONE hides the empty text while keeping its space in the layout.
        mTextView.setVisibility(View.INVISIBLE);
        mZTEScanSettingAdapter = new ZTEScanSettingAdapter(getActivity(), mListData);
        mListView.setAdapter(mZTEScanSettingAdapter);
        return viewContainer;
    }

    /**
     * 初始化数据
     */
    private void getData() {
        // Only the list size matters to the adapter; the row's checkbox reads the stored flag
        // itself rather than this Boolean.
        mListData.add(AntiVirusAdapter.getOpenCloudScan(getActivity()));
    }
}
