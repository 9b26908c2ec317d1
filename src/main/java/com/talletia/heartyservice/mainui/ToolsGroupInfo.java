/*
 * Holds one tools group's title, its display style (grid by default) and its features view info.
 */
package com.talletia.heartyservice.mainui;

public class ToolsGroupInfo {
    public static final int STYLE_GRID = 0;
    public static final int STYLE_LIST = 1;
    public String title;
    public int displayStyle = STYLE_GRID;
    public FeaturesViewInfo featuresViewInfo = new FeaturesViewInfo();
}
