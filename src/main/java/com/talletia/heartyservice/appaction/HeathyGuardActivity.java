/*
 * Hub screen for the healthy-guard features. It wires six entries to onClick, which starts the
 * matching activity with an explicit intent, and it offers an up button that acts like back.
 * onCreate colours the slogan with the current theme colour and sets the action bar title; no
 * state is kept between clicks.
 */
package com.talletia.heartyservice.appaction;

import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.appaction.lineChart.LineChartActivity;
import com.talletia.heartyservice.common.datatype.ZTEMiFavorActivity;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.setting.SettingItemView;

/**
 * Registers itself as the single click listener for all six entry views.
 */
public class HeathyGuardActivity extends ZTEMiFavorActivity implements View.OnClickListener {

    private static final String TAG = "AboutUsActivity";
    private SettingItemView sw_update;

    private View app_action;

    private View app_action_period;

    private View app_action_chubao;
    
    private TextView total_used_time;

    private View play_phone;

    private View use_apps;

    private View use_most;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.heathy_guard_activity);

        // total_used_time is only looked up here; the slogan takes the theme colour so it matches
        // the active theme.
        total_used_time = (TextView) findViewById(R.id.total_used_time);
        TextView slogan = (TextView) findViewById(R.id.slogan);
        slogan.setTextColor(ThemeUtils.getCurrentThemeColor());

        play_phone = findViewById(R.id.play_phone);
        use_apps = findViewById(R.id.use_apps);
        use_most = findViewById(R.id.use_most);
        app_action = findViewById(R.id.app_action);
        app_action_period = findViewById(R.id.app_action_period);
        app_action_chubao = findViewById(R.id.app_action_chubao);
        // All six entries share this activity as their listener; onClick tells them apart by view
        // id.
        play_phone.setOnClickListener(this);
        use_apps.setOnClickListener(this);
        use_most.setOnClickListener(this);
        app_action.setOnClickListener(this);
        app_action_period.setOnClickListener(this);
        app_action_chubao.setOnClickListener(this);

        // ActionBar
        String title = getString(R.string.healthy_guard_title);
        initActionBar(title, null);
    }

    @Override
    public void onClick(View v) {
        // Each known id starts one screen; any other id is ignored.
        int id = v.getId();
        switch (id) {
            case R.id.play_phone:
                Intent intent = new Intent(this, ScreenOnOffRecordActivity.class);
                startActivity(intent);
                break;
            case R.id.use_apps:
                Intent appRankingIntent = new Intent(this, AppRankingActivity.class);
                startActivity(appRankingIntent);
                break;
            case R.id.use_most:
                Intent useMostIntent = new Intent(this, LineChartActivity.class);
                startActivity(useMostIntent);
                break;
            case R.id.app_action:
                Intent appActionIntent = new Intent(this, AppActionRecordActivity.class);
                startActivity(appActionIntent);
                break;
            case R.id.app_action_period:
            	// Same effect as the other cases, with the target class set after the intent is
            	// built.
            	Intent appActionPeriod = new Intent();
            	appActionPeriod.setClass(this, AppActionStatsActivity.class);
            	startActivity(appActionPeriod);
                break;
           case R.id.app_action_chubao:
            	Intent appActionPeriod_chubao = new Intent();
            	appActionPeriod_chubao.setClass(this, AppActionChubaoStatsActivity.class);
            	startActivity(appActionPeriod_chubao);
                break;
           default:
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsume = true;
        switch (item.getItemId()) {
        // The up arrow enabled in initActionBar behaves like the back key instead of navigating to
        // a parent screen.
        case android.R.id.home:
            onBackPressed();
            break;
        default:
            isConsume = super.onOptionsItemSelected(item);
        }
        return isConsume;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @SuppressWarnings("deprecation")
    protected void initActionBar(String title, Drawable icon) {
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(title);
        actionBar.setIcon(icon);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
    }
}
