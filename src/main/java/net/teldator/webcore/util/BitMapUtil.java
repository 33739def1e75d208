/*
 * Encodes a Bitmap as PNG bytes at quality 100 and can recycle the bitmap once it is compressed;
 * the byte array is then read from the stream that compression already filled.
 */
package net.teldator.webcore.util;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class BitMapUtil {
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
