/*
 * Builds a mini-sized thumbnail of the video at path with ThumbnailUtils, which gives null when no
 * frame can be decoded.
 */
package com.talletia.heartyservice.common.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

/**
 * Thumbnails of media files.
 */
public class BitmapUtils {

    public static Bitmap getVideoThumbnail(Context context, String path) {
        return ThumbnailUtils.createVideoThumbnail(path, MediaStore.Images.Thumbnails.MINI_KIND);
    }
}
