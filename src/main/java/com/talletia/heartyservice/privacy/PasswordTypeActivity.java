/*
 * Lists the password types the user can switch to, pattern (1) and simple word (4), with the
 * current type moved to the top and its radio button checked. Tapping a row or checking a radio
 * button starts the reset-password action with the chosen type. onResume may first route to
 * PasswordSetting for login, then refreshes the list so the checks follow the stored type after a
 * reset.
 */
package com.talletia.heartyservice.privacy;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.datatype.CommonListAdapter;
import com.talletia.heartyservice.common.datatype.CommonListItem;
import com.talletia.mifavor.widget.RadioButtonZTE;

import java.util.ArrayList;
import java.util.List;

public class PasswordTypeActivity extends AbstractPrivacyActivity
        implements CommonListAdapter.ListViewCallBacks, CompoundButton.OnCheckedChangeListener,
        AdapterView.OnItemClickListener {
    protected CommonListAdapter adapter;
    /**
     * Taken from the launch intent's isFromApp extra and passed on to PasswordSetting as
     * isFromApplockActivity.
     */
    private boolean isFromApp = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_pass_type);
        isFromApp = getIntent().getBooleanExtra("isFromApp", false);
        initActionBar(getString(R.string.privacy_password_type), null);
        initComponet();
    }

    @Override
    protected void onResume() {
        // When PrivacyFacade asks for login, PasswordSetting is started before the rest of resume
        // runs; the list is redrawn either way so a type changed elsewhere shows as checked.
        if (PrivacyFacade.isShowPrivacyLoginActivity()) {
            Intent intent = new Intent(this, PasswordSetting.class);
            intent.putExtra("isFromApplockActivity",isFromApp);
            startActivity(intent);
        }
        superOnResume();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Unchecking is ignored; only a button becoming checked leads to a type change, with the
        // row's item taken from the tag set in updateViewInfo.
        if (isChecked) {
            PasswordTypeItem commonListItem = (PasswordTypeItem) buttonView.getTag();
            modifyType(commonListItem);
        }
    }

    private void modifyType(PasswordTypeItem commonListItem) {
        // The chosen type goes in the "type" extra; the change itself is made by whatever activity
        // handles this action, not here.
        Intent intent = new Intent("com.talletia.heartyservice.intent.action.ACTION_RESET_PRIVACY_PASSWORD");
        intent.putExtra("type", commonListItem.getIndex());
        startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PasswordTypeItem commonListItem = (PasswordTypeItem) adapter.getItem(position);
        modifyType(commonListItem);
    }

    private void initComponet() {
        List<CommonListItem> commonListItems = new ArrayList<CommonListItem>();
        PasswordTypeItem passwordTypeItem = new PasswordTypeItem(
                getString(R.string.pattern_password), getString(R.string.pass_type_sammary3),
                1);
        // Passing each item's own type lets addItemSort move the current one to the front; for
        // example, with stored type 4 the list becomes simple word, then pattern.
        addItemSort(commonListItems, passwordTypeItem, 1);

        //下面使用数字密码
        PasswordTypeItem passwordTypeItem1 = new PasswordTypeItem(getString(R.string.simple_word_password),
                getString(R.string.pass_type_sammary4),4);
        addItemSort(commonListItems,passwordTypeItem1,4);
        adapter = new CommonListAdapter(this, commonListItems);
        adapter.setListViewCallBacks(this);
        ListView mListView = (ListView) findViewById(R.id.type_list);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(this);
    }

    /**
     * Inserts at index 0 when type equals the stored password type, otherwise appends; with the
     * two calls in initComponet, the current type ends up first.
     */
    private void addItemSort(List<CommonListItem> commonListItems,PasswordTypeItem passwordTypeItem, int type){
        if(PrivacyFacade.getOldPasswordType() == type){
            commonListItems.add(0,passwordTypeItem);
        }else{
            commonListItems.add(passwordTypeItem);
        }
    }


    @Override
    public View updateViewInfo(CommonListItem listItem, int position, View convertView, ViewGroup parent) {
        PasstypeItem holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(this).inflate(R.layout.privacy_pass_type_item, parent, false);
            holder = new PasstypeItem();
            holder.passType = (TextView) convertView.findViewById(R.id.pass_type);
            holder.sammary = (TextView) convertView.findViewById(R.id.pass_type_level);
            holder.radioButton = (RadioButtonZTE) convertView.findViewById(R.id.radio_btn);
            convertView.setTag(holder);
        } else {
            holder = (PasstypeItem) convertView.getTag();
        }
        PasswordTypeItem passwordTypeItem = (PasswordTypeItem) listItem;
        holder.passType.setText(passwordTypeItem.getRefName());
        holder.sammary.setText((String) passwordTypeItem.getTag());

        // Removing the listener before setChecked keeps a programmatic check on a recycled row
        // from reaching onCheckedChanged and starting a reset; it is attached again after the tag
        // is set.
        holder.radioButton.setOnCheckedChangeListener(null);
        int passwordType = PrivacyFacade.getOldPasswordType();
        if (passwordType == passwordTypeItem.getIndex()) {
            holder.radioButton.setChecked(true);
        } else {
            holder.radioButton.setChecked(false);
        }
        holder.radioButton.setTag(passwordTypeItem);
        holder.radioButton.setOnCheckedChangeListener(this);
        return convertView;
    }

    final class PasstypeItem {
        TextView passType;
        TextView sammary;
        RadioButtonZTE radioButton;
    }

    class PasswordTypeItem extends CommonListItem {
        /**
         * Password type code for this row, compared with PrivacyFacade.getOldPasswordType() and
         * sent as the reset intent's type extra.
         */
        int index;

        PasswordTypeItem(String refName, Object tag, int index) {
            super(refName, tag);
            this.index = index;
        }

        public int getIndex() {
            return index;
        }
    }
}
