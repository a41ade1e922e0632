/*
 * Wraps a native library, loaded when the class initializes, that sets up an engine, detects
 * barcodes and numbers in grayscale frames, processes images and encodes or decodes JPEG data. The
 * detection wrappers call a private native method and turn its result into a boolean.
 * FindExpressBill keeps the detected barcode in a static field, which getBarCode reads once and
 * clears. RecognizeImage installs a callback in a static field only while the native ProcessImage
 * call runs, and ProgressCallback passes progress to that callback while it is set. All of this
 * static state is shared by every caller in the process.
 */
package com.pelrofen.nativelib;

import android.content.Context;

import java.util.Arrays;

public class ExpScanner
{
	static {
		// Loading here means the library is loaded before any native method of the class can be
		// used; a missing library surfaces as an UnsatisfiedLinkError when the class initializes.
		System.loadLibrary("ExpScanner");
	}

	public static final int MODE_SIMPLE = 0;
	public static final int MODE_NORMAL = 1;
	public static final int MODE_FULL = 2;

	public static final int STEP_CUT_BIG_IMAGE = 0;
	public static final int STEP_RECOGNIZE = 1;
	public static final int STEP_CUT_SMALL_IMAGE = 2;

	public static final int IMAGE_FORMAT_JPEG = 0;
	public static final int IMAGE_FORMAT_TIFF = 1;

	public static native int InitEngine(Context context, String path, String[] mstr, String versionName, byte[] lic);

	public static native int RecognizeSelect(String path, byte[] selectstr);

	public static native void Destroy();

	/**
	 * Holds the barcode from the last FindExpressBill call until getBarCode consumes it.
	 */
	static String sBarCode;
    /**
     * Non-null only during a RecognizeImage call.
     */
    static CallBack sCallBack;

	/**
	 * Succeeds when the native detector returns a non-null string.
	 */
	public static boolean FindExpressBill(byte[] GrayData, int width, int height, boolean isVertical, int[] points, boolean isVideo, boolean isSkip) {
        String barcode = DetectBarCode(GrayData, width, height, isVertical, points, isVideo, isSkip);
        if (barcode != null) {
        	sBarCode = barcode;
        	return true;
        }

		// Clearing on a miss keeps a barcode from an earlier frame from being returned after a
		// failed one.
		sBarCode = null;
        return false;
    }

	public static boolean DetectExpressBillBarCodeAndNumber(byte[] GrayData, int width, int height, byte[] rectBlocks) {
		int ret = DetectBarCodeAndNumber(GrayData, width, height, rectBlocks);
		// Only a negative native status counts as failure, so both 0 and positive values give
		// true.
		if (ret < 0){
			return false;
		}
		return true;
	}

	public static boolean DetectExpressBillBarCodeAndNumberROI(byte[] GrayData, int width, int height, int roi_left, int roi_top, int roi_width, int roi_height, byte[] rectBlocks, int add_complex) {
		int ret = DetectBarCodeAndNumberROI(GrayData, width, height, roi_left, roi_top, roi_width, roi_height, rectBlocks, add_complex);
		if (ret < 0){
			return false;
		}
		return true;
	}

	public static boolean DetectExpressBillBarCodeAndNumberROIBtw(byte[] GrayData, int width, int height, int roi_left, int roi_top, int roi_width, int roi_height, byte[] rectBlocks, int add_complex) {
		int ret = DetectBarCodeAndNumberROIBtw(GrayData, width, height, roi_left, roi_top, roi_width, roi_height, rectBlocks, add_complex);
		if (ret < 0){
			return false;
		}
		return true;
	}

    /**
     * Read-and-clear: a second call with no new successful FindExpressBill in between returns
     * null.
     */
    public static String getBarCode() {
        String barcode = sBarCode;
        sBarCode = null;
        return barcode;
    }

	private static native int ProcessImage(byte[] GrayData, int width, int height, String outputPath, int format, int resolution);
	public static int RecognizeImage(byte[] GrayData, int width, int height, String outputPath, int format, int resolution, CallBack callBack) {
		sCallBack = callBack;
		int ret = ProcessImage(GrayData, width, height, outputPath, format, resolution);
		// Cleared after the call so later ProgressCallback invocations do not reach this caller's
		// callback.
		sCallBack = null;
		return ret;
	}

	/**
	 * Logs the step and constants to standard output, forwards them to the current callback if one
	 * is set, and returns 0 whether or not a callback was set.
	 */
	public static int ProgressCallback(int step, String[] constants, byte[] GrayData) {
		System.out.println("ProgressCallback " + step + " " + Arrays.toString(constants));
		if (sCallBack != null) {
			sCallBack.onProgress(step, constants, GrayData);
		}
		return 0;
	}

	public static native int GetBarPos(int top, int direction, int[] pos);

	public static native int SetBarPos(int top, int direction, int left, int width, int height, int add_complex);

	private static native String DetectBarCode(byte[] GrayData, int width, int height, boolean flag, int[] points, boolean isVideo, boolean isSkip);

	private static native int DetectBarCodeAndNumber(byte[] GrayData, int width, int height, byte[] rectBlocks);

	private static native int DetectBarCodeAndNumberROI(byte[] GrayData, int width, int height, int roi_left, int roi_top, int roi_width, int roi_height, byte[] rectBlocks, int add_complex);

	private static native int DetectBarCodeAndNumberROIBtw(byte[] GrayData, int width, int height, int roi_left, int roi_top, int roi_width, int roi_height, byte[] rectBlocks, int add_complex);

	public static native String GetVersion();

	public static native String DetectQRCode(byte[] GrayData, int width, int height);

	public static native int RotateYUV180(byte[] GrayData, int width, int height);

	public static native int RotateRGB180(byte[] GrayData, int width, int height);

	public static native int EncodeToJpeg(byte[] buffer, int format, int quality, String fileName, int option);

	public static native byte[] DecodeJpegToGray(byte[] buffer);

	public static native String Get_Extract_Number_Version_Id();

	/**
	 * Receives the arguments of ProgressCallback unchanged, with the step passed as progress.
	 */
	public interface CallBack {
		void onProgress(int progress, String[] constants, byte[] GrayData);
	}
}
