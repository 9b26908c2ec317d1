/*
 * A custom View that draws a circular progress ring and can animate it. Callers give progress in
 * their own units (0 to maxProgress), and these are converted to a sweep angle in degrees held in
 * mProgress. onMeasure computes the oval the ring is drawn in. onDraw strokes an arc from that
 * oval: a sweep gradient with round end dots while the ring is partly filled, and a linear
 * gradient otherwise. Two ValueAnimator paths change mProgress frame by frame and call invalidate.
 * When mState selects a color-change mode, the ring uses a single color blended green→yellow→red
 * by percentage, and ColorChangeListener is told that percentage.
 */
package com.talletia.heartyservice.common.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.talletia.heartyservice.R;

/**
 * 自定义带动画圆形ProgressBar
 * <p/>
 * 如果需要设置进度圆环的宽度调用 setProgressBarWidth(float width)
 */
public class CircleProgressBar extends View {
  /**
   * 圆形进度显示方向逆时针
   */
  public static final int CCW = 1;
  /**
   * 圆形进度显示方向顺时针
   */
  public static final int CW = 0;
  /**
   * 进度圆环的坐标oval，与画圆功能函数需要的一个参数
   */
  RectF oval = new RectF();

  /**
   * 表示view的宽度
   */
  private int mViewWidth;
  /**
   * Measured height; also the extent of the linear gradient used for the full-ring drawing.
   */
  private int mViewHeight;
  /**
   * 进度条的中心x坐标
   */
  private int mHalfViewWidth;
  /**
   * 表示进度条的中心Y坐标
   */
  private int mHalfViewHeight;
  /**
   * 表示圆形进度条的画笔资源
   */
  private Paint paint;
  /**
   * 表示圆形进度条的宽度
   */
  private float mProgressWidth = 25;
  /**
   * 设置最大进度，默认是100
   */
  private float maxProgress = 100;
  /**
   * 表示圆形进度条进度颜色的开始颜色
   */
  private int startColor;
  /**
   * 表示圆形进度条进度颜色的结束颜色
   */
  private int endColor;
  /**
   * 表示背景进度圆的缩放比例，是圆圈与背景图片的比例，取值范围0~1
   */
  private double mBackgroundScale;
  /**
   * 表示整个进度动画显示所用的时间
   */
  private int mDuration = 2000;
  /**
   * 表示动画执行时的回调与更新interface
   */
  private CallBack mCallBack;
  /**
   * 记录下来传入的角度,每次更新状态时需要重置
   */
  private float mDegree;
  /**
   * 保存当前的进度角度，默认是0
   */
  private Float mProgress = 0.0f;
  /**
   * onDraw draws nothing while this is false; both setProgress overloads set it to true.
   */
  private boolean hasProgress = true;
  /**
   * Set by endProgressAnim and cleared by the range animator's listener on its next frame, which
   * then cancels that animator.
   */
  private boolean progressEnd = false;
  /**
   * 进度角度变化的动画
   */
  private ValueAnimator yAnimator;
  /**
   * Holds NO_COLOR_CHANGE, COLOR_CHANGE or COLOR_CHANGE_REVERSE; setState ignores any value
   * outside 0..2.
   */
  private int mState = 0;
  private ColorChangeListener mColorChangeListener;

  /**
   * These three colors are the stops of the getCurColor blend. They are resolved during field
   * initialization, after the View superclass constructor has run.
   */
  int mRedColor = getResources().getColor(R.color.sw_circle_red);
  int mGreenColor = getResources().getColor(R.color.sw_circle_green);
  int mYellowColor = getResources().getColor(R.color.sw_circle_yellow);

  /**
   * Called only by the single-target animation. Its values are sweep degrees (0 to 360), not
   * progress units.
   */
  public interface CallBack {
    void onUpdateProgress(float progress);

    void onProgressShowEnd();
  }

  /**
   * Called from onDraw on every draw while a color-change mode is set, with a percentage from 0 to
   * 100.
   */
  public interface ColorChangeListener{
    public void onColorChange(int prgress);
  }

