/*
 * Wraps one ad creative (a still or animated image, a cached video, or an icon-and-text "mix"
 * card) and draws overlays on top of it. Callers use renderAdView first to load the creative's
 * bytes or local video path into the Ad, then showView to build the matching child view and put it
 * in the parent container at index 0, so it sits below this view. Rendering of this view is handed
 * to an AdInnerViewOnDrawListener, and the drawText, drawAdLogo and drawAdProccess helpers paint
 * labels, the logo and a countdown ring onto a given canvas. Bitmaps and child views are released
 * on detach or on recycleView, except that carousel ads keep them for reuse.
 */
package com.zendalia.ssp.base.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendalia.ssp.base.core.common.Config;
import com.zendalia.ssp.base.core.common.ImgDownListener;
import com.zendalia.ssp.base.core.frame.interfaces.IAdInnerView;
import com.zendalia.ssp.base.core.frame.listeners.AdInnerViewOnDrawListener;
import com.zendalia.ssp.base.core.request.ad.bean.Ad;
import com.zendalia.ssp.base.core.view.gif.GifView;
import com.zendalia.ssp.base.core.view.imageloader.ImageLoader;
import com.zendalia.ssp.base.core.view.imageloader.VideoLoader;
import com.zendalia.ssp.base.utils.DrawableUtils;
import com.zendalia.ssp.base.utils.FileUtils;
import com.zendalia.ssp.base.utils.LogUtils;
import com.zendalia.ssp.base.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 内部View
 */
public class AdInnerView extends FrameLayout implements IAdInnerView {

