/*
 * Calls ExpScanner's static API directly on synthetic frames: FindExpressBill together with
 * getBarCode, which hands out the found code, and RecognizeImage with its progress callback and
 * the image it writes.
 */
package com.pelrofen.nativelib;

import com.google.zxing.BarcodeFormat;
import com.pelrofen.exp.sdk.Frames;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ExpScannerTest {

	private static final String CODE = "YT9876543210";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void findExpressBillKeepsCodeForOneRead() throws Exception {
		byte[] frame = Frames.frame(CODE, BarcodeFormat.CODE_128, 320, 240);
		int[] points = new int[4];
		// points[0] comes back positive and points[2] larger than it.
		assertTrue(ExpScanner.FindExpressBill(frame, 320, 240, false, points, true, false));
		assertTrue(points[0] > 0 && points[2] > points[0]);
		assertEquals(CODE, ExpScanner.getBarCode());
		// The code can be read once; the next read gives null.
		assertNull(ExpScanner.getBarCode());

		assertTrue(ExpScanner.FindExpressBill(frame, 320, 240, false, points, true, false));
		assertFalse(ExpScanner.FindExpressBill(Frames.frame(null, null, 320, 240), 320, 240, false, points, true, false));
		// A failed find leaves nothing to read, even though the earlier success was never read.
		assertNull(ExpScanner.getBarCode());
	}

	@Test
	public void recognizeImageReportsStepsThenWritesImage() throws Exception {
		final List<String> steps = new ArrayList<String>();
		ExpScanner.CallBack callBack = new ExpScanner.CallBack() {
			@Override
			public void onProgress(int progress, String[] constants, byte[] GrayData) {
				steps.add(progress + " " + Arrays.toString(constants));
			}
		};
		File out = new File(folder.getRoot(), "bill.jpg");
		assertEquals(0, ExpScanner.RecognizeImage(Frames.frame(CODE, BarcodeFormat.CODE_128, 320, 240), 320, 240,
				out.getPath(), ExpScanner.IMAGE_FORMAT_JPEG, 300, callBack));
		// Steps arrive in order: cut big image, then recognize with the code as its only constant,
		// then cut small image.
		assertEquals(Arrays.asList(ExpScanner.STEP_CUT_BIG_IMAGE + " []", ExpScanner.STEP_RECOGNIZE + " [" + CODE + "]",
				ExpScanner.STEP_CUT_SMALL_IMAGE + " []"), steps);
		// The image file was written with content.
		assertTrue(out.length() > 0);

		// Once RecognizeImage has returned, this callback is no longer reached, so there are still
		// three steps.
		ExpScanner.ProgressCallback(ExpScanner.STEP_RECOGNIZE, new String[0], null);
		assertEquals(3, steps.size());
	}
}