  public static final int NO_COLOR_CHANGE = 0;
  public static final int COLOR_CHANGE = 1;
  public static final int COLOR_CHANGE_REVERSE = 2;

  public void setState(int state){
    if (state < 0 || state > 2)
     return;
    this.mState = state;
  }

  public int getState(){
    return this.mState;
  }

  public CircleProgressBar(Context context) {
    this(context, null);
  }

  public CircleProgressBar(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CircleProgressBar(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    /**
     * 获取自定义的属性
     */
    TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
    // The attributes are read by raw styleable index: 0 is the width, 1 the start color and 2 the
    // end color. When an attribute is absent, the fallback is a resource id, which the try blocks
    // below resolve to a color.
    int startColorId = array.getColor(1, R.color.sw_circle_green);
    int endColorId = array.getColor(2, R.color.sw_circle_green);
    int defaultWidth = getResources().getDimensionPixelSize(R.dimen.progressbar_width);
    // The dimension is cast to int, so a fractional width from XML is truncated before it is
    // stored as a float.
    mProgressWidth = (int) array.getDimension(0, defaultWidth);
    // The oval is inset from each edge by this fraction of half the view size (about 0.153).
    mBackgroundScale = 65.0 / 425;
    try {
      startColor = getResources().getColor(startColorId);
    } catch (Resources.NotFoundException e) {
      // the attribute held a color value rather than a resource id
      startColor = startColorId;
    }
    try {
      endColor = getResources().getColor(endColorId);
    } catch (Resources.NotFoundException e) {
      // the attribute held a color value rather than a resource id
      endColor = endColorId;
    }

    paint = new Paint();
    /**
     * 释放对象资源
     */
    array.recycle();
  }

  /**
   * Recomputes the oval on every measure pass. For a 400×400 view with a 25 px stroke: the inset
   * is 200 × 0.153 ≈ 30.6, and subtracting half the stroke (12.5) gives left ≈ 18.1 and right ≈
   * 381.9.
   */
  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    mViewWidth = getMeasuredWidth();
    mViewHeight = getMeasuredHeight();
    mHalfViewWidth = mViewWidth / 2;
    mHalfViewHeight = mViewHeight / 2;
    oval.left = (float) (mHalfViewWidth * mBackgroundScale - mProgressWidth / 2.0);
    oval.top = (float) (mHalfViewHeight * mBackgroundScale - mProgressWidth / 2.0);
    oval.right = (float) (mViewWidth - mHalfViewWidth * mBackgroundScale + mProgressWidth / 2.0);
    oval.bottom = (float) (mViewHeight - mHalfViewHeight * mBackgroundScale + mProgressWidth / 2.0);

  }

  /**
   * 设置圆形进度框的宽度px
   *
   * @param width
   */
  public void setProgressBarWidth(float width) {
    // Uses the sizes from the last measure; onMeasure recomputes the oval from this width on the
    // next layout pass.
    mProgressWidth = width;
    oval.left = (float) (mHalfViewWidth * mBackgroundScale - mProgressWidth / 2.0);
    oval.top = (float) (mHalfViewHeight * mBackgroundScale - mProgressWidth / 2.0);
    oval.right = (float) (mViewWidth - mHalfViewWidth * mBackgroundScale + mProgressWidth / 2.0);
    oval.bottom = (float) (mViewHeight - mHalfViewHeight * mBackgroundScale + mProgressWidth / 2.0);

  }

  /**
   * android自带api实现了从drawble到bitmap的转变
   *
   * @param drawable
   * @return
   */
  Bitmap drawable2Bitmap(Drawable drawable) {
    // A BitmapDrawable returns its own backing bitmap. A NinePatchDrawable is rendered into a new
    // bitmap at its intrinsic size, using ARGB_8888 if it has any transparency and RGB_565 if it
    // is opaque. Any other drawable type yields null.
    Bitmap bitmap;
    if (drawable instanceof BitmapDrawable) {
      bitmap = ((BitmapDrawable) drawable).getBitmap();
      return bitmap;
    } else if (drawable instanceof NinePatchDrawable) {
      bitmap = Bitmap
          .createBitmap(
              drawable.getIntrinsicWidth(),
              drawable.getIntrinsicHeight(),
              drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                  : Bitmap.Config.RGB_565);
      Canvas canvas = new Canvas(bitmap);
      drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
      drawable.draw(canvas);
      return bitmap;
    } else {
      return null;
    }
  }

