/*
 * Checks CommonUtil's static helpers: the package, signature and key log and the file it writes,
 * messages for error codes, recursive deletion and the current date string. getPkgSigKeyLog reads
 * the static CommonUtil.code, so the test sets it before each call.
 */
package com.pelrofen.exp.sdk;

import android.content.Context;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void pkgSigKeyLogNamesAppAndKeyAndKeepsLatestEntry() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// With code -100 and a short key, the log has only package, signature and key lines.
		CommonUtil.code = -100;
		String log = CommonUtil.getPkgSigKeyLog(context, "SHORTKEY");
		assertTrue(log.contains("Pkg:" + context.getPackageName() + "\nSig:") && log.contains("\nAppkey:SHORTKEY\n"));
		assertFalse(log.contains("ExpireDate") || log.contains("init code"));

		// With code -1 and the offline key, it adds the expiry and ends with code -1 and its
		// message.
		CommonUtil.code = -1;
		log = CommonUtil.getPkgSigKeyLog(context, Frames.OFFLINE_KEY);
		assertTrue(log.contains("ExpireDate:20261231\n") && log.endsWith("init code:-1\ninit msg:AppKEY错误\n"));
		String file = new String(Files.readAllBytes(new File(CommonUtil.DIR_LOG_RESULT, "ExampleLog.txt").toPath()),
				StandardCharsets.UTF_8);
		// The file holds only the latest entry; the earlier short-key entry is gone.
		assertTrue(file.contains("Appkey:" + Frames.OFFLINE_KEY) && !file.contains("SHORTKEY"));
	}

	@Test
	public void commentMessagesForKnownAndUnknownCodes() {
		assertEquals("包名有误", CommonUtil.commentMsg(-2));
		// Unknown codes give null from commentMsg but a general message from commentMsgRecg.
		assertNull(CommonUtil.commentMsg(999));
		assertEquals("不可识别的证件", CommonUtil.commentMsgRecg(-4));
		assertEquals("证件无法识别", CommonUtil.commentMsgRecg(999));
	}

	@Test
	public void deleteAllRemovesFolderTreeAndPlainFile() throws Exception {
		File tree = folder.newFolder("tree", "sub");
		new File(tree, "a.txt").createNewFile();
		File plain = folder.newFile("plain.txt");
		CommonUtil.deleteAll(new File(folder.getRoot(), "tree"));
		CommonUtil.deleteAll(plain);
		assertFalse(new File(folder.getRoot(), "tree").exists());
		assertFalse(plain.exists());
	}

	@Test
	public void nowDateHasNoPadding() {
		LocalDate today = LocalDate.now();
		// Month and day are not zero-padded, e.g. -3-5 rather than -03-05.
		assertEquals(today.getYear() + "-" + today.getMonthValue() + "-" + today.getDayOfMonth(), CommonUtil.get_nowDate());
	}
}
