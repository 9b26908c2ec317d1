/*
 * Lists encrypted files from the privacy database and lets the user open, select, delete or
 * decrypt them, or pick new files from phone or SD storage. onCreate attaches the inherited
 * adapter to the list and forces a load. onResume reloads only when the privacy model flags a
 * refresh. The adapter runs a task that calls doInBackground to read each database row, decrypt it
 * into an EncryItem and publish it, then calls updateView. updateViewInfo binds rows and animates
 * the checkboxes as selection mode changes.
 */
package com.talletia.heartyservice.privacy;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.heartyservice.common.utils.FileTypeUtils;
import com.talletia.heartyservice.common.utils.SDUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.heartyservice.main.HeartyServiceApp;
import com.talletia.mifavor.widget.CheckBoxZTE;

import java.util.ArrayList;

public class OtherFilesActivity
        extends FilesActivity
        implements CommonListAdapter.LoadDataTaskCallBacks {

    /**
     * Starts the browse screen through an implicit action limited to this app's own package. The
     * "open_dir" extra carries the caller's code: onOptionsItemSelected passes 0 for phone storage
     * and 1 for the external SD.
     */
    private void startFileExplorer(int position) {
        Intent intent = new Intent();
        intent.putExtra("open_dir", position);
        intent.setAction("intent.action.startActivity.ROOT_SD_BROWSE");
        intent.setPackage(HeartyServiceApp.getDefault().getPackageName());
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNoItemRes = R.string.no_encrypt_file;
        mEmptyImageRes = R.drawable.privacy_ic_log_file;
        initCommonComponent();
        ListView mListView = (ListView) findViewById(R.id.select_list);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setEmptyView(mEmptyContainer);
        // Passing true skips the model's refresh flag, so the first display always loads.
        loadData(true);
    }

    @Override
    public void onConfigurationChanged(Configuration temp) {
        super.onConfigurationChanged(temp);
        // The empty layout is rebuilt after a configuration change, so the list is looked up again
        // and given the empty container anew; the list view is not kept in a field.
        updateEmptyLayout();
        ListView mListView = (ListView) findViewById(R.id.select_list);
        mListView.setEmptyView(mEmptyContainer);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passing false reloads only when the model's isNeedRefreshList is set, so a plain resume
        // keeps the current list.
        loadData(false);
    }

    @Override
    public View updateViewInfo(CommonListItem listItem, int position, View convertView, ViewGroup parent) {
        OtherFilesViewItem otherFilesViewItem;
        // Holder pattern: a new row is inflated once and its child views are cached in the tag, so
        // a recycled row reuses them.
        if (convertView == null) {
            convertView = mLayoutInflater.inflate(R.layout.file_list_item, null);
            otherFilesViewItem = new OtherFilesViewItem();
            otherFilesViewItem.text = (TextView) convertView.findViewById(R.id.text);
            otherFilesViewItem.imageView = (ImageView) convertView.findViewById(R.id.image);
            otherFilesViewItem.checkBox = (CheckBoxZTE) convertView.findViewById(R.id.checkbox);
            convertView.setTag(otherFilesViewItem);
        } else {
            otherFilesViewItem = (OtherFilesViewItem) convertView.getTag();
        }
        final EncryItem otherFilesItem = (EncryItem) listItem;
        // The plain name is shown when the encrypted file exists, when the item can be decrypted,
        // or when its id matches checkingEncryItem. Any other item gets the can_not_find text
        // wrapped around its name.
        if (otherFilesItem.isEncryFileExist() || otherFilesItem.isCanDecrypt() || (checkingEncryItem != null && checkingEncryItem.id == otherFilesItem.id)) {
            otherFilesViewItem.text.setText(otherFilesItem.name);
        } else {
            otherFilesViewItem.text.setText(getString(R.string.can_not_find, otherFilesItem.name));
        }
        // type 8 marks an encrypted folder
        if (otherFilesItem.tp == PrivacySQLiteOpenHelper.ENCRY_TYPE_DIR) {
            otherFilesViewItem.imageView.setImageResource(R.drawable.ic_folder_big);
        } else {
            otherFilesViewItem.imageView.setImageResource(getIconRes(otherFilesItem.op));
        }

        if (mCurState == State.SELECTED) {
            if (otherFilesViewItem.checkBox != null) {
                if (otherFilesViewItem.checkBox.getVisibility() == View.GONE) {
                    otherFilesViewItem.checkBox.setVisibility(View.VISIBLE);
                    final Animation checkBoxShowAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.checkbox_show_animation);
                    otherFilesViewItem.checkBox.startAnimation(checkBoxShowAnimation);
                }
                // The checked state is recomputed from mSelectedList on every bind, because a
                // recycled row may still show an earlier item's state.
                otherFilesViewItem.checkBox.setChecked(mSelectedList.contains(listItem));
                otherFilesViewItem.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        checkedChanged(buttonView, isChecked, listItem);
                    }
                });
            }
        } else {
            // A final copy of the holder is made so the anonymous animation listener can reach it.
            final OtherFilesViewItem ViewItem = otherFilesViewItem;
            if (otherFilesViewItem.checkBox != null
                    && otherFilesViewItem.checkBox.getVisibility() == View.VISIBLE) {
                final Animation checkBoxHideAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
                        R.anim.checkbox_hide_animation);
                otherFilesViewItem.checkBox.startAnimation(checkBoxHideAnimation);
                // The box is hidden and unchecked only when the hide animation ends, so the
                // animation stays visible. A later entry into selection mode then starts from an
                // unchecked, gone box.
                checkBoxHideAnimation.setAnimationListener(new Animation.AnimationListener() {
                    public void onAnimationStart(Animation animation) {
                    }

                    public void onAnimationRepeat(Animation animation) {
                    }

                    public void onAnimationEnd(Animation animation) {
                        ViewItem.checkBox.setVisibility(View.GONE);
                        ViewItem.checkBox.setChecked(false);
                    }
                });
            }
            // The listener is cleared outside selection mode so that rebinding a recycled row does
            // not report check changes.
            otherFilesViewItem.checkBox.setOnCheckedChangeListener(null);
        }
        return convertView;
    }

    /**
     * The checks run in order: audio, image, video, apk, then the generic file icon. The first
     * match wins, so a path that is classed as an image gets ic_pic_big.
     */
    private static int getIconRes(String path) {
        return FileTypeUtils.isAudioType(path) ? R.drawable.ic_audio :
                FileTypeUtils.isImageType(path) ? R.drawable.ic_pic_big :
                        FileTypeUtils.isVideoType(path) ? R.drawable.ic_video :
                                FileTypeUtils.isApkType(path) ? R.drawable.privacy_adb_svg : R.drawable.ic_log_file_big;
    }

    /**
     * OnClick.
     */
    @Override
    public void handleClickEvent(View v) {
        // Delete and decryption are matched by string resource ids used as view ids. Each action
        // gets a new copy of mSelectedList, so later changes to the selection do not touch the
        // running operation.
        switch (v.getId()) {
            case R.string.delete:
                doWhenDelete(new ArrayList<>(mSelectedList));
                break;
            case R.string.global_decryption:
                startDecryptTask(new ArrayList<>(mSelectedList), false);
                break;
            case R.id.button2:
                // button2 is dispatched by its label. Text equal to global_decryption, ignoring
                // case, decrypts; any other text deletes.
                final String tmp = ((Button) v).getText()
                        .toString();
                if (getString(R.string.global_decryption)
                        .equalsIgnoreCase(tmp)) {
                    startDecryptTask(new ArrayList<>(mSelectedList), false);
                } else {
                    doWhenDelete(new ArrayList<>(mSelectedList));
                }
                break;
            default:
                break;
        }
        // super runs after every case, including ids not handled here.
        super.handleClickEvent(v);
    }


    @Override
    protected void loadData(boolean isForceRefresh) {
        // The model's flag is cleared before loading, so a following onResume with no new change
        // skips the reload.
        if (isForceRefresh || mPrivacyModel
                .isNeedRefreshList()) {
            mPrivacyModel
                    .setNeedRefreshList(false);
            super.loadData(isForceRefresh);
            mAdapter.loadData(this);
            refreshUI(0);
        }
    }

    /**
     * the implementation of loadData.
     *
     * @param task - a LoadDataTask.
     * @return - whether the records were loaded completely.
     */
    public Boolean doInBackground(CommonListAdapter.LoadDataTask task, Void... params) {
        Cursor cursor = null;
        // Without a PD path the method returns false before it opens the database.
        if (null == SDUtils.getPDPath()) {
            return false;
        }
        try {
            PrivacySQLiteOpenHelper mHelper = PrivacyFacade.getPrivacySQLiteOpenHelper();
            cursor = mHelper.getRecords();
            int zytFileNum = 0;
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    EncryItem item = new EncryItem();
                    // Columns are read by fixed index: 0–5, 7, 8 and 10. Columns 6 and 9 are not
                    // read. The key string and version are set before the item is decrypted.
                    item.id = cursor.getInt(0);
                    item.randomKeyStr = cursor.getString(8);
                    item.name = cursor.getString(1);
                    item.op = cursor.getString(2);
                    item.nn = cursor.getString(3);
                    item.ot = cursor.getLong(4);
                    item.hs = cursor.getInt(5);
                    item.tp = cursor.getInt(7);
                    item.version = cursor.getInt(10);
                    // Versions 2 and 3 go through desDecrypt and every other version through
                    // decrypt. Only version 3 is counted. Example: rows with versions 1, 3 and 3
                    // give one decrypt, two desDecrypt calls and a count of 2.
                    if (item.version == 2 || item.version == 3) {
                        item.desDecrypt();
                        if (item.version == 3) {
                            zytFileNum++;
                        }
                    } else {
                        item.decrypt();
                    }
                    // Cancellation is checked once per row, after it is decrypted. Returning here
                    // skips the zytItemNum update, and finally still closes the cursor.
                    if (task.isCancelled()) {
                        return false;
                    } else {
                        task.publishItem(item);
                    }
                } while (cursor.moveToNext());
            }
            // zytItemNum is updated only after every row has been published.
            zytItemNum = zytFileNum;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return true;
    }

    public void onPreExecute() {


    }

    /**
     * Refreshes the options menu once the list has items.
     */
    public void updateView(boolean finish) {
        Log.d("PrivacyCommTag", "updateView isEmpty=" + finish);
        // The menu is rebuilt only when finish is false.
        if (!finish) {
            invalidateOptionsMenu();
        }
    }

    public void onPostExecute() {
    }

    /**
     * Adds the name view to the inherited holder; imageView and checkBox come from ViewItem.
     */
    private final class OtherFilesViewItem
            extends ViewItem {
        public TextView text;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        EncryItem encryItem = (EncryItem) mAdapter.getItem(position);
        // The long click is consumed and ignored unless the encrypted file exists and the item can
        // be decrypted, so such items cannot enter selection this way.
        if (!encryItem.isEncryFileExist() || !encryItem.isCanDecrypt()) {
            return true;
        }
        return super.onItemLongClick(parent, view, position, id);
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EncryItem encryItem = (EncryItem) mAdapter.getItem(position);
        // Items the model marks as temporary skip the existence check. For other missing files a
        // toast shows the expected path, PD path + "/" + nn, and the click goes no further.
        if (!PrivacyModel.getInstance().isTempEncryItem(encryItem) && !encryItem.isEncryFileExist()) {
            Toast.makeText(this, getString(R.string.can_not_find_encry_file, encryItem.name, SDUtils.getPDPath() + "/"
                    + encryItem.nn), Toast.LENGTH_SHORT).show();
            return;
        }
        super.onItemClick(parent, view, position, id);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        //Display the menu
        Log.d("PrivacyCommTag", "updateView mItems=" + mItems.size());
        getMenuInflater().inflate(R.menu.privacy_file_menu, menu);
        // selectAllItem is kept in a field, and its action view is wired below.
        selectAllItem = menu.findItem(R.id.select_all);
        MenuItem addfromItem = menu.findItem(R.id.menu_popup_view);
        // With showOptionMenu set, other_items appears only when mItems has entries. Each storage
        // source appears only when its path is non-null.
        if (showOptionMenu) {
            if (StringUtils.hasChildren(mItems)) {
                menu.findItem(R.id.other_items).setVisible(true);
            } else {
                menu.findItem(R.id.other_items).setVisible(false);
            }
            if (null == SDUtils.getExternalSD()) {
                menu.findItem(R.id.select_from_sd).setVisible(false);
            } else {
                menu.findItem(R.id.select_from_sd).setVisible(true);
            }
            if (null == SDUtils.getInternalSD()) {
                menu.findItem(R.id.select_from_phone).setVisible(false);
            } else {
                menu.findItem(R.id.select_from_phone).setVisible(true);
            }
        }
        // select_all and the add-from popup are exclusive: exactly one is visible, depending on
        // showOptionMenu.
        selectAllItem.setVisible(!showOptionMenu);
        addfromItem.setVisible(showOptionMenu);
        View selectItem = selectAllItem.getActionView();
        // Clicks on the select-all action view are routed to this activity as their listener.
        selectItem.setOnClickListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Delete and restore both enter SELECTED mode with their own sub-state. super is called
        // for every item.
        switch (item.getItemId()) {
            case R.id.delete:
                setCurState(State.SELECTED, State.SELECTED_4_DELETE);
                break;
            case R.id.restore_bulk:
                setCurState(State.SELECTED, State.SELECTED_4_RESTORE);
                break;
            case R.id.select_from_phone:
                startFileExplorer(0);
                break;

            case R.id.select_from_sd:
                startFileExplorer(1);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
