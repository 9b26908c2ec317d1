/*
 * contract for a page indicator: set page count, append one page, mark current page.
 */
package com.talletia.heartyservice.mainui.shortcutpanel;

public interface PageIndicator {
    public void setPageCount(int pageCount);
    public void addPage();
    public void setCurrentPage(int currentPage);
}
