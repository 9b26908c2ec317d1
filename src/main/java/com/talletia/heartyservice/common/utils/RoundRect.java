/*
 * Holds the settings for drawing an image as a rounded rectangle: one image source (resource id,
 * bitmap or file path), the output width and height, the corner radius, the stroke width and the
 * stroke color. Each constructor fills exactly one source and leaves the other two at 0 or null,
 * and only the six-argument constructor sets the stroke color.
 */
package com.talletia.heartyservice.common.utils;

import android.graphics.Bitmap;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.main.HeartyServiceApp;

public class RoundRect{
    /**
     * Set from the app's black_8 color before any constructor body runs, so the application object
     * must already exist; only the six-argument constructor overwrites it.
     */
    int strokeColor = HeartyServiceApp.getApplication().getColor(R.color.black_8);
    int imageID;
    int outWidth;
    int outHeight;
    float cornerRadius;
    float strokeWidth;
    Bitmap bitmap;
    String path;
    public RoundRect(int imageID, int outWidth, int outHeight, float cornerRadius, float strokeWidth) {
        this.imageID = imageID;
        this.outWidth = outWidth;
        this.outHeight = outHeight;
        this.cornerRadius = cornerRadius;
        this.strokeWidth = strokeWidth;
    }

    public RoundRect(Bitmap bitmap, int outWidth, int outHeight, float cornerRadius, float strokeWidth) {
        this.bitmap = bitmap;
        this.outWidth = outWidth;
        this.outHeight = outHeight;
        this.cornerRadius = cornerRadius;
        this.strokeWidth = strokeWidth;
    }
    public RoundRect(String path, int outWidth, int outHeight, float cornerRadius, float strokeWidth) {
        this.path = path;
        this.outWidth = outWidth;
        this.outHeight = outHeight;
        this.cornerRadius = cornerRadius;
        this.strokeWidth = strokeWidth;
    }
    public RoundRect(String path, int outWidth, int outHeight, float cornerRadius, float strokeWidth, int strokeColor) {
        this.path = path;
        this.outWidth = outWidth;
        this.outHeight = outHeight;
        this.cornerRadius = cornerRadius;
        this.strokeWidth = strokeWidth;
        this.strokeColor = strokeColor;
    }

}
