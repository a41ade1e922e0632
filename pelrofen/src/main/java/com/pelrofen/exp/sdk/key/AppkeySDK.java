/*
 * Decides from an app key whether the app may use the scanning engine, and returns one of the
 * integer codes below. initIDCardScan picks one of two paths from where the key's last dash sits.
 * Long dashed keys go to the native engine first and then to a cached server record. Other keys
 * are checked against a server record cached in SharedPreferences, and the secret it returns is
 * handed to the engine. Server records are JSON with error, secret and deadLine fields, fetched by
 * POST and compared with the MD5 of the app's first signing certificate. Stale records are
 * refreshed on background threads, and usage reports may be sent depending on a digit in the key;
 * initIDCardScan must run first because it sets the storage, package, signature and key fields
 * that other instance methods read.
 */
package com.pelrofen.exp.sdk.key;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

import com.pelrofen.exp.sdk.CommonUtil;
import com.pelrofen.nativelib.ExpScanner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class AppkeySDK {
	private static final String TAG = "SDK";
	/**
	 * One preferences file holds the cached device id, both kinds of server record and the install
	 * time used by the yearly report.
	 */
	private final String PREFERENCE_NAME = "IDCardScanSDK";
	private final String KEY_DEVICEID = "DEVICEID";
	private final String KEY_AUTHINFO = "AUTHINFO";

	// Response Code define begin
	/** 允许通过授权 */
	public static final int AUTH_SUCCESS = 0;
	/** 包名过期 */
	public static final int ERROR_PACKAGENAME = 101;
	/** key 不匹配 */
	public static final int ERROR_APP_KEY = 102;
	/** 过期 */
	public static final int ERROR_EXPIRED = 103;
	/** 设备数量达到最大值 */
	public static final int ERROR_DEVICE_NUM_LIMITED = 104;
	/** 签名不匹配 */
	public static final int ERROR_SIGNATURE = 201;
	/** 内部错误 */
	public static final int ERROR_INNER = 202;
	/** 服务器错误 */
	public static final int SERVER_ERROR = 203;
	/** 服务连接错误 首次调用 提示连接网络 */
	public static final int INTERNET_ERROR = 204;
	/** app信息错误 */
	public static final int ERROR_APP = 205;

	/**
	 * Set true once the chosen authorization path succeeds; on the native-key path this happens
	 * even when the later cached-record check returns an error code.
	 */
	protected boolean mCheckAvaiable = false;
	/**
	 * pkg, signature and appKey are filled by initIDCardScan and read by localCheck, so that
	 * method depends on init having run.
	 */
	String pkg;
	String signature;
	String appKey;

	public String getSDKVersion() {
		return "PelroFen_Android_IDCardPreviewReco_SDK_pro_v4.12.0.20170712";
	}

	/**
	 * Returns AUTH_SUCCESS (0) or an error code; network work may continue on background threads
	 * after it returns.
	 */
	public int initIDCardScan(Context context, String key) {
		appKey = key;
		if (appKey == null) {
			return ERROR_APP_KEY;
		}
		int code = AUTH_SUCCESS;
		// Storage must be set before getDeviceId below, which reads mStorage rather than taking
		// the context's preferences.
		mStorage = context.getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		pkg = context.getPackageName();
		signature = getSignature(context, pkg);
		debug(" pkg " + pkg + " " + signature);
		sClientId = getDeviceId(context);

		// lastIndexOf returns -1 when the key has no dash.
		int linenum = appKey.lastIndexOf("-");
		Log.d("Test--linenum", "" + linenum);
		// && binds tighter than ||, so the native path is taken when the dash is first and the key
		// has at least 26 chars, or when the last dash sits at index 26 or later. A 30-char key
		// with no dash gives -1, fails both tests and goes to the open-API check.
		if (linenum == 0 && appKey.length() >= 26 || linenum >= 26) {
			code = initEngine(context, appKey);
			Log.d("Test--Auth-code", "" + code);
			if (code == AUTH_SUCCESS) {
				// The report type is a digit read from the key; values other than 1 and 2 send
				// nothing here, and 0 also skips the cached-record check.
				type_of_report = getReportType(appKey);
				Log.d("Test---type_of_report", "" + type_of_report);
				// sVendorId is static, so a vendor decoded here replaces the default for every
				// instance and is what report() sends.
				String vendor = getVenodrId(appKey);
				if (vendor != null)
					sVendorId = vendor;
				reportCheck(context, type_of_report);
				if (type_of_report == TYPE_NO_REPORT) {
					code = AUTH_SUCCESS;
				} else {
					// The cached-record result replaces the engine's success code, yet
					// mCheckAvaiable is still set true below.
					code = localCheck(context, signature, mStorage);
				}
				mCheckAvaiable = true;
			}
		} else {
			// On success the open-API check has stored the server's secret in mSecret, which is
			// then given to the engine in place of the app key; the engine's return code is not
			// used.
			code = openApiCheck(context, appKey);
			if (code == AUTH_SUCCESS) {
				mCheckAvaiable = true;
				initEngine(context, mSecret);
			}
		}
		Log.d("Test--Auth-Finish---code", "" + code);
		return code;

	}

	/**
	 * Keys shorter than 26 characters count as open-API keys; no dash position is considered here.
	 */
	private boolean isOpenApiKey(String appKey) {
		if (appKey.length() < 26) {
			return true;
		}
		return false;
	}

	/**
	 * Runs authAndPostData on a new thread and discards its result; its only effects are the
	 * record it saves to storage and the mSecret it sets.
	 */
	private void authAndPostDataInBackground(final Context context,
			final String pkg, final String appKey, final String signature,
			final SharedPreferences storage) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				authAndPostData(context, pkg, appKey, signature, storage);
			}
		}).start();

	}

	/**
	 * The native engine is called with a fixed prefix and type table, and its version string is
	 * only logged. A return of 0 passes through as AUTH_SUCCESS, and codes other than -1, -2 and
	 * -3 are returned unchanged.
	 */
	private int initEngine(Context context, String appKey) {
		String prefix = "sf";
		String[] trypeMapStrings = new String[] { "10000", "A1","10001", "A2","100", "B1","101", "B2" }; 
		byte[] buffer = new byte[1];
		String versionidString = ExpScanner.GetVersion();
		Log.e("versionid:",versionidString);
		System.out.println("versionid1");
		int code = ExpScanner.InitEngine(context, prefix, trypeMapStrings, appKey,buffer);
		// Stores the raw engine code in a shared static before mapping, so CommonUtil sees the
		// original negative value.
		CommonUtil.code = code;
		String pkgsigString = CommonUtil.getPkgSigKeyLog(context, appKey);
		Log.d("intsiglog:", pkgsigString);

		// Map the engine's negative codes onto the SDK's error codes
		if (code == -1) {
			return ERROR_APP_KEY;
		} else if (code == -2) {
			return ERROR_APP;
		} else if (code == -3) {
			return ERROR_EXPIRED;
		}
		return code;
	}

	/**
	 * Returns the MD5 of the first signing certificate as uppercase hex, or null when the package
	 * has no signatures or the lookup fails; a null value never equals a non-empty server secret.
	 */
	private String getSignature(Context context, String pkg) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(pkg, PackageManager.GET_SIGNATURES);
			Signature[] signatures = packageInfo.signatures;
			if (signatures.length == 0) {
				return null;
			}
			Signature signature = signatures[0];
			return stringMD5(signature.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private String stringMD5(byte[] arrayBytes) {
		try {
			// Create MD5 Hash
			MessageDigest msgDigest = MessageDigest.getInstance("MD5");
			msgDigest.update(arrayBytes);
			byte[] resultByte = msgDigest.digest();
			String ret = byteArrayToHex(resultByte);
			return ret;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Each byte becomes two uppercase hex digits, high nibble first: 0x3C gives "3C" and -1 gives
	 * "FF" because the mask drops the sign bits. A 16-byte MD5 therefore yields 32 characters.
	 */
	private String byteArrayToHex(byte[] b) {
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		StringBuilder result = new StringBuilder();
		for (byte b2 : b) {
			result.append(hexDigits[(b2 >> 4) & 0xf]).append(
					hexDigits[b2 & 0xf]);
		}
		return result.toString();
	}

	/**
	 * With a cached record the result comes from authCheck; with none, a fetch starts in the
	 * background and the call still returns success at once, so a first run is not blocked by the
	 * network.
	 */
	private int localCheck(final Context context, final String signature,
			final SharedPreferences storage) {
		String content = storage.getString(KEY_AUTHINFO, null);
		if (!TextUtils.isEmpty(content)) {
			Log.d("Test--Local-content", content);
			return authCheck(content, signature, context, pkg, appKey, false);
		} else {
			Log.d("Test-Local-No-content", "");
			authAndPostDataInBackground(context, pkg, appKey, signature,
					mStorage);
		}
		return AUTH_SUCCESS;
	}

	/**
	 * Latest secret parsed from a server record; authCheck and authCheckApi overwrite it,
	 * including from background threads.
	 */
	private String mSecret = "";

	/**
	 * ansynBool is true for a response just fetched and false for a cached one. optInt gives 0 for
	 * a missing "error", so a record without it counts as success, and any JSON parse failure
	 * yields ERROR_INNER.
	 */
	private int authCheck(String content, String signature, Context context,
			String pkg, String appKey, boolean ansynBool) {

		try {
			JSONObject obj = new JSONObject(content);
			int error = obj.optInt("error");
			String secret = obj.optString("secret");
			long deadLine = obj.optLong("deadLine");

			mSecret = secret;

			Log.d("Test-Local--content--detail:", "error:" + error
					+ ",secret：" + secret + "" + ",deadLine" + deadLine);
			if (ansynBool) {
				if (error == AUTH_SUCCESS) {
					Log.d("secret:", "secret:" + secret + ",signature："
							+ signature);
					// The secret may contain colons and lower case; stripping and uppercasing lets
					// "ab:cd" match the hex form "ABCD". An empty secret skips the comparison and
					// passes.
					if ((!TextUtils.isEmpty(secret))
							&& !TextUtils.equals(signature,
									secret.replace(":", "").toUpperCase())) {
						Log.d("secret:", "secret:" + secret + ",signature："
								+ signature);
						return ERROR_SIGNATURE;
					} else {
						return AUTH_SUCCESS;
					}
				} else {
					return error;
				}

			} else {
				// An expired code in the cache forces a blocking fetch. That call passes true back
				// into this method, so the recursion stops after one level.
				if (error == ERROR_EXPIRED) {
					return authAndPostData(context, pkg, appKey, signature,
							mStorage);
				} else {
					// deadLine is in seconds, so current millis are divided by 1000. With deadLine
					// 1500000000 and now 1500000100, a refresh starts in the background but this
					// call still returns success.
					long currentTime = System.currentTimeMillis() / 1000L;
					String deadLineDateString = stampToDate(String
							.valueOf(deadLine * 1000L));
					Log.d("Test-Time:deadLine date:", deadLineDateString);
					Log.d("Test-Time:", "currentTime:" + currentTime
							+ ",deadLine：" + deadLine);
					if (currentTime > deadLine) {
						authAndPostDataInBackground(context, pkg, appKey,
								signature, mStorage);
					}
					return AUTH_SUCCESS;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ERROR_INNER;
	}

	/**
	 * Sends app id, device id and key as three name:value lines. A non-200 status is returned as
	 * is (for example 500), and an unknown host or any other failure gives INTERNET_ERROR.
	 */
	private int authAndPostData(Context context, String pkg, String appKey,
			String signature, SharedPreferences storage) {
		HttpURLConnection con = null;
		try {
			String postData = "app_id:" + pkg + "\ndevice_id:"
					+ getDeviceId(context) + "\n" + "app_key:" + appKey;
			String urlStr = "https://bcrs.pelrofen.net/bcr/BCRSDK_Update_Usage_2"
					+ "?app_key=" + appKey + "&app_id=" + pkg;
			Log.d("Test---HTTP--urlStr", urlStr + "");
			Log.d("Test---HTTP--postData", postData + "");
			URL url = new URL(urlStr);
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			OutputStream os = con.getOutputStream();
			os.write(postData.getBytes());
			int code = con.getResponseCode();
			Log.d("Test---HTTP--CODE", code + "");
			if (code != 200) {
				return code;
			}
			String content = readContent(con.getInputStream());
			// The body is cached before it is checked, so an error record from the server is also
			// what later localCheck calls read.
			saveAuthInfo(content, storage);
			return authCheck(content, signature, context, pkg, appKey, true);
		} catch (UnknownHostException e) {
			return INTERNET_ERROR;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return INTERNET_ERROR;
	}

	/**
	 * Counts '0' characters anywhere in the string, not only leading ones; a count above ten, such
	 * as a fifteen-zero id, or a null input counts as a placeholder.
	 */
	private boolean isZeros(String content) {
		if (content == null)
			return true;
		char[] chars = content.toCharArray();
		int n = 0;
		for (char c : chars) {
			if (c == '0') {
				n++;
			}
		}
		if (n > 10) {
			return true;
		}
		return false;
	}

	/**
	 * Every line gets a trailing newline, so the text ends with one; JSON parsing ignores it.
	 */
	private String readContent(InputStream is) throws IOException {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuffer sb = new StringBuffer();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line + "\n");
		}
		return sb.toString();
	}

	private void saveAuthInfo(String content, SharedPreferences storage) {
		Log.d("Test---HTTP--saveAuthInfo", content + "");
		// commit() writes synchronously, so the record is stored before the caller checks it.
		storage.edit().putString(KEY_AUTHINFO, content).commit();
	}

	private void debug(String str) {
		Log.d(TAG, str);
	}

	/**
	 * Report types as read from the key by getReportType; type 3 has no case in reportCheck and
	 * sends nothing.
	 */
	final int TYPE_NO_REPORT = 0;
	final int TYPE_REPORT_EVERY_TIME = 1;
	final int TYPE_REPORT_AFTER_YEAR = 2;
	final int TYPE_REPORT_EVERY_WEEK = 3;

	int type_of_report = 0;
	SharedPreferences mStorage;
	final String sSdkName = "IDCardSDK";
	static String sVendorId = "PelroFen";
	public static final String VERSION_2 = "1.0.10.20170505";
	String sClientId;

	/**
	 * Types other than 1 and 2, including -1 from an unreadable key, do nothing.
	 */
	void reportCheck(Context context, final int type) {
		switch (type) {
		case TYPE_NO_REPORT:
			break;
		case TYPE_REPORT_EVERY_TIME:
			sendReport();
			break;
		case TYPE_REPORT_AFTER_YEAR:
			reportLogAfterYear(context);
			break;
		}
	}

	/**
	 * report() runs on its own thread, nothing waits for it, and its exceptions are only printed.
	 */
	void sendReport() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					report();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * The first call stores the current time as install time. Reports go out only on calls more
	 * than 365 days later, that is after 31,536,000,000 ms.
	 */
	void reportLogAfterYear(Context context) {
		final String KEY_INSTALL_TIME = "PELROFEN-SDK-INSTALL-TIME";
		long installTime = mStorage.getLong(KEY_INSTALL_TIME, -1);
		if (installTime == -1) {
			installTime = System.currentTimeMillis();
			mStorage.edit().putLong(KEY_INSTALL_TIME, installTime).commit();
		}
		final long om = 86400L * 365 * 1000;
		long onyear = installTime + om ;
		long time = System.currentTimeMillis();
		if (time > onyear) {
			sendReport();
		}

	}

	/**
	 * Sends device id, platform, model, locale and vendor as GET query parameters. Only the
	 * response code is read, and the method always returns null.
	 */
	private String report() {
		HttpURLConnection con = null;
		try {
			String vendor_id = sVendorId;
			String platform = "Android" + Build.VERSION.RELEASE;
			String model = Build.MODEL;
			Locale l = Locale.getDefault();
			// Locale strings are cut to five characters, so "zh_CN_#Hans" becomes "zh_cn".
			String lang = l.toString().toLowerCase();
			int m = lang.length() > 5 ? 5 : lang.length();
			lang = lang.substring(0, m);
			String args = "https://download.pelrofen.net/app/query_updates2"
					+ "?ID=" + urlencode(sClientId) + "&PL="
					+ urlencode(platform) + "&PV=" + VERSION_2 + "&P="
					+ sSdkName + "&VE=" + vendor_id + "&M=" + urlencode(model)
					+ "&L=" + l.getCountry() + "&LANG=" + lang;
			URL url = new URL(args);
			con = (HttpURLConnection) url.openConnection();

			// 设置连接网络的超时时间
			con.setConnectTimeout(3000);
			con.setReadTimeout(3000);
			int code = con.getResponseCode();

			Log.d("report info: ", args + "");
			Log.d("report code", code + "");

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return null;
	}

	/**
	 * Falls back to the unencoded text if the charset is rejected.
	 */
	private String urlencode(String src) {
		try {
			return URLEncoder.encode(src, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return src;
		}
	}

	/**
	 * Returns the stored id decrypted with AESEncryptor, or builds a new id and stores it
	 * encrypted; mStorage must already be set by initIDCardScan. If decryption fails, the stored
	 * ciphertext is returned unchanged, and if encryption fails, the plain id is stored.
	 */
	public String getDeviceId(Context context) {
		SharedPreferences sp = mStorage;
		String deviceId = sp.getString(KEY_DEVICEID, null);
		if (null != deviceId) {
			try {
				deviceId = AESEncryptor.decrypt(aesKeyValueString, deviceId);
			} catch (Exception e) {
				Log.d("AESEncryptor", "AESEncryptor error");
			}
			return deviceId;
		} else {
			try {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				deviceId = tm.getDeviceId();
			} catch (Exception e1) {
				Log.d("TelephonyManager", "TelephonyManager error");
			}

			// Fallback order: the telephony id; then the ro.serialno system property, read by
			// reflection when that id is empty or mostly zeros; then ANDROID_ID; and finally the
			// current time in millis, so the id is never left empty.
			if (TextUtils.isEmpty(deviceId) || isZeros(deviceId)) {
				try {
					Class<?> c = Class.forName("android.os.SystemProperties");
					Method get = c.getMethod("get", String.class);
					deviceId = (String) (get.invoke(c, "ro.serialno"));
				} catch (Exception e) {
					Log.d("ro.serialno", "ro.serialno error");
				}
			}
			if (TextUtils.isEmpty(deviceId)) {
				deviceId = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
			if (TextUtils.isEmpty(deviceId)) {
				deviceId = System.currentTimeMillis() + "";
			}

			try {
				deviceId = AESEncryptor.encrypt(aesKeyValueString, deviceId);
			} catch (Exception e) {
				Log.d("AESEncryptor", "AESEncryptor error");
			}
			sp.edit().putString(KEY_DEVICEID, deviceId).commit();
			return deviceId;
		}
	}

	private String aesKeyValueString = "4545312";

	// Open api begin
	private final String KEY_AUTHINFO_OPEN = "AUTHINFOOPEN";

	/**
	 * A valid cached record succeeds at once and is refreshed in the background; otherwise the
	 * result comes from a blocking fetch. This method reads its own storage, package and signature
	 * rather than the instance fields.
	 */
	private int openApiCheck(Context context, String appKey) {
		int code = ERROR_APP_KEY;
		SharedPreferences storage = context.getSharedPreferences(
				PREFERENCE_NAME, Context.MODE_PRIVATE);
		String pkg = context.getPackageName();
		String signature = getSignature(context, pkg);
		debug(" pkg " + pkg + " " + signature);
		code = localCheckApi(context, signature, storage);
		if (code != AUTH_SUCCESS) {
			code = authAndPostDataApi(context, pkg, appKey, signature, storage);
		} else {
			authAndPostDataInBackgroundApi(context, pkg, appKey, signature,
					storage);
		}
		return code;
	}

	/**
	 * With no cached record this reports ERROR_EXPIRED, so openApiCheck falls through to the
	 * network fetch.
	 */
	private int localCheckApi(Context context, String signature,
			SharedPreferences storage) {
		String content = storage.getString(KEY_AUTHINFO_OPEN, null);
		if (!TextUtils.isEmpty(content)) {
			return authCheckApi(content, signature);
		}
		return ERROR_EXPIRED;
	}

	/**
	 * Checks run in order: server error code, then secret against signature, then deadline in
	 * seconds. A record checked in its deadline second still passes.
	 */
	private int authCheckApi(String content, String signature) {

		try {
			JSONObject obj = new JSONObject(content);
			int error = obj.optInt("error");
			String secret = obj.optString("secret");
			long deadLine = obj.optLong("deadLine");
			mSecret = secret;
			long currentTime = System.currentTimeMillis() / 1000L;

			if (error != AUTH_SUCCESS) {
				return error;
			} else if (!TextUtils.isEmpty(secret)
					&& !TextUtils.equals(signature,
							secret.replace(":", "").toUpperCase())) {

				return ERROR_SIGNATURE;
			} else if (currentTime <= deadLine) {
				return AUTH_SUCCESS;
			}
			return ERROR_EXPIRED;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ERROR_INNER;
	}

	private void saveAuthInfoApi(String content, SharedPreferences storage) {
		Log.d("Test---HTTP--saveAuthInfo--OPNE", content + "");
		storage.edit().putString(KEY_AUTHINFO_OPEN, content).commit();
	}

	/**
	 * Unlike authAndPostData, any non-200 status maps to SERVER_ERROR rather than the raw status.
	 */
	private int authAndPostDataApi(Context context, String pkg, String appKey,
			String signature, SharedPreferences storage) {
		HttpURLConnection con = null;
		try {
			String postData = "app_id:" + pkg + "\ndevice_id:"
					+ getDeviceId(context) + "\n" + "app_key:" + appKey;
			String urlStr = "https://bcrs.pelrofen.net/bcr/BCRSDK_Update_Usage_2"
					+ "?app_key=" + appKey + "&app_id=" + pkg;
			URL url = new URL(urlStr);
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			con.setDoOutput(true);
			OutputStream os = con.getOutputStream();
			os.write(postData.getBytes());
			int code = con.getResponseCode();
			if (code != 200) {
				return SERVER_ERROR;
			}
			String content = readContent(con.getInputStream());
			saveAuthInfoApi(content, storage);
			return authCheckApi(content, signature);
		} catch (UnknownHostException e) {
			return INTERNET_ERROR;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (con != null) {
				con.disconnect();
			}
		}
		return INTERNET_ERROR;
	}

	private void authAndPostDataInBackgroundApi(final Context context,
			final String pkg, final String appKey, final String signature,
			final SharedPreferences storage) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				authAndPostDataApi(context, pkg, appKey, signature, storage);
			}
		}).start();
	}

	// Open api end

	// util
	public static String getExpireDate(String key) {

		// The expiry field is five hex digits, ending one character before the last dash when one
		// exists past index 0, and otherwise at positions 20 to 24.
		int index = key.lastIndexOf('-');

		try {
			String tmp = null;
			if (index > 0)
			{
				tmp = key.substring(index - 6, index - 1);
			} else {
				tmp = key.substring(20, 25);
			}

			// Hex "1D4C0" is 120000; plus 20000000 gives 20120000, which is below 20150000, so
			// null is returned. A non-hex field returns "error".
			int date = Integer.parseInt(tmp, 16) + 20000000;

			if (date < 20150000)
				return null;

			return String.valueOf(date);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return "error";
	}

	/**
	 * Returns the text after the last dash with each ASCII letter shifted 13 places, or null when
	 * there is no dash past index 0.
	 */
	public static String getVenodrId(String key) {
		int index = key.lastIndexOf('-');
		if (index > 0) {
			try {
				String tmp = key.substring(index + 1);
				char[] data = new char[tmp.length()];
				for (int i = 0; i < data.length; i++) {
					data[i] = convert(tmp.charAt(i));
				}
				return new String(data);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Letters wrap within their case: 'n' is 110, plus 13 is 123, past 'z' (122), so 123 - 122 +
	 * 97 - 1 = 97, which is 'a'. Other characters pass unchanged, and applying the shift twice
	 * restores the input.
	 */
	static char convert(char c) {
		int n = c;
		if (c >= 'a' && c <= 'z') {
			n = c + 13;
			if (n > 'z')
				n = n - 'z' + 'a' - 1;
		} else if (c >= 'A' && c <= 'Z') {
			n = c + 13;
			if (n > 'Z')
				n = n - 'Z' + 'A' - 1;
		}
		return (char) n;
	}

	/**
	 * Reads the digit just before the last dash, or the key's last character when there is no dash
	 * past index 0; a non-digit gives -1. For "…3-ABC" the result is 3.
	 */
	public static int getReportType(String appKey) {
		try {
			int index = appKey.lastIndexOf('-');
			if (index > 0) {
				return Integer.parseInt(appKey.substring(index - 1, index));
			}

			return Integer.parseInt(appKey.substring(appKey.length() - 1,
					appKey.length()));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		return -1;
	}

	/**
	 * Reports a navigation bar unless the device has both a permanent menu key and a hardware back
	 * key.
	 */
	public static boolean checkDeviceHasNavigationBar(Context activity) {
		boolean hasNavigationBar = false;

		boolean hasMenuKey = false;
		boolean hasBackKey = false;
		ViewConfiguration cfg = ViewConfiguration.get(activity);
		hasMenuKey = cfg.hasPermanentMenuKey();
		hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);

		if (hasMenuKey && hasBackKey)
			hasNavigationBar = false;
		else
			hasNavigationBar = true;
		return hasNavigationBar;

	}

	/**
	 * Takes milliseconds as a decimal string and formats them in the default time zone; authCheck
	 * passes seconds times 1000. A non-numeric string throws NumberFormatException.
	 */
	public static String stampToDate(String s) {
		String res;
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		long lt = new Long(s);
		Date date = new Date(lt);
		res = simpleDateFormat.format(date);
		return res;
	}
}
