/*
 * Draws a fixed-length PIN entry as dots on top of a plain EditText, using one of four border
 * styles chosen by the psdType attribute. Once layout has given the view a size, the border is
 * painted into an off-screen bitmap, and each onDraw copies that bitmap and then draws one filled
 * circle per entered character. onTextChanged records the length, the last character and whether
 * the edit removed text. In the fourth style the newest character is first drawn as text, and a
 * delayed handler message redraws it as a dot 500 ms later. drawPwdPadding makes only the next
 * draw show all maxCount dots, and the constructor caps input at maxCount characters.
 */
package com.talletia.heartyservice.privacy;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.EditText;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.progressbar.UnitUtils;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.StringUtils;

public class PrivacyPayPwdInputView extends EditText {

    private final static String TAG = "PrivacyCommTag";

    // 自定义属性
    private Context mContext;
    /**
     * Dot radius in pixels, replaced by the styled attribute when set; in the fourth style it also
     * sets the spacing between dots.
     */
    private int radius = 10;
    /**
     * Used both as the reveal text size in dip and as the pixel gap between dots in the fourth
     * style.
     */
    private float sp = 16;
    /**
     * Character count from the last onTextChanged, which decides how many dots are drawn.
     */
    private int textLength = 0;
    /**
     * Sets the input length filter and splits the width into this many equal cells.
     */
    private int maxCount = 4;
    private int circleColor = Color.BLACK; // 黑点
    private int bottomLineColor = Color.GRAY; // 下边框
    private int borderColor = Color.GRAY; // 矩形边框
    private int lineWidth = 2; // 笔画宽度px
    private int divideLineColor = Color.GRAY; // 分割线

    private int height;
    private int width;

    /**
     * startX is half a cell width, so cell i is centered at startX + i * 2 * startX; startXX is
     * the horizontal center of the view and startY the vertical center.
     */
    private float startX;
    private float startXX;
    private float startY;
    /**
     * Scratch center x, reused by the per-cell loops.
     */
    private float cX;

    private int bottomLineLength; // 下划线长度
    private int frameLineLength; // 边框线长度
    private Paint circlePaint;
    private Paint bottomLinePaint;
    private Paint borderPaint;
    private Paint divideLinePaint;
    private Paint textPaint;
    private Paint hintPaint;
    /**
     * Border image, drawn once after layout; it is null until then, so draws before that show dots
     * with no border.
     */
    private Bitmap bufferBm;
    private int divideLineWStartX;
    private RectF rectF = new RectF();
    /**
     * Values of the psdType attribute; any other value draws neither a border nor dots.
     */
    private static final int psdType_frame = 0, psdType_bottomLine = 1, psdType_all_frame = 2,
              psdType_MFV90_frame = 3;
    private int psdType = psdType_frame;
    private int rectAngle = 0;
    /**
     * isPaddingPwd is set by drawPwdPadding and cleared after one draw; isDeletePwd is true when
     * the last edit removed characters; isTimeOver marks that a reveal has been drawn, so the next
     * redraw shows that character as a dot.
     */
    private boolean isPaddingPwd = false;
    private boolean isDeletePwd = false;
    private boolean isTimeOver = false;
    private String lastPwdStr = "";
    /**
     * When true, the fourth style's border takes the current theme color once any text is present.
     */
    private boolean isChangeActiveBorderColor = true;


    /**
     * 设置动态修改边框颜色
     *
     * @param isChange
     *   true 修改颜色
     *   false 不修改颜色
     */
    public void setChangeActiveBorderColor(boolean isChange) {
        isChangeActiveBorderColor = isChange;
    }

    private static final int MSG_INVALIDATE = 0;

