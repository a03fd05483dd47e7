package com.tms.sdk.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Takes the colors of a colorized notification from its image: the background is the image's
 * dominant color, the title text the one of white and black that contrasts more with it, and the
 * body text the title color blended 30% toward the background.
 */
public class BitmapColorExtractor {

    /** The image is scaled so its longer side is at most this many pixels before counting colors. */
    private static final int SAMPLE_SIZE = 64;

    private final int backgroundColor;
    private final int titleTextColor;
    private final int bodyTextColor;

    /**
     * A null bitmap gives a white background.
     */
    public BitmapColorExtractor(Context context, Bitmap bitmap) {
        backgroundColor = bitmap == null ? Color.WHITE : findDominantColor(bitmap);
        titleTextColor = ColorUtils.calculateContrast(Color.WHITE, backgroundColor)
                >= ColorUtils.calculateContrast(Color.BLACK, backgroundColor) ? Color.WHITE : Color.BLACK;
        bodyTextColor = ColorUtils.blendARGB(titleTextColor, backgroundColor, 0.3f);
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    public int getBodyTextColor() {
        return bodyTextColor;
    }

    /**
     * Counts the opaque pixels of a scaled copy in buckets of 4 bits per channel and returns the
     * average color of the fullest bucket, opaque. An image with no opaque pixel gives white.
     */
    private static int findDominantColor(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scale = Math.min(1f, (float) SAMPLE_SIZE / Math.max(width, height));
        Bitmap sample = scale < 1f
                ? Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true)
                : bitmap;

        int[] pixels = new int[sample.getWidth() * sample.getHeight()];
        sample.getPixels(pixels, 0, sample.getWidth(), 0, 0, sample.getWidth(), sample.getHeight());
        if (sample != bitmap) sample.recycle();

        // bucket -> {count, red sum, green sum, blue sum}
        Map<Integer, long[]> buckets = new HashMap<Integer, long[]>();
        long[] best = null;
        for (int pixel : pixels) {
            if (Color.alpha(pixel) < 128) continue;
            int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
            int key = ((r >> 4) << 8) | ((g >> 4) << 4) | (b >> 4);
            long[] bucket = buckets.get(key);
            if (bucket == null) {
                bucket = new long[4];
                buckets.put(key, bucket);
            }
            bucket[0]++;
            bucket[1] += r;
            bucket[2] += g;
            bucket[3] += b;
            if (best == null || bucket[0] > best[0]) best = bucket;
        }

        if (best == null) return Color.WHITE;
        return Color.rgb((int) (best[1] / best[0]), (int) (best[2] / best[0]), (int) (best[3] / best[0]));
    }
}
