/*
 * Manages patch files in the dex directory from LnPatchContext: it extracts a bundled base patch
 * and its version text from the classpath, copies patch archives in under a name taken from their
 * own lnpatch.info, and prunes older patches. Files whose names start with "lnpatch-base" form the
 * base pair and survive the clear and clean sweeps. checkBaseVersion compares the bundled version
 * with the copy that tryLoadBase stores, and records the result for isBaseChanged.
 */
package com.valrovan.hotfix;

import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LnPatchInstaller {
	
	private static final String TAG = "ln-LnPatchInstaller";
	
	protected static final String BASE_PATCH = "lnpatch-base.apk";
	
	protected static final String BASE_VERSION = "lnpatch-base.version";
	/**
	 * Set only by checkBaseVersion, and only when the bundled version text could be read; false
	 * until then.
	 */
	private static boolean sBaseChanged = false;

	/**
	 * Orders patch names by the numbers in them, so "lnpatch-2-9.apk" comes before
	 * "lnpatch-2-10.apk".
	 */
	static final Comparator<String> VERSION_ORDER = new Comparator<String>() {
		@Override
		public int compare(String a, String b) {
			String[] x = a.split("\\D+"), y = b.split("\\D+");
			for (int i = 0; i < Math.min(x.length, y.length); i++) {
				// Digit runs of different length compare by length, and runs of the same length
				// compare lexically, which for plain digits matches numeric order.
				int c = x[i].length() != y[i].length() ? x[i].length() - y[i].length() : x[i].compareTo(y[i]);
				if (c != 0) {
					return c;
				}
			}
			// When every shared run is equal, the name with more runs sorts later, so
			// "lnpatch-2.apk" precedes "lnpatch-2-1.apk".
			return x.length - y.length;
		}
	};
	
	/**
	 * Returns true only when both base files exist after the call; force, or a missing file of the
	 * pair, makes it delete both files and rebuild them.
	 */
	protected static boolean tryLoadBase(boolean force) {
		File basePatch = new File(LnPatchContext.getDexDir(), BASE_PATCH);
		File baseVersion = new File(LnPatchContext.getDexDir(), BASE_VERSION);
		
		// 提取基础补丁包
		if(!basePatch.exists() || !baseVersion.exists() || force) {
			FileUtils.delete(basePatch);
			FileUtils.delete(baseVersion);
			
			Log.i(TAG, "Reloading base patch...");
			FileUtils.createFile(basePatch);
			InputStream is = null;
			ZipOutputStream zos = null;
			byte[] buffer = new byte[1024];
			int len = 0;
			
			try {
				is = LnPatch.class.getResourceAsStream("/lnpatch.dex");
				if(is == null) {
					FileUtils.delete(basePatch);
					return false;
				}
				// The bundled dex bytes are written as the single entry classes.dex of a new zip
				// archive.
				zos = new ZipOutputStream(new FileOutputStream(basePatch));
				zos.putNextEntry(new ZipEntry("classes.dex"));
				
				while((len = is.read(buffer)) > 0) {
					zos.write(buffer, 0, len);
				}
				
				zos.closeEntry();
			} catch (Exception e) {
				e.printStackTrace();
				
				Log.w(TAG, "Base patch miss");
				FileUtils.delete(basePatch);
				return false;
			} finally {
				if(is != null) {
					try { is.close(); } catch (IOException ignored) { }
				}
				if(zos != null) {
					try { zos.close(); } catch (IOException ignored) { }
				}
			}
			
			// 写入版本信息
			FileUtils.createFile(baseVersion);
			is = null;
			FileOutputStream fos = null;
			buffer = new byte[1024];
			len = 0;
			
			try {
				is = LnPatch.class.getResourceAsStream("/lnpatch.info");
				fos = new FileOutputStream(baseVersion);
				while((len = is.read(buffer)) > 0) {
					fos.write(buffer, 0, len);
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.w(TAG, "Base version miss");
				// A partial version file is removed, so the next unforced call extracts the base
				// again instead of taking it as loaded.
				FileUtils.delete(baseVersion);
				return false;
			} finally {
				if(is != null) {
					try { is.close(); } catch (IOException ignored) { }
				}
				if(fos != null) {
					try { fos.close(); } catch (IOException ignored) { }
				}
			}
		}
		
		if(basePatch.exists() && baseVersion.exists()) {
			Log.i(TAG, "Base patch loaded: " + new String(FileUtils.read(baseVersion)));
			return true;
		} else {
			Log.w(TAG, "Base patch miss: " + basePatch.getName());
			return false;
		}
	}
	
	/**
	 * Reads the bundled lnpatch.info line by line, appending a newline after each line, and
	 * compares it with the stored version file, trimming both sides.
	 */
	protected static boolean checkBaseVersion() {

		boolean sameVersion = true;
		InputStream is = null;
		BufferedReader reader = null;
		StringBuffer sb = null;
		try {
			is = LnPatch.class.getResourceAsStream("/lnpatch.info");
			reader = new BufferedReader(new InputStreamReader(is));
			sb = new StringBuffer();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException ignored) {
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException ignored) {
				}
			}
		}

		// sb is still null only when opening the reader failed, so the bundled version is unknown;
		// in that case sBaseChanged keeps its earlier value.
		if (sb == null) {
			Log.i(TAG, "CheckVersion = false");
			sameVersion = false;
		} else {

			String mainPatchVersion = sb.toString();
			File baseVersion = new File(LnPatchContext.getDexDir(),BASE_VERSION);
			String localVersion = null;
			if (baseVersion.exists())
				localVersion = new String(FileUtils.read(baseVersion));

			if (localVersion == null) {
				sBaseChanged=true;
				Log.i(TAG, "CheckVersion = false");
				sameVersion = false;
				// A missing stored version counts as a change; clean then prunes old patches on
				// its own thread while this method returns.
				clean(true);
			} else if (localVersion.trim().equals(mainPatchVersion.trim())) {
				sBaseChanged=false;
				Log.i(TAG, "CheckVersion = true");
				sameVersion = true;
			} else {
				sBaseChanged=true;
				Log.i(TAG, "CheckVersion = false");
				sameVersion = false;
				clean(true);
			}
		}
		return sameVersion;
	}

	public static boolean isBaseChanged(){
		return sBaseChanged;
	}
	
	/**
	 * Load patch. First find patch file's version in lnpatch.info, then
	 * copy the patch to dex dir, in a file named "lnpatch-version.apk"
	 * 
	 * @param src
	 *            patch, typical a "patch.apk"
	 */
	public static void load(final File src , boolean isAsync) {
		
		// The version text from the patch's own lnpatch.info becomes part of the destination name;
		// for example, "7" gives "lnpatch-7.apk".
		Runnable runnable = new Runnable(){
			@Override
			public void run() {

				byte[] buffer = ZipUtils.read(src, "lnpatch.info");
				if (buffer == null ) {
					Log.w(TAG, "Patch is bad!");
				}else {
					File dexDir = LnPatchContext.getDexDir();
					File dest = new File(dexDir, "lnpatch-" + new String(buffer) + ".apk");
					// The canonical destination must lie under the dex directory, so a version
					// text containing path parts such as "../" is rejected and the source file is
					// left in place.
					if (!isInsideDir(dexDir, dest)) {
						Log.w(TAG, "Patch is bad!");
					} else {
						FileUtils.copy(src, dest, true);
						FileUtils.delete(src);
					}
				}
			}
			
		};

		if (isAsync) {
			new Thread(runnable).start();
		}else {
			runnable.run();
		}
		
	}
	
	/**
	 * Appending the separator keeps a sibling such as "/data/dex2/a.apk" from passing as inside
	 * "/data/dex"; an IOException from resolving either path counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Delete every file in the dex dir except the base patch files.
	 */
	public static void clear(boolean isAsync){
		Runnable runnable = new Runnable(){
			@Override
			public void run() {

				// Only plain files are listed; both base files survive because their names start
				// with "lnpatch-base".
				for (File dexFile : FileUtils.listDir(LnPatchContext.getDexDir(), FileUtils.TYPE_FILE)) {
					
					if (!dexFile.getName().startsWith("lnpatch-base")) {
						dexFile.delete();
					}
				}
			}
			
		};
		if (isAsync) {
			new Thread(runnable).start();
		}else {
			runnable.run();
		}
	}
	public static void clean(boolean isAsync){
		Runnable runnable = new Runnable(){
			@Override
			public void run() {

				List<String> dexFiles = new ArrayList<String>();

				for (File dexFile : FileUtils.listDir(LnPatchContext.getDexDir(), FileUtils.TYPE_FILE)) {
					if (!dexFile.getName().startsWith("lnpatch-base")) {
						dexFiles.add(dexFile.getName());
					}
				}
				// Names are sorted by their version numbers and the first ones, the oldest, are
				// deleted, so "lnpatch-9.apk" goes before "lnpatch-10.apk".
				Collections.sort(dexFiles, VERSION_ORDER);
				//删除旧补丁，默认保留3个
				for(int i = 0 ; i < dexFiles.size()-LnPatchContext.PATCH_LIMIT ; i++) {
					// The loop bound of size minus PATCH_LIMIT keeps the newest PATCH_LIMIT names:
					// with five patches and a limit of three, indices 0 and 1 are deleted; with
					// that many patches or fewer, nothing is deleted.
					FileUtils.delete(new File(LnPatchContext.getDexDir(), dexFiles.get(i)));
				}
			}
			
		};
		if (isAsync) {
			new Thread(runnable).start();
		}else {
			runnable.run();
		}
	}
}