    /**
     * Bound to the looper of the thread that builds the view; a MSG_INVALIDATE ends the 500 ms
     * reveal of the last character by redrawing.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_INVALIDATE:
                    invalidate();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 初始化自定义属性
     */
    private void getAtt(AttributeSet attributeSet) {
        // Attributes are read by styleable index, and each keeps its field default when absent;
        // this must run before initPaint, because the paints copy these colors and widths.
        TypedArray typedArray = mContext.obtainStyledAttributes(attributeSet,
                R.styleable.PrivacyPayPwdInputView);

        maxCount = typedArray.getInt(0, maxCount);

        // 黑点颜色
        circleColor = typedArray.getColor(1, circleColor);

        // 下划线颜色
        bottomLineColor = typedArray.getColor(2,
                bottomLineColor);

        // 边框颜色
        borderColor = typedArray.getColor(3, borderColor);

        // 半径
        radius = typedArray.getDimensionPixelOffset(4,
                radius);

        // 线宽(下划线、边框)
        lineWidth = typedArray.getDimensionPixelSize(5,
                lineWidth);

        // 矩形分割线颜色
        divideLineColor = typedArray.getColor(6,
                divideLineColor);

        // 弧度
        rectAngle = typedArray.getDimensionPixelOffset(7, rectAngle);

        // 下划线底座 、 边框 、 全框
        psdType = typedArray.getInt(8, psdType);

        typedArray.recycle();
    }

    /**
     * 初始化画笔
     */
    private void initPaint() {
        // 黑点
        circlePaint = getPaint(1, Style.FILL, circleColor);

        // 下划线
        bottomLinePaint = getPaint(lineWidth, Style.FILL, bottomLineColor);

        // 边框
        borderPaint = getPaint(lineWidth, Style.STROKE, borderColor);

        // 分割线paint
        divideLinePaint = getPaint(lineWidth, Style.FILL, divideLineColor);

        // 文字Paint
        textPaint = getPaint(lineWidth, Style.FILL, circleColor);
        // The reveal text size is sp converted from dip to pixels; center alignment lets drawText
        // take the dot's center x.
        textPaint.setTextSize(UnitUtils.dip2px(getContext(), sp));
        textPaint.setTextAlign(Paint.Align.CENTER);

        // 文字Paint
        hintPaint = getPaint(lineWidth, Style.FILL, borderColor);
        // The hint paint copies borderColor now, so later theme changes to that field do not
        // recolor the hint.
        hintPaint.setTextSize(UnitUtils.dip2px(getContext(), 14));
        hintPaint.setTextAlign(Paint.Align.CENTER);
    }

    private Paint getPaint(int StrockWidth, Style mStyle, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(StrockWidth);
        paint.setStyle(mStyle);
        paint.setColor(color);
        paint.setAntiAlias(true);
        return paint;
    }

    protected void onSizeChanged(int mWidth, int mHeight, int oldW, int oldH) {
        super.onSizeChanged(mWidth, mHeight, oldW, oldH);

        height = mHeight;
        width = mWidth;

        // Integer arithmetic: for width 400 and maxCount 4 this gives cells of 100, startX 50
        // (centers 50, 150, 250, 350), underlines of 400 / 6 = 66 and boxes of (int)(400 / 5.6) =
        // 71.
        divideLineWStartX = mWidth / maxCount;
        startX = mWidth / maxCount / 2;
        startXX = mWidth / 2;
        startY = mHeight / 2;
        bottomLineLength = mWidth / (maxCount + 2);
        frameLineLength = (int) (mWidth / (maxCount + 1.6));
        rectF.set(0, 0, width, height);
    }

    protected void onDraw(Canvas canvas) {
        // The border goes first, so dots and text paint over it.
        if (bufferBm != null) {
            canvas.drawBitmap(bufferBm, 0, 0, null);
        }

        switch (psdType) {
            case psdType_bottomLine:
                drawPsdCircle(canvas);
                break;
            case psdType_frame:
                drawPsdCircle(canvas);
                break;
            case psdType_all_frame:
                drawPsdCircle(canvas);
                break;
            case psdType_MFV90_frame:
                // The hint appears only while no character has been entered.
                if (textLength == 0) {
                    drawHintBorder(canvas);
                }
                drawMFV90_PsdCircle(canvas);
                break;

        }
    }

