/*
 * Feeds a RecyclerView with cleaner cards, divider rows and native ads, and picks each row's view
 * type from the item's class. The initial cards are split by card type into a fixed-top group and
 * a normal group, each ordered by its own index. updateCards later moves cards that have finished
 * scanning with zero junk to the end of those groups, while items added with addItem stay last.
 * JunkRunnable reads a card's junk details on a pool thread, then caches them in junkMap and
 * triggers a refresh on the handler's thread, and the re-bind shows them. Ad clicks report the
 * last recorded touch coordinates to the ad response.
 */
package com.talletia.heartyservice.clear;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.zendalia.ssp.sdk.inf.NativeAd.NativeResponse;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.clear.ClearTrashUnionActivity.Divider;
import com.talletia.heartyservice.clear.ClearTrashUnionActivity.SlimItem;
import com.talletia.heartyservice.common.utils.ThreadPoolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shows three view types. The list holds the initial items, fix_top ones first and normal ones
 * after, with any no-junk items moved after them on refresh; items added later stay last.
 */
public class ClearRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final static String TAG = "ClearRecyclerAdapter";
    /**
     * View type values returned by getItemViewType and switched on when creating and binding rows;
     * an item that matches none of the class checks gets ITEM_TYPE_DEFAULT.
     */
    private final static int ITEM_TYPE_DEFAULT = 0;

    private final static int ITEM_TYPE_DIVIDER = 1;// 分割线
    private final static int ITEM_TYPE_ADS = 2;

    /**
     * Rebuilt by handleItems and by updateCardsRunnable and appended to by addItem; getItemCount
     * and every bind read it.
     */
    private List<Object> mItems; // 主数据集
    /**
     * Held as the caller's list, not a copy, so classifyItems re-reads whatever it holds on each
     * updateCards; every element must be a ClearCardViewInfo or the cast throws.
     */
    private List<Object> mInitialItems;
    private Context mContext;

    // fix_top类型item缓存
    private CopyOnWriteArrayList<Object> tmpFixed = new CopyOnWriteArrayList<>();
    // normal类型item缓存
    private List<Object> tmpNormal = new ArrayList<>();

    private RecyclerView recyclerView;

    /**
     * Per-card junk snapshot, written only from handler posts in JunkRunnable and read during
     * bind; a card with no entry counts as not yet read.
     */
    private HashMap<SlimItem, Junk> junkMap;

    private UpdateJunksInterface updateJunksInterface;
    /**
     * Created with the constructing thread's looper, so the adapter must be built on a looper
     * thread; card rebuilds, cache writes and refreshes all run on that thread.
     */
    private Handler handler;
    /**
     * Last touch coordinates used in ad click reports, shared by every ad row and also set through
     * setTouchEvent; an up value of 0 is taken as not recorded.
     */
    private int mDown_x = 0;
    private int mDown_y = 0;
    private int mUp_x = 0;
    private int mUp_y = 0;

    public void setUpdateJunksInterface(UpdateJunksInterface updateJunksInterface) {
        this.updateJunksInterface = updateJunksInterface;
    }

    /**
     * Items are ordered at once, so each item's card type and index must already be set when the
     * adapter is built.
     */
    public ClearRecyclerAdapter(Context context, List<Object> items, RecyclerView recyclerView) {
        junkMap = new HashMap<>();
        handler = new Handler();
        this.mContext = context;
        this.mInitialItems = items;
        this.recyclerView = recyclerView;
        handleItems();
    }

    /**
     * Fixed-top cards always come before normal cards in the rebuilt list.
     */
    private void handleItems() {
        mItems = new ArrayList<>();
        classifyItems();

        // 把fix_top和normal类型item集合缓存都添加到list中
        mItems.addAll(tmpFixed);
        mItems.addAll(tmpNormal);
    }

    private void classifyItems() {
        tmpFixed.clear();
        tmpNormal.clear();
        // Each item is inserted at its own index, which List.add(index, item) needs to be at most
        // the group's current size. Normal indices arriving as 0, 1, 2 give that order, while an
        // index of 1 arriving first throws.
        for (int i = 0; i < mInitialItems.size(); i++) {
            ClearCardViewInfo item = (ClearCardViewInfo) mInitialItems.get(i);
            // Gives each card a reference back to this adapter.
            item.setAdapter(this);
            // 0 表示 fix_top 类型
            if (item.getCardViewType() == 0) {
                Log.i(TAG, "Robin fix_top item.title= " + item.getTitle() + ", index = " + item.getIndex());
                tmpFixed.add(item.getIndex(), item);
            } else {
                tmpNormal.add(item.getIndex(), item);
                Log.i(TAG, "Robin normal item.title= " + item.getTitle() + ", index = " + item.getIndex());
            }
        }
    }

    public void updateCards() {
        // Posting runs the rebuild on the handler's thread after the current message, so it does
        // not run in the middle of a bind.
        handler.post(updateCardsRunnable);
    }

    /**
     * 更新各个分类下CardView的垃圾信息
     */
    private Runnable updateCardsRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                List<Object> tmpNoJunk = new ArrayList<>();
                // The groups are rebuilt from the initial list first, so a card moved to the tail
                // by an earlier run goes back to its indexed place and is checked again.
                classifyItems();
                // Walking from the end keeps the unvisited positions valid when a card is removed.
                // With fixed cards A, B, C where B and C report zero junk, C is taken before B, so
                // the tail holds C then B.
                int i = tmpFixed.size();
                while (i > 0) {
                    i--;
                    ClearCardViewInfo item = (ClearCardViewInfo) tmpFixed.get(i);
                    // A card that is still scanning keeps its place even when its junk is zero.
                    if (item.isScanning()) {
                        continue;
                    }
                    Log.i(TAG, "Robin updateCards index = " + item.getIndex() + ", junk = " + item.getJunkSize());
                    if (item.getJunkSize() == 0L) {
                        tmpNoJunk.add(item);
                        tmpFixed.remove(item);
                    }
                }

                // Normal cards are checked the same way, and their zero-junk cards follow the
                // fixed ones in the tail.
                int j = tmpNormal.size();
                while (j > 0) {
                    j--;
                    ClearCardViewInfo item = (ClearCardViewInfo) tmpNormal.get(j);
                    if (item.isScanning()) {
                        continue;
                    }
                    Log.i(TAG, "Robin updateCards  222 index = " + item.getIndex() + ", junk = " + item.getJunkSize());
                    if (item.getJunkSize() == 0L) {
                        tmpNoJunk.add(item);
                        tmpNormal.remove(item);
                    }
                }

                // Anything mItems holds beyond the initial cards, such as items from addItem, is
                // set aside in its current order before the list is cleared.
                List<Object> tmpAdded = new ArrayList<>(mItems);
                tmpAdded.removeAll(mInitialItems);
                mItems.clear();
                mItems.addAll(tmpFixed);
                mItems.addAll(tmpNormal);
                // Every rebuild of mItems is followed by a refresh. Items added with addItem
                // (the divider and ads) stay at the end.
                if (tmpNoJunk.size() > 0) {
                    mItems.addAll(tmpNoJunk);

                }
                mItems.addAll(tmpAdded);
                // Called directly because this already runs on the handler's thread.
                refreshRunnable.run();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };


    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            // Nothing is notified until a RecyclerView has been given.
            if (recyclerView != null) {
                // Notifying while the RecyclerView is computing layout throws, so the change is
                // posted to run after the current pass.
                if (recyclerView.isComputingLayout()) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });
                } else {
                    notifyDataSetChanged();
                }

            }
        }
    };


    @Override
    public int getItemViewType(int position) {
        int type = ITEM_TYPE_DEFAULT;
        // An empty list or a position past the end gives the default type instead of throwing.
        if (mItems == null || mItems.size() <= 0 || position > (mItems.size() - 1)) {
            return type;
        }

        Object item = mItems.get(position);
        if (item instanceof SlimItem) {
            type = ITEM_TYPE_DEFAULT;
        } else if (item instanceof Divider)  // 实现分割线
        {
            type = ITEM_TYPE_DIVIDER;
        } else if (item instanceof NativeResponse) {
            type = ITEM_TYPE_ADS;
        }
        return type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemCardView = null;
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(R.layout.clear_recycler_adapter_divider, parent, false);
        // Divider rows reuse ClearCardViewHolder; a view type outside the three constants returns
        // null.
        switch (viewType) {
            case ITEM_TYPE_DEFAULT:
                itemCardView = inflater.inflate(R.layout.module_cleaner_cardview_item, parent, false);
                viewHolder = new ClearCardViewHolder(itemCardView);
                break;
            case ITEM_TYPE_DIVIDER:
                // to do add divider view holder
                itemCardView = inflater.inflate(R.layout.clear_recycler_adapter_divider, parent, false);
                viewHolder = new ClearCardViewHolder(itemCardView);
                break;
            case ITEM_TYPE_ADS:
                itemCardView = inflater.inflate(R.layout.small_img_ads_cleaner_cardview_item, parent, false);
                viewHolder = new SmallImageAdsViewHolder(itemCardView);
                break;
        }
        return viewHolder;
    }

    /**
     * Default cards are cast to SlimItem. Cached junk is looked up by the card, so after a reorder
     * each card keeps its own.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        int viewType = getItemViewType(position);
        if (viewType == ITEM_TYPE_DEFAULT) {
            final ClearCardViewHolder clearCardViewHolder = (ClearCardViewHolder) viewHolder;

            final SlimItem info = (SlimItem) mItems.get(position);
            // Tells the card the position it is bound at now.
            info.setPosition(position);
            Log.i(TAG, "Robin onBind bset = " + clearCardViewHolder.bSet + ", position = " + position + ",title = " + info.getTitle() + ",isScanning=" + info.isScanning());
            clearCardViewHolder.itemIcon.setImageDrawable(info.getItemIcon());
            clearCardViewHolder.title.setText(info.getTitle());
            clearCardViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    info.onClick(mContext);
                }
            });
            //更新垃圾数以及高度
            int height = 0;
            if (junkMap.containsKey(info)) {
                Junk junk = junkMap.get(info);
                if (junk != null && junk.getJunkSize() > 0) {
                    String junks = junk.getJunks();
                    clearCardViewHolder.junks.setText(junks);
                    // The header listener is told on every bind of a cached card, keyed by the
                    // card's mType.
                    if (updateJunksInterface != null) {
                        updateJunksInterface.updateJunks(info.mType, junk.getJunks());
                    }
                    clearCardViewHolder.junks.setVisibility(View.VISIBLE);
                    clearCardViewHolder.message.setText(junk.getMessage());
                    height = mContext.getResources().getDimensionPixelSize(R.dimen.clear_recycler_adapter_item_height);
                } else {
                    clearCardViewHolder.junks.setVisibility(View.GONE);
                    if (junk != null)
                        clearCardViewHolder.message.setText(junk.getMessage());
                    else
                        clearCardViewHolder.message.setText("");
                    if (updateJunksInterface != null) {
                        updateJunksInterface.updateJunks(info.mType, junk.getJunks());
                    }
                    height = mContext.getResources().getDimensionPixelSize(R.dimen.clear_recycler_adapter_item_height2);
                }
            } else {
                clearCardViewHolder.junks.setVisibility(View.GONE);
                // Nothing goes into junkMap here, so every bind before the worker's post lands
                // starts another read for the same card.
                clearCardViewHolder.message.setText("");
                // First bind of a card shows no message and no button. The worker caches the
                // data and triggers the re-bind.
                ThreadPoolUtil.getInstance().executeRunnable(new JunkRunnable(position, info));
            }
            clearCardViewHolder.toDeal.setText(info.getButtonText());
            clearCardViewHolder.toDeal.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    info.onClick(mContext);
                }
            });

            // A scanning card shows only the progress bar. Otherwise the action button shows for a
            // cached card with junk, and for a type 6 card even with no junk.
            if (info.isScanning()) {
                clearCardViewHolder.deal_container.setVisibility(View.GONE);
                clearCardViewHolder.loading_progress.setVisibility(View.VISIBLE);
            } else {
                //更新是否显示按钮
                Junk junk = null;
                if (junkMap.containsKey(info)) {
                    junk = junkMap.get(info);
                    if (junk != null && junk.getJunkSize() > 0) {
                        clearCardViewHolder.deal_container.setVisibility(View.VISIBLE);
                    } else {
                        if (info.mType == 6) {
                            clearCardViewHolder.deal_container.setVisibility(View.VISIBLE);
                        } else {
                            clearCardViewHolder.deal_container.setVisibility(View.GONE);
                        }
                    }
                } else {
                    clearCardViewHolder.deal_container.setVisibility(View.GONE);
                }
                clearCardViewHolder.loading_progress.setVisibility(View.GONE);
            }
            // Types 1, 2, 3, 5 and 7 are hidden at zero height whatever their junk; every other
            // type takes the height worked out above.
            switch (info.mType) {
                case 1:
                case 2:
                case 3:
                case 5:
                case 7:
                    clearCardViewHolder.itemView.setVisibility(View.GONE);
                    clearCardViewHolder.itemView.getLayoutParams().height = 0;
                    break;

                default:
                    clearCardViewHolder.itemView.setVisibility(View.VISIBLE);
                    clearCardViewHolder.itemView.getLayoutParams().height = height;
                    break;
            }

        } else if (viewType == ITEM_TYPE_ADS) {
            final SmallImageAdsViewHolder smallImageAdsViewHolder = (SmallImageAdsViewHolder) viewHolder;
            final NativeResponse nativeResponse = (NativeResponse) mItems.get(position);
            nativeResponse.bindingImgUrl(R.id.ads_small_icon);
            smallImageAdsViewHolder.title.setText(nativeResponse.getTitle());
            smallImageAdsViewHolder.title.setSelected(true);
            smallImageAdsViewHolder.describe.setText(nativeResponse.getSubTitle());
            smallImageAdsViewHolder.describe.setSelected(true);
            smallImageAdsViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A zero up coordinate falls back to the down point, so the report describes a
                    // tap at one spot when no up was recorded.
                    if (mUp_x == 0) {
                        mUp_x = mDown_x;
                    }
                    if (mUp_y == 0) {
                        mUp_y = mDown_y;
                    }
                    Log.e(TAG, "handleClick mDown_x:" + mDown_x + ",mDown_y:" + mDown_y + ",mUp_x:" + mUp_x + ",mUp_y:" + mUp_y);
                    nativeResponse.handleClick(smallImageAdsViewHolder.itemView, mDown_x, mDown_y, mUp_x, mUp_y);
                }
            });
            // Returning false leaves the event to normal click handling, so the click listeners
            // still fire after the coordinates are stored.
            smallImageAdsViewHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            mDown_x = (int) event.getX();
                            mDown_y = (int) event.getY();
                            break;
                        case MotionEvent.ACTION_UP:
                            mUp_x = (int) event.getX();
                            mUp_y = (int) event.getY();
                            break;
                    }
                    return false;
                }
            });
            smallImageAdsViewHolder.downloadBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mUp_x == 0) {
                        mUp_x = mDown_x;
                    }
                    if (mUp_y == 0) {
                        mUp_y = mDown_y;
                    }
                    Log.e(TAG, "downloadClick mDown_x:" + mDown_x + ",mDown_y:" + mDown_y + ",mUp_x:" + mUp_x + ",mUp_y:" + mUp_y);
                    nativeResponse.downloadClick(smallImageAdsViewHolder.itemView, mDown_x, mDown_y, mUp_x, mUp_y);
                }
            });
            // An impression is recorded on each bind, so a row that is bound again counts again.
            nativeResponse.recordImpression(smallImageAdsViewHolder.itemView);
            int height = mContext.getResources().getDimensionPixelSize(R.dimen.clear_recycler_adapter_item_height2);
            smallImageAdsViewHolder.itemView.getLayoutParams().height = height;
        } else if (viewType == ITEM_TYPE_DIVIDER) {
            final ClearCardViewHolder clearCardViewHolder = (ClearCardViewHolder) viewHolder;
            // Divider rows only get their fixed height; nothing else is bound.
            int height = mContext.getResources().getDimensionPixelSize(R.dimen.clear_recycler_adapter_divider_height);
            clearCardViewHolder.itemView.getLayoutParams().height = height;
        }
    }

    @Override
    public int getItemCount() {
        // Includes items added with addItem.
        return mItems.size();
    }

    /**
     * Appends without notifying, so the row appears at the next refresh; updateCards keeps it
     * after the cards.
     */
    public void addItem(Object data) {
        if (mItems != null) {
            mItems.add(data);
        }
    }

    /**
     * Returns the live list, so changes made by the caller change what the adapter shows.
     */
    public List<Object> getItems() {
        return mItems;
    }

    /**
     * Replaces the recorded coordinates, for callers that capture the touch themselves.
     */
    public void setTouchEvent(int mDown_x, int mDown_y, int mUp_x, int mUp_y) {
        this.mDown_x = mDown_x;
        this.mDown_y = mDown_y;
        this.mUp_x = mUp_x;
        this.mUp_y = mUp_y;
    }

    /**
     * Re-reads the item and overwrites the cached entry for that card. It does not just remove
     * it.
     */
    public void clearJunkCache(int position, SlimItem info) {
        ThreadPoolUtil.getInstance().executeRunnable(new JunkRunnable(position, info));
    }

    //从info读取垃圾信息并缓存到junkMap
    class JunkRunnable implements Runnable {
        private int position;
        private SlimItem info;

        public JunkRunnable(int position, SlimItem info) {
            this.position = position;
            this.info = info;
        }

        @Override
        public void run() {
            // Runs on a pool thread and only reads the card here; every write to shared state
            // happens in the posts below.
            Junk junk = new Junk();
            //update junk
            if (info != null) {
                junk.setJunkSize(info.getJunkSize());
                junk.setJunks(info.getJunks());
                junk.setMessage(info.getMessage());
            } else {
                junk.setJunkSize(0);
                junk.setJunks("");
                junk.setMessage("");
            }
            // The cache write, the header update and the refresh are posted in this order on one
            // handler, so the re-bind that the refresh causes already finds the new entry.
            handler.post(() -> junkMap.put(info, junk));
            // The header's line is written here too, so it follows a card that is not laid out.
            handler.post(() -> {
                if (updateJunksInterface != null) {
                    updateJunksInterface.updateJunks(info.mType, junk.getJunks());
                }
            });
            //更新recyclerview
            handler.post(refreshRunnable);
        }
    }

    /**
     * Snapshot of a card's junk size, junk text and message taken when JunkRunnable ran; binds
     * read it instead of the card.
     */
    class Junk {
        private long junkSize;

        private String junks;

        private String message;

        public long getJunkSize() {
            return junkSize;
        }

        public void setJunkSize(long junkSize) {
            this.junkSize = junkSize;
        }

        public String getJunks() {
            return junks;
        }

        public void setJunks(String junks) {
            this.junks = junks;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    //供activity 通知滚动代码所需的垃圾数
    public interface UpdateJunksInterface {
        /**
         * Both binds and JunkRunnable pass the card's mType as the first argument and its junk
         * text as the second, and that text may be empty.
         */
        void updateJunks(int position, String junks);
    }
}
