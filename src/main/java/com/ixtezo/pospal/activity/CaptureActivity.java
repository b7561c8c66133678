/*
 * onResume opens the camera and onPause releases it. Preview starts when both the camera and the
 * surface exist, whichever is ready second. Frames arrive on onPreviewFrame and go through one
 * shared reader, first as they are and then turned 90 degrees. The first text found ends the
 * screen with RESULT_OK, and the decoded flag drops any frame that arrives after it.
 */
package com.ixtezo.pospal.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ixtezo.pospal.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * 扫一扫：后置摄像头预览，逐帧识别二维码和CODE128条码，识别到的内容放在 "codedContent" 里返回
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * CodePayActivity reads the scan result under this same key.
	 */
	private static final String DECODED_CONTENT_KEY = "codedContent";

	private SurfaceView surfaceView;
	private Camera camera;
	/**
	 * Lets onResume start the preview only if the surface already exists; otherwise surfaceCreated
	 * starts it.
	 */
	private boolean hasSurface = false;
	/**
	 * Set after the first decode so frames already queued before finish are ignored; onResume
	 * clears it.
	 */
	private boolean decoded = false;
	private int previewWidth, previewHeight;
	private MultiFormatReader reader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		surfaceView = (SurfaceView) findViewById(R.id.capture_preview);
		surfaceView.getHolder().addCallback(this);

		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
		formats.add(BarcodeFormat.QR_CODE);
		formats.add(BarcodeFormat.CODE_128);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader = new MultiFormatReader();
		// The reader and its hints are built once and reused for every frame; decode resets it
		// after each attempt.
		reader.setHints(hints);
	}

	@Override
	protected void onResume() {
		super.onResume();
		decoded = false;
		try {
			// open() gives the first back-facing camera, or null if there is none.
			camera = Camera.open();
		} catch (RuntimeException e) {
			Log.e("ixtezo", "open camera failed", e);
			camera = null;
		}
		if (camera == null) {
			Toast.makeText(this, "无法打开相机，请检查相机权限", Toast.LENGTH_LONG).show();
			setResult(RESULT_CANCELED);
			// With no camera the screen ends at once with RESULT_CANCELED, so the caller gets no
			// content.
			finish();
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		previewWidth = size.width;
		previewHeight = size.height;
		// Back camera sensors are mounted landscape; turn the preview to the screen's rotation.
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		// Example: rotation 0 (portrait) gives (450 - 0) % 360 = 90, rotation 1 gives 0, rotation
		// 2 gives 270 and rotation 3 gives 180.
		camera.setDisplayOrientation((450 - rotation * 90) % 360);
		// onPause clears this callback before it releases the camera, so no frame arrives for a
		// released camera.
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview(surfaceView.getHolder());
		}
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	private void startPreview(SurfaceHolder holder) {
		if (camera == null) {
			return;
		}
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			Log.e("ixtezo", "camera preview failed", e);
		}
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// A frame shorter than one luminance plane is skipped. For example, a 640x480 preview
		// needs at least 307200 bytes.
		if (decoded || data == null || data.length < previewWidth * previewHeight) {
			return;
		}
		// NV21: the first width*height bytes are the luminance plane. A barcode held upright in
		// a portrait screen lies across the landscape frame, so the turned frame is tried too.
		String text = decode(data, previewWidth, previewHeight);
		if (text == null) {
			// The turned plane is height wide and width high, so the size arguments are swapped.
			text = decode(rotate(data, previewWidth, previewHeight), previewHeight, previewWidth);
		}
		if (text != null) {
			decoded = true;
			Log.d("ixtezo", "scan decoded");
			Intent intent = new Intent();
			intent.putExtra(DECODED_CONTENT_KEY, text);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	private String decode(byte[] luminance, int width, int height) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height,
				0, 0, width, height, false);
		try {
			// Any ReaderException means this frame has no readable code, and the method returns
			// null.
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			// The reset runs in finally, so the reader's state is cleared after every attempt,
			// whether it found a code or not.
			reader.reset();
		}
	}

	/**
	 * 亮度平面顺时针旋转90度
	 */
	private byte[] rotate(byte[] data, int width, int height) {
		byte[] rotated = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Source pixel (x, y) goes to row x, column height-1-y of a plane that is height
				// wide. Example: width 4, height 2, pixel (0, 0) lands at index 1 and pixel (3, 1)
				// at index 6.
				rotated[x * height + height - 1 - y] = data[y * width + x];
			}
		}
		return rotated;
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!hasSurface) {
			hasSurface = true;
			startPreview(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// After this the next surfaceCreated starts the preview again, if the camera is still
		// open.
		hasSurface = false;
	}
}
