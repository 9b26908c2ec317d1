package com.talletia.mifavor.widget;

import android.view.View;

/**
 * The default methods do nothing, so implementers override only the buttons they use.
 */
public interface IBottomBar {

    /**
     * These indexes are the values expected for index and leftRightThird.
     */
    int LEFT_BUTTON = 0;
    int RIGHT_BUTTON = 1;
    int THIRD_BUTTON = 2;

    /**
     * 给底部导航栏添加按钮,包括文字和菜单
     *
     * @param menuId new style menu is support
     */
    default void addBottomBarOptionMenu(int menuId) {

    }

    /**
     * 修改当前的底部按钮: 三个按钮都显示,
     * @param menuId new style menu is support
     * @param index 0 左按钮, 1 为右按钮, 2为第三个按钮
     */
    default View addBottomBarOptionMenu(View menuId, int index) { return null;}


    /**
     * 三个位置都已经默认有了按钮: 设置按钮文字
     */
    default void SetBottomButtonText(int leftRightThird, String Title){

    }

    /**
     * 底部按钮置灰
     */
    default void SetBottomButtonEnable(int leftRightThird, boolean enable) {

    }

    /**
     * 底部导航栏隐藏显示
     */
    default void SetBottomBarVisible(boolean isVisable) {

    }

    /**
     * 底部按钮隐藏显示
     */
    default void SetBottomButtonVisible(int leftRightThird, boolean isVisable) {
    }

    /**
     * 是否禁用底部导航默认状态栏高度的适配
     */
    default void setBottomBarOnActionBarLand(boolean isBottomBarOnActionBarLand) {

    }
}
