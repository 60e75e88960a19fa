/*
 * Paints the bitmap through a clamped BitmapShader as a circle whose diameter is min(width,
 * height), centred at half that size from the canvas origin. For a 100x60 bitmap this gives a
 * 60x60 drawable showing the disc over its left 60 columns. draw works in canvas coordinates from
 * 0 and does not offset by getBounds().
 */
package com.meltavex.driving_school.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap as a circle (its largest centred disc).
 */
public class CircleImageDrawable extends Drawable {

	private Paint mPaint;
	private int mSize;

	public CircleImageDrawable(Bitmap bitmap) {
		mSize = Math.min(bitmap.getWidth(), bitmap.getHeight());
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// CLAMP stretches the edge pixels outside the bitmap, but the circle never reaches past
		// it.
		mPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
	}

	@Override
	public void draw(Canvas canvas) {
		// The circle reads the shader at the same coordinates, so the bitmap is drawn at its own
		// size with no scaling.
		canvas.drawCircle(mSize / 2f, mSize / 2f, mSize / 2f, mPaint);
	}

	@Override
	public int getIntrinsicWidth() {
		return mSize;
	}

	@Override
	public int getIntrinsicHeight() {
		return mSize;
	}

	@Override
	public void setAlpha(int alpha) {
		mPaint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		mPaint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		// Always translucent, because the corners outside the circle stay transparent.
		return PixelFormat.TRANSLUCENT;
	}
}
