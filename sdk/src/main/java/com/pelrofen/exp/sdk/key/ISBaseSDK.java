/*
 * Wraps AppkeySDK's initIDCardScan in a process-wide ready flag, so a successful initialization
 * happens once. Later calls return the stored result until releaseRecognizer destroys the native
 * engine and clears the flag. The flag and result are static, so every instance shares them, and a
 * failed result is retried on the next call.
 */
package com.pelrofen.exp.sdk.key;

import android.app.Application;

import com.pelrofen.nativelib.ExpScanner;

public abstract class ISBaseSDK extends AppkeySDK {


	private static boolean recognizerReady = false;


	public static final int AUTH_SUCCESS = 0;
    /**
     * These redeclared fields hide AppkeySDK's. Through this class the values are -1 and -3, while
     * initIDCardScan returns 102 and 103 for those cases.
     */
    public static final int ERROR_APP_KEY = -1;// 初始化失败，app key错误
    public static final int ERROR_APP_INFO = -2;// 初始化失败，返回错误信息与app key绑定的app信息不一致
    public static final int ERROR_EXPIRED = -3;// 授权过期
    public static final int ERROR_PACKAGENAME = 101;// 包名不一致
    public static final int ERROR_DEVICE_NUM_LIMITED = 104;// 设备数量超过限制

    public static final int ERROR_SIGNATURE = 201;// 签名证书不一致
    public static final int ERROR_INNER = 202;// 内部错误
    public static final int SERVER_ERROR = 203;// 服务器错误
    public static final int INTERNET_ERROR = 204;// 网络错误
	public static final int ERROR_APP = 205;// app与sdk不配套,sdk与app key类型不对应


    private static int initResult = AUTH_SUCCESS;


    /**
	 * Init ID card SDK
	 * @param appKey 申请的 App key
	 */
	public int initRecognizer( Application context, String appKey) {
		if(recognizerReady) {
			return initResult;
		}
		if( appKey == null) {
			return ERROR_APP_KEY;
		}

		initResult = super.initIDCardScan( context, appKey );
		if( initResult == 0 ) {
			recognizerReady = true;
		}
		return initResult;
	}
	
	public void releaseRecognizer() {
		ExpScanner.Destroy();
		recognizerReady = false;
	}
	


}
