/*
 * Offers a bottom sheet with camera, gallery and cancel, then turns the returned result into a
 * Bitmap in onActivityResult and passes it to outputBitmap. Request codes 1 and 2 tell the two
 * sources apart. Any other code, a cancelled result or a missing picture ends without a callback.
 * path is the gallery item's content URI as text, and null for camera shots.
 */
package com.meltavex.driving_school.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.meltavex.driving_school.BaseActivity;
import com.meltavex.driving_school.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * A screen that can take a picture: takePhoto() lets the user choose camera or gallery, and the
 * decoded picture is handed to outputBitmap.
 */
public class PicBaseActivity extends BaseActivity {
	private static final int FROM_CAMERA = 1;
	private static final int FROM_GALLERY = 2;
	/**
	 * Recreated on every takePhoto; the click listener closes whichever dialog is current.
	 */
	private Dialog picDialog;

	public void takePhoto() {
		View view = View.inflate(this, R.layout.lq_dialog_pic_chooser, null);
		View.OnClickListener click = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed first for every button, so cancel only closes the sheet.
				picDialog.dismiss();
				if (v.getId() == R.id.fromCamera) {
					startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), FROM_CAMERA);
				} else if (v.getId() == R.id.fromGallery) {
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(intent, FROM_GALLERY);
				}
			}
		};
		view.findViewById(R.id.fromCamera).setOnClickListener(click);
		view.findViewById(R.id.fromGallery).setOnClickListener(click);
		view.findViewById(R.id.cancel).setOnClickListener(click);
		picDialog = new Dialog(this, R.style.bottom_dialog);
		picDialog.setContentView(view);
		Window w = picDialog.getWindow();
		w.setGravity(Gravity.BOTTOM);
		w.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		picDialog.setCanceledOnTouchOutside(true);
		picDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// super runs first, so the base class still sees results with other request codes or a
		// cancelled result.
		if (resultCode != RESULT_OK) {
			return;
		}
		Bitmap bitmap = null;
		String path = null;
		// The camera returns only a small thumbnail this way, not the full-size photo.
		if (requestCode == FROM_CAMERA && data != null && data.getExtras() != null) {
			// without EXTRA_OUTPUT the camera hands back its picture in the "data" extra
			bitmap = (Bitmap) data.getExtras().get("data");
		} else if (requestCode == FROM_GALLERY && data != null && data.getData() != null) {
			path = data.getData().toString();
			try {
				InputStream in = getContentResolver().openInputStream(data.getData());
				// The whole image is decoded at full size; decodeStream yields null for unreadable
				// data, which then skips outputBitmap.
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (bitmap != null) {
			outputBitmap(bitmap, path);
		}
	}

	/** Receives the chosen picture; subclasses show and upload it. */
	public void outputBitmap(Bitmap bitmap, String path) {
	}
}
