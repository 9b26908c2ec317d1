/*
 * Shows and edits the number segments used for interception for one SIM and one kind, calls or
 * SMS, both taken from intent extras. The list is loaded through InterceptUtils into a
 * CommonListAdapter, which calls back into updateViewInfo to bind each row. The add menu item
 * opens a dialog that validates the typed segment, rejects duplicates already in the list, stores
 * it and appends it when storing returns a positive id. When ConfigDao reports that the cards are
 * not set up separately, the segment is also stored under sub id "1". A row's delete button
 * removes the entry from storage first and from the list only if that succeeds.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.intercept.Common.NumSectionInfo;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.EditTextZTE;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：号段拦截界面
 *
 */

public class NumSegInterceptActivity extends AbstractHeartyActivity implements
        CommonListAdapter.ListViewCallBacks, View.OnClickListener {
    // 号段列表
    private ListView mListView;
    protected CommonListAdapter adapter;
    /**
     * Not filled by this class: the rows shown come from the adapter's own item list, set in
     * initDatas.
     */
    protected List<CommonListItem> listItems = new ArrayList<CommonListItem>();

    // 该值用于短信拦截
    public static final int INTERCEPT_SMS_TYPE = 0;
    // 该值用于电话拦截
    public static final int INTERCEPT_CALL_TYPE = 1;

    /**
     * Holds INTERCEPT_SMS_TYPE or INTERCEPT_CALL_TYPE as passed in the "type" extra, or -1 if the
     * extra is absent. It is used both to load segments and to tag new ones.
     */
    private int mType;//电话或短信
    private int mSimId;
    private static final String TAG = "NumSegInterceptActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar(getString(R.string.num_seg_intercept_setting), null);
        setContentView(R.layout.num_segement_intercept);
        // The SIM id is read under the extra key "simdi" exactly, so senders must use that
        // spelling. It falls back to -1.
        mSimId = getIntent().getIntExtra("simdi", -1);
        mType = getIntent().getIntExtra("type", -1);
        initComponent();
    }

    /**
     * The adapter and its callback must exist before initDatas fills it, since updateViewInfo is
     * reached through that callback when the ListView draws rows.
     */
    private void initComponent() {
        adapter = new CommonListAdapter(this);
        adapter.setListViewCallBacks(this);
        initDatas();
        mListView    = (ListView) findViewById(R.id.num_seg_list);
        mListView.setAdapter(adapter);
        mListView.setEmptyView(findViewById(R.id.empty_keyword_view));
    }

    private void initDatas() {
        adapter.setItems(InterceptUtils.getInstance().
                getAllNumSegments(mSimId, mType));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.black_white_list_add_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Consumes only the add action. Any other item goes to the superclass, which decides
        // whether it is handled.
        boolean ret = false;
        if (item.getItemId() == R.id.action_add) {
            ret = true;
            showAddSegmentDialog();
        } else {
            ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }


    private void showAddSegmentDialog() {
        LayoutInflater layoutInflater    = LayoutInflater.from(this);
        View           contentView       = layoutInflater.inflate(
                R.layout.dialog_edit_keyword_layout, null);
        TextView       txtNumberTitle    = (TextView) contentView.findViewById(R.id.tv_number);
        txtNumberTitle.setText(R.string.num_segment);
        final EditTextZTE etNumSegment = (EditTextZTE) contentView.findViewById(R.id.et_key_word);
        etNumSegment.setHint(getString(R.string.num_seg_hint));
        etNumSegment.SetColor(ThemeUtils.getCurrentThemeColor());
        etNumSegment.setFocusable(true);
        etNumSegment.requestFocus();
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(R.string.add);
        alertDialog.setView(contentView);
        alertDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Leading and trailing spaces are trimmed before all checks, so " 138 " and "138"
                // count as the same segment.
                String keyword = etNumSegment.getText().toString().trim();
                if (keyword.length() == 0) {
                    ToastUtil.ShowShortToast(NumSegInterceptActivity.this, getString(R.string.num_seg_not_null));
                    // Returns before the dismiss call at the end of this handler.
                    return;
                }
                if (StringUtils.validNumSegment(keyword)) {
                    // The duplicate check only looks at segments already loaded for this SIM and
                    // type, and assumes every list item is a NumSectionInfo.
                    for (CommonListItem item : adapter.getListItems()) {
                        if (keyword.equals(((NumSectionInfo)item).getNumSegmeng())) {
                            ToastUtil.ShowShortToast(NumSegInterceptActivity.this, getString(R.string.num_seg_existed));
                            return;
                        }
                    }
                    NumSectionInfo numSectionInfo = new NumSectionInfo();
                    numSectionInfo.setNumSegmeng(keyword);
                    numSectionInfo.setSubId("" + mSimId);
                    numSectionInfo.setType(mType);
                    int id = InterceptUtils.getInstance().addNumSegment(numSectionInfo);
                    // A positive id means the segment was stored. Only then does it appear in the
                    // list, so the screen never shows an entry that cannot later be deleted by id.
                    if (id > 0) {
                        numSectionInfo.setId(id);
                        adapter.add(numSectionInfo);
                        adapter.notifyDataSetChanged();
                    }
                    // 非多卡分别设置时，号段同时添加到卡2
                    if(!ConfigDao.getInterceptSetingIsMitiCard())
                    {
                        // This copy is written straight through InterceptUtils. Its returned id is
                        // not checked and it is not added to this screen's adapter.
                        NumSectionInfo numSectionInfo2 = new NumSectionInfo();
                        numSectionInfo2.setNumSegmeng(keyword);
                        numSectionInfo2.setSubId("1");
                        numSectionInfo2.setType(mType);
                        InterceptUtils.getInstance().addNumSegment(numSectionInfo2);
                    }
                }
                else {
                    ToastUtil.ShowShortToast(NumSegInterceptActivity.this, getString(R.string.num_seg_invalid));
                }

                dialog.dismiss();
            }
        });
        final AlertDialog dialog = alertDialog.create();
        dialog.show();
        // Set after show so the soft keyboard opens right away for the focused segment field.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams
                .SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public View updateViewInfo(CommonListItem item, int position,
                               View convertView, ViewGroup parent) {
        NumSectionInfo numSection = (NumSectionInfo) item;
        ItemHolder     holder     = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(this).inflate(R.layout.num_seg_list_item, parent, false);
            holder = new ItemHolder();
            holder.numSegmentTxt = (TextView) convertView.findViewById(R.id.item_info);
            holder.delBtn = (Button) convertView.findViewById(R.id.item_del);
            // The click listener is attached once per inflated view, because the same handler
            // serves every row.
            holder.delBtn.setOnClickListener(this);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // The tag is reset on every bind because recycled rows change items. Otherwise a delete
        // click could remove the segment the row showed earlier.
        holder.delBtn.setTag(numSection);
        holder.numSegmentTxt.setText(numSection.getNumSegmeng());
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.item_del) {
            NumSectionInfo numSection = (NumSectionInfo) v.getTag();
            int            ret        = InterceptUtils.getInstance().deleteNumSegment(numSection.getId());
            // The row leaves the list only when InterceptUtils reports deleted rows, keeping the
            // screen in step with storage.
            if (ret > 0) {
                adapter.remove(numSection);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Caches the text and delete views of one row, so rebinding a recycled row skips findViewById.
     */
    final class ItemHolder {
        TextView numSegmentTxt;
        Button   delBtn;
    }
}
