/*
 * A ListActivity base that creates an ActivityCommon helper in onCreate and hands getFromDecor to
 * it. Each time the options menu is prepared, it recolors the menu icons through UIUtils before
 * the default preparation runs.
 */
package com.talletia.mifavor.widget;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import androidx.annotation.Nullable;

import com.talletia.mifavor.utils.UIUtils;

/**
 * 目前两种功能：<br>
 * 一 隐藏系统手势提示<br>
 * 二 设置菜单图标的颜色
 * <p>
 * 使用方式：
 * 如果为MFV ListActivity的自定义都使用 ListActivityZTE
 */
public class ListActivityZTE extends ListActivity implements MfvActivity {

    /**
     * This is null until onCreate runs, so getFromDecor must not be called earlier.
     */
    private ActivityCommon mActivityCommon;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivityCommon = new ActivityCommon(this);
        mActivityCommon.onCreate();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        UIUtils.setMenuIconColor(this, menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public View getFromDecor() {
        return mActivityCommon.getFromDecor();
    }
}
