/*
 * Shows the trash whitelist from ClearDBHelper as a list, one row per entry with an icon, a name,
 * a summary and a remove button. onCreate sets up the layout, tints the loading spinner, sets the
 * empty-state text, reads the whole list once and hands it to an inner adapter that reads the
 * activity's mDataList directly. A remove click first sends an analytics event. It then deletes
 * the entry from the database, drops it from mDataList and refreshes the adapter, so the stored
 * and in-memory lists change together.
 */
package com.talletia.heartyservice.clear;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.analytics.ZteTrackManager;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.mifavor.widget.ProgressDrawable;

import java.util.ArrayList;

/**
 * 白名单管理界面.
 */
public class TrashWhiteListActivity extends AbstractHeartyActivity{

    private ListView    mListView = null;
    private BaseAdapter mAdapter;
    /**
     * Filled once by onCreate and shrunk by the adapter's remove button; while it is null the list
     * counts as empty.
     */
    private ArrayList<ClearDBHelper.WhiteTrash> mDataList = null;
    private PackageManager mPackageManager;
    private Context mContext;
    private LayoutInflater mInflater;
    private View empty_view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPackageManager = getPackageManager();
        mContext = this;
        mInflater = LayoutInflater.from(mContext);
        setContentView(R.layout.common_list_layout);
        ProgressBar loading_progress = (ProgressBar) findViewById(R.id.loading_progress);
        ProgressDrawable progressDrawable = new ProgressDrawable();
        progressDrawable.setTint(getResources().getColor(R.color.black_54));
        loading_progress.setIndeterminateDrawable(progressDrawable);
        empty_view = findViewById(R.id.empty_view);
        empty_view.setVisibility(View.VISIBLE);
        mListView = (ListView) findViewById(android.R.id.list);
        // The ListView shows this view by itself whenever the adapter count is 0, for example when
        // the whitelist has no entries.
        View emptyView = findViewById(android.R.id.empty);
        mListView.setEmptyView(emptyView);
        TextView empty_text = (TextView) findViewById(R.id.empty_text);
        empty_text.setText(R.string.trash_white_list_tip);
        initActionBar(getString(R.string.trash_white_list), null);
        // Read once here; after this the list changes only through the remove button.
        mDataList = ClearDBHelper.getTrashWhiteList();
        mAdapter = new TrashWhiteListAdapter();
        mListView.setAdapter(mAdapter);
    }
    
    private class TrashWhiteListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // A null list gives 0 rows, so getItem and getView are never reached and the empty
            // view is shown.
            return mDataList != null ? mDataList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mDataList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so they shift whenever an entry above is removed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ClearDBHelper.WhiteTrash whiteTrash = (ClearDBHelper.WhiteTrash) getItem(position);
            BodyViewHolder holder;
            // The button's visibility and label are the same for every row, so they are set only
            // when a row is first inflated and are kept on recycled views.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.big_file_item, parent, false);
                holder = new BodyViewHolder();
                holder.mIcon = (ImageView) convertView.findViewById(R.id.icon);
                holder.mIconRes = (ImageView) convertView.findViewById(R.id.icon_res);
                holder.mTilte = (TextView) convertView.findViewById(R.id.title_text);
                holder.mSummary = (TextView) convertView.findViewById(R.id.summary_text);
                holder.mButton = (Button) convertView.findViewById(R.id.button);
                holder.mButton.setVisibility(View.VISIBLE);
                holder.mButton.setText(R.string.clear_remove);
                convertView.setTag(holder);
            } else {
                holder = (BodyViewHolder) convertView.getTag();
            }
            if(whiteTrash != null){
                holder.mTilte.setText(whiteTrash.name);
                // Recycled rows still carry the previous entry's icon, background and badge, so
                // all three are cleared before the type decides what to draw.
                holder.mIcon.setBackground(null);
                holder.mIcon.setImageDrawable(null);
                holder.mIconRes.setImageResource(0);
                // The type picks the icon: 2 and 4 get fixed badges, 1 gets a badge chosen by
                // keyword, 0 gets the installed app's own icon and any other value gets the
                // generic file badge. Every case except a found app icon draws on the round plate.
                switch (whiteTrash.type){
                    case 2:
                        holder.mIconRes.setImageResource(R.drawable.ic_app_apk);
                        holder.mIcon.setBackgroundResource(R.drawable.round_plat);
                        break;
                    case 4:
                        holder.mIconRes.setImageResource(R.drawable.ic_delete_uninstall);
                        holder.mIcon.setBackgroundResource(R.drawable.round_plat);
                        break;
                    case 1:
                        holder.mIcon.setBackgroundResource(R.drawable.round_plat);
                        // The first keyword found in description wins, checked in the order
                        // folder, log, ad. Each match breaks out of the switch, so the generic
                        // ic_file below is set only when none match or the description is empty.
                        if(!TextUtils.isEmpty(whiteTrash.description)) {
                            if (whiteTrash.description.contains("文件夹")) {
                                holder.mIconRes.setImageResource(R.drawable.ic_clear_empty_folder);
                                break;
                            } else if (whiteTrash.description.contains("日志")) {
                                holder.mIconRes.setImageResource(R.drawable.ic_log_file_big);
                                break;
                            } else if (whiteTrash.description.contains("广告")) {
                                holder.mIconRes.setImageResource(R.drawable.ic_ad);
                                break;
                            }
                        }
                        holder.mIconRes.setImageResource(R.drawable.ic_file);
                        break;
                    case 0:
                        Drawable appIcon = null;
                        // getApplicationIcon throws NameNotFoundException when pkg is not
                        // installed; appIcon then stays null and the fallback badge is used.
                        try {
                            appIcon = mPackageManager.getApplicationIcon(whiteTrash.pkg);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                        if (null != appIcon) {
                            holder.mIcon.setImageDrawable(appIcon);
                        } else {
                            holder.mIconRes.setImageResource(R.drawable.ic_file_big);
                            holder.mIcon.setBackgroundResource(R.drawable.round_plat);
                        }
                        break;
                    default:
                        holder.mIconRes.setImageResource(R.drawable.ic_file_big);
                        holder.mIcon.setBackgroundResource(R.drawable.round_plat);
                        break;
                }
                // Type 2 descriptions pass through SDUtils.getPathString before display; all other
                // types show the description as stored.
                if(whiteTrash.type == 2) {
                    holder.mSummary.setText(SDUtils.getPathString(whiteTrash.description));
                }else {
                    holder.mSummary.setText(whiteTrash.description);
                }
                // The listener is replaced on every bind, so it holds this row's current item and
                // position. notifyDataSetChanged rebinds the visible rows after a removal, which
                // refreshes the positions they captured.
                holder.mButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        String name;
                        // The analytics event names the entry by pkg, or by description when pkg
                        // is null or empty.
                        if (TextUtils.isEmpty(whiteTrash.pkg)) {
                            name = whiteTrash.description;
                        } else {
                            name = whiteTrash.pkg;
                        }
                        bundle.putString("package_name", name);
                        bundle.putString("process", "delete");
                        ZteTrackManager.getInstance().sendEvent("SE_junk_whitelist", bundle);
                        // The database row is matched on type, pkg and description together. The
                        // entry is then removed from the in-memory list at the captured position,
                        // and the adapter refresh redraws the rows.
                        ClearDBHelper.deleteTrashFromWhiteList(whiteTrash.type,whiteTrash.pkg,whiteTrash.description);
                        mDataList.remove(position);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
            return convertView;
        }
    }

    /**
     * Keeps a row's view lookups in the row's tag, so recycled rows skip findViewById.
     */
    private static class BodyViewHolder {
        ImageView mIcon;
        ImageView mIconRes;
        TextView mTilte;
        TextView mSummary;
        Button   mButton;
    }
}
