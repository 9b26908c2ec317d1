package com.zendalia.ssp.base.core.frame.interfaces;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.view.View;

import com.zendalia.ssp.base.core.frame.listeners.AdInnerViewOnDrawListener;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;

/**
 * ad基类
 */
public interface IAdInnerView {

    /**
     * 获取view
     */
    View getView();

    /**
     * 解析数据
     */
    boolean renderAdView(Ad item);

    /**
     * 是否可以显示
     */
    boolean showView();

    /**
     * view回收
     */
    void recycleView();

    /**
     * 设置绘制监听
     */
    void setOnDrawListener(AdInnerViewOnDrawListener listener);

    /**
     * 设置播放准备监听
     */
    void setPrepareListen(MediaPlayer.OnPreparedListener imp);

    /**
     * get Err View Imp data for report
     */
    long[] getErrImpTiem();

    /**
     * 绘制圆角文字
     */
    RectF drawText(Canvas canvas, String s, int isFull, int corner, int x, int hight, boolean flag);

    /**
     * 绘制圆角文字
     */
    RectF drawText(Canvas canvas, String s, int isFull, int corner, int x, int hight, boolean flag, boolean extraFlag);

    /**
     * 绘制广告进度
     */
    RectF drawAdProccess(Canvas canvas, String text, int first, int second, int isFull, int corner, int hight);
    /**
     * 绘制Logo
     */
    void drawAdLogo(Canvas canvas, float scaleDensity);
}
