/*
 * Holds one decoded GIF frame's bitmap and delay, with nextFrame linking frames into a singly
 * linked chain.
 */
package com.zendalia.ssp.base.core.view.gif;

import android.graphics.Bitmap;

/**
 * 返回每一帧的delays时间和image图像信息
 *
 */
public class GifFrame {
    public Bitmap image;
    public int delay;
    public GifFrame nextFrame = null;

    public GifFrame(Bitmap im, int del) {
        image = im;
        delay = del;
    }
}
