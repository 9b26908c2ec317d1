/*
 * Compound view that inflates a titled edit field with an optional check box and configures it
 * from XML attributes. The attributes give the title text, the hint, whether the check box shows,
 * and one of four input-type codes. The constructor maps each code to a platform InputType value.
 * When the check box is shown, toggling it switches the field between visible and hidden password
 * entry and keeps the cursor at the end. Getters expose the title, edit field and check box for
 * changes after construction.
 */
package com.talletia.heartyservice.common.datatype;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talletia.heartyservice.R;
import com.talletia.heartyservice.common.ui.ThemeUtils;
import com.talletia.heartyservice.common.utils.StringUtils;
import com.talletia.mifavor.widget.EditTextZTE;

/**
 * Edit text with a title and an optional checkbox.
 */

public class EditTextLayout extends LinearLayout {

    private View editLayout;

    private TextView title;

    private EditTextZTE editText;

    private CheckBox rightBox;

    private String titleStr;

    private String editHint;

    private boolean showCheckBox;

    /**
     * Holds one of the INPUTYPE_ codes; it defaults to INPUTYPE_PASSWORD_VISIBLE when the
     * attribute is absent.
     */
    private int intputType;

    public static final int INPUTYPE_PASSWORD = 0; // password

    public static final int INPUTYPE_PASSWORD_VISIBLE = 1; // visible password

    public static final int INPUTYPE_TEXT = 2; // text

    public static final int INPUTYPE_NUMBER = 3; // 数字

    public EditTextLayout(Context context) {
        // With null attributes every styled lookup falls back to its default, giving a
        // visible-password field with no title, no hint and a hidden check box.
        this(context, null);
    }

    public EditTextLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EditTextLayout);
        try {
            titleStr = typedArray.getString(R.styleable.EditTextLayout_titlestr);
            editHint = typedArray.getString(R.styleable.EditTextLayout_edithint);
            showCheckBox = typedArray.getBoolean(R.styleable.EditTextLayout_showrightbox, false);
            intputType = typedArray.getInt(R.styleable.EditTextLayout_inputtype, INPUTYPE_PASSWORD_VISIBLE);

            // Inflated with a null parent and then added, so the inflated root's layout_
            // attributes are ignored and addView supplies default layout params.
            editLayout = LayoutInflater.from(context).inflate(R.layout.edittext_with_title, null);
            addView(editLayout);

            title = (TextView) editLayout.findViewById(R.id.edit_title);
            // When StringUtils.hasText rejects the value, the text from the inflated layout is
            // kept.
            if (StringUtils.hasText(titleStr)) {
                title.setText(titleStr);
            }

            editText = (EditTextZTE) editLayout.findViewById(R.id.edit_input);
            editText.SetColor(ThemeUtils.getCurrentThemeColor());
            if (StringUtils.hasText(editHint)) {
                editText.setHint(editHint);
            }
            switch (intputType) {
                case INPUTYPE_PASSWORD:
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    break;
                case INPUTYPE_PASSWORD_VISIBLE:
                    editText.setInputType(InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    break;
                case INPUTYPE_TEXT:
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
                case INPUTYPE_NUMBER:
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
                // Unknown codes fall back to plain text, the same as INPUTYPE_TEXT.
                default:
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                    break;
            }
            rightBox = (CheckBox) editLayout.findViewById(R.id.edit_checkbox);
            if (showCheckBox) {
                rightBox.setVisibility(View.VISIBLE);
                // On the first toggle this listener overrides the input type chosen above,
                // whatever the XML code was.
                rightBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // checked shows the password, unchecked hides it
                        if (isChecked) {
                            editText.setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        } else {
                            editText.setInputType(InputType.TYPE_CLASS_TEXT
                                    | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        }

                        // Changing the input type can reset the cursor, so it is moved back to the
                        // end of the current text.
                        editText.setSelection(editText.getText().length());
                    }
                });
            } else {
                // GONE removes the box from layout, so it takes no space in the row.
                rightBox.setVisibility(View.GONE);
            }

        } finally {
            // recycle runs even when inflation or a cast throws, so the TypedArray is returned in
            // every case.
            if (typedArray != null)
                typedArray.recycle();
        }

    }

    public TextView getTitleView() {
        return title;
    }

    public EditText getEditText() {
        return editText;
    }

    public void setEditTextInputType(int type) {
        // Replaces the type set from XML; a later toggle of a shown check box changes it again.
        editText.setInputType(type);
    }

    public CheckBox getRightBox() {
        return rightBox;
    }

    public void setRightBoxCheckListener(android.widget.CompoundButton.OnCheckedChangeListener checkLinstener) {
        // Replaces the password-toggle listener set in the constructor, so the toggle stops
        // switching input types unless the new listener does it.
        rightBox.setOnCheckedChangeListener(checkLinstener);
    }
}
