/*
 * Bar of action buttons built from a list of BottomBarItem records, each holding an id, label,
 * group id, visibility and enabled flag. Most mutators only update these records and set mChanged,
 * and refresh then rebuilds the buttons from them. refresh counts the visible items and uses the
 * two-button bottom_bar_for_land layout when the display mode is 2 and exactly two are visible;
 * otherwise it inflates one button per visible item. Each button takes its item's id and the one
 * shared click listener, so the listener tells buttons apart by view id.
 */
package com.talletia.heartyservice.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.comp.DisplayModeManagerComp;
import com.talletia.comp.ServiceMap;
import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.utils.DecodeUtils;

import java.util.ArrayList;

public class BottomBar extends LinearLayout {

    /**
     * Record behind one button; two items are equal when their mId matches, which the contains and
     * remove calls in BottomBar rely on.
     */
    public static class BottomBarItem {
    	public static final int POSITIVE = 1;
    	public static final int NEGATIVE = 2;
    	
        public int mId;
        public String mText = "";
        /**
         * Items sharing a group id are shown, hidden, enabled or disabled together by
         * setGroupVisible and setGroupEnabled.
         */
        public int mGroup_id = 0;
        /**
         * Defaults to GONE, so an item made with only an id stays hidden until set to VISIBLE.
         */
        public int mVisible = View.GONE;
        public boolean mEnable = true;
        public int mType = 0;

        public BottomBarItem(int id) {
            mId = id;
        }

        public BottomBarItem(int id, String text, int groupId, int visible, int type) {
            mId = id;
            mText = text;
            mGroup_id = groupId;
            mVisible = visible;
            mType = type;
        }
        
        @Override
		public boolean equals(Object o) {
            return (this == o) || ((o instanceof BottomBarItem) && (mId == ((BottomBarItem)o).mId));
        }
        
        @Override
        public int hashCode() {
        	return super.hashCode();
        }
    }

    /**
     * Kept in insertion order, and visible items become buttons in this order.
     */
    private ArrayList<BottomBarItem> mItems = new ArrayList<BottomBar.BottomBarItem>();
    private LinearLayout mContainer;
    private OnClickListener mOnClickListener = null;

    /**
     * Starts true so the first refresh builds buttons, and the mutators set it again whenever a
     * value actually changes.
     */
    private boolean mChanged = true;
    
    private LayoutInflater mLayoutInflater;
    
    public BottomBar(Context context) {
    	this(context, null);
	}
    
