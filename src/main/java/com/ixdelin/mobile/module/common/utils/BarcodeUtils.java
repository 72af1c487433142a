/*
 * Both code formats go through one private encoder. ZXing turns the text into a bit matrix, and
 * each bit becomes one pixel of an ARGB bitmap: set bits black, clear bits white.
 */
package com.ixdelin.mobile.module.common.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

/**
 * Draws codes as black-on-white bitmaps of the given size with ZXing: Code 128 barcodes and QR
 * codes. Null when the text cannot be encoded.
 */
public class BarcodeUtils {

    public static Bitmap createBarcode(String content, int width, int height) {
        return encode(content, BarcodeFormat.CODE_128, width, height);
    }

    public static Bitmap createQrCode(String content, int width, int height) {
        return encode(content, BarcodeFormat.QR_CODE, width, height);
    }

    public static Bitmap encodeQrCode(String content, int width, int height) {
        return createQrCode(content, width, height);
    }

    private static Bitmap encode(String content, BarcodeFormat format, int width, int height) {
        // Null or empty text returns null before ZXing is asked.
        if (content == null || content.length() == 0) return null;
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // A margin of 1 keeps a one-module quiet zone instead of ZXing's wider default.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(content, format, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        // The matrix's own size is used rather than the requested one, because ZXing may return a
        // larger matrix when the code needs more room.
        int w = matrix.getWidth();
        int h = matrix.getHeight();
        int[] pixels = new int[w * h];
        for (int y = 0; y < h; y++) {
            // Row-major order: pixel (x, y) is at index y*w+x, so x 3 on row 2 of a 100-wide image
            // is index 203.
            int offset = y * w;
            for (int x = 0; x < w; x++) {
                pixels[offset + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
        return bitmap;
    }
}
