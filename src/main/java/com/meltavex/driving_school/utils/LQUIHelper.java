/*
 * Static helpers with no state except the shared Avatar drawable. jump and jumpForResult build an
 * explicit Intent for a class and attach extras only when a Bundle is given. createDrawable and
 * setButtonClickStatus build drawables in code, and getbitmap makes a blocking network read.
 */
package com.meltavex.driving_school.utils;

import java.io.InputStream;
import java.net.URL;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shared helpers: starting screens, toasts, log lines, text spans and small drawables.
 */
public class LQUIHelper {

	/**
	 * The signed-in user's avatar: set by MainTabActivity.setAvatar, shown by the profile editor.
	 */
	public static Drawable Avatar;

	public static void jump(Context context, Class<?> cls) {
		// Passing null adds no extras at all. This differs from an empty Bundle: putExtras still
		// gives the Intent an extras object, which entry 3 of MainTabActivity's menu relies on.
		jump(context, cls, null);
	}

	public static void jump(Context context, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(context, cls);
		if (bundle != null)
			intent.putExtras(bundle);
		// No FLAG_ACTIVITY_NEW_TASK is added, so context should be an Activity.
		context.startActivity(intent);
	}

	public static void jumpForResult(Activity activity, Class<?> cls, Bundle bundle, int requestCode) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null)
			intent.putExtras(bundle);
		activity.startActivityForResult(intent, requestCode);
	}

	public static void t(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void println(String msg) {
		System.out.println(msg);
	}

	/**
	 * @return the field's text without leading and trailing blanks
	 */
	public static String EdIsEmpty(EditText ed) {
		return ed.getText().toString().trim();
	}

	/**
	 * The text with [start,end) in color and, when size > 0, at size dp.
	 */
	public static SpannableString addColorSpan(String str, int start, int end, int size, int color) {
		SpannableString ss = new SpannableString(str);
		// start and end are character indices with end exclusive; for example "abc" with start 1
		// and end 3 colours "bc". Indices outside the string make setSpan throw.
		ss.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		if (size > 0)
			ss.setSpan(new AbsoluteSizeSpan(size, true), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	/**
	 * A small badge (e.g. "N年教龄"): the text in white on orange.
	 */
	public static Drawable createDrawable(Context context, String text) {
		// scaledDensity follows the user's font scale, so the text and its padding grow together.
		float density = context.getResources().getDisplayMetrics().scaledDensity;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(11 * density);
		int pad = (int) (4 * density);
		// Width is the text width plus one pad on each side, and height is the font's
		// ascent-to-descent span plus one pad. For example, at density 2 the pad is 8, so a text
		// 60 pixels wide gives a badge 76 wide.
		int width = (int) Math.ceil(paint.measureText(text)) + pad * 2;
		int height = (int) Math.ceil(paint.descent() - paint.ascent()) + pad;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		paint.setColor(Color.parseColor("#FF9900"));
		canvas.drawRoundRect(new RectF(0, 0, width, height), pad, pad, paint);
		paint.setColor(Color.WHITE);
		// ascent is negative, so pad / 2 - ascent places the baseline one ascent below half a pad,
		// which puts half of the extra pad above the text and half below.
		canvas.drawText(text, pad, pad / 2 - paint.ascent(), paint);
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * The text shown by an empty list; callers add it to the list's parent and make it the list's
	 * empty view.
	 */
	public static View listEmpty(Activity activity) {
		TextView tv = new TextView(activity);
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		tv.setGravity(Gravity.CENTER);
		tv.setText("暂无数据");
		// Starts hidden; once it is set as a list's empty view, ListView shows and hides it.
		tv.setVisibility(View.GONE);
		return tv;
	}

	/**
	 * Drawable resource pressed while pressed, normal otherwise.
	 */
	public static Drawable setButtonClickStatus(Context context, int normal, int pressed) {
		StateListDrawable sld = new StateListDrawable();
		// States are matched in the order added, so the pressed entry must come before the empty
		// state set, which matches every state.
		sld.addState(new int[] { android.R.attr.state_pressed }, context.getResources().getDrawable(pressed));
		sld.addState(new int[] {}, context.getResources().getDrawable(normal));
		return sld;
	}

	/**
	 * Downloads and decodes an image (off the main thread); null on failure.
	 */
	public static Bitmap getbitmap(String url) {
		try {
			// Blocks on the network; on the main thread Android throws
			// NetworkOnMainThreadException, which this catch turns into null.
			InputStream is = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(is);
			} finally {
				// Closed in finally, so the stream is released even when decoding throws.
				is.close();
			}
		} catch (Exception e) {
			// Any failure, such as a bad URL, no connection or a read error, ends as null, and
			// decodeStream also gives null for data it cannot decode.
			e.printStackTrace();
			return null;
		}
	}
}
