package com.pelrofen.exp.sdk.key;

import android.app.Application;
import android.content.Context;

import com.pelrofen.nativelib.ExpScanner;

public abstract class ISBaseSDK extends AppkeySDK {
	private static final String TAG = "ISBaseSDK";
	private final String PREFERENCE_NAME = "ISBaseSDK";
	private final String KEY_DEVICEID = "DEVICEID";
	private final String KEY_AUTHINFO = "AUTHINFO";
	/**
	 * Static and shared by all instances: after any success, later calls skip authentication and
	 * ignore the key passed in.
	 */
	private static boolean sHasInit = false;

	/** Failed to initialize cause the appkey format is illegal */
	public static final int ERROR_APP_KEY = -1;
	public static final int ERROR_APP_INFO = -2;
	/** App key is expired */
	public static final int ERROR_EXPIRED = -3;
	
	public static final int AUTH_SUCCESS = 0;
	
	/** app信息错误 */
	public static final int ERROR_APP = 205;
	
	/**package name invalid*/
	public static final int ERROR_PACKAGENAME = 101;
	/**The number of devices reach max*/
	public static final int ERROR_DEVICE_NUM_LIMITED = 104;
	/**signature invalid*/
	public static final int ERROR_SIGNATURE = 201;
	/**inner error*/
	public static final int ERROR_INNER = 202;
	/**server error*/
	public static final int SERVER_ERROR = 203;
	/**Unable to connect to the server. Please make sure you have a connection to the internet.*/
	public static final int INTERNET_ERROR = 204;

	private static int mInitResult = AUTH_SUCCESS;

	public ISBaseSDK() {

	}

	/**
	 * 初始化识别引擎
	 */
	public int initRecognizer(Application context, String appKey) {
		if (!sHasInit) {
			// Returns without updating mInitResult.
			if (appKey == null) {
				return ERROR_APP_KEY;
			}
			int code = AUTH_SUCCESS;
			code = super.initIDCardScan(context, appKey);//调用base类
			mInitResult = code;
			// Only success is latched; a failure code is returned, and the next call authenticates
			// again.
			if (mInitResult == AUTH_SUCCESS) {
				sHasInit = true;
			}
		}
		return mInitResult;
	}
	/**
	 * 释放引擎
	 */
	public void releaseRecognizer() {
		ExpScanner.Destroy();
		// Cleared so the next initRecognizer call authenticates again.
		sHasInit = false;
	}
}
