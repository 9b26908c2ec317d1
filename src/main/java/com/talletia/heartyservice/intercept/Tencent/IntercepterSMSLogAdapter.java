/*
 * Feeds a list view with intercepted SMS log entries, one row per SmsLog in the caller's list,
 * showing a title, relative time, body, SIM badge and a label for the intercept reason. When a row
 * has no contact name but does have a number, getView shows a blank title and hands the number to
 * a pooled background task. That task looks the number up in the rms_log provider and, if it is
 * found, resolves a chatbot name through a second provider; otherwise it keeps the raw number. The
 * result is written into titleMap, keyed by list position, and a redraw follows, so the next
 * getView for that position reads the cached title instead of querying again.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.ThreadPoolUtil;
import com.talletia.heartyservice.engine.EngineInterface;
import com.talletia.heartyservice.msim.SimManager;

import java.util.ArrayList;
import java.util.HashMap;

public class IntercepterSMSLogAdapter extends BaseAdapter  {
    private Context mContext;
    /**
     * Holds the list passed in by the caller, not a copy, so changes to that list show after the
     * next notifyDataSetChanged.
     */
    private ArrayList<SmsLog> mListData = new ArrayList<SmsLog>();
    private InterceperListCallback mCallback = null;
    private LayoutInflater mInflater;
    /**
     * Title cache keyed by row position, filled by lookups posted to handler and read in getView;
     * getTitleMap hands out this same map.
     */
    private HashMap<Integer, String> titleMap = new HashMap<Integer, String>();
    /**
     * Created with the adapter, so it posts to the looper of the thread that built the adapter,
     * and lookup results are applied there.
     */
    private Handler handler = new Handler();
    /**
     * One shared redraw task, posted again after every finished lookup.
     */
    private Runnable refreshRunnable = new Runnable() {
               @Override
               public void run() {
                  notifyDataSetChanged();
                }
            };
    public IntercepterSMSLogAdapter(Context context, ArrayList<SmsLog> listdata) {
        this.mContext = context;
        this.mListData = listdata;
        this.mInflater = LayoutInflater.from(mContext);
    }

    public IntercepterSMSLogAdapter(Context context, ArrayList<SmsLog> listdata, InterceperListCallback callback) {
        this.mContext = context;
        this.mListData = listdata;
        this.mInflater = LayoutInflater.from(mContext);
        this.mCallback = callback;
    }

    public interface InterceperListCallback {
    }

    /**
     * Swaps the backing list without notifying; callers need to call notifyDataSetChanged for the
     * view to change.
     */
    public void setListData(ArrayList<SmsLog> listdata) {
        mListData = listdata;
    }

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BodyViewHolder holder = null;
        SmsLog smslog = mListData.get(position);

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.intercept_sms_log_list_item, null);
            holder = new BodyViewHolder();
            holder.mTilte = (TextView) convertView.findViewById(R.id.title_text);
            holder.mTime = (TextView) convertView.findViewById(R.id.time_text);
            holder.mSummary = (TextView) convertView.findViewById(R.id.summary_text);
            holder.mSim = (ImageView) convertView.findViewById(R.id.sim_image);
            holder.mIntercepeType = (TextView) convertView.findViewById(R.id.intercepe_type_text);
            convertView.setTag(holder);
        } else {
            holder = (BodyViewHolder) convertView.getTag();
        }

        // The title is chosen in this order: a non-empty name plus the location suffix; else the
        // unnamed string when the number is empty too; else a cached lookup plus the suffix; else
        // a blank title while a lookup runs. For example, name "Name" with location "X" shows
        // "Name(X)".
        String name = smslog.name;
        if (TextUtils.isEmpty(name)) {
            String number =smslog.phonenum;
            if (TextUtils.isEmpty(number)) {
                holder.mTilte.setText(mContext.getResources().getString(R.string.WEI_MING_MING));
            } else {
                if (titleMap.containsKey(position)) {
                    String NameForRms = titleMap.get(position);
                    holder.mTilte.setText(NameForRms + getNumberInfoText(number));
                } else {
                    // The blank title set next is replaced once the posted cache write and redraw
                    // have run.
                    ThreadPoolUtil.getInstance().executeRunnable(new GetNameForRmsRunnable(mContext, number, position));
                    holder.mTilte.setText("");
                }
            }
        } else {
            holder.mTilte.setText(name + getNumberInfoText(smslog.phonenum));
        }
        holder.mTime.setText(DateUtil.getRelativeTimeSpanString(smslog.date));
        holder.mSummary.setText(smslog.getBody());

        // The badge shows only on multi-SIM devices with a non-negative subscription, where 0
        // gives card1 and 1 gives card2; a negative subscription or a single-SIM device hides it.
        int simId = smslog.subscription;
        if ((simId >= 0) && (SimManager.getInstance().isMultiSim())) {
            if (simId == 0) {
                holder.mSim.setVisibility(View.VISIBLE);
                holder.mSim.setImageResource(R.drawable.card1);
            } else if (simId == 1) {
                holder.mSim.setVisibility(View.VISIBLE);
                holder.mSim.setImageResource(R.drawable.card2);
            }
        } else {
            holder.mSim.setVisibility(View.GONE);
        }

        // Each listed interceptType code maps to its own label string; any code not listed falls
        // back to the smart_intercept label.
        switch (smslog.interceptType){
            case 1003:
                holder.mIntercepeType.setText(R.string.intercept_keyword);
                break;
            case 1004:
                holder.mIntercepeType.setText(R.string.number_segment);
                break;
            case 1000:
                holder.mIntercepeType.setText(R.string.HEI_MING_DAN);
                break;
            case 1001:
                holder.mIntercepeType.setText(R.string.stranger);
                break;
            case 1002:
                holder.mIntercepeType.setText(R.string.anonymous);
                break;
            case 1005:
                holder.mIntercepeType.setText(R.string.not_disturb);
                break;
            case 3:
                holder.mIntercepeType.setText(R.string.advertisement);
                break;
            case 6:
                holder.mIntercepeType.setText(R.string.sex);
                break;
            case 4:
                holder.mIntercepeType.setText(R.string.fraud);
                break;
            case 10:
                holder.mIntercepeType.setText(R.string.evil_soft);
                break;
            case 8:
                holder.mIntercepeType.setText(R.string.mo_charge);
                break;
            case 9:
                holder.mIntercepeType.setText(R.string.mt_charge);
                break;
            case 5:
                holder.mIntercepeType.setText(R.string.pay_12590);
                break;
            case 1006:
                holder.mIntercepeType.setText(R.string.pseudo_base_station);
                break;
            default:
                holder.mIntercepeType.setText(R.string.smart_intercept);
                break;
        }

        return convertView;
    }

    /**
     * Caches a row's child views in the view's tag, so recycled rows skip findViewById.
     */
    private static class BodyViewHolder {
        TextView mTilte;
        TextView mTime;
        TextView mSummary;
        ImageView mSim;
        TextView mIntercepeType;
    }

    /**
     * Wraps the location from EngineInterface in parentheses, so "X" becomes "(X)"; a null number,
     * an empty location or any exception yields "", so callers can always append the result.
     */
    private String getNumberInfoText(String num) {
        String retString = "";
        try {
            if (num != null) {
                String segment = EngineInterface.getInstance().getLocation(num);
                if (segment.length() > 0) {
                    retString = "(" + segment + ")";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retString;
    }

    /**
     * Runs on a ThreadPoolUtil thread. It looks up the title, then posts the cache write and the
     * redraw to the adapter's handler.
     */
    class GetNameForRmsRunnable implements Runnable {
        /**
         * Captured when the lookup is scheduled, so the result is stored under the position that
         * asked for it.
         */
        private Context context;
        private String number;
        private int position;

        public GetNameForRmsRunnable(Context context, String number, int position) {
            this.context = context;
            this.number = number;
            this.position = position;
        }

        public void run() {
            final String title;
            // Numbers not found in rms_log keep the raw number as their title, and getView still
            // adds the location suffix to it.
            if (isRcsMsg(context, number)) {
                title = getNameFromRms(context, number);
            } else {
                title = number;
            }
            // Both posts go to the same handler, which runs them in order, so the title is already
            // in titleMap when notifyDataSetChanged makes getView read it again.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    titleMap.put(position, title);
                }
            });
            handler.post(refreshRunnable);
        }
    }

    /**
     * True only when rms_log has at least one row whose rms_address equals the number; a null
     * cursor, zero rows or a failed query give false, and the cursor is closed in every case.
     */
    private boolean isRcsMsg(Context context, String address) {
        Cursor cursor = null;
        try {
            String selection = "rms_address=?";
            String[] selectionArgs = new String[] { address };
            cursor = context.getContentResolver().query(Uri.parse("content://rms/rms_log"), null, selection, selectionArgs, null);
            if (cursor == null) {
                return false;
            }
            int count = cursor.getCount();
            if (count == 0) {
                return false;
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Two-step lookup: the first matching rms_log row supplies chatbot_service_id, then
     * chatbot_info is searched by serviceid and the first row's name is returned. A missing
     * cursor, an empty result, an empty service id or an exception falls back to the address
     * itself.
     */
    private String getNameFromRms(Context context, String address) {
        Cursor cursor = null;
        Cursor serviceCursor = null;
        try {
            String selection = "rms_address=?";
            String[] selectionArgs = new String[] { address };
            cursor = context.getContentResolver().query(Uri.parse("content://rms/rms_log"), null, selection, selectionArgs, null);
            if (cursor == null || cursor.getCount() <= 0) {
                return address;
            }
            String service_id = "";
            // The loop runs at most once, so only the first row's service id is used.
            while (cursor.moveToNext()) {
                service_id = cursor.getString(cursor.getColumnIndex("chatbot_service_id"));
                break;
            }
            if (TextUtils.isEmpty(service_id)) {
                return address;
            }

            selection = "serviceid=?";
            selectionArgs = new String[] { service_id };
            serviceCursor = context.getContentResolver()
                    .query(Uri.parse("content://chatbotinfo/chatbot_info"), null, selection, selectionArgs, null);
            if (serviceCursor == null || serviceCursor.getCount() <= 0) {
                return address;
            }
            // Returns on the first row; any further rows are ignored.
            while (serviceCursor.moveToNext()) {
                return serviceCursor.getString(serviceCursor.getColumnIndex("name"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both cursors are closed here, including after the early returns above.
            if (cursor != null) {
                cursor.close();
            }
            if (serviceCursor != null) {
                serviceCursor.close();
            }
        }

        return address;
    }
    /**
     * Returns the live cache map rather than a copy, creating it first if the field is null.
     */
    public HashMap<Integer, String> getTitleMap() {
        if (this.titleMap == null) {
            this.titleMap = new HashMap<Integer, String>();
        }
        return this.titleMap;
    }
}
