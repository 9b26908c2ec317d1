/*
 * A platform alert dialog whose Builder records every setting in its own fields and applies them
 * only in create(), so the order of the setter calls matters only where two setters write the same
 * field. When an adapter or item list was given, create() builds a ListView with createListView,
 * stores it in the dialog's mListView and sets it as the dialog's view. getListView then returns
 * that list in place of the platform one. The list's click listener uses the choice mode to decide
 * whether a click toggles a check, reports a single choice, or reports a plain item and dismisses.
 */
package com.talletia.mifavor.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * The mifavor alert dialog. Its Builder gathers what the caller sets and create() puts it on a
 * new AlertDialog; item lists are shown in a ListView of the dialog's own.
 */
public class AlertDialog extends android.app.AlertDialog {
    /**
     * Set only by Builder.create when items or an adapter were given; otherwise it stays null and
     * getListView falls back to the platform list.
     */
    private ListView mListView;

    public AlertDialog(Context context) {
        super(context);
    }

    public AlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected AlertDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public ListView getListView() {
        return mListView != null ? mListView : super.getListView();
    }

    /**
     * Each setter overwrites one field and returns the builder for chaining, so when a setter is
     * called twice only the last call counts.
     */
    public static class Builder {
        /**
         * Choice modes the builder keeps for createListView; they are its own codes, which
         * createListView maps to the ListView choice modes.
         */
        private static final int CHOICE_NONE = 0;
        private static final int CHOICE_SINGLE = 1;
        private static final int CHOICE_MULTI = 2;

        private final Context mContext;
        /**
         * 0 when the one-argument constructor is used; it is passed unchanged to the AlertDialog
         * constructor in create.
         */
        private final int mTheme;
        private CharSequence mTitle;
        private View mCustomTitle;
        private CharSequence mMessage;
        private Drawable mIcon;
        private int mIconId;
        /**
         * Slot 0 is the positive button, 1 the negative and 2 the neutral, in the same order as
         * the which array in create.
         */
        private final CharSequence[] mButtonTexts = new CharSequence[3];
        private final DialogInterface.OnClickListener[] mButtonListeners =
                new DialogInterface.OnClickListener[3];
        private View mView;
        private int mViewLayoutResId;
        private boolean mCancelable = true;
        private DialogInterface.OnCancelListener mOnCancelListener;
        private DialogInterface.OnDismissListener mOnDismissListener;
        private DialogInterface.OnKeyListener mOnKeyListener;
        private ListAdapter mAdapter;
        private int mChoiceMode = CHOICE_NONE;
        /**
         * -1 means no item starts checked; createListView checks and scrolls to the item only when
         * this is 0 or more.
         */
        private int mCheckedItem = -1;
        /**
         * The caller's array itself is kept, not a copy, and multi-choice clicks write the new
         * states into it.
         */
        private boolean[] mCheckedItems;
        private DialogInterface.OnClickListener mOnItemClickListener;
        private DialogInterface.OnMultiChoiceClickListener mOnMultiChoiceClickListener;

        public Builder(Context context) {
            this(context, 0);
        }

        public Builder(Context context, int themeResId) {
            mContext = context;
            mTheme = themeResId;
        }

        public Context getContext() {
            return mContext;
        }

        public Builder setTitle(int titleId) {
            return setTitle(mContext.getText(titleId));
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setCustomTitle(View customTitleView) {
            mCustomTitle = customTitleView;
            return this;
        }

        public Builder setMessage(int messageId) {
            return setMessage(mContext.getText(messageId));
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setIcon(int iconId) {
            mIconId = iconId;
            return this;
        }

        public Builder setIcon(Drawable icon) {
            mIcon = icon;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(0, text, listener);
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(1, text, listener);
        }

        public Builder setNeutralButton(int textId, DialogInterface.OnClickListener listener) {
            return setNeutralButton(mContext.getText(textId), listener);
        }

        public Builder setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            return setButton(2, text, listener);
        }

        /**
         * A listener stored without text is ignored, because create adds a button only when its
         * text is non-null.
         */
        private Builder setButton(int index, CharSequence text, DialogInterface.OnClickListener listener) {
            mButtonTexts[index] = text;
            mButtonListeners[index] = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            mCancelable = cancelable;
            return this;
        }

        public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
            mOnCancelListener = onCancelListener;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            mOnDismissListener = onDismissListener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
            mOnKeyListener = onKeyListener;
            return this;
        }

        public Builder setItems(int itemsId, DialogInterface.OnClickListener listener) {
            return setItems(mContext.getResources().getTextArray(itemsId), listener);
        }

        public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            // Items are shown in an ArrayAdapter whose text goes into android.R.id.text1 of the
            // platform select_dialog_item row.
            return setAdapter(itemAdapter(android.R.layout.select_dialog_item, items), listener);
        }

