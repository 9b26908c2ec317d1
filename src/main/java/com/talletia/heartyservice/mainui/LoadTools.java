/*
 * Builds the groups of shortcut tools from an XML resource: the constructor picks one of two
 * configurations and parses it at once, and the resulting list is then read through
 * getToolsGroupInfos. Parsing walks a root favorites element, turning each group element into a
 * ToolsGroupInfo and each favorite element inside it into an ItemInfo with its intent, title,
 * icon, logo, colour and index. Some items get their action or title rewritten, or are skipped,
 * depending on device features checked at load time. getShortcutInfo picks the ItemInfo subclass
 * from the final action, and each group's features info gets the constructor's click listener.
 */
package com.talletia.heartyservice.mainui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;
import android.view.View;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.utils.NubiaUtil;
import com.talletia.heartyservice.common.utils.StandardInterfaceUtils;
import com.talletia.heartyservice.common.utils.ZteFeatureUtil;
import com.talletia.heartyservice.mainui.shortcutpanel.shortcut.InterceptItemInfo;
import com.talletia.heartyservice.mainui.shortcutpanel.shortcut.ItemInfo;
import com.talletia.heartyservice.mainui.shortcutpanel.shortcut.MalwareItemInfo;
import com.talletia.heartyservice.mainui.shortcutpanel.shortcut.PrivacyItemInfo;
import com.talletia.heartyservice.mainui.shortcutpanel.shortcut.VirusItemInfo;
import com.talletia.heartyservice.permission.refactor.RefactorPermissionUtils;
import com.talletia.heartyservice.speedup.SpeedUpService;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LoadTools {
    private static final String TAG = "LoadTools";
	
	/**
	 * Element names expected in the configuration XML: one favorites root holding group elements,
	 * which in turn hold favorite elements.
	 */
	private static final String TAG_GROUP = "group";
    private static final String TAG_FAVORITES = "favorites";
    private static final String TAG_FAVORITE = "favorite";
    private static final int PROTECT_SHORTCUT_INDEX = 5;
	
    private Context context;
    private View.OnClickListener clickListener;
    /**
     * Filled once by the constructor's parse and handed out as is by getToolsGroupInfos, so
     * callers share this list and can change it.
     */
    private ArrayList<ToolsGroupInfo> toolsGroupInfos;
	
	public LoadTools(Context context, View.OnClickListener clickListener) {
		toolsGroupInfos = new ArrayList<ToolsGroupInfo>();
		this.context = context;
		this.clickListener = clickListener;
		// Chooses which configuration resource to parse by PortFunction.isNeedAppLock();
		// loadFavorites returns the same list as toolsGroupInfos, so its return value is not
		// needed here.
		if (PortFunction.isNeedAppLock()) {
		    loadFavorites(R.xml.tools_configuration);
		} else {
		    loadFavorites(R.xml.tools_configuration_for_multy);
		}
	}
	
	public ArrayList<ToolsGroupInfo> getToolsGroupInfos() {
		return this.toolsGroupInfos;
	}
	
	/**
	 * Appends one ToolsGroupInfo per group element to toolsGroupInfos and returns that list. Any
	 * XmlPullParserException, IOException or RuntimeException, including the IllegalStateException
	 * thrown for a missing title, logo or icon, ends the whole parse with a warning; groups
	 * finished before it stay in the list, and the group being read is dropped.
	 */
	private ArrayList<ToolsGroupInfo> loadFavorites(int resWorkspace) {
		try {
			XmlResourceParser parser;
			final AttributeSet attrs;
			parser = context.getResources().getXml(resWorkspace);
			// The attribute set reads from the parser's current tag, so each
			// obtainStyledAttributes call below sees the element the parser stands on.
			attrs = Xml.asAttributeSet(parser);
			
			beginDocument(parser, TAG_FAVORITES);
			
			// Depth of the root element; the loop stops at its end tag. With favorites at depth 1,
			// groups sit at depth 2 and favorites at depth 3.
			final int depth = parser.getDepth();
            int type;
            String groupTitle;
            int groupStyle;
            
            while ((type = parser.next()) != XmlPullParser.END_TAG
                    || parser.getDepth() > depth) {
                if (type == XmlPullParser.END_DOCUMENT) {
                    break;
                }
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                
                final String name = parser.getName();
                // Start tags other than group are passed over; the loop keeps reading, so their
                // children are still visited.
                if (!TAG_GROUP.equals(name)) {
                	Log.i(TAG, "TAG Name is NOT group");
                	continue;
                }
                
                TypedArray ta;
                // Group attributes are read by styleable index: 1 for the title and 2 for the
                // display style, which defaults to 0; the style is copied both to the group and to
                // its features info.
                ta = context.obtainStyledAttributes(attrs,
                        R.styleable.Group);
                groupTitle = ta.getString(1);
                groupStyle = ta.getInteger(2, 0);
                
            	ToolsGroupInfo toolsGroupInfo;
            	toolsGroupInfo = new ToolsGroupInfo();
            	toolsGroupInfo.title = groupTitle;
            	toolsGroupInfo.displayStyle = groupStyle;
            	toolsGroupInfo.featuresViewInfo.displayStyle = groupStyle;
            	toolsGroupInfo.featuresViewInfo.onClickListener = clickListener;            	
            	Log.i(TAG, "Robin group info.title = "+toolsGroupInfo.title + ", info.style = "+toolsGroupInfo.displayStyle);
                // Recycled before the favorites loop reuses the variable for each favorite's
                // attributes.
                ta.recycle();
            
                // The inner loop runs until this group's end tag, which is at this depth.
                int groupDepth = parser.getDepth();
                
                String action;
                int index;
                Drawable icon;
                Drawable logo;
                Intent intent;                
                String itemTitle;
				// Localized titles resolved once per group; favorites are matched against them by
				// title text, so the rewrites below apply only when the resource strings are
				// equal.
				String gpsTitle = context.getResources().getString(R.string.main_label_permission);
				String appManagementTitle = context.getResources().getString(R.string.setting_auto_clear_selection);
				String autoRunAppTitle = context.getResources().getString(R.string.background_auto_running_app);
                
                while ((type = parser.next()) != XmlPullParser.END_TAG
                    || parser.getDepth() > groupDepth) {
                    if (type != XmlPullParser.START_TAG) {
                        continue;
                    }

                    final String favoriteTag = parser.getName();

                    if (!TAG_FAVORITE.equals(favoriteTag)) {
                    	Log.i(TAG, "TAG Name is NOT favorite");
                    	continue;
                    }                	
                    ta = context.obtainStyledAttributes(attrs,
                            R.styleable.Favorite);
                    TypedArray typedArray;
                    // Each favorite's attributes are read by index: 0 for the action, 7 the title,
                    // 8 the icon, 9 the index (defaulting to -1), 10 the logo and 11 the colour. A
                    // continue inside this block skips the item, and the finally block still
                    // recycles the attributes.
                    try {
                        action = ta.getString(0);
                        int titleId = ta.getResourceId(7, -1);
                        if(-1 == titleId) {
                        	throw new IllegalStateException("Can't get title from main_ui_shortcuts.xml");
                        }
						itemTitle = context.getResources().getString(titleId);
						// The permission item's action depends on whether RefactorPermissionUtils
						// reports a runtime control version above 0.
						if (itemTitle.equals(gpsTitle)) {
							if (RefactorPermissionUtils.getRuntimeCtrlVersion() > 0) {
								action = "com.talletia.heartyservice.intent.action.startActivity.PERMISSION_SCANNER_R";
							} else {
								action = "com.talletia.heartyservice.intent.action.startActivity.PERMISSION_SCANNER";
							}
						}
                        intent = new Intent(Intent.ACTION_MAIN, null);
						// When SpeedUpService.hasMindsyncFeature() is true, the app-management
						// item targets an activity class in another package and takes a different
						// title; otherwise it gets the app's own settings action.
						if (itemTitle.equals(appManagementTitle)) {
							if (SpeedUpService.hasMindsyncFeature()) {
								action = "com.talletia.powersavemode.intent.action.AppSmartOptimizeActivity";
								intent.setClassName("com.talletia.powersavemode",
									"com.talletia.powersavemode.appsmartoptimizer.AppSmartOptimizeActivity");
								itemTitle = context.getResources().getString(R.string.app_running_control);;
							} else {
								action = "com.talletia.heartyservice.intent.action.ClearAppSettingsActivity";
							}
						}
						// When the same feature is present, the auto-run item is left out
						// entirely, and the class name set just before the continue is discarded
						// with the intent.
						if (itemTitle.equals(autoRunAppTitle)) {
							if (SpeedUpService.hasMindsyncFeature()) {
								intent.setClassName("com.talletia.powersavemode",
									"com.talletia.powersavemode.appsmartoptimizer.AppSmartOptimizeActivity");
								continue;
							} else {
								action = "com.talletia.heartyservice.intent.action.startActivity.AUTO_RUN_APP";
							}
						}
						// The retrieve item is left out when either of the two device checks
						// holds, or when getRetrieveStatus() returns -1.
						if("com.talletia.heartyservice.intent.action.startApk.RETRIEVE.ALIAS".equals(action)){
							if(NubiaUtil.isNubiaPro() || ZteFeatureUtil.isVertuPro())
								continue;
							if(StandardInterfaceUtils.getRetrieveStatus() == -1) {
								continue;
							}
						}
						// The three clean-up actions share one file selection screen and differ
						// only in the deep_scan_type extra: 2 for video, 1 for audio and 0 for big
						// files.
						if("com.talletia.heartyservice.intent.action.startActivity.ClearVideo".equals(action)) {
		                    intent.putExtra("deep_scan_type", 2);
							action = "com.talletia.heartyservice.intent.action.startActivity.FilesSelectActivity";
						}
						if("com.talletia.heartyservice.intent.action.startActivity.ClearAudio".equals(action)) {
		                    intent.putExtra("deep_scan_type", 1);
							action = "com.talletia.heartyservice.intent.action.startActivity.FilesSelectActivity";
						}
						if("com.talletia.heartyservice.intent.action.startActivity.ClearBigFile".equals(action)) {
		                    intent.putExtra("deep_scan_type", 0);
							action = "com.talletia.heartyservice.intent.action.startActivity.FilesSelectActivity";
						}
                        // Restricts the intent to this app's package; the ItemInfo subclass is
                        // then chosen from the action as rewritten above, not from the one in the
                        // XML.
                        intent.setPackage(context.getPackageName());
                        intent.setAction(action);
						ItemInfo itemInfo = getShortcutInfo(action);
                        // The default-apps item gets a fresh intent carrying only that action, so
                        // the package and extras set above are dropped.
                        if("android.settings.MANAGE_DEFAULT_APPS_SETTINGS".equals(action)) {
                            intent = new Intent("android.settings.MANAGE_DEFAULT_APPS_SETTINGS");                            
                        }
                        
                        index = ta.getInt(9, -1);
                        
                        // A missing logo or icon throws, and the outer catch turns that into the
                        // end of the whole parse.
                        int logoId = ta.getResourceId(10, -1);
                        if(-1 == logoId) {
                        	throw new IllegalStateException("Can't get log from main_ui_shortcuts.xml");
                        }
                        int iconId = ta.getResourceId(8, -1);
                        if(-1 == iconId) {
                        	throw new IllegalStateException("Can't get icon from main_ui_shortcuts.xml");
                        }
                        icon = context.getResources().getDrawable(iconId);
                        logo = context.getResources().getDrawable(logoId);
                        
                        int colorId = ta.getResourceId(11, -1);
                        int iconColor = context.getResources().getColor(colorId);
                        itemInfo.iconColor = iconColor;
                        itemInfo.intent = intent;
                        itemInfo.index = index;
                        itemInfo.title = itemTitle;
                        // Items take the display style of their group.
                        itemInfo.displayStyle = toolsGroupInfo.displayStyle;
                        Log.i(TAG, "Robin loadItems: title=" + itemInfo.title);   
						itemInfo.logo = logo;
						itemInfo.icon = icon;
                        toolsGroupInfo.featuresViewInfo.shortcuts.add(itemInfo);
                    }  finally {
                        typedArray = ta;
                        if(typedArray != null) {
                            try {
                                typedArray.recycle();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } 
                        }                                             
                    }
                }
            
            	// A group is added even when all its favorites were skipped, leaving it with no
            	// shortcuts.
            	toolsGroupInfos.add(toolsGroupInfo);
            }     
            
		}  catch (XmlPullParserException e) {
            Log.w(TAG, "Got exception parsing favorites.", e);
        } catch (IOException e) {
            Log.w(TAG, "Got exception parsing favorites.", e);
        } catch (RuntimeException e) {
            Log.w(TAG, "Got exception parsing favorites.", e);
        }
        return toolsGroupInfos;
	}
	
	/**
	 * Advances to the first start tag and checks its name. Reaching the end of the document first,
	 * or finding another root name, throws XmlPullParserException, which loadFavorites logs before
	 * returning an empty list.
	 */
	private void beginDocument(XmlPullParser parser, String firstElementName)
            throws XmlPullParserException, IOException {
        int type;
        while ((type = parser.next()) != XmlPullParser.START_TAG
                && type != XmlPullParser.END_DOCUMENT) {
            // Empty loop
        }

        if (type != XmlPullParser.START_TAG) {
            throw new XmlPullParserException("No start tag found");
        }

        if (!parser.getName().equals(firstElementName)) {
            throw new XmlPullParserException("Unexpected start tag: found " + parser.getName() +
                    ", expected " + firstElementName);
        }
    }
	
	/**
	 * Maps an action to the ItemInfo subclass that shows it. For the intercept, app-lock, retrieve
	 * and privacy actions, itemType is set to 1 when PortFunction.isTDomainUser holds for the
	 * current user id. Virus and malware actions get their own subclasses, and any other action,
	 * including null, gets a plain ItemInfo.
	 */
	public ItemInfo getShortcutInfo(String action) {
		ItemInfo mItemInfo;
		if ("com.talletia.heartyservice.intent.action.startActivity.HARASSMENT_INTERCEPT".equals(action)) {
			InterceptItemInfo info = new InterceptItemInfo();
			if (PortFunction.isTDomainUser(PortFunction.getUserId())) {
				info.itemType = 1;
			}
			mItemInfo = info;
		} else if ("com.talletia.heartyservice.intent.action.startActivity.APP_LOCK_START".equals(action)) {
			ItemInfo info = new ItemInfo();
			if (PortFunction.isTDomainUser(PortFunction.getUserId())) {
				info.itemType = 1;
			}
			mItemInfo = info;
		} else if ("com.talletia.heartyservice.intent.action.startApk.RETRIEVE.ALIAS".equals(action)) {
			ItemInfo info = new ItemInfo();
			if (PortFunction.isTDomainUser(PortFunction.getUserId())) {
			    info.itemType = 1;
			}
			mItemInfo = info;
		} else if ("com.talletia.heartyservice.intent.action.startActivity.PRIVACY_START".equals(action)) {
			PrivacyItemInfo info = new PrivacyItemInfo();
			if (PortFunction.isTDomainUser(PortFunction.getUserId())) {
				info.itemType = 1;
			}
			// The privacy item refreshes its notice state as it is created.
			info.updateNotice();
			mItemInfo = info;
		} else if("com.talletia.heartyservice.intent.action.startActivity.VIRUS_SCANNER".equals(action)) {
		    VirusItemInfo info = new VirusItemInfo();
		    mItemInfo = info;
		} else if("com.talletia.heartyservice.intent.action.startActivity.DEFEND_IMMORAL_BEHAVIOUR".equals(action)) {
		    MalwareItemInfo info = new MalwareItemInfo();
		    mItemInfo = info;
		} else {
			mItemInfo = new ItemInfo();
		}
		return mItemInfo;
	}

	/**
	 * Reports whether the package manager can resolve an activity for the given package and class
	 * name.
	 */
	private boolean checkActivity(String pkg,String activity){
		boolean ret = false;
		Intent intent = new Intent();
		intent.setClassName(pkg, activity);
		if(context.getPackageManager().resolveActivity(intent, 0) != null) {
			ret = true;
		}
		return ret;
	}
}
