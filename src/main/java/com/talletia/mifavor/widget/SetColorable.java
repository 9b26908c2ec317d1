/*
 * Lets a widget be recolored from a single color int; SeekBarZTE implements it.
 */
package com.talletia.mifavor.widget;

public interface SetColorable {
	void SetColor(int color);
}
