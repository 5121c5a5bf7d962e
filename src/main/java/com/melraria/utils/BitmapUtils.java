package com.melraria.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * 图片工具: the carousel's dots, frames and buttons, drawn at the sizes passed.
 */
public final class BitmapUtils {

    private static Paint paint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        return paint;
    }

    private static Bitmap roundRect(int width, int height, float radius, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawRoundRect(new RectF(0, 0, width, height), radius, radius, paint(color));
        return bitmap;
    }

    /** The current page's dot. */
    public static Bitmap createCircle(int size, int padding) {
        return roundRect(size, size, size / 2f, 0xFF1E88E5);
    }

    /** The other pages' dots. */
    public static Bitmap createGrayCircle(int size, int padding) {
        return roundRect(size, size, size / 2f, 0xFF9E9E9E);
    }

    /** The ring behind each dot. */
    public static Bitmap createWhiteCircle(int size, int padding) {
        return roundRect(size, size, size / 2f, 0xFFFFFFFF);
    }

    /** The download button. */
    public static Bitmap createLightRoundRect(int width, int height, float radius) {
        return roundRect(width, height, radius, 0xFF2E7D32);
    }

    /** The exit button. */
    public static Bitmap createGrayRoundRect(int width, int height, float radius) {
        return roundRect(width, height, radius, 0xFF616161);
    }

    /** The frame behind each ad image. */
    public static Bitmap createRoundedRect(int size, float radius) {
        return roundRect(size, size, radius, 0xFFFFFFFF);
    }

    /** The close button's background: a dark disc in a white ring. */
    public static Bitmap createRoundedBorder(int size, int padding) {
        Bitmap bitmap = roundRect(size, size, size / 2f, 0xFFFFFFFF);
        float ring = Math.max(1, size / 12f);
        new Canvas(bitmap).drawOval(new RectF(ring, ring, size - ring, size - ring), paint(0xFF333333));
        return bitmap;
    }

    /** The close button's cross. */
    public static Bitmap createCross(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = paint(0xFFFFFFFF);
        paint.setStrokeWidth(Math.max(2, size / 8f));
        paint.setStrokeCap(Paint.Cap.ROUND);
        Canvas canvas = new Canvas(bitmap);
        float a = size / 4f, b = size - a;
        canvas.drawLine(a, a, b, b, paint);
        canvas.drawLine(a, b, b, a, paint);
        return bitmap;
    }
}
