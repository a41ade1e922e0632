/*
 * Provides a camera scan screen. It builds a root layout holding a full-size preview surface and a
 * result text. Once the surface exists it opens the camera and passes every preview frame to
 * recognizeCard, with the whole frame as border and a flag that flips on each frame. A return of
 * -1 stops recognition for good. Subclasses override either recognizeCard form and
 * updatePreviewUI, and surfaceDestroyed releases the camera.
 */
package com.pelrofen.exp.sdk.key;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.Set;

/**
 * 扫描界面基类：打开相机预览，把每一帧交给 recognizeCard 识别
 */
public abstract class ISBaseScanActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	/**
	 * Its children are the surface at index 0 and the result view at index 1, in the order they
	 * are added.
	 */
	private RelativeLayout rootLayout;
	/** showView 显示识别结果 */
	private TextView resultView;
	/**
	 * Set in surfaceCreated and nulled in surfaceDestroyed; the null check makes a second destroy
	 * do nothing.
	 */
	private Camera camera;
	/** 每帧交替，让两种识别方式都能运行 */
	private boolean boolRecognize = false;
	/** recognizeCard 返回 -1 后，不再识别后面的帧 */
	private boolean recognizeStopped = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootLayout = new RelativeLayout(this);
		SurfaceView surfaceView = new SurfaceView(this);
		surfaceView.getHolder().addCallback(this);
		rootLayout.addView(surfaceView, new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		resultView = new TextView(this);
		rootLayout.addView(resultView);
		setContentView(rootLayout);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		camera = Camera.open();
		try {
			// A failure here is only printed; the callback and preview are still set up.
			camera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// The callback is set before startPreview so that the first frame is delivered.
		camera.setPreviewCallback(this);
		camera.startPreview();
		updatePreviewUI(rootLayout, camera);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			// The callback is cleared before stopping and releasing, so no frame reaches a
			// released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/** NV21 预览帧：前 width*height 字节是灰度图 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (recognizeStopped) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		// Flipped before use, so the first frame gets true, the second false, and so on.
		boolRecognize = !boolRecognize;
		// Covers the whole frame, e.g. {0, 0, 640, 480} for a 640x480 preview.
		int[] border = { 0, 0, size.width, size.height };
		if (recognizeCard(data, size.width, size.height, border, boolRecognize) == -1) {
			// Nothing in this class clears the flag again.
			recognizeStopped = true;
		}
	}

	/**
	 * 预览开始后回调，可在 rootLayout 上添加自定义界面
	 */
	public abstract void updatePreviewUI(RelativeLayout rootLayout, Camera camera);

	/**
	 * 识别一帧，返回 -1 表示识别已停止
	 * @param border 识别区域 left,top,right,bottom
	 * @param boolRecognize 每帧交替的识别方式
	 */
	public int recognizeCard(byte[] data, int width, int height, int[] border, boolean boolRecognize) {
		return recognizeCard(data, width, height, border);
	}

	public int recognizeCard(byte[] data, int width, int height, int[] border) {
		// 0 keeps recognition going.
		return 0;
	}

	/** 在主线程显示识别结果、耗时和结果集 */
	public void showView(final String result, final String time, final Set<String> results) {
		// Posts the update to the main thread, where views may be changed; on that thread it runs
		// at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Three lines, with the set in its toString form, e.g. '[A, B]'.
				resultView.setText(result + "\n" + time + "\n" + results);
			}
		});
	}
}
