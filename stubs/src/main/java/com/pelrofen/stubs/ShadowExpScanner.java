/*
 * Routes each scanner call that Robolectric intercepts to ZXing: the detect methods read the gray
 * bytes as a planar luminance source, using the one-dimensional readers or the multi-format
 * reader, and either return the decoded text or copy it into the caller's byte array. Image files
 * and JPEG bytes are converted to gray through ImageIO first. ProcessImage calls back into the
 * shadowed class's ProgressCallback by reflection before it writes the image out.
 */
package com.pelrofen.stubs;

import android.content.Context;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.oned.MultiFormatOneDReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in for libExpScanner, the maker's native engine, which can't be had here: a Robolectric
 * shadow of com.pelrofen.nativelib.ExpScanner. Its licence check refuses every key. Recognition
 * reads barcodes and QR codes in the gray image through ZXing; it does no OCR, so a printed phone
 * number is never read.
 */
@Implements(className = "com.pelrofen.nativelib.ExpScanner", isInAndroidSdk = false)
public class ShadowExpScanner {

	private static final String EXP_SCANNER = "com.pelrofen.nativelib.ExpScanner";
	private static final Map<DecodeHintType, Object> HINTS =
			Collections.<DecodeHintType, Object>singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE);
	/** result type written to byte 199: a barcode */
	private static final int TYPE_BARCODE = 2;

	/** The engine's licence check: no key passes the stand-in. */
	@Implementation
	protected static int InitEngine(Context context, String path, String[] mstr, String versionName, byte[] lic) {
		return -1;
	}

	@Implementation
	protected static String GetVersion() {
		return "ExpScanner stand-in (ZXing)";
	}

	@Implementation
	protected static void Destroy() {
	}

	@Implementation
	protected static int DetectBarCodeAndNumberROI(byte[] grayData, int width, int height, int roiLeft, int roiTop,
			int roiWidth, int roiHeight, byte[] rectBlocks, int addComplex) {
		return fill(decode(new MultiFormatOneDReader(HINTS), grayData, width, height, roiLeft, roiTop, roiWidth, roiHeight), rectBlocks);
	}

	@Implementation
	protected static int DetectBarCodeAndNumberROIBtw(byte[] grayData, int width, int height, int roiLeft, int roiTop,
			int roiWidth, int roiHeight, byte[] rectBlocks, int addComplex) {
		return DetectBarCodeAndNumberROI(grayData, width, height, roiLeft, roiTop, roiWidth, roiHeight, rectBlocks, addComplex);
	}

	@Implementation
	protected static int DetectBarCodeAndNumber(byte[] grayData, int width, int height, byte[] rectBlocks) {
		return DetectBarCodeAndNumberROI(grayData, width, height, 0, 0, width, height, rectBlocks, 0);
	}

	@Implementation
	protected static String DetectBarCode(byte[] grayData, int width, int height, boolean flag, int[] points,
			boolean isVideo, boolean isSkip) {
		Result result = decode(new MultiFormatOneDReader(HINTS), grayData, width, height, 0, 0, width, height);
		if (result == null) {
			return null;
		}
		ResultPoint[] found = result.getResultPoints();
		for (int i = 0; i < found.length && 2 * i + 1 < points.length; i++) {
			points[2 * i] = (int) found[i].getX();
			points[2 * i + 1] = (int) found[i].getY();
		}
		return result.getText();
	}

	@Implementation
	protected static String DetectQRCode(byte[] grayData, int width, int height) {
		Result result = decode(new MultiFormatReader(), grayData, width, height, 0, 0, width, height);
		return result == null ? null : result.getText();
	}

	@Implementation
	protected static byte[] DecodeJpegToGray(byte[] buffer) {
		try {
			return gray(ImageIO.read(new ByteArrayInputStream(buffer)));
		} catch (IOException e) {
			return null;
		}
	}

	@Implementation
	protected static int RecognizeSelect(String path, byte[] selectstr) {
		try {
			BufferedImage image = ImageIO.read(new File(path));
			byte[] gray = gray(image);
			if (gray == null) {
				return -1;
			}
			return DetectBarCodeAndNumber(gray, image.getWidth(), image.getHeight(), selectstr);
		} catch (IOException e) {
			return -1;
		}
	}

	/** Reports each step to ExpScanner.ProgressCallback by name, as the engine does, then writes the image. */
	@Implementation
	protected static int ProcessImage(byte[] grayData, int width, int height, String outputPath, int format, int resolution) {
		try {
			Class<?> scanner = Class.forName(EXP_SCANNER, true, ShadowExpScanner.class.getClassLoader());
			Result result = decode(new MultiFormatReader(), grayData, width, height, 0, 0, width, height);
			String[] texts = result == null ? new String[0] : new String[] { result.getText() };
			progress(scanner, "STEP_CUT_BIG_IMAGE", new String[0], grayData);
			progress(scanner, "STEP_RECOGNIZE", texts, grayData);
			progress(scanner, "STEP_CUT_SMALL_IMAGE", new String[0], grayData);

			BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_BYTE_GRAY);
			image.getRaster().setDataElements(0, 0, width, height, grayData);
			boolean tiff = format == scanner.getField("IMAGE_FORMAT_TIFF").getInt(null);
			return ImageIO.write(image, tiff ? "tiff" : "jpeg", new File(outputPath)) ? 0 : -1;
		} catch (IOException e) {
			return -1;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void progress(Class<?> scanner, String step, String[] constants, byte[] grayData)
			throws ReflectiveOperationException {
		scanner.getMethod("ProgressCallback", int.class, String[].class, byte[].class)
				.invoke(null, scanner.getField(step).getInt(null), constants, grayData);
	}

	private static Result decode(Reader reader, byte[] grayData, int width, int height, int left, int top,
			int roiWidth, int roiHeight) {
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(grayData, width, height, left, top,
				roiWidth, roiHeight, false);
		try {
			return reader.decode(new BinaryBitmap(new HybridBinarizer(source)), HINTS);
		} catch (ReaderException e) {
			return null;
		}
	}

	/** Text as GB2312 into bytes 0..59, the rest zero, and the type into byte 199. */
	private static int fill(Result result, byte[] rectBlocks) {
		if (result == null) {
			return -1;
		}
		byte[] text = result.getText().getBytes(Charset.forName("GB2312"));
		Arrays.fill(rectBlocks, (byte) 0);
		System.arraycopy(text, 0, rectBlocks, 0, Math.min(text.length, 60));
		rectBlocks[199] = TYPE_BARCODE;
		return 0;
	}

	/** One gray byte per pixel, row by row; null for an image that can't be read. */
	private static byte[] gray(BufferedImage image) {
		if (image == null) {
			return null;
		}
		BufferedImage gray = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
		gray.getGraphics().drawImage(image, 0, 0, null);
		return (byte[]) gray.getRaster().getDataElements(0, 0, image.getWidth(), image.getHeight(), null);
	}
}
