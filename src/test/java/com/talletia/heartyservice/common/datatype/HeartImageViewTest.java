package com.talletia.heartyservice.common.datatype;

import static org.junit.Assert.assertNotEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeartImageViewTest {

    @Test
    public void theCircleShowsOnTheBlackFill() {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        new HeartImageView(RuntimeEnvironment.getApplication(), null).draw(new Canvas(bitmap));
        // the circle round (40, 70) of radius 30 passes through (40, 40), where the fill is black
        assertNotEquals(Color.BLACK, bitmap.getPixel(40, 40));
    }
}
