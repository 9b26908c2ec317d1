/*
 * Default methods, layered on IBottomBar, for styling an activity's tab indicator, option menu,
 * action bar, navigation bar, divider and status bar. Each default body does nothing and
 * getFromDecor returns null. An implementing activity overrides only the calls it supports, and
 * the rest stay no-ops for callers.
 */
package com.talletia.mifavor.widget;

import android.graphics.drawable.Drawable;
import android.view.View;

public interface MfvActivity extends IBottomBar {

    default void setIndicatorColor(final int indicatorColor) {

    }


    default void setIndicatorColorChange(int color){

    }


    //设置标签页指示器的颜色
    default void setIndicatorColor(boolean isChangColor, boolean setOption ,final int indicatorColor) {

    }

    default void setOptionMenuColor(int optionMenuColor){

    }

    //设置主菜单背景色以及文字指示器背景色,setIndicatorColor设置的选项卡指示器颜色
    default void setActionBarContentColor(int backgroundColor , int indicatorColor) {

    }

    //设置主菜单背景色以及文字指示器背景色,setIndicatorColor设置的选项卡指示器颜色
    default void setActionBarContentStaticColor(int backgroundColor , int indicatorColor) {

    }

    default void setNavigationBarColor() {

    }

    //如果导航栏是3个把或者4个把，则设置对应按键的颜色
    default void setNavigationBarColor(int navigationColor){

    }

    //设置导航分割线颜色
    default void setNavigationDividerColor(int dividerColor){

    }


    //设置状态栏背景图片
    default void setStatusBackground(Drawable background) {

    }

    default void setStatusBarForeColor(int statusBarForeColor) {

    }

    default View getFromDecor(){ return null;}
}
