/*
 * A TextView that, on every layout, shortens its full text to fit the space between its compound
 * paddings, with an ellipsis at the end, middle or start. The full text is taken from getText on
 * the first layout and kept. Text set later from outside is ignored until resetTotalText clears
 * the kept text and the next layout reads it again.
 */
package com.jallaren.antivirus.scan;

import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;


    public class EllipsizeTextView extends TextView{
        public final static int START  =  2;
        public final static int MIDDLE =  1;
        public final static int END    =  0;

        /**
         * Untruncated source text; null means it is read from getText on the next layout.
         */
        CharSequence mTotalText = null;
        int           mEllipsizeType = END;

        public EllipsizeTextView(Context context)
        {
            super(context);
        }

        public EllipsizeTextView(Context context ,AttributeSet attrs)
        {
            super(context ,attrs);
        }

        public EllipsizeTextView(Context context ,AttributeSet attrs ,int defStyle)
        {
            super(context ,attrs ,defStyle);
        }

        @Override
        protected void onLayout(boolean changed,int left,int top,int right,int bottom)
        {
            super.onLayout(changed,left,top,right,bottom);

            // getWidth includes padding, so the padding is taken off to fit the text to the text area.
            float width = (float)(getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight());

            // Capturing only once keeps the shortened text written by setText below from becoming
            // the source of the next pass.
            if(null == mTotalText)
            {
                mTotalText = getText();
            }

            CharSequence newText = null;

            TextPaint tp = getPaint();

            if(mEllipsizeType == END)
            {
                newText = TextUtils.ellipsize(mTotalText ,tp ,width ,TextUtils.TruncateAt.END);
            }
            else if(mEllipsizeType == MIDDLE)
            {
                newText = TextUtils.ellipsize(mTotalText ,tp ,width ,TextUtils.TruncateAt.MIDDLE);
            }
            else
            {
                newText = TextUtils.ellipsize(mTotalText ,tp ,width ,TextUtils.TruncateAt.START);
            }
            
            setText(newText);
        }

        public void   resetTotalText()
        {
            mTotalText = null;
        }

        /**
         * The value is not checked, so anything other than END or MIDDLE truncates at the start.
         */
        public  void   setEllipsizeType(int type)
        {
            this.mEllipsizeType = type; 
        }
    }
