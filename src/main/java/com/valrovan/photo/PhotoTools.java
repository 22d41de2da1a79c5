package com.valrovan.photo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a picture for the game: the camera for the type "camera", the picture picker for any other.
 * The picture is saved as a file the game can read, its path goes to Unity's ClientMain through
 * lnsdk_PhotoCallback, and the screen closes; a cancel just closes it.
 */
public class PhotoTools extends Activity {

	private static final String TAG = "PhotoTools";
	public static final String TYPE_CAMERA = "camera";
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUEST_PICK = 2;
	private File photo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		photo = new File(getExternalFilesDir(null), "photo.jpg");
		if (TYPE_CAMERA.equals(getIntent().getStringExtra("type"))) {
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
		} else {
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_PICK);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null && save(requestCode, data)) {
			UnityPlayer.UnitySendMessage("ClientMain", "lnsdk_PhotoCallback", photo.getAbsolutePath());
		}
		finish();
	}

	/** Writes the camera's picture, or the picked one, into the photo file. */
	private boolean save(int requestCode, Intent data) {
		try (OutputStream out = new FileOutputStream(photo)) {
			if (requestCode == REQUEST_CAMERA) {
				// Without EXTRA_OUTPUT the camera hands its picture back in the "data" extra.
				Bitmap picture = (Bitmap) data.getExtras().get("data");
				return picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			try (InputStream in = getContentResolver().openInputStream(data.getData())) {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			}
			return true;
		} catch (IOException | RuntimeException e) {
			Log.w(TAG, "picture not saved: " + e);
			return false;
		}
	}
}
