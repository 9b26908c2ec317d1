/*
 * Binds a list of intercepted call records to list rows. For each record, getView shows the
 * caller's name and number or an unknown-number label, a location looked up from the number and a
 * relative time. It also shows a label picked from the record's intercept type code and, on
 * multi-SIM devices, a SIM badge. The list is held by reference and can be replaced with
 * setListData. The callback passed to the second constructor is only stored.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.engine.EngineInterface;
import com.talletia.heartyservice.msim.SimManager;

import java.util.ArrayList;

public class IntercepterCallLogAdapter extends BaseAdapter {
    private Context                  mContext;
    /**
     * This initial empty list is replaced by whatever list a constructor receives.
     */
    private ArrayList<CallLogx> mListData    = new ArrayList<CallLogx>();
    private LayoutInflater           mInflater;
    private InterceperListCallback   mCallback;
    public IntercepterCallLogAdapter(Context context, ArrayList<CallLogx> ListData) {
        this.mCallback=null;
        this.mContext = context;
        this.mListData = ListData;
        this.mInflater = LayoutInflater.from(context);
    }

    public IntercepterCallLogAdapter(Context context, ArrayList<CallLogx> ListData,InterceperListCallback callback) {
        this.mContext = context;
        this.mListData = ListData;
        this.mInflater = LayoutInflater.from(context);
        this.mCallback=callback;        
    }


    @Override
    public int getCount() {
        return this.mListData.size();
    }

    public void setListData(ArrayList<CallLogx> ListData){
        this.mListData = ListData;        
    }
    @Override
    public Object getItem(int position) {
        // Items are not exposed through getItem; it returns null for every position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CallLogx callogx = this.mListData.get(position);
        BodyViewHolder BodyHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.intercept_log_list_item, null);
            BodyHolder = new BodyViewHolder();
            BodyHolder.mTilte = ((TextView) convertView.findViewById(R.id.title_text));
            BodyHolder.mTime = ((TextView) convertView.findViewById(R.id.time_text));
            BodyHolder.mSummary = ((TextView) convertView.findViewById(R.id.summary_text));
            BodyHolder.mSim = ((ImageView) convertView.findViewById(R.id.sim_image));
            BodyHolder.mIntercepeType = ((TextView) convertView.findViewById(R.id.intercepe_type_text));
            convertView.setTag(BodyHolder);
        } else {
            BodyHolder = (BodyViewHolder) convertView.getTag();
        }
        String name = callogx.name;
        String phonenum = callogx.phonenum;

        // Null, empty and the literal "unknown" all show the unknown-phone label in the title. The
        // location lookup below still gets the raw value.
        if (phonenum != null && !"".equals(phonenum) && !"unknown".equals(phonenum)) {
            BodyHolder.mTilte.setText(getTitleText(phonenum, name));
        } else {
            BodyHolder.mTilte.setText(R.string.unknown_phone);
        }

        BodyHolder.mSummary.setText(getLocation(phonenum));
        
        BodyHolder.mTime.setText(DateUtil.getRelativeTimeSpanString(callogx.date));
        int markType;
		markType = callogx.interceptType;
        // Codes 1000, 1001, 1002, 1004 and 1005 each pick a fixed label, and codes 1 to 7 read
        // from a string array. Any other code, 1003 included, clears the label so a recycled row
        // shows nothing stale.
        switch (markType) {
        case 1000:
            BodyHolder.mIntercepeType.setText(R.string.HEI_MING_DAN);
            break;
        case 1005:
            BodyHolder.mIntercepeType.setText(R.string.not_disturb);
            break;
        case 1001:
            BodyHolder.mIntercepeType.setText(R.string.stranger);
            break;
        case 1002:
            BodyHolder.mIntercepeType.setText(R.string.anonymous);
            break;
        case 1004:
            BodyHolder.mIntercepeType.setText(R.string.number_segment);
            break;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
        case 7:{
            // Marked-number types index directly into the mark_type array.
            String[] s = mContext.getResources().getStringArray(R.array.mark_type);
            // The array needs at least eight entries, since code 7 reads index 7. Index 0 is never
            // read here.
            BodyHolder.mIntercepeType.setText(s[markType]);
    
            break;
        }
        default:
            BodyHolder.mIntercepeType.setText(null);
            break;
        }
        int sim = callogx.subscription;
        // The badge shows only on multi-SIM devices, for subscription 0 or 1. For 2 or more
        // neither inner case matches, so the badge keeps the visibility and image the recycled row
        // had. Negative values, or a single-SIM device, hide it.
        if(sim >= 0 && SimManager.getInstance().isMultiSim()){
            if (sim == 0 ) {
                
                BodyHolder.mSim.setVisibility(View.VISIBLE);
                BodyHolder.mSim.setImageResource(R.drawable.card1);
            }else if(sim == 1 ){
                
                BodyHolder.mSim.setVisibility(View.VISIBLE);
                BodyHolder.mSim.setImageResource(R.drawable.card2);
            }
        }else{
            BodyHolder.mSim.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Prefixes a non-empty name with a space. For example, name "Ann" and number "12345" give "Ann
     * 12345", while a null or empty name gives the number alone.
     */
    private String getTitleText(String phonenum, String name) {
        String str = phonenum;
        if (name != null && !name.isEmpty() && name.length() > 0) {
            str = name + " " + phonenum;
        }

        return str;
    }

    private class BodyViewHolder {
        TextView  mTilte;
        TextView  mTime;
        TextView  mSummary;
        ImageView mSim;
        TextView  mIntercepeType;
    }
    
    /**
     * Starts from the unknown-phone label and keeps it when the number is null or the lookup
     * throws. Otherwise it returns what EngineInterface gives for the number.
     */
    private String getLocation(String number){
        String location=mContext.getString(R.string.unknown_phone);
        try{
            if(number != null){
                location=EngineInterface.getInstance().getLocation(number);
            }else{
                location=mContext.getString(R.string.unknown_phone);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        return location;
    }
    
    /**
     * Declares no methods. The callback given to the constructor is stored but never called in
     * this adapter.
     */
    public interface InterceperListCallback{
        
    }
}
