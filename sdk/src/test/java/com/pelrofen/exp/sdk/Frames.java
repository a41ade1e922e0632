package com.pelrofen.exp.sdk;

import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.pelrofen.stubs.ShadowExpScanner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** Shared by both editions' tests: camera frames holding a code, the scan screen's preview surface, and the engine calls. */
public final class Frames {

	/** App keys of both forms: offline ('-' at index 26 or later) and open-API; both expire 20261231. */
	public static final String OFFLINE_KEY = "0123456789ABCDEF01233FC6F1-Npzr";
	public static final String OPEN_KEY = "0123456789ABCDEF01233FC6F2";

	/** An NV21 frame, white, with the code drawn black in its middle; null text gives a blank frame. */
	public static byte[] frame(String text, BarcodeFormat format, int width, int height) throws WriterException {
		// NV21 holds width*height luma bytes followed by half as many chroma bytes. For example,
		// 320x240 gives 115200 bytes. Only the luma part is drawn on.
		byte[] frame = new byte[width * height * 3 / 2];
		Arrays.fill(frame, (byte) 0xFF);
		if (text != null) {
			// The code size is three quarters of the shorter side. For example, 240 gives 180.
			int side = Math.min(width, height) * 3 / 4;
			BitMatrix code = new MultiFormatWriter().encode(text, format,
					format == BarcodeFormat.QR_CODE ? side : width * 3 / 4, side);
			int left = (width - code.getWidth()) / 2;
			int top = (height - code.getHeight()) / 2;
			for (int y = 0; y < code.getHeight(); y++) {
				for (int x = 0; x < code.getWidth(); x++) {
					if (code.get(x, y)) {
						// This writes a row-major index into the luma plane. A black module
						// becomes 0 on the white 0xFF background.
						frame[(top + y) * width + left + x] = 0;
					}
				}
			}
		}
		return frame;
	}

	/** Fires surfaceCreated on the screen's preview surface, as the system does once it exists. */
	public static void createSurface(Activity activity) {
		// The content view's first child is the root layout set in onCreate, and that layout's
		// first child is the SurfaceView.
		ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		SurfaceView surface = (SurfaceView) root.getChildAt(0);
		// Robolectric fires no surface callbacks by itself, so each registered callback is invoked
		// here.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
	}

	/** Hands the camera's preview callback a frame of its preview size holding the Code 128 code. */
	public static void preview(Camera camera, String text) throws WriterException {
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(frame(text, BarcodeFormat.CODE_128, size.width, size.height));
	}

	/** The engine stand-in, recording which of its members the SDK calls. */
	@Implements(className = "com.pelrofen.nativelib.ExpScanner", isInAndroidSdk = false)
	public static class RecordingEngine extends ShadowExpScanner {
		/**
		 * The list is static and shared across tests, so each test clears it in its setUp.
		 */
		public static final List<String> calls = new ArrayList<String>();

		@Implementation
		protected static void Destroy() {
			calls.add("Destroy");
		}

		@Implementation
		protected static int DetectBarCodeAndNumberROI(byte[] grayData, int width, int height, int roiLeft, int roiTop,
				int roiWidth, int roiHeight, byte[] rectBlocks, int addComplex) {
			calls.add("ROI");
			return ShadowExpScanner.DetectBarCodeAndNumberROI(grayData, width, height, roiLeft, roiTop, roiWidth, roiHeight, rectBlocks, addComplex);
		}

		@Implementation
		protected static int DetectBarCodeAndNumberROIBtw(byte[] grayData, int width, int height, int roiLeft, int roiTop,
				int roiWidth, int roiHeight, byte[] rectBlocks, int addComplex) {
			calls.add("ROIBtw");
			// ROIBtw delegates to the same ROI stub, so both return the same result and are told
			// apart only by the recorded name.
			return ShadowExpScanner.DetectBarCodeAndNumberROI(grayData, width, height, roiLeft, roiTop, roiWidth, roiHeight, rectBlocks, addComplex);
		}
	}
}
