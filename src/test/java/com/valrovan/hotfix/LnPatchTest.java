/*
 * Robolectric tests of the patch classes, run with CompatApplication as the application. They
 * build small patch archives in the cache folder and check how LnPatchInstaller copies, keeps,
 * removes and extracts patches in LnPatchContext's dex folder, and what LnPatchContext answers
 * when no patch values are set.
 */
package com.valrovan.hotfix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.valrovan.application.CompatApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LnPatchTest {

	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * The archive holds a classes.dex entry with the file name as its bytes and, when info is
	 * given, an lnpatch.info entry with that text.
	 */
	private File zip(String name, String info) throws IOException {
		File file = new File(app.getCacheDir(), name);
		try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(file))) {
			zos.putNextEntry(new ZipEntry("classes.dex"));
			zos.write(name.getBytes());
			if (info != null) {
				zos.putNextEntry(new ZipEntry("lnpatch.info"));
				zos.write(info.getBytes());
			}
		}
		return file;
	}

	/**
	 * Creates the named files empty, then returns the folder's sorted listing; with no names it
	 * only lists.
	 */
	private TreeSet<String> patchDir(String... names) throws IOException {
		for (String name : names) {
			assertTrue(new File(LnPatchContext.getDexDir(), name).createNewFile());
		}
		return new TreeSet<>(Arrays.asList(LnPatchContext.getDexDir().list()));
	}

	@Test
	public void startTakesTheDisabledBranchAndTheContextAnswersForTheHostApp() {
		assertTrue(app instanceof CompatApplication);
		assertTrue(ShadowLog.getLogsForTag("ln-LnPatch").stream().anyMatch(l -> l.msg.equals("LnPatch is disabled")));
		assertTrue(LnPatchContext.isPatchInstalled());
		// With these fields cleared the getters fall back to the host app: its package name, an
		// empty version and one shared resources object.
		LnPatchContext.packageName = null;
		LnPatchContext.resources = null;
		LnPatchContext.version = null;
		assertEquals(app.getPackageName(), LnPatchContext.getPatchPackageName());
		assertEquals("", LnPatchContext.getPatchVersion());
		assertSame(LnPatchContext.getPatchResources(), LnPatchContext.getPatchResources());
	}

	@Test
	public void loadCopiesAGoodPatchByItsVersionAndRefusesABadOne() throws IOException {
		File good = zip("good.apk", "2-5");
		// The info text becomes the file name: "2-5" gives lnpatch-2-5.apk, and the source archive
		// is removed.
		LnPatchInstaller.load(good, false);
		assertTrue(new File(LnPatchContext.getDexDir(), "lnpatch-2-5.apk").exists());
		assertFalse(good.exists());

		File noInfo = zip("noinfo.apk", null);
		// An archive without info, and one whose info contains "../", are both refused and kept
		// where they are.
		File escaping = zip("escaping.apk", "x/../../../evil");
		LnPatchInstaller.load(noInfo, false);
		LnPatchInstaller.load(escaping, false);
		assertTrue(noInfo.exists());
		assertTrue(escaping.exists());
		assertEquals(Arrays.asList("lnpatch-2-5.apk"), Arrays.asList(LnPatchContext.getDexDir().list()));
		assertFalse(new File(app.getFilesDir(), "evil.apk").exists());
	}

	@Test
	public void cleanKeepsTheThreeLastAndTheBaseAndClearKeepsOnlyTheBase() throws IOException {
		patchDir("lnpatch-base.apk", "lnpatch-base.version", "lnpatch-1.apk", "lnpatch-10.apk",
				"lnpatch-2.apk", "lnpatch-3.apk", "lnpatch-9.apk");
		// The numeric order keeps 3, 9 and 10; by string order the three last would have been 9, 3
		// and 2. Both base files stay.
		LnPatchInstaller.clean(false);
		assertEquals(new TreeSet<>(Arrays.asList("lnpatch-base.apk", "lnpatch-base.version",
				"lnpatch-3.apk", "lnpatch-9.apk", "lnpatch-10.apk")), patchDir());
		LnPatchInstaller.clear(false);
		assertEquals(new TreeSet<>(Arrays.asList("lnpatch-base.apk", "lnpatch-base.version")), patchDir());
	}

	@Test
	public void firstRunExtractsTheBundledBaseAndMarksItChangedAndAnEqualVersionDoesNot() throws IOException {
		// On first run no base version file exists yet, so the check fails and the base counts as
		// changed.
		assertFalse(LnPatchInstaller.checkBaseVersion());
		assertTrue(LnPatchInstaller.isBaseChanged());
		assertTrue(LnPatchInstaller.tryLoadBase(true));

		File base = new File(LnPatchContext.getDexDir(), LnPatchInstaller.BASE_PATCH);
		byte[] dex;
		try (InputStream is = getClass().getResourceAsStream("/lnpatch.dex")) {
			dex = is.readAllBytes();
		}
		// The extracted base must carry the bundled /lnpatch.dex resource as its classes.dex.
		assertArrayEquals(dex, ZipUtils.read(base, "classes.dex"));
		assertEquals("2-0", new String(FileUtils.read(new File(LnPatchContext.getDexDir(), LnPatchInstaller.BASE_VERSION))));

		// Once the stored version equals the bundled one, the base no longer counts as changed.
		assertTrue(LnPatchInstaller.checkBaseVersion());
		assertFalse(LnPatchInstaller.isBaseChanged());
	}
}
