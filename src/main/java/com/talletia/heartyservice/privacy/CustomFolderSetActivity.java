package com.talletia.heartyservice.privacy;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.mainui.shortcutpanel.LogUtil;

/**
 * 
 * 【模块】
 * 隐私空间
 * 
 * 【功能描述】
 * 自定义隐私文件夹设置界面
 */
public class CustomFolderSetActivity extends AbstractPrivacyActivity {
	
    // Data
    private String folderName = "";
    private int folderId = -1;
    private String uuid = "";
    
    // Layout
    private EditText cfNameEt = null;
    
    private PrivacySQLiteOpenHelper mPrivacySQLiteOpenHelper = null;
    private Cursor mCursor = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // 需要检查SD卡
        setNeedCheckSD(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.foldersetview);
        cfNameEt = (EditText) findViewById(R.id.cf_name_et);
        Button cfSubmitBtn = (Button) findViewById(R.id.cf_submit_bt_submit);
        // Set onClick listener
        cfSubmitBtn.setOnClickListener(this);
        //Delete button
        Button cfDelBtn_ = (Button) findViewById(R.id.cf_submit_bt_del);
        cfDelBtn_.setOnClickListener(this);
		folderName = getIntent().getStringExtra("name");
        // -1 when the caller passes no id.
        folderId = getIntent().getIntExtra("id", -1);
		uuid = getIntent().getStringExtra("uuid");
		cfNameEt.setText(folderName);
    }
    
    private void closeDB() {
        if (mCursor != null) {
            mCursor.close();
            mCursor = null;
        }
        if (mPrivacySQLiteOpenHelper != null) {
            mPrivacySQLiteOpenHelper.close();
            mPrivacySQLiteOpenHelper = null;
        }
    }

    @Override
    public void handleClickEvent(View v) {
        switch (v.getId()) {
        // 删除按钮
        case R.id.cf_submit_bt_del:
            try {
                //Custom folder modify
                //Delete folderId row from CF table.
                //Move files of folderUUID to root folder. 
                mPrivacySQLiteOpenHelper = PrivacyFacade.getPrivacySQLiteOpenHelper();
                // The folder row is removed before its files are moved, by uuid, to the root
                // folder. The toast only shows if both steps succeed.
                mPrivacySQLiteOpenHelper.deleteFolderById(folderId);
                mPrivacySQLiteOpenHelper.moveFile2Root(uuid);
                //Not need to delete folder here.
                Toast.makeText(CustomFolderSetActivity.this, R.string.delete_ok, Toast.LENGTH_SHORT).show();
            } catch (Exception ex2) {
                LogUtil.e("CustomFolderSetActivity", "ex2=" + ex2.getMessage());
                Toast.makeText(CustomFolderSetActivity.this, R.string.delete_failed, Toast.LENGTH_SHORT).show();
            } finally {
                //Modify mfiles list, whether or not the delete succeeded
                PrivacyModel.getInstance().setNeedRefreshList(true);
                // The helper is closed after every click, so each action fetches a new one.
                closeDB();
            }
            break;
    	// 提交按钮
        case R.id.cf_submit_bt_submit:
            try {
                // Get db who used for update CustomFolders table
                mPrivacySQLiteOpenHelper = PrivacyFacade.getPrivacySQLiteOpenHelper();
                // Not change if edble name is equal original.
                String newFN = cfNameEt.getText().toString();
				// Rename only when the text differs and is not empty. Whitespace-only names still
				// pass.
				if(!newFN.equals(folderName) && !newFN.equals("")){
                mPrivacySQLiteOpenHelper.changeFolderById(folderId, newFN);
                // Modify mfile list
                PrivacyModel model = PrivacyModel.getInstance();
                model.setNeedRefreshList(true);
				Toast.makeText(CustomFolderSetActivity.this, R.string.modify_ok, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception ex1) {
                LogUtil.e("CustomFolderSetActivity", "ex1=" + ex1.getMessage());
                Toast.makeText(CustomFolderSetActivity.this, R.string.modify_failed, Toast.LENGTH_SHORT).show();
            } finally {
                closeDB();
            }
            break;
        default:
            break;
    }
    // The screen finishes after any click, even when the change failed.
    finish();
	}

}
