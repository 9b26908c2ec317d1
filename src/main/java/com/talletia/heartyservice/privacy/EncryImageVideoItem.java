/*
 * An EncryItem that carries two Bitmap fields, bitMap and originalBitmap.
 */
package com.talletia.heartyservice.privacy;

import android.graphics.Bitmap;

class EncryImageVideoItem extends EncryItem {
	protected Bitmap bitMap;
	protected Bitmap originalBitmap;
}
