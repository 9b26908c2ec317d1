/*
 * Binds a list of apps, each row with an icon, a name and a clickable background-restriction icon.
 * getView fills each row from its NetTrafficControlItem. It also records in checkedMap, by package
 * name, true for an unrestricted app and false for a restricted one. A click flips that recorded
 * value, passes the result to NetTrafficContoler and tracks events. Because every bind rewrites
 * the map from the item, the map holds the state last shown for each package. resetData swaps in a
 * new list and redraws.
 */
package com.talletia.heartyservice.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NetTrafficBackgroundControlAdapter extends BaseAdapter {
    private ArrayList<NetTrafficControlItem> list;
    private LayoutInflater mInflater;
    private Context mContext;
    private PackageManager pm;
    private static final String TAG = "NetTrafficBackgroundControlAdapter";

    /**
     * true means the package was shown as unrestricted; the click handler reads and flips this
     * value.
     */
    private Map<String, Boolean> checkedMap;
    public NetTrafficBackgroundControlAdapter(Context context, ArrayList<NetTrafficControlItem> list) {
        mInflater = LayoutInflater.from(context);
        this.list = list;
        pm = context.getPackageManager();
        mContext = context ;
        checkedMap = new HashMap<String, Boolean>();
    }

    public void resetData(ArrayList<NetTrafficControlItem> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return list.size();
    }

    @Override
    public Object getItem(int position) {

        return list.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Ids are just positions, so they change whenever resetData reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = new ViewHolder();
        final NetTrafficControlItem ap = (NetTrafficControlItem) getItem(position);
        // Inflated views get a holder stored as their tag, and recycled views reuse that tag, so
        // findViewById runs only once per row view.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.net_stats_background_control_list_item, null);
            viewHolder = new ViewHolder();
            viewHolder.app_icon = (ImageView) convertView.findViewById(R.id.app_icon);
            viewHolder.app_name = (TextView) convertView.findViewById(R.id.app_name);
            viewHolder.permission_icon = (ImageView) convertView.findViewById(R.id.permission_icon);
            ThemeUtils.getCurrentThemeColor();

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        convertView.setVisibility(View.VISIBLE);
        // Special uids get the generic activity icon instead of a loaded app icon.
        if(ap.getAppinfo().uid == -4||ap.getAppinfo().uid == -5||ap.getAppinfo().uid == 1000){
            viewHolder.app_icon.setImageDrawable(pm.getDefaultActivityIcon());
        }else{
            viewHolder.app_icon.setImageDrawable(ap.getAppinfo().loadIcon(pm));
        }
        viewHolder.app_name.setText(ap.getTitle());
        
        viewHolder.permission_icon.setVisibility(View.VISIBLE);
        // A recycled row may still carry the listener of an earlier app, so it is cleared before
        // binding.
        viewHolder.permission_icon.setOnClickListener(null);
        // Rows with special uids have no restriction control.
        if(ap.getAppinfo().uid == -4||ap.getAppinfo().uid == -5||ap.getAppinfo().uid == 1000){
            viewHolder.permission_icon.setVisibility(View.GONE);
        }

        Log.d("TAG" ," getView ==========================");
        // An unrestricted app shows the unchecked drawable and a restricted one the checked
        // drawable.
        if(!ap.getAppRestrictBackground()){    // 不受限 ，未选中
            checkedMap.put(ap.getAppinfo().packageName , true) ;
            viewHolder.permission_icon.setBackground(mContext.getDrawable(R.drawable.checkboxon_off));
        }else{  // 受限 ，选中
            checkedMap.put(ap.getAppinfo().packageName , false) ;
            viewHolder.permission_icon.setBackground(mContext.getDrawable(R.drawable.checkboxoff_on));
        }

        viewHolder.permission_icon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String pkgName = ap.getAppinfo().packageName ;
                boolean mIsChecked = false;
                // The value is flipped: an unrestricted app (true) sends false, and a restricted
                // app (false) sends true. If no entry exists, false is stored and sent.
                if(checkedMap.containsKey(pkgName)){
                    boolean result = checkedMap.get(pkgName);
                    if(!result){
                        mIsChecked = true ;
                    }else{
                        mIsChecked = false ;
                    }
                    checkedMap.put(pkgName , mIsChecked);
                }else{
                    mIsChecked = false ;
                    checkedMap.put(pkgName , mIsChecked);
                }
                NetTrafficContoler.getInstance().switchAppRestrictBackground(HeartyServiceApp.getDefault(), ap, mIsChecked);
                // A false value sends an extra closed event before the general event, which is
                // tracked on every click.
                if(!mIsChecked){
                    NetTrafficContoler.getInstance().trackEvent(HeartyServiceApp.getDefault(), 
                            "SE_data_control_closed", pkgName);
                }
                NetTrafficContoler.getInstance().trackEvent(HeartyServiceApp.getDefault(), 
                        "SE_data_control", pkgName);
            }
        });
        return convertView;
    }

    public static class ViewHolder {
        ImageView app_icon;
        TextView app_name;
        ImageView permission_icon;
    }
}
