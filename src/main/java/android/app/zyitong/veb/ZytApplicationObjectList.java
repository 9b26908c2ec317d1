/*
 * Holder for a list of application names plus a count. The count is stored separately and is not
 * derived from the list, so the caller must keep the two in step.
 */
package android.app.zyitong.veb;

import java.util.ArrayList;

/**
 *应用的清单
 *
 */
public class ZytApplicationObjectList  {

    /**
     *应用的数目
     */
    private int applicationCount;
    /**
     *应用的名称列表
     */
    private ArrayList<String> applicationNameList;

    public ZytApplicationObjectList() {
    }

    /**
     * Keeps the caller's list by reference; no copy is made.
     */
    public ZytApplicationObjectList(int applicationCount, ArrayList<String> applicationNameList) {
        this.applicationCount = applicationCount;
        this.applicationNameList = applicationNameList;
    }

    public int getApplicationCount() {
        return applicationCount;
    }

    public void setApplicationCount(int applicationCount) {
        this.applicationCount = applicationCount;
    }

    public ArrayList<String> getApplicationNameList() {
        return applicationNameList;
    }

    public void setApplicationNameList(ArrayList<String> applicationNameList) {
        this.applicationNameList = applicationNameList;
    }

    @Override
    public String toString() {
        // The list is rendered by ArrayList's own toString, with the names inside brackets.
        return "ZytApplicationObjectList{" +
                "applicationCount=" + applicationCount +
                ", applicationNameList=" + applicationNameList +
                '}';
    }
}