        public Builder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            mAdapter = adapter;
            mOnItemClickListener = listener;
            // Resets the mode to none, so a previous single or multi choice setting no longer
            // applies; the checked values it left behind are then ignored by createListView.
            mChoiceMode = CHOICE_NONE;
            return this;
        }

        public Builder setSingleChoiceItems(int itemsId, int checkedItem,
                DialogInterface.OnClickListener listener) {
            return setSingleChoiceItems(mContext.getResources().getTextArray(itemsId), checkedItem, listener);
        }

        public Builder setSingleChoiceItems(CharSequence[] items, int checkedItem,
                DialogInterface.OnClickListener listener) {
            return setSingleChoiceItems(
                    itemAdapter(android.R.layout.select_dialog_singlechoice, items), checkedItem, listener);
        }

        public Builder setSingleChoiceItems(ListAdapter adapter, int checkedItem,
                DialogInterface.OnClickListener listener) {
            mAdapter = adapter;
            mOnItemClickListener = listener;
            // The item listener is called on each tap, but in this mode the dialog stays open.
            mCheckedItem = checkedItem;
            mChoiceMode = CHOICE_SINGLE;
            return this;
        }

        public Builder setMultiChoiceItems(int itemsId, boolean[] checkedItems,
                DialogInterface.OnMultiChoiceClickListener listener) {
            return setMultiChoiceItems(mContext.getResources().getTextArray(itemsId), checkedItems, listener);
        }

        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                DialogInterface.OnMultiChoiceClickListener listener) {
            // Unlike the single-choice setters, there is no adapter overload; the items always go
            // into the platform multichoice row layout.
            mAdapter = itemAdapter(android.R.layout.select_dialog_multichoice, items);
            mCheckedItems = checkedItems;
            mOnMultiChoiceClickListener = listener;
            mChoiceMode = CHOICE_MULTI;
            return this;
        }

        public Builder setView(int layoutResId) {
            // The two setView forms clear each other's field, so only the last one is used; an
            // adapter still takes precedence in create.
            mView = null;
            mViewLayoutResId = layoutResId;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            mViewLayoutResId = 0;
            return this;
        }

        private ListAdapter itemAdapter(int layout, CharSequence[] items) {
            return new ArrayAdapter<>(mContext, layout, android.R.id.text1, items);
        }

        public AlertDialog create() {
            final AlertDialog dialog = new AlertDialog(mContext, mTheme);
            // A custom title view takes precedence over the title text, and an icon drawable takes
            // precedence over an icon resource id.
            if (mCustomTitle != null) {
                dialog.setCustomTitle(mCustomTitle);
            } else if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            if (mIcon != null) {
                dialog.setIcon(mIcon);
            } else if (mIconId != 0) {
                dialog.setIcon(mIconId);
            }
            int[] which = {BUTTON_POSITIVE, BUTTON_NEGATIVE, BUTTON_NEUTRAL};
            // Maps slot i to its platform button constant, for example slot 1 to BUTTON_NEGATIVE.
            for (int i = 0; i < which.length; i++) {
                if (mButtonTexts[i] != null) {
                    dialog.setButton(which[i], mButtonTexts[i], mButtonListeners[i]);
                }
            }
            if (mAdapter != null) {
                dialog.mListView = createListView(dialog);
                dialog.setView(dialog.mListView);
            } else if (mView != null) {
                dialog.setView(mView);
            } else if (mViewLayoutResId != 0) {
                // Inflates with the dialog's context so its theme applies; with no parent, the
                // layout_ attributes of the root are not applied.
                dialog.setView(LayoutInflater.from(dialog.getContext()).inflate(mViewLayoutResId, null));
            }
            dialog.setCancelable(mCancelable);
            // Only a cancelable dialog is set to cancel on an outside touch; otherwise that
            // setting is left as the dialog has it.
            if (mCancelable) {
                dialog.setCanceledOnTouchOutside(true);
            }
            // Called even when the listener is null, so that a null listener leaves the dialog
            // with none.
            dialog.setOnCancelListener(mOnCancelListener);
            dialog.setOnDismissListener(mOnDismissListener);
            if (mOnKeyListener != null) {
                dialog.setOnKeyListener(mOnKeyListener);
            }
            return dialog;
        }

        private ListView createListView(final AlertDialog dialog) {
            final ListView list = new ListView(dialog.getContext());
            list.setAdapter(mAdapter);
            if (mChoiceMode == CHOICE_SINGLE) {
                list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                if (mCheckedItem > -1) {
                    list.setItemChecked(mCheckedItem, true);
                    list.setSelection(mCheckedItem);
                }
            } else if (mChoiceMode == CHOICE_MULTI) {
                list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                if (mCheckedItems != null) {
                    // Index i of the array checks list position i, so the array is expected to run
                    // parallel to the items.
                    for (int i = 0; i < mCheckedItems.length; i++) {
                        list.setItemChecked(i, mCheckedItems[i]);
                    }
                }
            }
            // Copies the builder's fields into locals so the click listener keeps this dialog's
            // settings even if the builder is changed and reused afterwards.
            final int mode = mChoiceMode;
            final boolean[] checkedItems = mCheckedItems;
            final DialogInterface.OnClickListener itemListener = mOnItemClickListener;
            final DialogInterface.OnMultiChoiceClickListener multiListener = mOnMultiChoiceClickListener;
            list.setOnItemClickListener((parent, view, position, id) -> {
                if (mode == CHOICE_MULTI) {
                    // The list has already toggled the item by the time the listener runs, so this
                    // is its new state; for example, with checked {true, false}, tapping item 1
                    // stores true at index 1, calls the listener with (dialog, 1, true) and leaves
                    // the dialog open.
                    boolean checked = list.isItemChecked(position);
                    if (checkedItems != null) {
                        checkedItems[position] = checked;
                    }
                    if (multiListener != null) {
                        multiListener.onClick(dialog, position, checked);
                    }
                    return;
                }
                if (itemListener != null) {
                    itemListener.onClick(dialog, position);
                }
                // Only a plain item list dismisses after the click; a single-choice dialog stays
                // open, and a plain list dismisses even without a listener.
                if (mode == CHOICE_NONE) {
                    dialog.dismiss();
                }
            });
            return list;
        }

        public AlertDialog show() {
            AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