  public void setCallBack(CallBack callBack) {
    mCallBack = callBack;
  }
  public void setColorChangeListener(ColorChangeListener colorChangeListener){
    this.mColorChangeListener = colorChangeListener;
  }

  /**
   * 截取扇形区域
   */
  private void getSectorClip(Canvas canvas, float x, float y, float degreesStart, float degrees) {
    Path path = new Path();
    path.moveTo(x, y);
    path.lineTo(x, 0);
    path.lineTo((float)(y + y * Math.sin(degrees * Math.PI / 180)), (float)(y - y * Math.cos(degrees * Math.PI / 180)));
    path.close();
    path.addArc(oval, degreesStart, degrees);
    canvas.clipPath(path);
  }

  /**
   * 绘制进度条
   *
   * @param canvas
   */
  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    if (hasProgress) {
      // 渐变色
      int odraw = (int) (mProgress * 100 / 360);
      // -1 means no single color was chosen, so the start/end gradient is used below.
      int curColor = -1;
      if (mState == CircleProgressBar.COLOR_CHANGE) {
        curColor = getCurColor(odraw);
        if(mColorChangeListener != null){
          mColorChangeListener.onColorChange(odraw);
        }
      } else if (mState == CircleProgressBar.COLOR_CHANGE_REVERSE) {
        // Reverse mode feeds 100 - percent, so an empty ring gets getCurColor(100) (red) and a
        // full ring gets getCurColor(0) (green).
        curColor = getCurColor(100 - odraw);
        if(mColorChangeListener != null){
          mColorChangeListener.onColorChange(100 - odraw);
        }
      }

      // A partial ring is drawn with end dots. An empty ring or a full 360° ring falls to the else
      // branch.
      if ((mProgress < 360.0) && (mProgress > 0)) {// 进度未满一圈时
        // 扇形渐变色
        SweepGradient sweepGrad ;
        if (curColor != -1) {
          sweepGrad = new SweepGradient(mHalfViewWidth, mHalfViewHeight, curColor, curColor);
        } else {
          sweepGrad = new SweepGradient(mHalfViewWidth, mHalfViewHeight, startColor, endColor);
        }
        paint.setShader(sweepGrad);

        paint.setAntiAlias(true);

        paint.setStyle(Paint.Style.STROKE);

        paint.setStrokeWidth(mProgressWidth);

        // drawArc measures 0° from the 3 o'clock position; rotating by -90 makes the arc start at
        // 12 o'clock.
        canvas.rotate(-90, mHalfViewWidth, mHalfViewHeight);
        /**
         * 画一个弧线
         */
        canvas.drawArc(oval, 0, mProgress, false, paint);
        // 在进度圆弧的末端画一个小圈
        paint.setStyle(Paint.Style.FILL);

        // The end dot sits on the arc's radius at the sweep angle, in the same rotated frame.
        double radian = Math.toRadians(mProgress);

        float circle_x = (float) ((mHalfViewHeight - oval.left) * Math.cos(radian)
            + mHalfViewWidth);
        float circle_y = (float) (mHalfViewHeight + (mHalfViewHeight - oval.left)
            * Math.sin(radian));
        canvas.drawCircle(circle_x, circle_y, mProgressWidth / 2, paint);

        // 在进度圆弧的起始点画一个小圈
        if (curColor != -1) {
          paint.setColor(curColor);
        } else {
          paint.setColor(startColor);
        }
        // Clearing the shader makes the start dot a solid color instead of part of the sweep
        // gradient.
        paint.setShader(null);
        // In the rotated frame, angle 0 is the point (oval.right, center y), which is the start of
        // the arc.
        canvas.drawCircle(oval.right, mHalfViewHeight, mProgressWidth / 2, paint);
      } else {
        // 线性渐变色
        LinearGradient linGrad ;
        if (curColor != -1) {
          linGrad = new LinearGradient(0, 0, mViewHeight, mViewHeight , curColor, curColor,
              Shader.TileMode.MIRROR);
        } else {
          linGrad = new LinearGradient(0, 0, mViewHeight, mViewHeight, endColor,
              startColor, Shader.TileMode.MIRROR);
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mProgressWidth);
        paint.setShader(linGrad);
        paint.setAntiAlias(true);
        // A full ring is drawn with a diagonal linear gradient, mirrored beyond its extent, in a
        // canvas rotated 45°.
        canvas.rotate(45, mHalfViewWidth, mHalfViewHeight);
        canvas.drawArc(oval, 0, mProgress, false, paint);
      }

    }
  }

  /**
   * 公开对外接口,带动画，并提供角度动画的起始点
   *
   * @param progress
   * @param position 进度起始点角度，0或360
   */
  public void setProgress(float progress, boolean hasAnimator, int position) {
    // Negative input throws; values above maxProgress are clamped. For example, with max 100,
    // progress 25 gives mDegree 90. The animation runs only below the maximum, so a full value is
    // drawn at once.
    if (progress < 0) {
      throw new IllegalArgumentException("param progress error");
    }
    if (progress > maxProgress) {
      progress = maxProgress;
    }

    this.mDegree = (progress / maxProgress) * 360;
    hasProgress = true;
    if (hasAnimator && (progress < maxProgress)) {
      showProgressAnimator(position);
    } else {
      this.mProgress = this.mDegree;
      invalidate();
    }
  }

  /**
   * 公开对外接口,带动画，用来显示进度条的起始点到动画结束点，可配置动画显示时间
   *
   * @param progressFrom 进度条显示的起始进度
   * @param progressTo   进度条显示的结束进度
   * @param duration     动画显示的时间
   */
  public void setProgress(final float progressFrom, final float progressTo,
      boolean hasAnimator, int duration, int position) {
    if (progressFrom < 0 || progressTo < 0) {
      throw new IllegalArgumentException("progress error");
    }
    float preProgress = progressTo;
    if (progressTo > maxProgress) {
      preProgress = maxProgress;
    }
    hasProgress = true;
    // The clamped end value is converted to degrees the same way, e.g. progressFrom 10 and
    // progressTo 150 with max 100 give 36° → 360°.
    final float progressEnd = preProgress;
    final float degreeFrom = (progressFrom / maxProgress) * 360;
    final float degreeTo = (progressEnd / maxProgress) * 360;

    if (hasAnimator) {
      showProgressAnimator(degreeFrom, degreeTo, duration, position);
    } else {
      this.mProgress = degreeTo;
      invalidate();
    }
  }

  public float getMaxProgress() {
    return this.maxProgress;
  }

  /**
   * 设置展示动画的整体时间
   *
   * @param duration
   */
  public void setDuration(int duration) {
    this.mDuration = duration;
  }

  /**
   * 更改进度条的颜色，颜色值为0时保持原来的颜色
   *
   * @param start
   * @param end
   */
  public void setProgressColor(int start, int end) {
    if (start != 0) {
      // 拿自己定义的颜色值修改圆环进度显示的颜色
      startColor = start;
    }
    if (end != 0) {
      // 拿自己定义的颜色值修改圆环进度显示的颜色
      endColor = end;
    }
  }

  /**
   * 设置进度圆环所能走过的最大位置，默认是100，超过最大值的进度会按 max来自动设置
   *
   * @param max
   */
  public void setMaxProgress(float max) {
    if (max < 0) {
      throw new IllegalArgumentException("max progress not less than 0");
    }
    this.maxProgress = max;
  }

  private void showProgressAnimator(int position) {
    // Position 0 animates up from 0°; any other value starts from 360° and animates down to the
    // target.
    int pos = position == 0 ? 0 : 360;
    // Cancelling the previous animator stops two animators from writing mProgress at the same
    // time.
    if (yAnimator != null) {
      yAnimator.cancel();
    }
    yAnimator = ValueAnimator.ofFloat(pos, this.mDegree);
    yAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      private boolean ended = false;

      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        mProgress = (Float) animation.getAnimatedValue();
        // Once the view is hidden, the animation stops and the ring jumps straight to its target
        // angle.
        if (getVisibility() != View.VISIBLE) {
          yAnimator.cancel();
          mProgress = mDegree;
        }
        if (mCallBack != null) {
          mCallBack.onUpdateProgress(mProgress);
          // The end is detected within 0.1° of the target, and the ended flag makes
          // onProgressShowEnd fire at most once per animator.
          if (!ended && Math.abs(mProgress - mDegree) < 0.1) {
            ended = true;
            mCallBack.onProgressShowEnd();
          }
        }

        invalidate();
      }
    });
    yAnimator.setDuration(mDuration);
    yAnimator.start();
  }

  private void showProgressAnimator(final float progressFrom, final float progressTo,
      final int duration, final int position) {
    if (yAnimator != null) {
      // end() moves any previous animator to its final value before this one replaces it.
      yAnimator.end();
    }
    yAnimator = ValueAnimator.ofFloat(progressFrom, progressTo);
    yAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        // endProgressAnim stops this animator at the current frame's value, which is still applied
        // below.
        if (progressEnd) {
          yAnimator.cancel();
          progressEnd = false;
        }
        mProgress = (Float) animation.getAnimatedValue();

        invalidate();
      }
    });
    LinearInterpolator lin = new LinearInterpolator();
    yAnimator.setInterpolator(lin);
    yAnimator.setDuration(duration);
    // Clears any earlier endProgressAnim request so that it cannot stop this new animation.
    progressEnd = false;
    yAnimator.start();

  }

  /**
   * 结束正在播放的进度动画
   */
  public void endProgressAnim() {
    // Only the range animator checks this flag; the single-target animator ignores it.
    progressEnd = true;
  }

  /**
   * @param preStartColor Progress颜色渐变的开始颜色
   * @param preEndColor   Progress颜色渐变的结束颜色
   * @param ratio         渐变的比例，0-50
   */
  public static int getMiddleColor(int preStartColor, int preEndColor, int ratio) {

    // Alpha is forced to opaque, so the alpha of both inputs is ignored.
    int startA = 0xff;
    int startR = (preStartColor & 0xff0000) >> 16;
    int startG = (preStartColor & 0xff00) >> 8;
    int startB = (preStartColor & 0xff);

    int endA = 0xff;
    int endR = (preEndColor & 0xff0000) >> 16;
    int endG = (preEndColor & 0xff00) >> 8;
    int endB = (preEndColor & 0xff);

    // ratio is clamped to 0..50 and each channel is interpolated linearly. For example, a start
    // red of 200, an end red of 100 and ratio 25 give (200×25 + 100×25) / 50 = 150.
    if (ratio < 0) {
      ratio = 0;
    } else if (ratio > 50) {
      ratio = 50;
    }
    int algorithmA = (startA * (50 - ratio) + endA * ratio) / 50;
    int algorithmR = (startR * (50 - ratio) + endR * ratio) / 50;
    int algorithmG = (startG * (50 - ratio) + endG * ratio) / 50;
    int algorithmB = (startB * (50 - ratio) + endB * ratio) / 50;

    return algorithmA << 24 | algorithmR << 16 | algorithmG << 8 | algorithmB;
  }

  private int getCurColor(int progress) {
    // A percentage below 50 blends green→yellow; 50 and above blends yellow→red using percent -
    // 50. For example, 30 is 30/50 of the way to yellow, and 75 is 25/50 of the way from yellow to
    // red.
    return (progress < 50) ? getMiddleColor(mGreenColor, mYellowColor, progress) : getMiddleColor(
        mYellowColor, mRedColor, progress - 50);
  }
}
