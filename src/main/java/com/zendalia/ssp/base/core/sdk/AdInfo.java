package com.zendalia.ssp.base.core.sdk;

/**
 * 一个广告位当前的展示状态
 */
public class AdInfo {
    /** 广告内容已渲染到view */
    public boolean isReady;
    /** 广告view已显示 */
    public boolean isShow;
    /** 广告已关闭 */
    public boolean isDismiss;
    /** 渲染完成后立即显示 */
    public boolean isShowNow;
    /** 关闭按钮可见 */
    public boolean isCloseBtnVisible = true;
    /** 广告view已附加到窗口 */
    public boolean mAttach;
}
