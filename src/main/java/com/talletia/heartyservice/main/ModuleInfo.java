/*
 * Renders a drawable resource into PNG bytes and carries them with the text fields that describe
 * one module row. ModulesInfoDBHelper creates one per module, fills in the public fields and
 * copies them into the database. The icon is drawn and compressed once, in the constructor, so
 * later reads of module_icon cost nothing.
 */
package com.talletia.heartyservice.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class ModuleInfo {
    private static final String TAG = ModuleInfo.class.getSimpleName();
    public byte[] module_icon;
    public String keywords;
    public String title_cn;
    public String title_en;
    public String subtitle_cn;
    public String subtitle_en;
    public String module_intent;
    public String package_name;
    public String class_name;
    private Context mContext;

    public ModuleInfo(Context context, int drawable_id, int color_id) {
        mContext = context;
        Bitmap bm = getBitmapFromDrawable(mContext, drawable_id, mContext.getColor(color_id));
        module_icon = getByteArray(bm);
        // These default to empty strings rather than null, so a module with no explicit target
        // stores "" in the package and class columns unless a caller overrides them.
        package_name = "";
        class_name = "";
    }

    private byte[] getByteArray(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the bytes produced.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] bs = baos.toByteArray();
        return bs;
    }

    public Bitmap getBitmapFromDrawable(Context context, int drawableId, int color) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // A bitmap-backed drawable is returned as it is, untinted, because color is applied only
        // on the vector path. Any other drawable type throws, and since the constructor calls
        // this, building a ModuleInfo with such a resource fails.
        if (drawable instanceof BitmapDrawable) {
            Log.i(TAG, "Robin getbitmap bitmapdrawable ____");
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof VectorDrawable) {
            Log.i(TAG, "Robin getbitmap VectorDrawable ____");
            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // A drawable's bounds start empty, so without this call draw would paint nothing into
            // the bitmap.
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.setTint(color);
            drawable.draw(canvas);
            return bitmap;
        } else {
            throw new IllegalArgumentException("unsupported drawable type");
        }
    }

}
