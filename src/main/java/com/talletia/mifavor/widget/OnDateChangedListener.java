package com.talletia.mifavor.widget;

/**
 * The call back used to indicate the date changed.
 */
interface OnDateChangedListener {
    /**
     * Takes no arguments, so listeners must read the new date from its source.
     */
    void onDateChanged();
}
