/*
 * Checks an app key before the native scanner engine is used and keeps an authorization record
 * fetched from a remote service in SharedPreferences. initIDCardScan branches on where the last
 * dash sits in the key. Long keys go to the native engine first, then, depending on a report-type
 * digit, to usage reports and a cached or fresh server record. Other keys fetch or reuse a server
 * record whose secret then becomes the engine key. prefs, packageName, packageSignature and
 * deviceId must be set in initIDCardScan before getDeviceId and the network helpers run, and the
 * background threads started here write the same prefs and secret field.
 */
package com.pelrofen.exp.sdk.key;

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

public class AppkeySDK {

	/**
	 * These are result codes from initIDCardScan. Unmapped engine codes, the server's error field
	 * and, in authenticate, raw HTTP status codes pass through unchanged, so callers can also see
	 * values not listed here.
	 */
	public static final int AUTH_SUCCESS = 0;
	public static final int ERROR_PACKAGENAME = 101;
	public static final int ERROR_APP_KEY = 102;
	public static final int ERROR_EXPIRED = 103;
	public static final int ERROR_DEVICE_NUM_LIMITED = 104;

	public static final int ERROR_SIGNATURE = 201;
	public static final int ERROR_INNER = 202;
	public static final int SERVER_ERROR = 203;
	public static final int INTERNET_ERROR = 204;
	public static final int ERROR_APP = 205;

	private String packageName;
	private String packageSignature;

	/**
	 * 0 skips reporting and the server check. 1 reports at startup. 2 reports only after the
	 * stored install time plus a fixed interval. -1 comes from a key digit that does not parse; it
	 * still triggers the server check but no report.
	 */
	private int reportType = 0;
	/**
	 * Filled from the record's secret field by both parse methods. In the short-key flow it is
	 * passed to the native engine in place of appKey.
	 */
	private String secret = "";
	private String appKey;
	private String deviceId;

	private SharedPreferences prefs;
	
	/**
	 * Passed as the key argument to AESEncryptor when DEVICEID is read or stored.
	 */
	private String encryptKey = "4545312";
	
	/**
	 * Static, so a vendor decoded from one key stays for every later instance and is sent with
	 * each update check.
	 */
	private static String vendorId = "Acme";

	public static final String VERSION_2 = "1.0.10.20170505";


	/**
	 * init SDK with appKey
	 * 
	 * @param context
	 * @param appKey
	 *            registered app key
	 */
	public int initIDCardScan(final Context context, final String appKey) {
		// A null key returns before prefs is set, so no other method may run on this instance
		// after that failure.
		this.appKey = appKey;
		if (this.appKey == null) {
			return ERROR_APP_KEY;
		}
		// This must come before getDeviceId, which reads this.prefs.
		prefs = context.getSharedPreferences("IDCardScanSDK",
				Context.MODE_PRIVATE);
		packageName = context.getPackageName();
		packageSignature = getPackageSignature(context, packageName);
        Log.d("SDK", " pkg " + packageName + " " + packageSignature);
		deviceId = getDeviceId(context);
		int result = AUTH_SUCCESS;
		int linenum = appKey.lastIndexOf("-");
		Log.d("Test--linenum", ""+linenum);
		// A key with no dash gives -1 and takes the else branch. For example, a dash at index 30
		// goes to the engine-first path, while a dash at index 10 goes to the server-first path.
		if ((linenum == 0 && appKey.length() >= 26) || linenum >= 26) {
			// 包名校验
			result = initEngine(context,appKey);
			Log.d("Test--Auth-code", ""+result);

			if (result == 0) {
				reportType = getReportType(appKey);
				Log.d("Test---type_of_report", ""+reportType);
				// 获取VendorId
				String vendorId2 = getVenodrId(appKey);
				if (vendorId2 != null) {
					vendorId = vendorId2;
				}
				switch (reportType) {
				case 1:
					checkUpdatesAsync();
					break;
				case 2:
					// The first run stores the install time, so the interval counts from the first
					// initialization; later runs compare against that stored value.
					long startInstallTime = prefs.getLong(
							"PELROFEN-SDK-INSTALL-TIME", -1);
					if (startInstallTime == -1) {
						startInstallTime = System.currentTimeMillis();
						prefs.edit()
								.putLong("PELROFEN-SDK-INSTALL-TIME",
										startInstallTime).commit();
					}
					long current = System.currentTimeMillis();
					if (current > startInstallTime + 1471228928L) {
						checkUpdatesAsync();
					}
					break;
				}
				// With a cached record, the result comes from parseAuthInfo in cache mode. With
				// none, the check runs on another thread and result stays at 0 from initEngine.
				if (reportType != 0) {

					String signature = packageSignature;
					String content = prefs.getString("AUTHINFO", null);
					if (!TextUtils.isEmpty(content)) {
						Log.d("Test--Local-content", ""+content);
						result = parseAuthInfo(content, signature, context,
								packageName, appKey, false);
					} else {
						Log.d("Test-Local-No-content", "");
						authenticateAsync(context, packageName, appKey,
								signature, prefs);
					}
				}

			}
		} else {
			Log.d("SDK", " pkg " + packageName + " " + packageSignature);
			// With no usable cached record, this default is replaced by the synchronous server
			// call below.
			result = 103;//在getSharedPrefrences中获取过期时间
			String content = prefs.getString("AUTHINFOOPEN", null);
			if(!TextUtils.isEmpty(content)){
			    result=parseOpenAuthInfo(content,packageSignature );
			}
			// A valid cached record returns at once and refreshes the cache on a separate thread.
			// A missing or rejected record makes this call wait on the network request.
			if (result == 0) {
			    new Thread(new Runnable() {
	                
	                @Override
	                public void run() {
	                    authenticateOpen(context, packageName, appKey, packageSignature,
	                            prefs);
	                }
	            }).start();
			} else {
			    result=authenticateOpen(context, packageName, appKey, packageSignature,
                        prefs);
            }
			if (result == 0) {
				// The engine is keyed by the secret that parseOpenAuthInfo stored, not by appKey.
				initEngine(context, secret);
			}
		}
		Log.d("Test--Auth-Finish---code", ""+result);
				return result;
	}

