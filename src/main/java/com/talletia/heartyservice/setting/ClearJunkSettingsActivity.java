/*
 * Shows the rows of the CacheWhiteList table as a list and lets the user remove entries one at a
 * time. onResume rereads the whole table each time the screen returns, turns each row into a
 * WhiteJunkListInfo with an icon, sorts the entries and installs a new JunkAdapter over junkList.
 * Each row's button deletes its entry by path from the table, from junkList and from
 * SpeedupSettingUtils.mWhiteJunks, then refreshes the list. When no entries remain, a centred
 * empty-state text is shown instead.
 */
package com.talletia.heartyservice.setting;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.speedup.SpeedupSettingUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ClearJunkSettingsActivity extends AbstractHeartyActivity {
	private ListView mListView;
	private PackageManager mPackageManager;
	private Set<String> packageNameSet = new HashSet<String>();
	/**
	 * Backing list shared with the adapter. It is cleared and refilled on each resume, and row
	 * deletions shrink it in place.
	 */
	private List<WhiteJunkListInfo> junkList = new ArrayList<WhiteJunkListInfo>();
	private TextView list_hint;
	private static final String TAG = "ClearJunkSettingsActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clear_app_settings_layout);
		initActionBar(getString(R.string.junk_white_list_title), null);
		mPackageManager = getPackageManager();
		mListView = (ListView) findViewById(R.id.list);
		list_hint = (TextView) findViewById(R.id.list_hint);
		list_hint.setText(getResources().getString(R.string.junks_white_list_funs_tip));

		try {
			mListView.setDivider(getResources().getDrawable(R.drawable.list_divider));
		} catch (Exception e) {
		}

		// The empty-state text is added to the list's parent so that setEmptyView can display it.
		// It starts hidden, and ListView shows it whenever the adapter is empty.
		TextView text = new TextView(this);
		text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		text.setText(getString(R.string.settings_whitelist_no_item2));
		text.setGravity(Gravity.CENTER);
		text.setVisibility(View.GONE);
		((ViewGroup) mListView.getParent()).addView(text);
		mListView.setEmptyView(text);

	}

	@Override
	public void onResume() {
		super.onResume();
		Cursor cur = null;
		// Cleared first so that entries read on an earlier resume are not listed twice.
		junkList.clear();

		SettingSQLiteOpenHelper helper = SettingSQLiteOpenHelper.getInstance();
		SQLiteDatabase db = helper.getWritableDatabase();
		try {
			cur = db.query("CacheWhiteList", null, null, null, null, null, null);

			// moveToFirst returns false for an empty table, which leaves junkList empty so the
			// empty view appears.
			if (cur != null && cur.moveToFirst()) {

				final int package_name_Index = cur.getColumnIndex("package_name");
				final int title_index = cur.getColumnIndex("title");
				final int path_Index = cur.getColumnIndex("path");
				final int type_Index = cur.getColumnIndex("type");
				do {
					String package_name = cur.getString(package_name_Index);
					String title = cur.getString(title_index);
					String path = cur.getString(path_Index);
					int type = cur.getInt(type_Index);

					WhiteJunkListInfo whiteJunkListInfo = new WhiteJunkListInfo();
					whiteJunkListInfo.name = title;
					whiteJunkListInfo.pkgname = package_name;
					whiteJunkListInfo.path = path;
					whiteJunkListInfo.type = type;
					// Rows with no package, or with the package value ADVERTISEMENT, get the
					// generic folder icon.
					if (TextUtils.isEmpty(package_name) || TextUtils.equals(package_name, "ADVERTISEMENT")) {
						whiteJunkListInfo.icon = getResources().getDrawable(R.drawable.big_file_folder);
					} else {
						try {
							ApplicationInfo appInfo = mPackageManager.getApplicationInfo(package_name, PackageManager.GET_META_DATA);
							whiteJunkListInfo.icon = mPackageManager.getApplicationIcon(appInfo);

						} catch (Exception e) {
							whiteJunkListInfo.icon = getResources().getDrawable(R.drawable.big_file_folder);
							e.printStackTrace();

						}

					}

					junkList.add(whiteJunkListInfo);
				} while (cur.moveToNext());
			}
		} catch (Exception e) {
			// A failed query is logged along with the database version, and the helper's onUpgrade
			// is then run from 2 to that version. The list still shows the rows read before the
			// failure.
			Log.e(TAG, "", e);
			int version = db.getVersion();
			Log.e(TAG, "db.getVersion =" + version);
			helper.onUpgrade(db, 2, version);
		} finally {
			if (cur != null) {
				cur.close();
			}
		}
		if (junkList != null && junkList.size() > 0) {
			Collections.sort(junkList);
		}
		JunkAdapter adapter = new JunkAdapter(this, junkList);
		mListView.setAdapter(adapter);

	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private class WhiteJunkListInfo implements Comparable<WhiteJunkListInfo> {
		private Drawable icon;
		private String name = "";
		private String pkgname = "";
		private String path = "";
		private int type = 0;

		/**
		 * Different types sort by type descending: this.type 1 against other.type 0 returns -1, so
		 * type 1 comes first. Equal types sort by package name ascending, with null treated as the
		 * empty string. The same type and package returns 0, and the title is never compared.
		 */
		public int compareTo(WhiteJunkListInfo other) {
			int m = 0;
			if (other.type == type) {
				if (!TextUtils.equals(other.pkgname, pkgname)) {
					m = (pkgname == null ? "" : pkgname).compareTo(other.pkgname == null ? "" : other.pkgname);
				}
			} else {
				if (other.type != type) {
					m = other.type > type ? 1 : -1;
				}
			}
			return m;
		}
	}

	private class JunkAdapter extends ArrayAdapter<WhiteJunkListInfo> {
		private LayoutInflater mInflater;

		public JunkAdapter(Context context, List<WhiteJunkListInfo> objects) {
			super(context, 0, objects);
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View view, ViewGroup viewgroup) {
			WhiteJunkListInfo item = getItem(position);
			View v = view;
			AppViewHolder holder;

			// A row is inflated and its click listener attached only when no recycled view is
			// passed in. Recycled rows reuse the holder kept in the view's tag.
			if (view == null) {
				holder = new AppViewHolder();
				v = mInflater.inflate(R.layout.settings_junk_switch_item, viewgroup, false);
				holder.icon = (ImageView) v.findViewById(R.id.icon);
				holder.name = (TextView) v.findViewById(R.id.name);
				holder.button = (Button) v.findViewById(R.id.itemStates);
				holder.button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							SettingSQLiteOpenHelper helper = SettingSQLiteOpenHelper.getInstance();
							SQLiteDatabase db = helper.getWritableDatabase();
							// The entry comes from the button's tag, which is reset on every bind,
							// so a recycled row deletes the item it currently shows.
							WhiteJunkListInfo junkInfo = (WhiteJunkListInfo) v.getTag();
							Log.d(TAG, "onClick, path = " + junkInfo.path);
							// Deletes every table row with this path.
							db.delete("CacheWhiteList", "path=?", new String[] { junkInfo.path });
							// The adapter wraps this same list, so removing here changes its data;
							// notifyDataSetChanged then redraws it, and the empty view appears
							// after the last removal.
							junkList.remove(junkInfo);
							if (SpeedupSettingUtils.mWhiteJunks.contains(junkInfo.path)) {
								SpeedupSettingUtils.mWhiteJunks.remove(junkInfo.path);
							}
							notifyDataSetChanged();
						} catch (Exception e) {
							Log.e(TAG, "", e);
						}

					}
				});
				v.setTag(holder);
			} else {
				holder = (AppViewHolder) v.getTag();
			}
			try {
				holder.name.setText(item.name);
				holder.button.setTag(item);
				holder.icon.setImageDrawable(item.icon);
			} catch (Exception e) {
			}

			return v;
		}

		private class AppViewHolder {
			ImageView icon;
			TextView name;
			Button button;
		}

		public void removeItemInList(String path) {

		}
	}

}
