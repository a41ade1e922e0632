/*
 * Feeds ExpScannerCardUtil synthetic gray frames from Frames.frame and records what reaches an
 * IRecogStatusListener: results as 'text type' and failures as 'error code'. It covers reading
 * inside a border, the screen-to-frame box mapping, image files, QR frames and JPEG decoding.
 * JUnit makes a new instance for each test, so scanner and calls start fresh.
 */
package com.pelrofen.exp.sdk;

import com.google.zxing.BarcodeFormat;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExpScannerCardUtilTest {

	private static final String CODE = "SF1234567890";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final ExpScannerCardUtil scanner = new ExpScannerCardUtil();
	private final List<String> calls = new ArrayList<String>();
	private final IRecogStatusListener listener = new IRecogStatusListener() {
		@Override
		public void onRecognizeExp(String result, int type) {
			calls.add(result + " " + type);
		}

		@Override
		public void onRecognizeError(int errorCode) {
			calls.add("error " + errorCode);
		}
	};

	@Test
	public void recognizeExpReadsBarcodeInsideBorder() throws Exception {
		// The code is drawn centred, 180 rows high from row 30 (240*3/4 = 180, (240-180)/2 = 30),
		// so the border's top 40 and bottom 200 lie within its rows.
		byte[] frame = Frames.frame(CODE, BarcodeFormat.CODE_128, 320, 240);
		scanner.recognizeExp(frame, 320, 240, new int[] { 20, 40, 300, 200 }, listener);
		// A border with only three values is rejected with -1.
		scanner.recognizeExp(frame, 320, 240, new int[] { 20, 40, 300 }, listener);
		scanner.recognizeExp(Frames.frame(null, null, 320, 240), 320, 240, new int[] { 0, 0, 320, 240 }, listener);
		// Barcodes are reported with type 2; a blank frame gives -1.
		assertEquals(Arrays.asList(CODE + " 2", "error -1", "error -1"), calls);
	}

	@Test
	public void recognizeScreenExpTakesPortraitBoxWiderThanHigh() throws Exception {
		// the engine gets the frame and the box turned: 400x300, box at (55, 0), 290 wide and 300 high
		byte[] frame = Frames.frame(CODE, BarcodeFormat.CODE_128, 400, 300);
		scanner.recognizeScreenExp(frame, 300, 400, 300, 400, 300, 290, 0, 55, listener);
		// Changing the 300 before 290 to 280 makes the same frame fail with -1.
		scanner.recognizeScreenExp(frame, 300, 400, 300, 400, 280, 290, 0, 55, listener);
		// a screen of 600x640 scales widths by 1/2 and heights by 5/8, giving the same box
		scanner.recognizeScreenExp(frame, 300, 400, 600, 640, 600, 464, 0, 88, listener);
		assertEquals(Arrays.asList(CODE + " 2", "error -1", CODE + " 2"), calls);
	}

	@Test
	public void recognizeExpSelectReadsImageFile() throws Exception {
		BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_BYTE_GRAY);
		// setDataElements takes only the first 320*240 bytes, the frame's gray plane, so the PNG
		// holds the code as drawn.
		image.getRaster().setDataElements(0, 0, 320, 240, Frames.frame(CODE, BarcodeFormat.CODE_128, 320, 240));
		File file = folder.newFile("bill.png");
		ImageIO.write(image, "png", file);
		scanner.recognizeExpSelect(file.getPath(), listener);
		// A missing file is reported as -1.
		scanner.recognizeExpSelect(new File(folder.getRoot(), "none.png").getPath(), listener);
		assertEquals(Arrays.asList(CODE + " 2", "error -1"), calls);
	}

	@Test
	public void detectQRCodeReadsQrFrame() throws Exception {
		scanner.DetectQRCode(Frames.frame("https://example.com/bill/1", BarcodeFormat.QR_CODE, 320, 240), 320, 240, listener);
		scanner.DetectQRCode(Frames.frame(null, null, 320, 240), 320, 240, listener);
		// QR results come with type 0, barcodes with type 2.
		assertEquals(Arrays.asList("https://example.com/bill/1 0", "error -1"), calls);
	}

	@Test
	public void decodeJpegToGrayGivesOneBytePerPixel() throws Exception {
		BufferedImage image = new BufferedImage(16, 8, BufferedImage.TYPE_BYTE_GRAY);
		byte[] shade = new byte[16 * 8];
		Arrays.fill(shade, (byte) 100);
		image.getRaster().setDataElements(0, 0, 16, 8, shade);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(image, "jpeg", jpeg);

		byte[] gray = scanner.DecodeJpegToGray(jpeg.toByteArray());
		assertEquals(16 * 8, gray.length);
		for (byte b : gray) {
			// b & 0xFF reads the byte as 0 to 255; the tolerance of 3 allows for JPEG's lossy
			// rounding of the flat 100 shade.
			assertTrue(Math.abs((b & 0xFF) - 100) <= 3);
		}
	}
}