    /**
     * The current ad, set by renderAdView; showView reads its creative_type without a null check,
     * so renderAdView must have succeeded first.
     */
    private Context mContext;
    private Ad ad;
    /**
     * Only one of these three child views is visible at a time; each is created lazily by showView
     * and added to the parent, not to this view.
     */
    private GifView imageView;
    private MixView mixView;
    private CustomVideoView customVideoView;
    /**
     * Forwarded from the video's own prepared callback after it has muted the player and stored
     * the duration.
     */
    public MediaPlayer.OnPreparedListener mPrepareListen;
    private Bitmap logo;
    private Paint mPaint;
    /**
     * The scaled logo copy from the last drawAdLogo call, kept so it can be recycled when replaced
     * or released.
     */
    private Bitmap matrixLogo;
    private AdInnerViewOnDrawListener onDrawListener;
    /**
     * Width and height passed at construction; w is the base of every getSize value, and w and h
     * are the GIF display size for image creatives.
     */
    private int w, h;
    /**
     * Compared as a String in drawAdLogo to pick the logo scaling rule.
     */
    private static String BASE_SDK_VR = Utils.getSDKVer();
    /**
     * Timestamps in milliseconds indexed by the status code passed to
     * ImgDownListener.onAdStatusChange; codes 0 to 7 are recorded and any larger code is ignored
     * by the length check in each listener.
     */
    long[] mErrImpTime = {0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Reused by drawAdProccess on every call, so drawing the ring each frame allocates no new
     * rect.
     */
    RectF mArcRectF = new RectF();

    /**
     * The background is ARGB with alpha 00, so the view itself is fully transparent and only its
     * overlays and the children beneath it show.
     */
    public AdInnerView(Context context, int w, int h) {
        super(context);
        this.w = w;
        this.h = h;
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mContext = context;
        setBackgroundColor(Color.parseColor("#00ff0000"));
    }

    @Override
    public void setOnDrawListener(AdInnerViewOnDrawListener listener) {
        this.onDrawListener = listener;
    }

    /**
     * Loads the creative's content into the Ad and reports whether it can be shown; showView later
     * reads the results from ad.img, ad.localVideoUrl or ad.mix.
     */
    @Override
    public boolean renderAdView(Ad ad) {
        if (ad == null) {
            return false;
        }
        this.ad = ad;
        // The logo is fetched only when the shared preference "lg_swh" is on (default true), ad.lg
        // is 1, lgsrc is non-empty, and no live logo bitmap is held, so a carousel reusing this
        // view keeps its first logo.
        if (Utils.getSp().getBoolean("lg_swh", true) && ad.lg == 1 && !TextUtils.isEmpty(ad.lgsrc) && (logo == null || logo.isRecycled())) {
            logo = ImageLoader.getBitmap(ad.lgsrc);
        }
        switch (ad.creative_type) {
            case Ad.CRE_TYPE_IMAGE:// 图片内容接口
            case Ad.CRE_TYPE_DEFAULT:// 默认广告
                String imgUrl = ad.imgurl;
                long curTime = System.currentTimeMillis();
                LogUtils.i("start call " + (ad.creative_type == Ad.CRE_TYPE_IMAGE ? "ImageLoader.getByteArray() " : "default getByteArray() "));

                byte[] data = null;
                // Image creatives are downloaded through ImageLoader; default creatives are read
                // from the app's assets, with ad.imgurl used as the asset file name.
                if (ad.creative_type == Ad.CRE_TYPE_IMAGE) {
                    data = ImageLoader.getByteArray(imgUrl, new ImgDownListener() {
                        @Override
                        public void onAdStatusChange(int what) {
                            if (mErrImpTime.length > what) {
                                mErrImpTime[what] = System.currentTimeMillis();
                            }
                        }
                    });
                } else {
                    try {
                        InputStream in = mContext.getAssets().open(ad.imgurl);
                        // The buffer is sized by available() and filled by one read call; if the
                        // asset cannot be opened, data stays null and the method returns false.
                        data = new byte[in.available()];
                        in.read(data);
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                ad.img = data;
                LogUtils.i("end call " + (ad.creative_type == Ad.CRE_TYPE_IMAGE ? "ImageLoader.getByteArray() " : "default getByteArray() ") + "cast " + (System.currentTimeMillis() - curTime));
                // Empty or missing bytes mean failure, so a zero-length download is treated the
                // same as a null one.
                return ad.img != null && ad.img.length > 0;
            case Ad.CRE_TYPE_VIDEO:// 视频内容接口
                String url = ad.imgurl;
                curTime = System.currentTimeMillis();
                LogUtils.i("start call VideoLoader.getVideoUrl ");
                // Succeeds only when VideoLoader returns a non-empty local path; imgmd5 is passed
                // along with the URL.
                ad.localVideoUrl = VideoLoader.getVideoUrl(url, mContext,ad.imgmd5);
                LogUtils.i("end call VideoLoader.getVideoUrl cast " + (System.currentTimeMillis() - curTime));
                return (!TextUtils.isEmpty(ad.localVideoUrl));
            case Ad.CRE_TYPE_MIX:// 图文内容接口
                InputStream in = null;
                Ad.Mix mix = ad.mix;
                try {
                    // The main icon is always taken from the network; the action icon comes from
                    // the server URL when given, otherwise from a bundled asset.
                    mix.icon = ImageLoader.getByteArray(mix.imgurl, new ImgDownListener() {
                        @Override
                        public void onAdStatusChange(int what) {
                            if (mErrImpTime.length > what) {
                                mErrImpTime[what] = System.currentTimeMillis();
                            }
                        }
                    });
                    // The asset name uses interaction_type directly below 3 and 1 from 3 upward;
                    // for example type 2 gives ac_2.png and type 5 gives ac_1.png.
                    if (TextUtils.isEmpty(mix.acimgurl)) {
                        in = getContext().getAssets().open(String.format("nubia_ad/ac_%s.png", ad.interaction_type >= 3 ? 1 : ad.interaction_type));
                        if (in != null) {
                            mix.acicon = FileUtils.getByteFromStream(in);// 无服务端发送的图，使用本地图片
                        }
                    } else {
                        mix.acicon = ImageLoader.getByteArray(mix.acimgurl, new ImgDownListener() {
                            @Override
                            public void onAdStatusChange(int what) {
                                if (mErrImpTime.length > what) {
                                    mErrImpTime[what] = System.currentTimeMillis();
                                }
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    FileUtils.close(in);
                }
                // A missing action icon does not fail the mix; only the main icon bytes and a
                // non-empty title are required.
                return mix.icon != null && mix.icon.length > 0 && !TextUtils.isEmpty(mix.title);
            default:
                return false;
        }
    }

    /**
     * Builds or reuses the child view for the ad's type, fills it, then makes only that child
     * visible; the parent must be a ViewGroup since children are added to it at index 0.
     */
    @Override
    public boolean showView() {
        boolean isShow = false;
        ViewGroup viewGroup = (ViewGroup) getParent();
        int type = ad.creative_type;
        switch (type) {
            case Ad.CRE_TYPE_IMAGE:// 图片内容接口
            case Ad.CRE_TYPE_DEFAULT:// 默认广告
                if (imageView == null) {
                    LogUtils.i("imageView is null");
                    imageView = new GifView(getContext());
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    viewGroup.addView(imageView, 0, params);
                }
                byte[] imageByte = ad.img;
                // adapterData returns null when the bytes are not a plain bitmap, and that case is
                // handed to GifView as an animated image sized to w by h.
                Bitmap bitmap = ImageLoader.adapterData(imageView, imageByte);
                if (bitmap == null) {
                    imageView.setGifImageType(GifView.GifImageType.COVER);
                    imageView.setShowDimension(w, h);
                    imageView.setGifImage(imageByte);
                    LogUtils.i("Gif图片");
                } else {
                    LogUtils.i("常规图片");
                    imageView.setImageBitmap(bitmap);
                }
                // The image bytes are dropped once handed to the view, so a second showView for
                // the same ad without a new renderAdView shows nothing and returns false.
                ad.img = null;
                isShow = imageByte != null;
                break;
            case Ad.CRE_TYPE_VIDEO:// 视频内容接口
                if (customVideoView == null) {
                    LogUtils.i("customVideoView is null");
                    customVideoView = new CustomVideoView(getContext());
                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    viewGroup.addView(customVideoView, 0, params);
                }
                if (TextUtils.isEmpty(ad.localVideoUrl)) {
                    isShow = false;
                    break;
                }
                isShow = true;

                File file = new File(ad.localVideoUrl);
                // The content URI is built on every API level with the package name plus
                // ".fileProvider" as authority, but it is used only from API 24, where raw file
                // paths are not accepted; older versions play the path directly.
                Uri contentUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileProvider", file);
                LogUtils.i("contentUri:" + contentUri);
                if (Build.VERSION.SDK_INT >= 24) {
                    LogUtils.i("SDK_INT is Build.VERSION_CODES.N");
                    customVideoView.setVideoURI(contentUri);
                } else {
                    customVideoView.setVideoPath(ad.localVideoUrl);
                }

                customVideoView.start();
                // On prepare the player is muted and the ad's videoTime is replaced by the real
                // duration before the outer listener runs, so that listener sees the final value.
                customVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        LogUtils.i("customVideoView ad.videoTime:" + ad.videoTime);
                        mp.setVolume(0, 0);// 设置静音放映

                        ad.videoTime = customVideoView.getDuration();
                        if (mPrepareListen != null) {
                            mPrepareListen.onPrepared(mp);
                        }
                        LogUtils.i("customVideoView ad.videoTime:" + ad.videoTime);
                    }
                });
                // A playback error stops the video and deletes the cached file, so the next
                // VideoLoader call fetches it again instead of replaying a bad file.
                customVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        customVideoView.stopPlayback();
                        // The delete runs on a separate thread so the file system call stays off
                        // the thread that delivers the error callback.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                LogUtils.e("customVideoView onError delete file");
                                file.delete();
                            }
                        }).start();
                        return true; // 返回为true，才不会去调用播放完成监听的方法
                    }
                });
                break;
            case Ad.CRE_TYPE_MIX:// 图文内容接口
                if (mixView == null) {
                    mixView = new MixView(getContext());
                    LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                    viewGroup.addView(mixView, 0, params);
                }
                isShow = mixView.showMix(ad.mix);
                break;
            default:
                return isShow;
        }
        // 切换显示底图
        if (imageView != null) {
            // Each existing child is shown only if it matches the current type; for example a mix
            // ad hides the image and video views left from earlier ads.
            imageView.setVisibility(type == Ad.CRE_TYPE_IMAGE || type == Ad.CRE_TYPE_DEFAULT ? VISIBLE : INVISIBLE);
        }
        if (mixView != null) {
            mixView.setVisibility(type == Ad.CRE_TYPE_MIX ? VISIBLE : INVISIBLE);
        }
        if (customVideoView != null) {
            customVideoView.setVisibility(type == Ad.CRE_TYPE_VIDEO ? VISIBLE : INVISIBLE);
            // Switching a reused view away from a video stops any playback still running under the
            // hidden video view.
            if (type != Ad.CRE_TYPE_VIDEO && customVideoView.isPlaying()) {
                customVideoView.stopPlayback();
            }
        }
        // The parent is made visible whatever isShow is, including when the video path was empty.
        viewGroup.setVisibility(VISIBLE);
        return isShow;
    }

    /**
     * Carousel ads keep their logo, image and mix views so they survive being detached and
     * reattached; a playing video is stopped in every case.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (logo != null && !logo.isRecycled() && ad != null && !ad.isCarousel) {
            logo.recycle();
            logo = null;
        }
        if (matrixLogo != null && !matrixLogo.isRecycled() && ad != null && !ad.isCarousel) {
            matrixLogo.recycle();
            matrixLogo = null;
        }
        if (imageView != null && ad != null && !ad.isCarousel) {
            imageView.free();
            imageView = null;
        }
        if (mixView != null && ad != null && !ad.isCarousel) {
            mixView.recycle();
            mixView = null;
        }
        if (customVideoView != null && customVideoView.isPlaying()) {
            customVideoView.stopPlayback();
        }
    }

    // 画文字
    @Override
    public RectF drawText(Canvas canvas, String text, int textSize, int paddingLeft, int padding, int gravity, boolean isCloseBtn) {
        // Same as the eight-argument form with the ad-sign style turned off.
        return drawText(canvas, text, textSize, paddingLeft, padding, gravity, isCloseBtn, false);
    }
    /**
     * Lays out a text box from gravity and paddings, draws it in one of three styles, and returns
     * its hit area enlarged by getSize(0.35) through DrawableUtils.getArea.
     */
    @Override
    public RectF drawText(Canvas canvas, String text, int textSize, int paddingLeft, int padding, int gravity, boolean isCloseBtn, boolean isAdSign) {
        mPaint.reset();
        RectF rect = new RectF();
        Rect bound = new Rect();
        mPaint.setTextSize(textSize);
        mPaint.setAntiAlias(true);
        mPaint.getTextBounds(text, 0, text.length(), bound);
        // The low four bits hold the horizontal gravity and the next four the vertical; for
        // LEFT|TOP (0x33) x is LEFT (3) and y is TOP (0x30). Any other horizontal or vertical
        // value leaves that pair of edges at 0.
        int x = gravity & 0xf;
        if (x == Gravity.LEFT) {
            rect.left = paddingLeft;
            rect.right = rect.left + bound.width() + padding * 2;
        } else if (x == Gravity.RIGHT) {
            rect.right = getMeasuredWidth() - paddingLeft;
            rect.left = rect.right - bound.width() - padding * 2;
        }
        // paddingLeft is also the vertical margin; for LEFT|TOP with paddingLeft 10, padding 5 and
        // a 40 by 12 text bound the box is left 10, top 10, right 60, bottom 32.
        int y = gravity & 0xf0;
        if (y == Gravity.TOP) {
            rect.top = paddingLeft;
            rect.bottom = rect.top + bound.height() + padding * 2;
        } else if (y == Gravity.BOTTOM) {
            rect.bottom = getHeight() - paddingLeft;
            rect.top = rect.bottom - bound.height() - padding * 2;
        }
        // Close-button text other than "×" gets a rounded dark pill with a corner radius of half
        // the text size; a "×" close text falls through to the outlined style.
        if (isCloseBtn && !"×".equals(text)) {
            mPaint.setColor(Color.parseColor("#66000000"));// 半透明黑色背景
            canvas.drawRoundRect(rect, textSize * 0.5f, textSize * 0.5f, mPaint);

            mPaint.setColor(Color.parseColor("#aaffffff"));// 半透明白色字体
            mPaint.setStrokeWidth(3f);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawText(text, rect.left + padding, rect.bottom - padding - 2, mPaint);
        } else if (isAdSign) {
            // The ad-sign badge ignores the gravity layout and always sits at the top-left,
            // paddingLeft in, with a fixed 27 by 14 dp size.
            mPaint.setColor(Color.parseColor("#33000000"));// 半透明黑色背景
            rect.left = paddingLeft;
            rect.right = rect.left + Utils.dp2px(27);
            rect.top = paddingLeft;
            rect.bottom = rect.top + Utils.dp2px(14);

            canvas.drawRoundRect(rect, textSize * 0.1f, textSize * 0.1f, mPaint);

            mPaint.setColor(Color.parseColor("#ffffff"));// 白色字体
            mPaint.setTextAlign(Paint.Align.CENTER);
            // Moving the baseline by half of ascent plus descent centres the glyphs vertically on
            // the badge's centre line.
            float FontHeight = rect.centerY() - (mPaint.descent() + mPaint.ascent()) / 2;
            canvas.drawText(text, rect.centerX(), FontHeight, mPaint);
        } else {
            // Outlined style: the text is stroked in dark grey with a shadow, then filled in
            // translucent white at the same baseline, padding plus 2 px above the box bottom.
            mPaint.setShadowLayer(25, 0, 0, Color.GRAY);//设置字的阴影
            mPaint.setColor(Color.parseColor("#66000000"));// 半透明黑色描边
            mPaint.setStrokeWidth(4f);
            mPaint.setStyle(Paint.Style.STROKE);
            canvas.drawText(text, rect.left + padding, rect.bottom - padding - 2, mPaint);

            mPaint.setColor(Color.parseColor("#aaffffff"));// 半透明白色字体
            mPaint.setStrokeWidth(3f);
            mPaint.setStyle(Paint.Style.FILL);
            canvas.drawText(text, rect.left + padding, rect.bottom - padding - 2, mPaint);
        }
        // The returned area, not the drawn box, is what callers get for touch handling, with
        // getSize(0.35) as the extra margin.
        return DrawableUtils.getArea(this, rect, getSize(0.35));
    }

    /**
     * Draws the logo scaled by x at the bottom-right corner of this view; nothing is drawn when no
     * logo was loaded in renderAdView.
     */
    @Override
    public void drawAdLogo(Canvas canvas, float x) {
        if (logo == null) {
            if (ad == null) {
                LogUtils.w("ad == null");
                return;
            }
            if (!Utils.getSp().getBoolean("lg_swh", true)) {
                LogUtils.w("logo switch  ==  false");
                return;
            }
        }
        if (logo != null) {
            Matrix matrix = new Matrix();
            // String comparison orders versions character by character, so "1.4.0" takes the
            // density-scaled path; there the factor is x times Config.getDpi() divided by 1.5, for
            // example x 1 with a dpi value of 3 gives a scale of 2.
            if (BASE_SDK_VR.compareTo("1.3.3") > 0) {
                matrix.postScale(x * Config.getDpi() / 1.5f, x * Config.getDpi() / 1.5f);
            } else {
                matrix.postScale(x, x);
            }
            try {
                // A new scaled bitmap is created on every call and placed so its right and bottom
                // edges meet the view's edges.
                Bitmap bmp = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), matrix, true);
                canvas.drawBitmap(bmp, getWidth() - bmp.getWidth(), getHeight() - bmp.getHeight(), null);
                // The previous scaled copy is recycled only after the new one has been drawn, so
                // only one scaled copy is held at a time.
                if (matrixLogo != null && !matrixLogo.isRecycled()) {
                    matrixLogo.recycle();
                }
                matrixLogo = bmp;
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.w("展示Logo失败");
            }
        }
    }


    /**
     * Draws a countdown ring: a dark disc of radius 15 dp at the gravity corner, the text centred
     * in it and shifted down by padding, and a red arc of 2 dp width; returns the arc's enlarged
     * hit area.
     */
    @Override
    public RectF drawAdProccess(Canvas canvas, String text, int textSize, int paddingLeft, int padding, int gravity, int progress) {
        int roundWidth = Utils.dp2px(15);// 圆的半径
        int progressWidth = Utils.dp2px(2);// 圆环进度的宽度
        float centreX = 0;// 圆心
        float centreY = 0;// 圆心
        mPaint.setTextSize(textSize);
        int x = gravity & 0xf;
        if (x == Gravity.LEFT) {
            centreX = paddingLeft + roundWidth;
            mArcRectF.left = centreX - roundWidth - progressWidth;
            mArcRectF.right = centreX + roundWidth + progressWidth;
        } else if (x == Gravity.RIGHT) {
            // On the right and top sides the arc rect is pushed out by half the stroke width, on
            // the left and bottom by the full width, so the ring's box is not symmetric around the
            // disc.
            centreX = getMeasuredWidth() - paddingLeft - roundWidth;
            mArcRectF.right = centreX + roundWidth + progressWidth / 2;
            mArcRectF.left = centreX - roundWidth - progressWidth / 2;
        }
        int y = gravity & 0xf0;
        if (y == Gravity.TOP) {
            centreY = paddingLeft + roundWidth;
            mArcRectF.top = centreY - roundWidth - progressWidth / 2;
            mArcRectF.bottom = centreY + roundWidth + progressWidth / 2;
        } else if (y == Gravity.BOTTOM) {
            centreY = getHeight() - paddingLeft - roundWidth;
            mArcRectF.bottom = centreY + roundWidth + progressWidth;
            mArcRectF.top = centreY - roundWidth - progressWidth;
        }
        mPaint.setAntiAlias(true);  //消除锯齿
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.parseColor("#99000000"));// 半透明黑色背景
        canvas.drawCircle(centreX, centreY, roundWidth + 1, mPaint); //画实心圆

        mPaint.setColor(Color.parseColor("#ffffff"));// 白色字体
        mPaint.setAntiAlias(true);  //消除锯齿
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Centres the text vertically on the disc's centre before the padding offset is added.
        float fontHeight = centreY - (mPaint.descent() + mPaint.ascent()) / 2;
        canvas.drawText(text, centreX, fontHeight + padding, mPaint);//画文字

        mPaint.setColor(Color.parseColor("#f25252"));// 进度颜色
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setAntiAlias(true);  //消除锯齿
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeWidth(progressWidth);
        // The arc starts at 12 o'clock (-90 degrees) and a negative sweep draws it
        // counter-clockwise; progress 25 gives 25 * -360 / 100 = -90 degrees, a quarter ring, and
        // progress 100 a full circle.
        canvas.drawArc(mArcRectF, -90, progress * -360 / 100L, false, mPaint);
        return DrawableUtils.getArea(this, mArcRectF, getSize(0.35));
    }

    /**
     * Releases the logo bitmaps and the image and mix views whether or not the ad is a carousel;
     * the video view is left in place.
     */
    @Override
    public void recycleView() {
        if (logo != null && !logo.isRecycled()) {
            logo.recycle();
            logo = null;
        }
        if (matrixLogo != null && !matrixLogo.isRecycled()) {
            matrixLogo.recycle();
            matrixLogo = null;
        }
        if (imageView != null) {
            imageView.free();
            imageView = null;
        }
        if (mixView != null) {
            mixView.recycle();
            mixView = null;
        }
    }

    @Override
    public void setPrepareListen(MediaPlayer.OnPreparedListener onPreparedsListener) {
        this.mPrepareListen = onPreparedsListener;
    }

    /**
     * Returns the live timestamp array itself, so callers see later updates from the download
     * listeners.
     */
    @Override
    public long[] getErrImpTiem() {
        return mErrImpTime;
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * The mix card: icon on the left, action icon on the right, title and subtitle between them;
     * all sizes come from getSize, so they scale with the outer view's width.
     */
    public class MixView extends RelativeLayout {
        private TextView title;
        private TextView subtitle;
        private GifView icon;
        private GifView ac_icon;

        public MixView(Context context) {
            super(context);
            init();
        }

        public void recycle() {
            if (icon != null) {
                icon.free();
                icon = null;
            }
            if (ac_icon != null) {
                ac_icon.free();
                ac_icon = null;
            }
        }

        /**
         * The icons must be created before the text views, since the text layout rules refer to
         * the icons' IDs.
         */
        private void init() {
            setBackgroundColor(Color.parseColor("#333333"));
            initIcon();
            initAcIcon();
            initTitle();
            initSubTitle();
        }

        private void initIcon() {
            icon = new GifView(getContext());
            // Each child uses its hashCode as view ID so the RelativeLayout rules can refer to
            // siblings.
            icon.setId(icon.hashCode());
            icon.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams rl_Params = new RelativeLayout.LayoutParams(getSize(0.74), getSize(0.74));
            rl_Params.leftMargin = getSize(0.2);
            rl_Params.addRule(RelativeLayout.CENTER_VERTICAL);
            icon.setLayoutParams(rl_Params);
            addView(icon, rl_Params);
        }

        private void initAcIcon() {
            ac_icon = new GifView(getContext());
            ac_icon.setId(ac_icon.hashCode());
            ac_icon.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams rl_Params = new RelativeLayout.LayoutParams(getSize(0.54), getSize(0.44));
            // The action icon is 0.54 by 0.44 size units, vertically centred with a right margin
            // of 0.54 units.
            rl_Params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rl_Params.addRule(RelativeLayout.CENTER_VERTICAL);
            rl_Params.rightMargin = getSize(0.54);
            ac_icon.setLayoutParams(rl_Params);
            addView(ac_icon, rl_Params);
        }

        private void initTitle() {
            title = new TextView(getContext());
            title.setId(title.hashCode());
            title.setIncludeFontPadding(false);
            title.setSingleLine();
            title.setTextColor(Color.parseColor("#ffffff"));
            title.setTextSize(TypedValue.COMPLEX_UNIT_PX,getSize(0.24));
            // The title is one line of fixed height, aligned with the icon's top and boxed between
            // the two icons.
            RelativeLayout.LayoutParams rl_Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, getSize(0.28));
            rl_Params.addRule(RelativeLayout.RIGHT_OF, icon.getId());
            rl_Params.addRule(RelativeLayout.ALIGN_TOP, icon.getId());
            rl_Params.addRule(RelativeLayout.LEFT_OF, ac_icon.getId());
            rl_Params.leftMargin = getSize(0.18);
            rl_Params.rightMargin = getSize(0.4);
            title.setLayoutParams(rl_Params);
            addView(title, rl_Params);
        }

        private void initSubTitle() {
            subtitle = new TextView(getContext());
            subtitle.setId(subtitle.hashCode());
            subtitle.setIncludeFontPadding(false);
            subtitle.setGravity(Gravity.CENTER_VERTICAL);
            subtitle.setMaxLines(2);
            subtitle.setText("副标题");
            subtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,getSize(0.16));
            subtitle.setTextColor(Color.parseColor("#80FFFFFF"));
            subtitle.setTextColor(Color.WHITE);
            RelativeLayout.LayoutParams rl_Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, getSize(0.4));
            rl_Params.addRule(RelativeLayout.RIGHT_OF, icon.getId());
            rl_Params.addRule(RelativeLayout.LEFT_OF, ac_icon.getId());
            rl_Params.addRule(RelativeLayout.BELOW, title.getId());
            rl_Params.topMargin = getSize(0.1);
            rl_Params.leftMargin = getSize(0.18);
            rl_Params.rightMargin = getSize(0.4);
            subtitle.setLayoutParams(rl_Params);
            addView(subtitle, rl_Params);
        }

        /**
         * Fills the card from the mix data; it returns false only if an exception escapes, so
         * missing icons still count as shown.
         */
        public boolean showMix(Ad.Mix mix) {
            try {
                title.setText(mix.title);
                subtitle.setText(mix.sub_title);
                try {
                    title.setTextColor(Color.parseColor("#" + mix.text_color));
                    // text_color and bg_color are hex without '#'; the subtitle gets an "80" alpha
                    // prefix, so "ffffff" gives "#ffffff" for the title and "#80ffffff" for the
                    // subtitle. A bad value only logs a warning and any colors already set stay in
                    // effect.
                    subtitle.setTextColor(Color.parseColor("#80" + mix.text_color));
                    setBackgroundColor(Color.parseColor("#" + mix.bg_color));
                } catch (Exception e) {
                    LogUtils.w("服务器给的图文中，颜色字段格式不对");
                }
                if (mix.icon != null && mix.icon.length != 0) {
                    Bitmap bitmap = ImageLoader.adapterData(icon, mix.icon);
                    if (bitmap != null) {
                        // Still icons get rounded corners of 0.08 size units; anything adapterData
                        // cannot decode is shown as an animated image with a cover frame.
                        bitmap = DrawableUtils.getRoundedCornerBitmap(bitmap, getSize(0.08));
                        icon.setImageBitmap(bitmap);
                    } else {
                        icon.setGifImageType(GifView.GifImageType.COVER);
                        icon.setShowDimension(getSize(0.74), getSize(0.74));
                        icon.showCover();
                        icon.setGifImage(mix.icon);
                        icon.showAnimation();
                    }
                    // The icon bytes are dropped after use, so showing the same Mix again leaves
                    // the existing image in place.
                    mix.icon = null;
                }
                if (mix.acicon != null && mix.acicon.length != 0) {
                    Bitmap bitmap = ImageLoader.adapterData(ac_icon, mix.acicon);
                    if (bitmap != null) {
                        bitmap = DrawableUtils.getRoundedCornerBitmap(bitmap, getSize(0.04));
                        ac_icon.setImageBitmap(bitmap);
                    } else {
                        ac_icon.setGifImageType(GifView.GifImageType.COVER);
                        ac_icon.setShowDimension(getSize(0.54), getSize(0.44));
                        ac_icon.setGifImage(mix.acicon);
                    }
                    mix.acicon = null;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * Every redraw of the card also requests a redraw of both text views.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            title.invalidate();
            subtitle.invalidate();
        }
    }

    /**
     * One size unit is 14% of the view width; with w 1000, getSize(0.35) is 140 * 0.35 = 49 and
     * getSize(0.74) truncates 103.6 to 103.
     */
    private int getSize(double ratio) {
        return (int) ((w * 0.14) * ratio);
    }

    /**
     * After the normal drawing, the canvas goes to the draw listener when one is set, so overlays
     * land on top of this view's own content.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (onDrawListener != null) {
            onDrawListener.onAdDraw(canvas);
        }
    }
}
