package com.pelrofen.exp.sdk;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.RelativeLayout;

import com.pelrofen.exp.sdk.key.AppkeySDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ISCardScanActivityTest {

	private final List<String> calls = new ArrayList<String>();
	private Activity previewActivity;
	private RelativeLayout previewRoot;
	private Camera previewCamera;
	private final PausedExecutorService initExecutor = new PausedExecutorService();

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(initExecutor);
		ISCardScanActivity.setListener(new ISCardScanActivity.OnCardResultListener() {
			@Override
			public void updatePreviewUICallBack(Activity activity, RelativeLayout root, Camera camera) {
				previewActivity = activity;
				previewRoot = root;
				previewCamera = camera;
			}

			@Override
			public void resultSuccessCallback(String phone, String barcode) {
				calls.add("success " + phone + "|" + barcode);
			}

			@Override
			public void resultSuccessKeepPreviewCallback(String result, String resultComment, int type) {
				calls.add("keep " + result + " " + type);
			}

			@Override
			public void resultErrorCallBack(int errorCode) {
				calls.add("error " + errorCode);
			}
		});
	}

	private ISCardScanActivity start(boolean keepPreview, boolean openVoice) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ISCardScanActivity.class)
				.putExtra("EXTRA_KEY_APP_KEY", Frames.OFFLINE_KEY)
				.putExtra(ISCardScanActivity.EXTRA_KEY_BOOL_KEEP_PREVIEW, keepPreview)
				.putExtra(ISCardScanActivity.EXTRA_KEY_BOOL_OPEN_VOICE, openVoice);
		ISCardScanActivity activity = Robolectric.buildActivity(ISCardScanActivity.class, intent).setup().get();
		Frames.createSurface(activity);
		return activity;
	}

	@Test
	public void startShowsPreviewThenReportsRefusedKey() {
		ISCardScanActivity activity = start(true, true);
		assertSame(activity, previewActivity);
		assertSame(activity.findViewById(android.R.id.content), previewRoot.getParent());
		assertTrue(shadowOf(previewCamera).isPreviewing());

		initExecutor.runAll();
		shadowOf(getMainLooper()).idle();
		assertEquals("[error " + AppkeySDK.ERROR_APP_KEY + "]", calls.toString());
		assertTrue(activity.isFinishing());
	}
}
