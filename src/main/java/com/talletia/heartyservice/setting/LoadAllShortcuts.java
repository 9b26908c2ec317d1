/*
 * Builds the list of shortcut entries from the XML resource R.xml.heartyservice_shortcuts as soon
 * as an instance is constructed, appending one ShortcutItemInfo per "favorite" element to the
 * public mShortcuts list. beginDocument leaves the parser on the "favorites" root tag, and
 * loadFavorites then walks everything below it, reading each entry's action, title string and logo
 * resource id from styled attributes. Entries whose action matches isExceptionAction are dropped
 * when PortFunction.isTDomainUser reports true for the current user id. Any parse or runtime
 * failure is logged and stops the walk, so mShortcuts keeps only the entries added before it.
 */
package com.talletia.heartyservice.setting;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Xml;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.porting.PortFunction;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LoadAllShortcuts {
	private static final String TAG = "LoadAllShortcuts";
	private static final String TAG_FAVORITES = "favorites";
	private static final String TAG_FAVORITE = "favorite";
	public ArrayList<ShortcutItemInfo> mShortcuts = new ArrayList<ShortcutItemInfo>();
	
	private Context context;
	
	/**
	 * The list is filled during construction, and the value loadFavorites returns is not used
	 * here.
	 */
	public LoadAllShortcuts(Context context){
		this.context = context;
		loadFavorites(R.xml.heartyservice_shortcuts);
	}
	
	private boolean isExceptionAction(String action){
		return action.equals("com.talletia.heartyservice.intent.action.startActivity.HARASSMENT_INTERCEPT")
		|| action.equals("com.talletia.heartyservice.intent.action.startActivity.APP_LOCK_START")
		|| action.equals("com.talletia.heartyservice.intent.action.startApk.RETRIEVE.ALIAS")
		|| action.equals("com.talletia.heartyservice.intent.action.startActivity.PRIVACY_START");
	}

	private ArrayList<ShortcutItemInfo> loadFavorites(int id) {
		XmlResourceParser parser = null;
		try {
			parser = context.getResources().getXml(id);
			AttributeSet attrs = Xml.asAttributeSet(parser);
			beginDocument(parser, TAG_FAVORITES);

			// beginDocument has left the parser on the root start tag, so this is the root's
			// depth, for example 1, with each favorite at depth 2.
			final int depth = parser.getDepth();

			int type;
			// Keeps reading until the end tag at the root's own depth or the end of the document.
			// With root depth 1, a favorite's end tag is at depth 2 and the loop continues, while
			// the root's end tag at depth 1 stops it.
			while (((type = parser.next()) != XmlPullParser.END_TAG || parser
					.getDepth() > depth)
					&& type != XmlPullParser.END_DOCUMENT) {

				if (type != XmlPullParser.START_TAG) {
					continue;
				}

				final String name = parser.getName();

				// Start tags at any depth below the root are checked, so children of a
				// non-favorite tag are still visited and only logged.
				if (TAG_FAVORITE.equals(name)) {
					String title = null;
					// attrs follows the parser, so the attributes must be read while the parser is
					// still on this start tag.
					TypedArray a = context.obtainStyledAttributes(attrs,
							R.styleable.Favorite);
					String intent_str = a.getString(0);
					if(PortFunction.isTDomainUser(PortFunction.getUserId())
							&& isExceptionAction(intent_str)){
						// The TypedArray is recycled before skipping, just as it is at the end of
						// a kept entry.
						a.recycle();
						continue;
					}
					final Intent intent = new Intent(Intent.ACTION_MAIN, null);

					// With the package set, the intent resolves only to components of this app,
					// and its action ends up as intent_str.
					intent.setPackage(context.getPackageName());
					intent.setAction(intent_str);
					a.getInt(9, -1);
					// A missing resource at this index throws, and the RuntimeException handler
					// below ends the whole parse instead of skipping one entry.
					int labelID = a.getResourceId(7, -1);
					if (-1 != labelID) {
						title = context.getResources().getString(labelID);
					} else {
						throw new IllegalStateException(
								"Can't get title from main_ui_shortcuts.xml");
					}
					labelID = -1;

					labelID = a.getResourceId(10, -1);
					if (-1 == labelID) {
						throw new IllegalStateException(
								"Can't get log from main_ui_shortcuts.xml");
					}

					ShortcutItemInfo info = new ShortcutItemInfo();
					info.intent = intent;
					info.logoId = labelID;
					info.title = title;
					Log.i(TAG, "loadItems: title=" + info.title);
					mShortcuts.add(info);

					a.recycle();
				} else {
					Log.i(TAG, "TAG Name is NOT favorite");
				}
			}
		} catch (XmlPullParserException e) {
			Log.w(TAG, "Got exception parsing favorites.", e);
		} catch (IOException e) {
			Log.w(TAG, "Got exception parsing favorites.", e);
		} catch (RuntimeException e) {
			Log.w(TAG, "Got exception parsing favorites.", e);
		} finally {
			// Runs on every path, including the early exits through the handlers above.
			if (parser != null) {
				parser.close();
			}
		}
		return mShortcuts;
	}

	/**
	 * Throws unless the first start tag exists and has the expected name.
	 */
	private void beginDocument(XmlPullParser parser, String firstElementName)
			throws XmlPullParserException, IOException {
		int type;
		// Skip ahead to the first start tag
		while ((type = parser.next()) != XmlPullParser.START_TAG
				&& type != XmlPullParser.END_DOCUMENT) {
		}

		if (type != XmlPullParser.START_TAG) {
			throw new XmlPullParserException("No start tag found");
		}

		if (!parser.getName().equals(firstElementName)) {
			throw new XmlPullParserException("Unexpected start tag: found "
					+ parser.getName() + ", expected " + firstElementName);
		}
	}

}