    public BottomBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
    
	
    /**
     * Applies R.style.HS_BottomBarStyle as the default style resource and inflates
     * bottom_bar_container into this view; its bottom_bar_container child receives the buttons.
     */
    public BottomBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle, R.style.HS_BottomBarStyle);
        mLayoutInflater = LayoutInflater.from(context);
        LayoutInflater.from(context).inflate(R.layout.bottom_bar_container, this, true);
        mContainer = (LinearLayout) findViewById(R.id.bottom_bar_container);
    }
    
    @Override
    protected void onFinishInflate() {
    	super.onFinishInflate();
    }
	
    /**
     * One listener serves every button. Replacing it only marks a change, so existing buttons keep
     * the old listener until refresh runs.
     */
    public void setBtnOnClickListener(OnClickListener listener) {
        if (mOnClickListener != listener) {
            mOnClickListener = listener;
            mChanged = true;
        }
    }

    public void refresh() {

        // The rebuild starts from an empty container and recreates every button from the records.
        if (mChanged) {
            mContainer.removeAllViews();
            
            int count = 0; 
            for (BottomBarItem item : mItems) {
                if (item.mVisible == View.VISIBLE) {
                    count++;
                }
            }
            
            // Reads the current display mode from the service registered as "zdmm"; the cast
            // assumes that service is a DisplayModeManagerComp.
            DisplayModeManagerComp disComp = (DisplayModeManagerComp)ServiceMap.getService("zdmm");
            int displayModeType = disComp.getCurrentMode();       
            Log.i("BottomBar","Jason display = " + displayModeType +  ", count=" + count);
            
            if (count>0) {
                // count > 1 && count < 3 means exactly two visible items. With three visible, the
                // per-item loop below is used instead.
                if ((displayModeType == 2)
                		&& count > 1 && count < 3) {
                    View two = mLayoutInflater.inflate(R.layout.bottom_bar_for_land,
                    		this, false);
                    Button btn1 = (Button) two.findViewById(R.id.btn1);
                    Button btn2 = (Button) two.findViewById(R.id.btn2);
                    
                    if (count == 1) {
                        BottomBarItem item = mItems.get(0);
                        btn1.setId(item.mId);
                        btn1.setText(item.mText);
                        btn1.setOnClickListener(mOnClickListener);
                        btn1.setEnabled(item.mEnable);
                        
                        btn2.setVisibility(View.INVISIBLE);
                    } else {
                        // The first and second visible items, skipping hidden ones, go to btn1 and
                        // btn2 in list order.
                        BottomBarItem item = getVisibleItem(0);
                        btn1.setId(item.mId);
                        btn1.setText(item.mText);
                        btn1.setOnClickListener(mOnClickListener);
                        btn1.setEnabled(item.mEnable);
                        
                        item = getVisibleItem(1);
                        btn2.setId(item.mId);
                        btn2.setText(item.mText);
                        btn2.setOnClickListener(mOnClickListener);
                        btn2.setEnabled(item.mEnable);
                        
                    }
                    mContainer.addView(two);
                } else {
                    getContext().getResources();
                    // Each visible item gets a fresh button, from bottom_bar_button for one or two
                    // items or bottom_bar_button_three for three or more. Text colors come from
                    // the current theme color.
                    for (BottomBarItem item : mItems) {
                        if (item.mVisible == View.VISIBLE) {
                            Button btn = null;
                                if(count<3) {
                                    btn = (Button) mLayoutInflater.inflate(R.layout.bottom_bar_button, this, false);
                                }else {
                                    btn = (Button) mLayoutInflater.inflate(R.layout.bottom_bar_button_three, this, false);
                                }
                            btn.setId(item.mId);
                            btn.setVisibility(View.VISIBLE);
                            btn.setText(item.mText);
                            int btnColor = ThemeUtils.getCurrentThemeColor();
                            int transColor = (btnColor & 0x42000000) + btnColor;
        					btn.setTextColor(DecodeUtils.createColorStateList(btnColor, btnColor, btnColor, transColor));
                            mContainer.addView(btn);
                            btn.setOnClickListener(mOnClickListener);
                            btn.setEnabled(item.mEnable);
                        }
                    }
                }
            }
            // GONE rather than INVISIBLE, so a bar with no visible items takes no space.
            if (count>0) {
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the index-th visible item counting from 0, or null when fewer are visible. The
     * decrement runs only for visible items because && short-circuits. For index 1, the first
     * visible item sees 1 and leaves 0, so the second visible item matches.
     */
    private BottomBarItem getVisibleItem(int index) {
        for (BottomBarItem item : mItems) {
            if (item.mVisible == View.VISIBLE && index-- == 0) {
                return item;
            }
        }
        return null;
    }

    /**
     * Returns the new item, or null when id is negative or an item with that id already exists,
     * since equals compares ids. For example, adding id 5 twice returns null the second time and
     * leaves the first item unchanged.
     */
    public BottomBarItem addItem(int id, String text, int groupId, int visible, int type) {
    	BottomBarItem item = null;
        
        if (id<0) item = null;
        else {
	        item = new BottomBarItem(id, text, groupId, visible, type);
	        if (mItems.contains(item)) {
	            item = null;
	        } else {
        
	    		if (mItems.add(item)) {
	                mChanged = true;
	    		}
	    		else {
	    			item = null;
	    		}    	
	        }
        }
        
        return item;
    }

    public boolean removeItem(int id) {
    	// A probe holding only the id is enough because remove matches through equals on mId and
    	// drops the first match.
    	BottomBarItem item = new BottomBarItem(id);
        boolean ret = mItems.remove(item);
        
        if (ret)
            mChanged = true;
        
        return ret;
    }

    public void clearItems() {
    	mItems.clear();
        mChanged = true;
    }

    /**
     * Applies to every item with this id and flags a change only when the value differs, so
     * repeating the same call leaves mChanged untouched.
     */
    public void setItemVisible(int id, int visible) {
        for (BottomBarItem item : mItems) {
            if (item.mId == id) {
                if (item.mVisible != visible) {
                    item.mVisible = visible;
                    mChanged = true;
                }
            }
        }
    }
    
    public void setItemEnabled(int id, boolean enable) {
        for (BottomBarItem item : mItems) {
            if (item.mId == id) {
                if (item.mEnable != enable) {
                    item.mEnable = enable;
                    mChanged = true;
                }
            }
        }
    }
    
    /**
     * Returns the first matching item's flag, or false when no item has this id.
     */
    public boolean getItemEnabled(int id) {
    	boolean enable = false;
        for (BottomBarItem item : mItems) {
            if (item.mId == id) {
            	enable = item.mEnable;
            	break;
            }
        }
        return enable;
    }
    
    /**
     * Matches by mGroup_id instead of id; items created without a group all share group 0.
     */
    public void setGroupVisible(int group_id, int visible) {
        for (BottomBarItem item : mItems) {
            if (item.mGroup_id == group_id) {
                if (item.mVisible != visible) {
                    item.mVisible = visible;
                    mChanged = true;
                }
            }
        }
    }
    
    public void setGroupEnabled(int group_id, boolean enable) {
        for (BottomBarItem item : mItems) {
            if (item.mGroup_id == group_id) {
                if (item.mEnable != enable) {
                    item.mEnable = enable;
                    mChanged = true;
                }
            }
        }
    }
    
    /**
     * Unlike the other setters this does not set mChanged. It updates the record and writes the
     * text straight into the existing button found by id, if one is attached. The check compares
     * String references, so equal text in a different String object is still written.
     */
    public void setItemText(int id, String text) {
        for (BottomBarItem item : mItems) {
            if (item.mId == id) {
                if (item.mText != text) {
                    item.mText = text;
                    
                    TextView itemText = (TextView) findViewById(id);
                    if (itemText != null) {
                    	itemText.setText(text);
                    }
                }
            }
        }
    }
    
}
