/*
 * Covers key handling in this edition: refusal of null and offline keys with the log and release
 * that follow, open-API keys when no licence server answers, and fields read from both key forms.
 * It also covers encrypted device-id storage, AESEncryptor's two round trips and two helpers. The
 * preferences opened here are the SDK's own, which the tests read and seed.
 */
package com.pelrofen.exp.sdk.key;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.pelrofen.exp.sdk.CommonUtil;
import com.pelrofen.exp.sdk.ExpScannerCardUtil;
import com.pelrofen.exp.sdk.Frames;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowViewConfiguration;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Frames.RecordingEngine.class)
public class AppkeySDKTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = app.getSharedPreferences("IDCardScanSDK", Context.MODE_PRIVATE);

	@Test
	public void nullAndOfflineKeysAreRefused() throws Exception {
		ExpScannerCardUtil sdk = new ExpScannerCardUtil();
		// A null key is refused with ISBaseSDK's code, and the offline key with AppkeySDK's.
		assertEquals(ISBaseSDK.ERROR_APP_KEY, sdk.initRecognizer(app, null));
		assertEquals(AppkeySDK.ERROR_APP_KEY, sdk.initExpRecognizer(app, Frames.OFFLINE_KEY));
		// The static CommonUtil.code keeps -1, and the log file names the key.
		assertEquals(-1, CommonUtil.code);
		String log = new String(Files.readAllBytes(new File(CommonUtil.DIR_LOG_RESULT, "ExampleLog.txt").toPath()), "UTF-8");
		assertTrue(log.contains("Appkey:" + Frames.OFFLINE_KEY));

		// Emptied so that the release leaves exactly one Destroy.
		Frames.RecordingEngine.calls.clear();
		sdk.releaseExpRecognizer();
		assertEquals("[Destroy]", Frames.RecordingEngine.calls.toString());
	}

	@Test
	public void openApiKeyCantReachLicenceServer() {
		ExpScannerCardUtil sdk = new ExpScannerCardUtil();
		// No licence server is reachable here, so the result is INTERNET_ERROR and no AUTHINFOOPEN
		// entry is saved.
		assertEquals(AppkeySDK.INTERNET_ERROR, sdk.initRecognizer(app, Frames.OPEN_KEY));
		assertNull(prefs.getString("AUTHINFOOPEN", null));

		prefs.edit().putString("AUTHINFOOPEN", "{\"error\":0,\"secret\":\"\",\"deadLine\":1}").commit();
		// Seeding a cached entry does not change the result.
		assertEquals(AppkeySDK.INTERNET_ERROR, sdk.initRecognizer(app, Frames.OPEN_KEY));
	}

	@Test
	public void keyFieldsOfBothForms() {
		assertEquals("20261231", AppkeySDK.getExpireDate(Frames.OFFLINE_KEY));
		// Offline keys give report type 1 and a vendor id; open keys give type 2 and none.
		assertEquals(1, AppkeySDK.getReportType(Frames.OFFLINE_KEY));
		assertEquals("Acme", AppkeySDK.getVenodrId(Frames.OFFLINE_KEY));
		assertEquals("20261231", AppkeySDK.getExpireDate(Frames.OPEN_KEY));
		assertEquals(2, AppkeySDK.getReportType(Frames.OPEN_KEY));
		assertNull(AppkeySDK.getVenodrId(Frames.OPEN_KEY));

		// Replacing five characters of OFFLINE_KEY with X gives 'error', and with zeros gives
		// null; changing OPEN_KEY's last character gives type -1.
		assertEquals("error", AppkeySDK.getExpireDate("0123456789ABCDEF0123XXXXX1-Npzr"));
		assertNull(AppkeySDK.getExpireDate("0123456789ABCDEF0123000011-Npzr"));
		assertEquals(-1, AppkeySDK.getReportType("0123456789ABCDEF01233FC6FX"));
	}

	@Test
	public void deviceIdIsStoredEncrypted() throws Exception {
		AppkeySDK sdk = new AppkeySDK();
		sdk.initIDCardScan(app, Frames.OFFLINE_KEY);
		String stored = prefs.getString("DEVICEID", null);
		String id = sdk.getDeviceId(app);
		// The stored value is not the id itself; decrypt with null as first argument recovers it,
		// and reading again gives the same id.
		assertNotEquals(stored, id);
		assertEquals(id, AESEncryptor.decrypt(null, stored));
		assertEquals(id, sdk.getDeviceId(app));
	}

	@Test
	public void encryptorRoundTrips() throws Exception {
		// Text with non-ASCII characters survives encrypt then decrypt unchanged.
		assertEquals("设备 0123", AESEncryptor.decrypt(null, AESEncryptor.encrypt(null, "设备 0123")));
		byte[] text = "0123456789".getBytes("UTF-8");
		byte[] sealed = AESEncryptor.des3EncodeCBC(text);
		// des3EncodeCBC changes the bytes, and des3DecodeCBC restores them exactly.
		assertFalse(Arrays.equals(text, sealed));
		assertArrayEquals(text, AESEncryptor.des3DecodeCBC(sealed));
	}

	@Test
	public void dateAndNavigationBar() {
		// stampToDate uses the default zone, fixed to UTC here: 1798675201000 ms is whole days
		// plus 1000 ms, hence 00:00:01.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		assertEquals("2026-12-31 00:00:01", AppkeySDK.stampToDate("1798675201000"));
		// With no permanent menu key, a navigation bar is reported.
		ShadowViewConfiguration.setHasPermanentMenuKey(false);
		assertTrue(AppkeySDK.checkDeviceHasNavigationBar(app));
	}
}
