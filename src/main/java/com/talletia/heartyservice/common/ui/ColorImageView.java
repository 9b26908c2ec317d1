/*
 * An ImageView that tints its drawable with one solid color: the foregroundColor read from the
 * layout attributes when it is nonzero, otherwise a color picked by the current theme type. The
 * tint is applied at construction and again on each setForegroundColor call; in the code here, a
 * theme change alone does not retint it.
 */
package com.talletia.heartyservice.common.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talletia.heartyservice.R;

public class ColorImageView extends ImageView {

    int foregroundColor = 0;
    private Context mContext;

    public ColorImageView(Context context){
        this(context,null);
    }
    public ColorImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.SvgAbsImageView);
        // Index 0 is the first attribute of the SvgAbsImageView styleable. The default 0 means
        // unset, so an explicit fully transparent color is handled the same as no color.
        foregroundColor = typedArray.getColor(0,0);
        typedArray.recycle();
        doSetImageTintList();
    }


    /**
     * 设置图像ImageTintList根据主题和foregroundColor属性
     */
    private void doSetImageTintList() {
        // Theme types other than 0 or 1 match no branch, so the previous tint, if any, stays in
        // place.
        int themeType = ThemeUtils.getCurrentThemeType();
        //布局文件中若单独设置了foregroundColor属性，则使用该属性对图标进行染色
        if (foregroundColor != 0) {
            setImageTintList(ColorStateList.valueOf(foregroundColor));
        //布局文件中没有设置foregroundColor属性，则根据主题获取相应颜色进行染色
        } else if (themeType == 0) {
            setImageTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.theme_green)));
        } else if (themeType == 1) {
            setImageTintList(ColorStateList.valueOf(mContext.getResources().getColor(R.color.icon_gray_color)));
        }
    }

    /**
     * 设置前景染色
     * @param foregroundColor
     */
    public void setForegroundColor(int foregroundColor){
        // Passing 0 clears the custom color and falls back to the theme color.
        this.foregroundColor = foregroundColor;
        doSetImageTintList();
    }
}
