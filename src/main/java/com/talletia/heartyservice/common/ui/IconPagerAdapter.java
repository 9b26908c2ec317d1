/*
 * Supplies an icon resource ID for each of a pager's pages, indexed below the count.
 */
package com.talletia.heartyservice.common.ui;

public interface IconPagerAdapter {

    int getIconResId(int index);

    int getCount();
}
