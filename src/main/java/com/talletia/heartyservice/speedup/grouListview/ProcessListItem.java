/*
 * Holds one app row's summary text, package name and memory; its child add and remove methods do
 * nothing.
 */
package com.talletia.heartyservice.speedup.grouListview;

public class ProcessListItem extends AbstractCommListItem {
    public String summery;
    public String pkgname;
    public long memory;

    @Override
    public void removeItem(int index) {
    }

    @Override
    public void removeItem(AbstractCommListItem item) {
    }

    @Override
    public void addItem(AbstractCommListItem item) {
    }
}
