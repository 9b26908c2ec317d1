/*
 * Binds a caller-owned list of scan records to rows inflated from list_item_delete_vius, and
 * recycles each row through a holder kept in the view's tag. Each bind shows the package name and
 * a label derived from the record's type, and applies colours from the current theme. It also
 * attaches click handlers that look the record up again by position at the moment of the tap. The
 * delete button either deletes the record's file and asks the host activity to drop the record, or
 * hands the package name and record to ZTEScannerActivity.delPackage.
 */
package com.talletia.heartyservice.antivirus.Tencent;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorActivity;
import com.talletia.heartyservice.common.ui.DialogActivity;
import com.talletia.heartyservice.common.ui.ThemeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists scan records, one row each. Tapping the name, type label or detail opens an info dialog,
 * and the button deletes the APK file or hands the package to the scanner screen (the scanning
 * screen, ZTEVieusScanningActivity, cleans APK files only).
 */
public class VirusScanResultAdapter extends BaseAdapter {
    /**
     * Replaced by reference, not copied, in the constructor and setDataList, so later edits the
     * caller makes to the list show up on the next getCount or getView; the initial empty list is
     * discarded by the constructor.
     */
    private List<QScanRecordEntity> mDataList = new ArrayList<QScanRecordEntity>();
    /**
     * Used as the Context for inflating, strings, dialogs and colours; the delete handler casts it
     * to ZTEScannerActivity or else ZTEVieusScanningActivity, so for apkType 2 records it must be
     * one of those two.
     */
    private ZTEMiFavorActivity mActivity;
    private LayoutInflater mInflater;

    /**
     * The list is kept by reference; a null list makes getCount throw.
     */
    public VirusScanResultAdapter(ZTEMiFavorActivity context,
            List<QScanRecordEntity> data) {
        this.mActivity = context;
        this.mDataList = data;
        mInflater = LayoutInflater.from(mActivity);
    }

