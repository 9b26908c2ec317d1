/*
 * Builds the main screen's shortcut list once per process from an XML resource and hands it to a
 * listener. getInstance creates the single loader and records the current locale's language and
 * country in static fields. startLoader starts a background task only while the shared static
 * mShortcuts list is empty. That task parses favorite entries into ItemInfo objects, picks a
 * subclass and flags by action, places each on a page and cell, and appends it to mShortcuts under
 * the list's lock. When it finishes, onPostExecute passes that same list to the listener if the
 * listener is still reachable.
 */
package com.talletia.heartyservice.mainui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.porting.PortFunction;
import com.talletia.heartyservice.common.utils.NubiaUtil;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.heartyservice.mainui.shortcutpanel.shortcut.InterceptItemInfo;
import com.talletia.heartyservice.mainui.shortcutpanel.shortcut.ItemInfo;
import com.talletia.heartyservice.mainui.shortcutpanel.shortcut.MalwareItemInfo;
import com.talletia.heartyservice.mainui.shortcutpanel.shortcut.PrivacyItemInfo;
import com.talletia.heartyservice.mainui.shortcutpanel.shortcut.VirusItemInfo;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MainUIDataLoader {
    private static final String TAG_FAVORITES = "favorites";
    private static final String TAG_FAVORITE = "favorite";
    private static final String TAG = "MainUIDataLoader";

    /**
     * Created lazily by getInstance under the class lock and never cleared afterwards.
     */
    private static MainUIDataLoader mMainUIDataLoader;

    public static final int COLUMN_OF_SCREEN = 3;
    public static final int ROW_OF_SCREEN = 2;
    /**
     * Three columns by two rows gives six cells per page, the same counts used as literals in the
     * placement step of loadFavorites.
     */
    public static final int ITEM_COUNT_OF_SCREEN = COLUMN_OF_SCREEN * ROW_OF_SCREEN;

    /**
     * Static and public, so every reader shares one list. Code here locks on the list itself
     * before touching it, and a non-empty list is taken to mean loading already happened.
     */
    public static final ArrayList<ItemInfo> mShortcuts = new ArrayList<>();
    private static Context context = null;//this context looks like has better not to be static
    /**
     * Set by the constructor from the configuration locale on the first getInstance call; empty
     * until then.
     */
    public static String lastLanguage = "";
    public static String lastCountry = "";

    private static final String ACTION_FOR_SPAM_BLOCKER = "com.talletia.heartyservice.intent.action.startActivity.HARASSMENT_INTERCEPT";

    /**
     * Takes the application context from HeartyServiceApp, so the stored static context does not
     * belong to any activity.
     */
    private MainUIDataLoader() {
        context = HeartyServiceApp.getDefault();
        Locale defaultLocale = context.getResources().getConfiguration().locale;
        lastLanguage = defaultLocale.getLanguage();
        lastCountry = defaultLocale.getCountry();
    }

    public static synchronized MainUIDataLoader getInstance() {
        if (mMainUIDataLoader == null) {
            mMainUIDataLoader = new MainUIDataLoader();
        }
        return mMainUIDataLoader;
    }

    /**
     * The empty check is only a first filter. Two calls made before the first task finishes both
     * start tasks; the second then skips parsing in doInBackground but still notifies the
     * listener.
     */
    public void startLoader() {
        synchronized (mShortcuts) {//load the shortcuts only once
            if (mShortcuts.isEmpty()) {
                LoadItemsTask task = new LoadItemsTask(context);
                task.execute();
            }
        }
    }

    interface OnLoadCompletedListener {
        void onLoadAllItems(ArrayList<ItemInfo> items);
    }

    /**
     * Held weakly, so the loader does not keep a listener alive; if it has been collected by the
     * time loading ends, no callback is made. Only one listener is kept, and setting a new one
     * replaces the old.
     */
    private WeakReference<OnLoadCompletedListener> listener = null;

    public void setOnLoadCompletedListener(OnLoadCompletedListener listener) {
        this.listener = new WeakReference<OnLoadCompletedListener>(listener);
    }

    /**
     * doInBackground runs off the main thread and onPostExecute runs on it, so the listener is
     * called on the UI thread.
     */
    private class LoadItemsTask extends AsyncTask<Void, Void, Void> {
        private Context context = null;

        public LoadItemsTask(Context context) {
            this.context = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            synchronized (mShortcuts) {
                // A list already filled by an earlier task is not loaded again.
                if (mShortcuts.isEmpty()) {
                    // Which of the two shortcut layouts is parsed depends on the device check.
                    loadFavorites(NubiaUtil.isNubiaPro()
                            ? R.xml.main_ui_bestsoftware_shortcuts_refactor_nubia
                            : R.xml.main_ui_bestsoftware_shortcuts_refactor);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // The listener receives the shared list itself, not a copy, and it is called while the
            // list lock is still held.
            synchronized (mShortcuts) {
                for (ItemInfo info : mShortcuts) {
                    Log.i(TAG, "Jason info.title=" + info.title);
                }
                // Both checks are needed: the field is null until setOnLoadCompletedListener runs,
                // and the referent becomes null once collected.
                if (null != listener && null != listener.get()){
                    listener.get().onLoadAllItems(mShortcuts);
                }
            }
        }

        /**
         * Advances past everything before the first start tag and leaves the parser on that tag.
         * Throws XmlPullParserException if the document has no start tag or if the root is not
         * named firstElementName.
         */
        private void beginDocument(XmlPullParser parser, String firstElementName)
                throws XmlPullParserException, IOException {
            int type;
            while ((type = parser.next()) != XmlPullParser.START_TAG
                    && type != XmlPullParser.END_DOCUMENT) {
                ;
            }

            if (type != XmlPullParser.START_TAG) {
                throw new XmlPullParserException("No start tag found");
            }

            if (!parser.getName().equals(firstElementName)) {
                throw new XmlPullParserException("Unexpected start tag: found " + parser.getName()
                        + ", expected " + firstElementName);
            }
        }

        /**
         * Chooses an ItemInfo subclass by action string. For the spam, app lock, retrieve and
         * privacy actions, itemType is set to 1 only when PortFunction.isTDomainUser holds for the
         * current user id; otherwise it keeps its default. A null or unknown action yields a plain
         * ItemInfo, because each comparison calls equals on the constant.
         */
        public ItemInfo getShortcutInfo(String action) {
            ItemInfo shortcutInfo;
            if (ACTION_FOR_SPAM_BLOCKER.equals(action)) {
                shortcutInfo = new InterceptItemInfo();
                if (PortFunction.isTDomainUser(PortFunction.getUserId())) {
                    shortcutInfo.itemType = 1;
                }
            } else if ("com.talletia.heartyservice.intent.action.startActivity.APP_LOCK_START".equals(action)) {
                shortcutInfo = new ItemInfo();
                if (PortFunction.isTDomainUser(PortFunction.getUserId())) {
                    shortcutInfo.itemType = 1;
                }
            } else if ("com.talletia.heartyservice.intent.action.startApk.RETRIEVE.ALIAS".equals(action)) {
                shortcutInfo = new ItemInfo();
                if (PortFunction.isTDomainUser(PortFunction.getUserId())) {
                    shortcutInfo.itemType = 1;
                }
            } else if ("com.talletia.heartyservice.intent.action.startActivity.PRIVACY_START".equals(action)) {
                shortcutInfo = new PrivacyItemInfo();
                if (PortFunction.isTDomainUser(PortFunction.getUserId())) {
                    shortcutInfo.itemType = 1;
                }
                // Among these actions, only the privacy item has updateNotice called at creation.
                shortcutInfo.updateNotice();
            } else if ("com.talletia.heartyservice.intent.action.startActivity.VIRUS_SCANNER".equals(action)) {
                shortcutInfo = new VirusItemInfo();
            } else if ("com.talletia.heartyservice.intent.action.startActivity.DEFEND_IMMORAL_BEHAVIOUR".equals(action)) {
                shortcutInfo = new MalwareItemInfo();
            } else {
                shortcutInfo = new ItemInfo();
            }
            return shortcutInfo;
        }

        /**
         * True only when the package manager resolves the explicit component. This keeps the
         * intent from being pointed at another package's activity unless that activity resolves.
         */
        private boolean checkActivity(String packageName, String className) {
            Intent intent = new Intent();
            intent.setClassName(packageName, className);
            return (context.getPackageManager().resolveActivity(intent, 0) != null);
        }

        /**
         * Appends to the shared mShortcuts and returns that same list. A parse error or
         * RuntimeException stops the loop and is logged; this includes the IllegalStateException
         * thrown for a missing title, icon or logo. Items added before the error stay in the list.
         */
        private ArrayList<ItemInfo> loadFavorites(int shortcutConfigResId) {
            Log.i(TAG,"Jason loadFavorites 111");
            // 获取解析器
            XmlResourceParser parser = null;
            TypedArray a = null;
            try {
                Resources res = context.getResources();
                parser = res.getXml(shortcutConfigResId);
                AttributeSet attrs = Xml.asAttributeSet(parser);
                beginDocument(parser, TAG_FAVORITES);
                // Depth of the root element; an end tag at or above this depth closes the
                // favorites element and ends the loop.
                final int depth = parser.getDepth();
                Log.i(TAG,"Jason loadFavorites depth = " + depth);
                String title = null;
                Drawable icon = null;
                Drawable logo = null;
                int secondColor = 0;
                boolean redirect_DoNotDisturb = false;
                int idx = 0;
                // 依次从跟节点开始解析
                while (true) {
                    int type = parser.next();
                    if (((type == XmlPullParser.END_TAG) && (parser.getDepth() <= depth)) || type == XmlPullParser.END_DOCUMENT) {
                        break;
                    }
                    if (type == XmlPullParser.START_TAG) {
                        title = null;
                        icon = null;
                        logo = null;
                        final String name = parser.getName();
                        // Other start tags are skipped, but parser.next still walks into their
                        // children, so favorite tags nested inside them are read as well.
                        if (!TAG_FAVORITE.equals(name)) {
                            Log.i(TAG,"TAG Name is NOT favorite");
                            continue;
                        }
                        // attribute indices below refer to R.styleable.Favorite
                        a = context.obtainStyledAttributes(attrs, R.styleable.Favorite);
                        String action = a.getString(0);

                        // ACTION_MAIN is replaced by setAction just below. Setting the package
                        // keeps resolution within this app unless setClassName later points the
                        // intent at another component.
                        final Intent intent = new Intent(Intent.ACTION_MAIN, null);
                        intent.setPackage(context.getPackageName());
                        intent.setAction(action);
                        ItemInfo model = getShortcutInfo(action);

                        redirect_DoNotDisturb = false;
                        // For the standby action, the intent gets an explicit component in the
                        // other package and FLAG_ACTIVITY_NEW_TASK only when checkActivity finds
                        // that activity; otherwise it stays as built.
                        if (action.equals("com.talletia.powersavemode.intent.action.StandbyModeSettings")) {
                            if (!checkActivity("com.talletia.powersavemode",
                                    "com.talletia.powersavemode.main.PowerSaveModeActivity")) {
                                redirect_DoNotDisturb = false;
                            } else {
                                intent.setClassName("com.talletia.powersavemode", "com.talletia.powersavemode.main.PowerSaveModeActivity");
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                        }

                        // Because of the short-circuit, the provider query in
                        // hasNewVersionOfAntiTheft runs only for the retrieve action.
                        if (action.equals("com.talletia.heartyservice.intent.action.startApk.RETRIEVE.ALIAS") && hasNewVersionOfAntiTheft(context)) {
                            Log.i(TAG, "Jason loadFavorites retrieve canUpdate = true");
                            model.newVersion = true;
                        }
                        if (redirect_DoNotDisturb){
                            intent.setAction("com.talletia.heartyservice.intent.action.startActivity.HARASSMENT_INTERCEPT");
                        }

                        // -1 is the default returned when an attribute is absent; the title at
                        // index 7, icon at 8 and logo at 10 are all required.
                        int titleResId = a.getResourceId(7, -1);
                        if (-1 != titleResId) {
                            title = res.getString(titleResId);
                        } else {
                            throw new IllegalStateException("Can't get title from main_ui_shortcuts.xml");
                        }
                        if (redirect_DoNotDisturb){
                            title = res.getString(R.string.main_label_harass);
                        }

                        int resID = a.getResourceId(8, -1);
                        if (-1 != resID) {
                            icon = res.getDrawable(resID);
                        } else {
                            throw new IllegalStateException("Can't get icon from main_ui_shortcuts.xml");
                        }

                        int resLogID = a.getResourceId(10, -1);
                        if (-1 != resLogID) {
                            logo = res.getDrawable(resLogID);
                        } else {
                            throw new IllegalStateException("Can't get log from main_ui_shortcuts.xml");
                        }

                        if (redirect_DoNotDisturb){
                            icon = res.getDrawable(R.drawable.do_not_disturb);
                        }
                        int secondColorResId = a.getResourceId(11, -1);
                        // The resolved color becomes iconColor, and the do-not-disturb color
                        // replaces it when redirect_DoNotDisturb is set.
                        secondColor = res.getColor(secondColorResId);
                        if (redirect_DoNotDisturb) {
                            secondColor = res.getColor(R.color.do_not_disturb_icon_color);
                        }
                        model.iconColor = secondColor;
                        model.intent = intent;


                        // Six cells per page and three columns. idx 7 gives screen 7/6 = 1, cellX
                        // 7%6%3 = 1, cellY (7%6)/3 = 0; idx 5 gives screen 0, cellX 2, cellY 1.
                        model.screen = idx / 6;
                        model.cellX = idx % 6 % 3;
                        model.cellY = ((idx % 6) / 3);


                        // idx counts only the favorite entries that got this far, so skipped tags
                        // leave no gaps in the grid.
                        idx++;
                        model.title = title;
                        Log.i(TAG, "loadItems: title=" + title);
                        model.icon = icon;
                        model.logo = logo;
                        model.needBg = false;
                        mShortcuts.add(model);
                        // Recycled for each item and then nulled so the finally block does not
                        // recycle it a second time; if an exception leaves it set, finally
                        // recycles it.
                        a.recycle();
                        a = null;

                    }
                }
            } catch (XmlPullParserException e) {
                Log.w(TAG, "Got exception parsing favorites.", e);
            } catch (IOException e) {
                Log.w(TAG, "Got exception parsing favorites.", e);
            } catch (RuntimeException e) {
                Log.w(TAG, "Got exception parsing favorites.", e);
            } finally {
                if (a != null) {
                    a.recycle();
                }
                if (parser != null) {
                    parser.close();
                }
            }
            Log.i(TAG, "loadItems: mShortcuts =" + mShortcuts.size());
            return mShortcuts;
        }

    }

    /**
     * Returns true only when the provider's first row holds 1 in column 0. A missing provider, a
     * null or empty cursor, or any exception keeps the -1 default and yields false. The cursor is
     * closed in every case.
     */
    private boolean hasNewVersionOfAntiTheft(Context context) {
        ContentResolver resolver = context.getContentResolver();
        Uri sUri = Uri.parse("content://com.talletia.retrieve.provider/checkVersion2");
        Cursor cursor = null;
        // the error code : -1
        int canUpdate = -1;
        try {
            cursor = resolver.query(sUri, null, null, null, null);
            if (cursor != null && cursor.moveToNext()) {
                canUpdate = cursor.getInt(0);
            }
        } catch (Exception e) {
            // Ignore this exception
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        Log.i(TAG, "Jason hasNewVersion canUpdate = " + canUpdate);
        return canUpdate == 1;
    }
}
