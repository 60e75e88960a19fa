// Small replacement for xUtils' BitmapUtils: display(view, url) downloads the image off the main thread and shows it on the main thread (ImageView: bitmap, other views: background); failures show nothing.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {
	private final Context context;

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public void display(final View view, final String url) {
		// Every call downloads again on a new thread with no cache, whereas xUtils serves repeated
		// URLs from its memory and disk caches.
		Thread thread = new Thread(() -> {
			Bitmap bitmap;
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				try (InputStream in = conn.getInputStream()) {
					bitmap = BitmapFactory.decodeStream(in);
				} finally {
					conn.disconnect();
				}
			} catch (Exception e) {
				return;
			}
			if (bitmap == null)
				return;
			new Handler(Looper.getMainLooper()).post(() -> {
				if (view instanceof ImageView)
					((ImageView) view).setImageBitmap(bitmap);
				else
					view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
			});
		});
		thread.setDaemon(true);
		thread.start();
	}
}
