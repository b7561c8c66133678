/*
 * Drives the camera scanner screen under Robolectric by feeding its preview callback synthetic
 * NV21 frames. frame paints a ZXing-encoded code as dark pixels on a light frame sized from the
 * shadow camera's preview size. scan starts the activity and reads its private camera field. It
 * then pushes a blank frame and then the coded frame, and checks that only the coded frame
 * finishes the activity with RESULT_OK. It also checks that pausing releases the camera, and
 * returns the codedContent extra. The tests cover a QR code, a turned CODE_128 barcode and the
 * back key.
 */
package com.ixtezo.pospal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	/** An NV21 preview frame of the camera's size showing the code; turned: held upright in portrait. */
	private static byte[] frame(Camera camera, String text, BarcodeFormat format, int cw, int ch, boolean turned)
			throws Exception {
		// The frame must match whatever preview size the activity configured on the camera, so it
		// is read back from the camera rather than assumed.
		Camera.Size size = camera.getParameters().getPreviewSize();
		int w = size.width, h = size.height;
		BitMatrix code = new MultiFormatWriter().encode(text, format, cw, ch);
		// NV21 holds a w*h luminance plane followed by a half-size interleaved chroma plane, hence
		// w*h*3/2. Only the luminance plane is painted, so for a 640x480 preview the array is
		// 460800 bytes and the first 307200 carry the picture.
		byte[] data = new byte[w * h * 3 / 2];
		// Light background (200) against dark modules (20) gives the decoder a high-contrast
		// image.
		Arrays.fill(data, (byte) 200);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				if (code.get(x, y)) {
					// turned: the landscape frame of a portrait screen, the code's x running up the frame
					int fx = turned ? (w - code.getHeight()) / 2 + y : (w - code.getWidth()) / 2 + x;
					// Turned, code column x counts upward from the bottom of a centred band, so
					// x=0 lands on row (h+cw)/2-1. The code must fit the frame in both directions
					// or the index runs past the luminance plane.
					int fy = turned ? (h + code.getWidth()) / 2 - 1 - x : (h - code.getHeight()) / 2 + y;
					// Row-major index into the luminance plane.
					data[fy * w + fx] = (byte) 20;
				}
			}
		}
		return data;
	}

	private static String scan(String text, BarcodeFormat format, int cw, int ch, boolean turned) throws Exception {
		// setup runs create, start and resume, so the camera is open and the preview callback
		// installed before it is used.
		ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
		CaptureActivity capture = controller.get();
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		// A uniform frame carrying no code must leave the activity running, so the scanner keeps
		// previewing until a decode succeeds.
		shadowOf(camera).invokePreviewCallback(new byte[camera.getParameters().getPreviewSize().width
				* camera.getParameters().getPreviewSize().height * 3 / 2]);
		assertFalse("a blank frame ends the scan", capture.isFinishing());
		shadowOf(camera).invokePreviewCallback(frame(camera, text, format, cw, ch, turned));
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		// Pausing must release the camera so that other apps can open it.
		controller.pause();
		assertTrue("camera kept after onPause", shadowOf(camera).isReleased());
		return shadowOf(capture).getResultIntent().getStringExtra("codedContent");
	}

	@Test
	public void customerQrCodeAndReceiptBarcodeFramesComeBackAsCodedContent() throws Exception {
		assertEquals("280012345678901234", scan("280012345678901234", BarcodeFormat.QR_CODE, 300, 300, false));
		// The one-dimensional code is drawn turned, checking that a frame from a device held
		// upright in portrait still decodes.
		assertEquals("20260305103000000001", scan("20260305103000000001", BarcodeFormat.CODE_128, 400, 120, true));
	}

	@Test
	public void backReturnsCanceled() {
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class).setup().get();
		// Leaving by back must report RESULT_CANCELED so callers can tell it from a scan.
		capture.onBackPressed();
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(capture).getResultCode());
	}
}