    private void drawHintBorder(Canvas canvas) {
        String hintStr = getResources().getString(R.string.simple_password_limits);
        Paint.FontMetrics fontMetrics = hintPaint.getFontMetrics();
        // top is negative, so subtracting the mean of top and bottom places the baseline so that
        // the glyphs sit centered on startY.
        int offY = (int) (startY - fontMetrics.top / 2 - fontMetrics.bottom / 2);
        canvas.drawText(hintStr, width / 2, offY, hintPaint);
    }

    private void drawMFV90_FrameBorder(Canvas bufferCanvas) {
        RectF rectTem = new RectF();

        // Inset by the line width so the stroke stays inside the view.
        rectTem.set(lineWidth, lineWidth, width - lineWidth, height - lineWidth);
        bufferCanvas.drawRoundRect(rectTem, rectAngle, rectAngle,
                borderPaint);
    }

    private void drawAllFrameBorder(Canvas bufferCanvas) {
        for (int i = 0; i < maxCount; i++) {
            RectF rectTem = new RectF();
            // Each box is frameLineLength square and centered in its cell; the corner radii of 0
            // make the corners square.
            cX = startX + i * 2 * startX;
            rectTem.set(cX - frameLineLength / 2, startY - frameLineLength / 2,
                    cX + frameLineLength / 2, startY + frameLineLength / 2);
            bufferCanvas.drawRoundRect(rectTem, 0, 0, borderPaint);
        }
    }

    private void drawFrameBorder(Canvas bufferCanvas) {
        bufferCanvas.drawRoundRect(rectF, rectAngle, rectAngle, borderPaint);
        // maxCount - 1 vertical dividers at multiples of the cell width split the outer frame into
        // maxCount cells.
        for (int i = 0; i < maxCount - 1; i++) {
            bufferCanvas.drawLine((i + 1) * divideLineWStartX, 0, (i + 1) * divideLineWStartX, height, divideLinePaint);
        }
    }

    private void drawBottomBorder(Canvas bufferCanvas) {
        for (int i = 0; i < maxCount; i++) {
            cX = startX + i * 2 * startX;
            // Underlines lie on the bottom edge, y = height, centered under each cell.
            bufferCanvas.drawLine(cX - bottomLineLength / 2, height, cX + bottomLineLength / 2, height,
                    bottomLinePaint);
        }
    }

    private void drawMFV90_PsdCircle(Canvas canvas) {
        int len;

        if (isPaddingPwd) {
            len = getMaxCount();
        } else {
            len = textLength;
        }

        // After a new character: len = textLength - 1 dots, and the new character is drawn as text
        // in the next slot; when the delayed message redraws with isTimeOver set, len = textLength
        // and every character is a dot. Deleting or padding skips the reveal.
        if (!isPaddingPwd && !isDeletePwd && !isTimeOver) {
            len--;
        }
        // Cleared here, so only the single redraw right after a reveal skips the decrement.
        isTimeOver = false;

        if (textLength > 0) {
            if (isChangeActiveBorderColor) {
                // This overwrites the borderColor field, so the theme color stays for later draws;
                // the paint is rebuilt each time to pick up the current color.
                borderColor = ThemeUtils.getCurrentThemeColor();
            }
            borderPaint = getPaint(lineWidth, Style.STROKE, borderColor);
            drawMFV90_FrameBorder(canvas);
        }

        // For width 400, radius 10, sp 16 and textLength 3: offStartX = 200 - 20 - 8 * 2 = 164,
        // and with a step of sp + 2 * radius = 36 the dots fall at 164, 200 and 236.
        float offStartX = startXX - radius * 2 - (sp / 2) * (textLength - 1);


        for (int i = 0; i < len; i++) {
            canvas.drawCircle(offStartX + i * sp + i * (2 * radius), startY,
                    radius, circlePaint);
        }

        // The revealed character goes in slot len, where its dot would be; isTimeOver is set
        // before the message is sent, so the resulting redraw shows all dots.
        if (!isPaddingPwd && !isDeletePwd && textLength != 0 && len < textLength) {
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            int offY = (int) (startY - fontMetrics.top / 2 - fontMetrics.bottom / 2);
            canvas.drawText(lastPwdStr, offStartX + len * sp + len * (2 * radius), offY, textPaint);

            Message msg = mHandler.obtainMessage(MSG_INVALIDATE);// 获取空message
            isTimeOver = true;
            mHandler.sendMessageDelayed(msg, 500);
        }

        // Padding applies to one draw only.
        isPaddingPwd = false;
    }