	/**
	 * Runs authenticate on a new thread and drops its result, so its only effects are the AUTHINFO
	 * cache and the secret field.
	 */
	private void authenticateAsync(final Context context, final String packageName,
			final String appKey, final String signature, final SharedPreferences prefs) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				authenticate(context, packageName, appKey, signature, prefs);
			}
		}).start();
	}

	/**
	 * Static. Passes a fixed string array and the key to the native engine, and keeps the raw code
	 * in CommonUtil.code. It maps -1, -2 and -3 to ERROR_APP_KEY, ERROR_APP and ERROR_EXPIRED, and
	 * returns any other code, including 0, unchanged.
	 */
	private static int initEngine(Context context,String appKey){

		String[] cardAuthen = { "10000", "A1", "10001", "A2", "100", "B1", "101", "B2" };
		byte[] out = { 0 };
		Log.e("versionid:", ExpScanner.GetVersion());
		System.out.println("versionid1");
		CommonUtil.code = ExpScanner.InitEngine(context, "sf", cardAuthen, appKey, out);
		Log.d("acmelog:", CommonUtil.getPkgSigKeyLog(context, appKey));
       
        switch (CommonUtil.code) {
        case -1:
        	return ERROR_APP_KEY;
        case -2:
        	return ERROR_APP;
        case -3:
            return ERROR_EXPIRED;
        default:
            return CommonUtil.code;
	}
	}



    /**
     * Returns the MD5 of the first signing certificate as 32 uppercase hex characters, or null if
     * there is none or the lookup throws. The parse methods compare this value with the server
     * secret.
     */
    private String getPackageSignature(Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(
					packageName, PackageManager.GET_SIGNATURES);
			Signature[] signatures = info.signatures;
			if (signatures.length == 0) {
				return null;
			}
			return md5Hex(signatures[0].toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	private String md5Hex(byte[] bytes) {
	    try {
	        MessageDigest md = MessageDigest.getInstance("MD5");
	        md.update(bytes);
	        byte[] digest = md.digest();
	        char[] c = new char[]{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
	        StringBuilder ret = new StringBuilder();
	        byte[] digestBytes = digest;
	        int length = digest.length;

	        for(int index = 0; index < length; ++index) {
	            byte b = digestBytes[index];
	            // Masking with 15 cancels sign extension. For example, byte 0xA3 (-93) shifted
	            // right gives 0xFFFFFFFA, which masks to 10 ('A'), and the low nibble is 3, so the
	            // pair is "A3".
	            ret.append(c[b >> 4 & 15]);
	            ret.append(c[b & 15]);
	        }

	        return ret.toString();
	    } catch (Exception exception) {
	        return null;
	    }
	}


    /**
     * When fix is true, the content is a fresh server response and is checked for error and
     * signature. When false, it is the cached record and is checked only for error 103 and expiry.
     */
    private int parseAuthInfo(String content, String signature, Context context,
            String packageName, String appKey, boolean fix) {
        try {
            JSONObject jsonObject = new JSONObject(content);
            // A missing field reads as 0, so a record with no error field counts as success and
            // one with no deadLine counts as expired.
            int error = jsonObject.optInt("error");//0表示获取信息成功
            String secret = jsonObject.optString("secret");
            long deadLine = jsonObject.optLong("deadLine");
            // Set before any check, so even a rejected record replaces the secret.
            this.secret = secret;
            Log.d("Test-Local--content--detail:", "error:"+error+",secret："+secret+",deadLine"+deadLine);
            if (fix) {
                if (error != 0) {
                    return error;
                }
                Log.d("secret:", "secret:"+secret+",signature："+signature);
                 // Colons are removed and letters uppercased, so a secret "ab:cd" matches the
                 // signature "ABCD". An empty secret skips this check.
                 if (!TextUtils.isEmpty(secret) && !TextUtils.equals(signature, secret.replace(":", "").toUpperCase())) {
                    Log.d("secret:", "secret:"+secret+",signature："+signature);
                    return ERROR_SIGNATURE;
                }
                return 0;
            }
            switch (error) {
                case 103:
                    // A cached 103 makes this call block on a fresh server request and return its
                    // result.
                    return authenticate(context, packageName, appKey, signature, prefs);
                default:
                    long currentTime = System.currentTimeMillis() / 1000;
                    Log.d("Test-Time:deadLine date:", "" + stampToDate(deadLine*1000+""));
                    Log.d("Test-Time:", "currentTime:"+ currentTime+",deadLine："+deadLine);
                    // deadLine is in seconds. A passed deadline still returns 0 here while a
                    // refresh runs in the background, and that refresh's result only updates the
                    // cache and the secret.
                    if (currentTime > deadLine) {
                        authenticateAsync(context, packageName, appKey, signature, prefs);
                    } else {
                        return 0;
                    }
            }
            return 0;
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return ERROR_INNER;
    }

    private int authenticate(Context context, String packageName, String appKey,
            String signature, SharedPreferences prefs) {
        HttpURLConnection connection = null;
        try {
            // The body sends three "name:value" lines, and the package name and key also go in the
            // query string without URL encoding.
            String data = "app_id:" + packageName + "\n" + "device_id:"
                    + getDeviceId(context) + "\n" + "app_key:" + appKey;
            String urlStr = "https://bcrs.acme.example/bcr/BCRSDK_Update_Usage_2?app_key="
                    + appKey + "&app_id=" + packageName;
            Log.d("Test---HTTP--urlStr", ""+urlStr);
            Log.d("Test---HTTP--postData", ""+data);
            URL url = new URL(urlStr);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            OutputStream output = connection.getOutputStream();
            output.write(data.getBytes());

            int code = connection.getResponseCode();
            Log.d("Test---HTTP--CODE", ""+code);
            // On 200 the raw body is cached as AUTHINFO before it is parsed. Any other status is
            // returned as the result, so a 500 response returns 500.
            if (code == 200) {
                InputStream input = connection.getInputStream();
                String result = readStream(input);
                Log.d("Test---HTTP--saveAuthInfo", ""+result);
                prefs.edit().putString("AUTHINFO", result).commit();
                return parseAuthInfo(result, signature, context, packageName, appKey, true);
            } else {
                return code;
            }
        } catch (UnknownHostException exception) {
        } catch (Exception e) {
            e.printStackTrace();
            return INTERNET_ERROR;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Reached only after an UnknownHostException, which is caught without logging.
        return INTERNET_ERROR;
    }

	/**
	 * Adds a newline after every line, so a one-line body "x" becomes "x\n". It decodes with the
	 * default charset.
	 */
	private static String readStream(InputStream inputStream) throws IOException {
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
				inputStream));
		StringBuffer stringBuffer = new StringBuffer();
		String line = null;
		while ((line = bufferedReader.readLine()) != null) {
			stringBuffer.append(line + "\n");
		}
		return stringBuffer.toString();
	}

	private void checkUpdatesAsync() {
		new Thread(new Runnable() {
			public void run() {
				try {
					checkUpdates();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * Sends device id, OS version, model, vendor and locale as GET query parameters and reads only
	 * the response code. Errors are only logged, and the method always returns null.
	 */
	private String checkUpdates() {
		HttpURLConnection connection = null;
		try {
			String Vendor = vendorId;
			String platform = "Android" + Build.VERSION.RELEASE;
			String deviceType = Build.MODEL;
			Locale currentLocale = Locale.getDefault();
			String lang = currentLocale.toString().toLowerCase();
			// Limits the language to 5 characters, so "zh_cn_#hans" becomes "zh_cn".
			lang = lang.subSequence(0, lang.length() > 5 ? 5 : lang.length())
					.toString();
			String urlStr = "https://download.acme.example/app/query_updates2?ID="
					+ urlEncode(deviceId) + "&PL=" + urlEncode(platform)
					+ "&PV=" + VERSION_2 + "&P=IDCardSDK" + "&VE=" + Vendor
					+ "&M=" + urlEncode(deviceType) + "&L="
					+ currentLocale.getCountry() + "&LANG=" + lang;
			URL url = new URL(urlStr);
			connection = (HttpURLConnection) url.openConnection();
			// Caps connect and read at 3 seconds each, so the background thread ends quickly when
			// there is no network.
			connection.setConnectTimeout(3000);
			connection.setReadTimeout(3000);
			int code = connection.getResponseCode();
			Log.d("report info: ", urlStr);
			Log.d("report code", "" + code);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return null;
	}

	/**
	 * If UTF-8 is reported unsupported, it falls back to the unencoded string.
	 */
	private static String urlEncode(String string) {
		try {
			return URLEncoder.encode(string, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return string;
		}
	}

	public String getSDKVersion() {
		return "Acme_Android_IDCardPreviewReco_SDK_pro_v4.12.0.20170712";
	}

	/**
	 * Reads the stored id first. Otherwise it tries, in order, the telephony id, the ro.serialno
	 * system property, ANDROID_ID and the current time in milliseconds, then encrypts and stores
	 * the result so later calls reuse it.
	 */
	public String getDeviceId(Context context) {
		String str = this.prefs.getString("DEVICEID", null);
		if (str != null) {
			try {
				// If decryption throws, the stored value is returned unchanged.
				str = AESEncryptor.decrypt(encryptKey, str);
			}catch (Exception e){
				Log.d("AESEncryptor", "AESEncryptor error");
			}
			return str;
		}
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			str = tm.getDeviceId();
		} catch (Exception e) {
			Log.d("TelephonyManager", "TelephonyManager error");
		}
		// The serial number is tried when the telephony id is empty, throws, or has more than ten
		// zeros.
		if (TextUtils.isEmpty(str) || isInvalidity(str)) {
			try {
				Class clazz = Class.forName("android.os.SystemProperties");
				Method getMethod = clazz.getMethod("get", new Class[] { String.class });
				str = (String) getMethod.invoke(clazz, new Object[] { "ro.serialno" });
			} catch (Exception e) {
				Log.d("ro.serialno", "ro.serialno error");
			}
		}
		if (TextUtils.isEmpty(str)) {
			str = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
		}
		// As a last resort the current time is used, so a device with no other id still gets a
		// value that stays fixed once stored.
		if (TextUtils.isEmpty(str)) {
			str = String.valueOf(System.currentTimeMillis());
		}
		try {
			str = AESEncryptor.encrypt(encryptKey, str);
		}catch (Exception e){
			// If encryption fails, str keeps the unencrypted id, and that is what gets stored.
			Log.d("AESEncryptor", "AESEncryptor error");
		}
		prefs.edit().putString("DEVICEID", str).commit();
		return str;
	}


    /**
     * Checks run in order: server error, then signature, then deadline in seconds. For example, a
     * record with no deadLine reads 0 and returns ERROR_EXPIRED for any current time, and
     * malformed JSON returns ERROR_INNER.
     */
    private int parseOpenAuthInfo(String content,String signature){
        try {
            JSONObject jsonObject = new JSONObject(content);
            String secret = jsonObject.optString("secret");
            long deadLine = jsonObject.optLong("deadLine");
			int error = jsonObject.optInt("error");//0表示获取信息成功
            this.secret = secret;
            long currentTime = System.currentTimeMillis() / 1000;
			if (error != 0) {
				return error;
			}
            if (!TextUtils.isEmpty(secret) && !TextUtils.equals(signature, secret.replace(":", "").toUpperCase())) {
                return ERROR_SIGNATURE;
            }
            if (currentTime > deadLine) {
                return ERROR_EXPIRED;
            }
            return 0;
        } catch (Exception exception) {
            exception.printStackTrace();
            return ERROR_INNER;
        }
    }
    
    /**
     * Works like authenticate but caches the body as AUTHINFOOPEN. Any non-200 status becomes
     * SERVER_ERROR, and any exception becomes INTERNET_ERROR.
     */
    private int authenticateOpen(Context context, String packageName, String appKey,
            String signature, SharedPreferences prefs) {
        HttpURLConnection connection = null;
        try {
            String data = "app_id:" + packageName + "\n" + "device_id:"
                    + getDeviceId(context) + "\n" + "app_key:" + appKey;
            String urlStr = "https://bcrs.acme.example/bcr/BCRSDK_Update_Usage_2?app_key="
                    + appKey + "&app_id=" + packageName;
            URL url = new URL(urlStr);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            // The request body written below needs output enabled on the connection.
            connection.setDoOutput(true);
            OutputStream output = connection.getOutputStream();
            output.write(data.getBytes());

            int code = connection.getResponseCode();
            if (code == 200) {
                InputStream input = connection.getInputStream();
                String result = readStream(input);
                Log.d("Test---HTTP--saveAuthInfo--OPNE", ""+result);
                prefs.edit().putString("AUTHINFOOPEN", result).commit();
                return parseOpenAuthInfo(result, signature);
            } else {
                return SERVER_ERROR;
            }
        } catch (UnknownHostException exception) {
        } catch (Exception exception) {
            exception.printStackTrace();
        } 
        finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return INTERNET_ERROR;
    }

	// an id with more than ten zeros is treated as a placeholder, not a real device id
	private static boolean isInvalidity(String imei) {
		// Counts zeros anywhere in the string, not only in a row, so "000000000001" has 11 zeros
		// and is rejected. A null id is never invalid.
		boolean isInvalidity = false;
		if (imei != null) {
			int count = 0;
			for (char c : imei.toCharArray()) {
				if (c == '0') {
					count++;
				}
			}
			isInvalidity = count > 10;
		}
		return isInvalidity;
	}


    /**
     * Reads 5 hex characters, skipping the one just before the last dash, or characters 20 to 24
     * when there is no dash or it is at index 0. It adds 20000000 and returns null below 20150000,
     * or "error" if the characters are not hex.
     */
    public static String getExpireDate(String appkey) {
        int lastIndexOf = appkey.lastIndexOf('-');
        try {
            String substring;
            String key;
            if (lastIndexOf > 0) {
                substring = appkey.substring(lastIndexOf - 6, lastIndexOf - 1);
            } else{
                substring = appkey.substring(20, 25);
            }
            // For example, "F4240" is 1000000, giving "21000000", while "00001" gives 20000001,
            // which is below the limit, so null is returned.
            int dateVersion = Integer.parseInt(substring, 16) + 20000000;
            if(dateVersion<20150000){
                key=null;
            }else{
                key=dateVersion+"";
            }
            return key;
        } catch (NumberFormatException exception) {
            exception.printStackTrace();
        }
        return "error";
    }


    /**
     * Rotates each ASCII letter after the last dash 13 places within its case and leaves other
     * characters as they are. Returns null when there is no dash or it is at index 0.
     */
    public static String getVenodrId(String appkey) {
        int lastIndexOf = appkey.lastIndexOf('-');
        if (lastIndexOf > 0) {
            try {
                String substring = appkey.substring(lastIndexOf+1);
                char[] charArray = new char[substring.length()];
                for (int i = 0; i < charArray.length; i++) {
                    int res = substring.charAt(i);
                    if ((res >= 'a') && (res <= 'z')) {
                        res += 13;
                        if (res > 'z') {
                            // For example, 'x' (120) plus 13 is 133, which is past 'z' (122), so
                            // 133 - 122 + 97 - 1 = 108, which is 'k'.
                            res = res - 'z' + 'a' - 1;
                        }
                    } else if ((res >= 'A') && (res <= 'Z')) {
                        res += 13;
                        if (res > 'Z') {
                            res = res - 'Z' + 'A' - 1;
                        }
                    }
                    charArray[i] = (char) res;
                }
                return new String(charArray);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Parses the single character just before the last dash, or the last character when there is
     * no dash or it is at index 0. A non-digit returns -1.
     */
    public static int getReportType(String appKey) {
        try {
            int lastIndexOf = appKey.lastIndexOf('-');
            if (lastIndexOf > 0) {
                return Integer.parseInt(appKey.substring(lastIndexOf - 1, lastIndexOf));
            }
            return Integer.parseInt(appKey.substring(appKey.length() - 1, appKey.length()));
        } catch (NumberFormatException exception) {
            exception.printStackTrace();
            return -1;
        }
    }

    
    /**
     * Returns false only when the device reports both a permanent menu key and a back key.
     */
    public static boolean checkDeviceHasNavigationBar(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        if (hasMenuKey && hasBackKey) {
            return false;
        } else {
            return true;
        }
    }
    
    /**
     * Formats epoch milliseconds in the default time zone. A non-numeric string throws
     * NumberFormatException.
     */
    public static String stampToDate(String timeStamp){  
        String res;  
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long lt = new Long(timeStamp);  
        Date date = new Date(lt);  
        res = simpleDateFormat.format(date);
        return res;  
    }  
}
