/*
 * Drives this edition's scan screen under Robolectric. start passes the offline key and the
 * keep-preview flag, fires the preview surface, then runs the held licence-check task and idles
 * the main looper. The listener from setUp keeps the preview activity, root and camera and writes
 * each callback into calls. Tests then push Code 128 frames and check tones, engine calls and
 * callback order.
 */
package com.pelrofen.exp.sdk;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelrofen.exp.sdk.key.AppkeySDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Frames.RecordingEngine.class)
public class ISCardScanActivityTest {

	/**
	 * Entries read 'success result type', 'keep result type' or 'error code', in arrival order.
	 */
	private final List<String> calls = new ArrayList<String>();
	private Activity previewActivity;
	private RelativeLayout previewRoot;
	private Camera previewCamera;
	private String shownResults;

	@Before
	public void setUp() {
		// The recording list is static, so it is emptied before each test.
		Frames.RecordingEngine.calls.clear();
		// The listener is static on the activity class, so it must be set before start.
		ISCardScanActivity.setListener(new ISCardScanActivity.OnCardResultListener() {
			@Override
			public void updatePreviewUICallBack(Activity activity, RelativeLayout root, Camera camera) {
				previewActivity = activity;
				previewRoot = root;
				previewCamera = camera;
			}

			@Override
			public void resultSuccessCallback(String result, int resultType) {
				calls.add("success " + result + " " + resultType);
			}

			@Override
			public void resultSuccessKeepPreviewCallback(String result, String showResult, int resultType) {
				calls.add("keep " + result + " " + resultType);
				shownResults = showResult;
			}

			@Override
			public void resultErrorCallBack(int errorCode) {
				calls.add("error " + errorCode);
			}
		});
	}

	/** Starts the screen as an app does, brings up its preview and lets the licence check run. */
	private ActivityController<ISCardScanActivity> start(boolean keepPreview) {
		PausedExecutorService initExecutor = new PausedExecutorService();
		// Queued background work waits for runAll, so the surface and preview exist before the
		// licence check reports.
		ShadowPausedAsyncTask.overrideExecutor(initExecutor);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ISCardScanActivity.class)
				.putExtra("EXTRA_KEY_APP_KEY", Frames.OFFLINE_KEY)
				.putExtra(ISCardScanActivity.EXTRA_KEY_BOOL_KEEP_PREVIEW, keepPreview);
		ActivityController<ISCardScanActivity> controller = Robolectric.buildActivity(ISCardScanActivity.class, intent).setup();
		// surfaceCreated is fired by hand; after it the listener holds the camera that the tests
		// feed.
		Frames.createSurface(controller.get());
		initExecutor.runAll();
		shadowOf(getMainLooper()).idle();
		return controller;
	}

	@Test
	public void startShowsPreviewThenReportsRefusedKey() {
		ISCardScanActivity activity = start(true).get();
		assertSame(activity, previewActivity);
		assertSame(activity.findViewById(android.R.id.content), previewRoot.getParent());
		assertTrue(shadowOf(previewCamera).isPreviewing());
		// Only one callback, the refused key; the later tests expect it as 'error 102'.
		assertEquals("[error " + AppkeySDK.ERROR_APP_KEY + "]", calls.toString());
		// The refusal finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void singleResultNeedsSameCodeTwiceThenStops() throws Exception {
		start(false);
		Frames.preview(previewCamera, "SF1001");
		Frames.preview(previewCamera, "SF2002");
		// SF1001 and the first SF2002 are single reads, so no tone has played yet.
		assertEquals(0, ShadowToneGenerator.getPlayedTones().size());
		Frames.preview(previewCamera, "SF2002");
		// The second SF2002 confirms it: one tone and one success.
		assertEquals(1, ShadowToneGenerator.getPlayedTones().size());

		Frames.preview(previewCamera, "SF1001");
		// Only the ROI detector is used, and the fourth frame, after the result, never reaches the
		// engine: three calls for four frames.
		assertEquals("[ROI, ROI, ROI]", Frames.RecordingEngine.calls.toString());
		assertEquals("[error 102, success SF2002 2]", calls.toString());
	}

	@Test
	public void keepPreviewReportsEachConfirmedCode() throws Exception {
		start(true);
		for (String code : new String[] { "SF1001", "SF1001", "SF1001", "SF2002", "SF2002" }) {
			Frames.preview(previewCamera, code);
		}
		// A confirmed code is reported on every read after its first: three SF1001 frames give two
		// reports, two SF2002 frames give one.
		assertEquals("[error 102, keep SF1001 2, keep SF1001 2, keep SF2002 2]", calls.toString());
		// Splitting with limit -1 keeps trailing empty parts, so parts minus one counts matches;
		// each code is listed once however often it was reported.
		assertEquals(1, shownResults.split("SF1001", -1).length - 1);
		assertEquals(1, shownResults.split("SF2002", -1).length - 1);
		assertTrue(shownResults.endsWith("ms"));
		// Child 1 of the root is the result text, and the newest code leads.
		String shown = ((TextView) previewRoot.getChildAt(1)).getText().toString();
		assertTrue(shown.startsWith("SF2002\n") && shown.contains("SF1001"));
	}

	@Test
	public void leavingReleasesCameraAndRecognizer() {
		ActivityController<ISCardScanActivity> controller = start(true);
		controller.pause().stop();
		// surfaceDestroyed is fired by hand, matching how createSurface fires creation.
		controller.get().surfaceDestroyed(null);
		controller.destroy();
		assertTrue(shadowOf(previewCamera).isReleased());
		// No frames were fed, so leaving the screen calls the engine's Destroy exactly once.
		assertEquals("[Destroy]", Frames.RecordingEngine.calls.toString());
	}
}