    @Override
    public int getCount() {
        // The count tracks the list's current size, so the ListView only reflects changes after
        // notifyDataSetChanged is called.
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        BodyViewHolder viewHolder = null;
        // A null convertView means no recycled row is available, so a row is inflated and its
        // children looked up once; otherwise the holder stored in the tag is reused and
        // findViewById is skipped.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.list_item_delete_vius, null);
            viewHolder = new BodyViewHolder();
            viewHolder.mName = (TextView) convertView
                    .findViewById(R.id.item_top);
            viewHolder.mNumber = (TextView) convertView
                    .findViewById(R.id.item_bottomleft);
            viewHolder.mDetail = (TextView) convertView
                    .findViewById(R.id.detail);
            viewHolder.mDelBtn = (Button) convertView
                    .findViewById(R.id.item_del);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (BodyViewHolder) convertView.getTag();
        }
        // Reapplied on every bind because a recycled row may carry styling from an earlier theme.
        setTheme(viewHolder);
        // Captured at bind time for the row text and for delPackage, whereas the handlers below
        // read the record from the list again when tapped.
        final String pkgname = mDataList.get(position).packageName;
        // One listener serves the name, label and detail views. It builds four lines of the form
        // "[" + resource string + "]:  " + field, so a package field of com.example.app shows as
        // "[<package_name text>]:  com.example.app".
        final OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    QScanRecordEntity item = mDataList.get(position);
                    CharSequence[] items = new CharSequence[] {
                            "[" + mActivity.getString(R.string.software_name)
                                    + "]:  " + item.softName,
                            "[" + mActivity.getString(R.string.package_name)
                                    + "]:  " + item.packageName,
                            "[" + mActivity.getString(R.string.path) + "]:  "
                                    + item.path,
                            "[" + mActivity.getString(R.string.description)
                                    + "]:  " + item.discription
                    };
                    // A null item listener makes the lines display-only; the style helper receives
                    // the dialog only after show() has created it.
                    AlertDialog builder = new AlertDialog.Builder(mActivity).setItems
                            (items, null).setTitle(R.string.virus_info)
                            .show();
                    DialogActivity.setCustomAlertDialogStyle(builder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        final String name;
        // Types 2, 8, 9, 10 and 11 select the risk, not_official, risk_pay, risk_steal_account and
        // trojan strings; every other value, including 0, falls back to virus. For example, type 9
        // shows the risk_pay text.
        switch (mDataList.get(position).type) {
        case 2:
            name = mActivity.getString(R.string.risk);
            break;
        case 8:
            name = mActivity.getString(R.string.not_official);
            break;
        case 9:
            name = mActivity.getString(R.string.risk_pay);
            break;
        case 10:
            name = mActivity.getString(R.string.risk_steal_account);
            break;
        case 11:
            name = mActivity.getString(R.string.trojan);
            break;
        default:
            name = mActivity.getString(R.string.virus);
            break;
        }
        // The listeners are set again on every bind, replacing those from the row's previous
        // position, so a recycled row does not act on its old record.
        viewHolder.mName.setText(pkgname);
        viewHolder.mName.setOnClickListener(listener);
        viewHolder.mNumber.setText(name);
        viewHolder.mNumber.setOnClickListener(listener);
        viewHolder.mDetail.setOnClickListener(listener);
        viewHolder.mDelBtn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                // The size check guards against the list having shrunk since this row was bound;
                // without it, get(position) could throw.
                if (mDataList.size() > position) {
                    QScanRecordEntity qscanrecord = mDataList.get(position);
                    // For apkType 2, the record is dropped only when removeFile reports success,
                    // and a null path skips both steps. For any other apkType, the tap has an
                    // effect only when the host is ZTEScannerActivity.
                    if (qscanrecord.apkType == 2) {
                        String apkPath = qscanrecord.path;
                        if (apkPath != null) {
                            if (removeFile(apkPath)) {
                                if (mActivity instanceof ZTEScannerActivity) {
                                    ((ZTEScannerActivity) mActivity).removeQScanRecord(qscanrecord);
                                } else {
                                    ((ZTEVieusScanningActivity) mActivity).removeQScanRecord(qscanrecord);
                                }
                            }
                        }
                        // Checked even when nothing was removed; once the list is empty, the
                        // scanner host ends its clean animation.
                        if (mDataList.size() == 0 && mActivity instanceof ZTEScannerActivity) {
                            ((ZTEScannerActivity) mActivity).finishCleanAnimation();
                        }
                    } else if (mActivity instanceof ZTEScannerActivity) {
                        ((ZTEScannerActivity) mActivity).delPackage(pkgname, qscanrecord);
                    }
                }

            }
        });
        return convertView;
    }

    /**
     * Theme types 0 to 3 select blue, gold, green and purple button backgrounds and detail
     * colours. Any other value leaves whatever styling the row already had.
     */
    private void setTheme(BodyViewHolder viewHolder) {
        switch (ThemeUtils.getCurrentThemeType()) {
            case 0:
                viewHolder.mDelBtn
                        .setBackgroundResource(R.drawable.btn_positive_selector_blue);
                viewHolder.mDetail.setTextColor(
                        mActivity.getResources().getColor(R.color.theme_blue));
                break;
            case 1:
                viewHolder.mDelBtn
                        .setBackgroundResource(R.drawable.btn_cover_selector);
                viewHolder.mDetail.setTextColor(
                        mActivity.getResources().getColor(R.color.theme_gold));
                break;
            case 2:
                viewHolder.mDelBtn
                        .setBackgroundResource(R.drawable.btn_positive_selector);
                viewHolder.mDetail.setTextColor(
                        mActivity.getResources().getColor(R.color.theme_green));
                break;
            case 3:
                viewHolder.mDelBtn
                        .setBackgroundResource(R.drawable.btn_positive_selector_purple);
                viewHolder.mDetail.setTextColor(
                        mActivity.getResources().getColor(R.color.theme_purple));
                break;
            default:
                break;
        }
    }

    /**
     * Returns true when there is nothing to delete, so a missing path or a directory still lets
     * the caller drop the record. Only a regular file whose delete fails gives false; for example,
     * an APK path that was already removed yields true.
     */
    private boolean removeFile(String filepath) {
        boolean result = true;
        File file = new File(filepath);
        if (file.exists() && !file.isDirectory()) {
            result = file.delete();
        }
        return result;
    }

    /**
     * Holds one row's child views; stored as the row's tag in getView.
     */
    private static class BodyViewHolder {
        TextView mName;
        TextView mNumber;
        TextView mDetail;
        Button mDelBtn;
    }

    /**
     * Swaps the reference without notifying the view, so the caller must call
     * notifyDataSetChanged. Handlers already attached read this field when tapped, so they act on
     * the new list.
     */
    public void setDataList(List<QScanRecordEntity> argDataList) {
        mDataList = argDataList;
    }

}