    /**
     * 绘制黑点
     */
    private void drawPsdCircle(Canvas canvas) {
        int len;
        if (isPaddingPwd) {
            len = getMaxCount();
        } else {
            len = textLength;
        }
        for (int i = 0; i < len; i++) {
            // Dots are centered in the cells, for example at 50, 150, 250 and 350 for width 400
            // and four digits.
            canvas.drawCircle(startX + i * 2 * startX, startY, radius, circlePaint);
        }
        isPaddingPwd = false;
    }

    protected void onTextChanged(CharSequence text, int start, int before, int count) {
        // mHandler is still null when this runs from the EditText constructor, before this class's
        // field initializers.
        if (mHandler != null) {
            // Cancelling MSG_INVALIDATE lets each new character restart its own
            // 500 ms window.
            mHandler.removeMessages(MSG_INVALIDATE);
            isTimeOver = false;
        }
        super.onTextChanged(text, start, before, count);
        if (StringUtils.isObjNotNull(text) && text != "") {
            textLength = text.toString().length();
            if (textLength > 0) {
                // The final character is kept for the fourth style's reveal.
                lastPwdStr = text.toString().substring(textLength - 1, textLength);
            } else {
                lastPwdStr = "";
            }
        } else {
            textLength = 0;
            lastPwdStr = "";
        }

        // An edit that removes more characters than it inserts counts as a deletion, which
        // suppresses the reveal.
        isDeletePwd = (before > count ? true : false);

        invalidate();
        Log.v(TAG, "textChange + length=" + textLength + ", lengthBefore = " + before
                + " , lengthAfter = " + count);
    }

    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // A collapsed caret is always moved to the end, so new characters are appended; selected
        // ranges are left as they are.
        if (selStart == selEnd) {
            setSelection(getText().length());
        }
    }

    public PrivacyPayPwdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        getAtt(attrs);
        initPaint();
        setBackgroundColor(Color.TRANSPARENT);
        // With the cursor hidden and focus refused, the view is not a target for the system
        // keyboard.
        setCursorVisible(false);
        setFocusable(false);

        // The length filter drops characters beyond maxCount, which keeps the dot count within the
        // cells.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxCount)});

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Runs on every layout pass but builds the bitmap only once the size is known;
                // later size changes keep that first bitmap.
                if (width > 0 && height > 0 && bufferBm == null) {
                    bufferBm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas bufferCanvas = new Canvas(bufferBm);
                    Log.i(TAG, String.format("getViewTreeObserver width = %d,height=%d",
                            width, height));
                    switch (psdType) {
                        case psdType_frame:
                            drawFrameBorder(bufferCanvas);
                            break;
                        case psdType_bottomLine:
                            drawBottomBorder(bufferCanvas);
                            break;
                        case psdType_all_frame:
                            drawAllFrameBorder(bufferCanvas);
                            break;
                        case psdType_MFV90_frame:
                            drawMFV90_FrameBorder(bufferCanvas);
                            break;
                    }
                }
            }
        });
    }

    public int getMaxCount() {
        return maxCount;
    }

    /**
     * The next draw shows maxCount dots whatever the text holds; the draw after it goes back to
     * the text length.
     */
    public void drawPwdPadding() {
        isPaddingPwd = true;
        invalidate();
    }
}
