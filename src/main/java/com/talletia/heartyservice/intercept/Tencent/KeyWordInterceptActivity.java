/*
 * Shows the keyword intercept rules stored for one SIM and lets the user add new keywords through
 * a dialog. Every list reload goes through mHandler: MSG_REFRESH_LIST re-reads the rules from
 * InterceptKeyWordRuleUtil, hands them to the adapter and switches between the list and the empty
 * view. REFRESH_DATA and the adapter's refreshListView callback only route back to that message.
 * Adding runs on a new thread that normalises and splits the input, checks each piece against the
 * last loaded list, stores the new ones, then posts toasts and a reload back to the handler.
 */
package com.talletia.heartyservice.intercept.Tencent;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.antivirus.Tencent.ConfigDao;
import com.talletia.heartyservice.common.datatype.AbstractHeartyActivity;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.AppUtils;
import com.talletia.mifavor.widget.AlertDialog;
import com.talletia.mifavor.widget.EditTextZTE;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class KeyWordInterceptActivity extends AbstractHeartyActivity implements InterceptRuleAdapter.CallBack {

    private ListView mListView;
    private EditTextZTE tvKeyWord;
    private InterceptRuleAdapter adapter;
    private Context mContext;
    private ViewGroup mEmptyShow;
    /**
     * SIM whose rules are shown and edited, read from the "simdi" extra; it is -1 when the extra
     * is absent.
     */
    private int mSimId;
    private static final String TAG = "KeyWordInterceptActivity";
    private InterceptKeyWordRuleUtil mInterceptRule;
    private List<ContentValues> mDataList;
    private final int MSG_REFRESH_LIST = 0;
    private final int KEYWORD_NOT_NULL = 1;
    private final int KEYWORD_IS_EXIST = 2;
    private final int REFRESH_DATA = 3;
    /**
     * Created at field initialisation on the activity's thread, so its messages run on the main
     * thread, where views may be touched.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_REFRESH_LIST:
                    // Each refresh replaces the list with a fresh read from the store, so the
                    // worker's duplicate checks see the rules as of the last refresh.
                    mDataList = mInterceptRule.getInterceptKeyWord(mSimId);
                    adapter.setDate(mDataList);
                    if (mDataList.size() == 0) {
                        mEmptyShow.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    } else {
                        mEmptyShow.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                    }
                    adapter.notifyDataSetChanged();
                    break;
                case KEYWORD_NOT_NULL:
                    ToastUtil.ShowShortToast(mContext,
                            mContext.getString(R.string.keyword_not_null));
                    // tvKeyWord is the editor from the most recent dialog.
                    AppUtils.hideInputMethod(mContext,tvKeyWord);
                    break;
                case KEYWORD_IS_EXIST:
                    String existKeyWord = (String) msg.obj;
                    // Quotes the keyword before the message, so ad gives "ad" in quotes followed
                    // by the keyword_existed text.
                    String str = "\"" + existKeyWord + "\"" + mContext.getString(R.string.keyword_existed);
                    Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
                    AppUtils.hideInputMethod(mContext,tvKeyWord);
                    break;
                case REFRESH_DATA:
                    refreshData();
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar(getString(R.string.key_word_intercept_setting), null);
        setContentView(R.layout.key_word_intercept);
        // initValue must run first: it builds the adapter that initComponent attaches to the list
        // view, and the rule helper that the first refresh reads.
        initValue();
        initComponent();
        refreshData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.black_white_list_add_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the add action is consumed here; every other item goes to the superclass.
        boolean isOptionItemClicked = true;
        int id = item.getItemId();
        if (id == R.id.action_add) {
            showAddKeyWordDialog();
        } else {
            isOptionItemClicked = super.onOptionsItemSelected(item);
        }

        return isOptionItemClicked;
    }

    @Override
    public void refreshListView() {
        refreshData();
    }

    private void refreshData() {
        // Sends a message instead of reloading directly, so the reload always runs on the
        // handler's thread, even when called from the adapter callback.
        mHandler.sendEmptyMessage(MSG_REFRESH_LIST);
    }

    private void initValue() {
        mContext = this;
        mInterceptRule = InterceptKeyWordRuleUtil.getInstance();
        mDataList = new ArrayList<ContentValues>();
        adapter = new InterceptRuleAdapter(this, mDataList, mInterceptRule);
        // Lets the adapter trigger refreshListView, which reloads through the handler.
        adapter.setCallBack(this);
        mSimId = getIntent().getIntExtra("simdi", -1);
    }

    private void initComponent() {
        mListView = (ListView) findViewById(R.id.key_word_list);
        mListView.setAdapter(adapter);
        mEmptyShow = (ViewGroup) findViewById(R.id.empty_keyword_view);
    }

    /**
     * 显示增加关键词对话框
     */
    @SuppressWarnings("deprecation")
	public void showAddKeyWordDialog() {
        // Each call inflates a new editor and stores it in tvKeyWord, which the handler's toast
        // cases later use to hide the keyboard.
        LayoutInflater li = LayoutInflater.from(mContext);
        View et = li.inflate(R.layout.dialog_edit_keyword_layout, null);
        tvKeyWord = (EditTextZTE) et.findViewById(R.id.et_key_word);
        tvKeyWord.SetColor(ThemeUtils.getCurrentThemeColor());
        tvKeyWord.setFocusable(true);
        tvKeyWord.requestFocus();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.add);
        builder.setView(et);

        DialogInterface.OnClickListener positionListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // The input is trimmed only as a whole; the pieces produced by splitting keep
                // their own spaces, so "a, b" stores "a" and " b".
                String str = tvKeyWord.getText().toString().trim();
                keyWordHandle(str);
                AppUtils.hideInputMethod(KeyWordInterceptActivity.this, tvKeyWord);
                dialog.dismiss();
            }
        };
        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                AppUtils.hideInputMethod(KeyWordInterceptActivity.this, tvKeyWord);
                dialog.dismiss();
            }
        };

        builder.setNegativeButton(R.string.cancel, negativeListener);
        builder.setPositiveButton(R.string.sure, positionListener);
        AlertDialog dlg = builder.create();
        dlg.show();
        // Set after show, when the dialog window exists, so the keyboard opens with the focused
        // editor.
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * 保存增加的多个关键词
     */
    private void keyWordHandle(final String keyWords) {

        // Runs off the main thread. An empty string, which includes input of only spaces after the
        // trim, posts KEYWORD_NOT_NULL and stops before any reload.
        new Thread() {
            String keyword;
            { keyword = keyWords; }
            public void run() {
                if (keyword == null || keyword.length() == 0) {
                    mHandler.obtainMessage(KEYWORD_NOT_NULL).sendToTarget();
                    return;
                }
                // Full-width commas become ASCII commas, so either kind works as a separator.
                char[] chars = keyword.toCharArray();
                int size = chars.length;
                for (int i = 0; i < size; i++) {
                    if (chars[i] == '，') {
                        chars[i] = ',';
                    }
                }
                keyword = new String(chars);

                // For example, "ad，loan,,ad" becomes "ad,loan,,ad" and splits to ad, loan, "", ad.
                // The empty piece is skipped and the repeated ad is dropped by the local list, so
                // insertKeyword runs for ad and loan only.
                if (keyword.contains(",")) {
                    String[] key = keyword.split(",");
                    ArrayList<String> list = new ArrayList<String>();
                    for (String e : key) {
                        if (e != null && e.length() > 0) {
                            if (!list.contains(e)) {
                                list.add(e);
                                insertKeyword(e);
                            }
                        }
                    }
                } else {
                    insertKeyword(keyword);
                }
                // The reload is posted after every piece is handled, including when some were
                // rejected as existing.
                mHandler.obtainMessage(REFRESH_DATA).sendToTarget();
            }

            private void insertKeyword(String key) {
                // The match is exact and case-sensitive against key_word in mDataList; each
                // keyword already present posts its own toast and is not stored.
                for (Iterator<ContentValues> iterator = mDataList.iterator(); iterator.hasNext(); ) {
                    ContentValues contentValues = iterator.next();
                    if (key.equals(contentValues.get("key_word").toString())) {
                        Message msg = mHandler.obtainMessage(KEYWORD_IS_EXIST);
                        msg.obj = key;
                        msg.sendToTarget();
                        return;
                    }
                }
                // Stored under the activity's SIM first.
                mInterceptRule.insertInterceptKeyWord(key, mSimId);
                // 非多卡拦截设置时同时为卡2保存关键词
                if (!ConfigDao.getInterceptSetingIsMitiCard()) {
                    mInterceptRule.insertInterceptKeyWord(key, 1);
                }
            }
        }.start();

    }
}
