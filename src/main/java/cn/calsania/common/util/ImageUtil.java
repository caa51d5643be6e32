/*
 * Image helpers for a picked photo. One rotates a decoded bitmap upright from its file's EXIF
 * orientation tag, and the other encodes a bitmap as JPEG bytes. Both hand back their input, or
 * null, unchanged when there is nothing to do.
 */
package cn.calsania.common.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * Turns the bitmap by the EXIF orientation of the file it was decoded from.
     */
    public static Bitmap processExifTransform(String path, Bitmap bitmap) {
        if (bitmap == null || path == null) {
            return bitmap;
        }
        int degrees;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degrees = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degrees = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degrees = 270;
                    break;
                // Normal, flipped, transposed and undefined orientations all end here and keep the
                // bitmap as it is.
                default:
                    return bitmap;
            }
        } catch (IOException e) {
            // An EXIF header that cannot be read counts as no rotation.
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // This makes a filtered copy of the whole bitmap through the rotation. At 90 or 270
        // degrees, width and height swap, so a 400x300 image comes back 300x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * JPEG bytes of the bitmap, null for no bitmap.
     */
    public static byte[] bitmap2Bytes(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The bitmap is encoded in memory as JPEG at quality 90 of 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
