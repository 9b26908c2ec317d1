/*
 * Lets views take either one color or a foreground and background pair.
 */
package com.talletia.heartyservice.common.ui;

public interface SetColorable {
    void setColor(int color);

    void setColor(int fgColor, int bgColor);
}
