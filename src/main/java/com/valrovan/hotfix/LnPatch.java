/*
 * Loads a hot-update APK into the app at startup. install first stores the context in
 * LnPatchContext and lets LnPatchInstaller check and load the base version. It then picks the
 * newest patch APK in the dex directory whose name matches the base version prefix, falling back
 * to lnpatch-base.apk. installPatch injects that APK's dex into the context class loader and puts
 * its resources and package name into LnPatchContext's shared statics. The context must be set
 * before any directory lookup, because LnPatchContext.getContext throws until then.
 */
package com.valrovan.hotfix;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LnPatch {

	private static final String TAG = "ln-LnPatch";

	public static void install(Context context) {
		// 检查热更新是否生效
		if (checkPatchLoaded()) {
			Log.i(TAG, "LnPatch is disabled");
			LnPatchContext.setContext(context);
			return;
		}
		// 安装已经安装过接口.跳过
		if (LnPatchContext.isPatchInstalled()) {
			Log.i(TAG, "LnPatch is installed");
			return;
		}
		
		// Must come before getDexDir and the installer calls, which all read the stored context.
		LnPatchContext.setContext(context);
		
		// 检查并加载热更新主版本
		if (LnPatchInstaller.checkBaseVersion()) {
			LnPatchInstaller.tryLoadBase(false);
		} else {
			LnPatchInstaller.tryLoadBase(true);
			// 清除补丁目录
			LnPatchInstaller.clear(false);
		}
		
		ClassLoader cl = null;
		try {
			cl = context.getClassLoader();
		} catch (RuntimeException re) {
			Log.w(TAG, "Failure while trying to obtain Context class loader. "
					+ "Skip patching.");
			return;
		}
		
		if (cl == null) {
			Log.w(TAG, "Context class loader is null. Skip patching.");
			return;
		}
		
		File patch = null;
		// The base version file's text up to its first dash forms the name prefix, so content
		// "1.2-3" gives the prefix "lnpatch-1.2-".
		String version = new String(FileUtils.read(new File(LnPatchContext.getDexDir(), "lnpatch-base.version")));
		String prefix = LnPatchContext.PATCH_PREFIX + version.substring(0, version.indexOf("-")) + "-";
		// 如果没有更新过底包, 就查找补丁目录
		if (!LnPatchInstaller.isBaseChanged()) {
			List<File> files = FileUtils.listDir(LnPatchContext.getDexDir(), FileUtils.TYPE_FILE);
			for (File file : files) {
				if (!file.getName().endsWith(".apk")) {
					continue;
				}
				if (!file.getName().startsWith(prefix)) {
					continue;
				}
				if (patch == null) {
					patch = file;
				} else if (LnPatchInstaller.VERSION_ORDER.compare(file.getName(), patch.getName()) > 0) {
					patch = file;
				}
				Log.i(TAG, "Patch found: " + file.getName());
			}
		}
		
		if (patch == null && FileUtils.exists(new File(LnPatchContext.getDexDir(), "lnpatch-base.apk"))) {
			patch = new File(LnPatchContext.getDexDir(), "lnpatch-base.apk");
		}
		
		// 如果找不到有效的更新包, 中断加载
		if (patch == null || !patch.exists()) {
			Log.e(TAG, "No Patch found.");
			return;
		}
		// 有更新包, 开始加载
		Log.i(TAG, "Patch accepted: " + patch.getName());
		
		// Strips the extension and prefix: "lnpatch-1.2-5.apk" gives version "1.2-5", and the base
		// APK gives "base".
		LnPatchContext.version = patch.getName().substring(0, patch.getName().lastIndexOf("."))
				.replace(LnPatchContext.PATCH_PREFIX, "");
		List<File> patches = new ArrayList<>();
		patches.add(patch);
		// The base APK's code is paired with the installed app APK for resources, while a patch
		// APK supplies both code and resources.
		if (patch.getName().startsWith("lnpatch-base")) {
			patches.add(new File(LnPatchContext.getSourceDir(context)));
		} else {
			patches.add(patch);
		}
		installPatch(cl, LnPatchContext.getDexDir(), patches);
	}

	/**
	 * Expects two entries, index 0 for dex and index 1 for resources; any exception is logged and
	 * the final log line still runs.
	 */
	private static void installPatch(ClassLoader cl, File odexDir, List<File> pathes) {
		File dexPath = pathes.get(0);
		File resPath = pathes.get(1);
		try {
			if (dexPath != null && dexPath.exists()) {
				DexInstaller.install(cl, odexDir, dexPath);
			}
			if (resPath != null && resPath.exists()) {
				// 加载资源
				LnPatchContext.resources = ResourceInstaller.install(resPath);
				// 读取包名
				PackageManager pm = LnPatchContext.getContext().getPackageManager();
				PackageInfo pi = pm.getPackageArchiveInfo(resPath.getAbsolutePath(), PackageManager.GET_ACTIVITIES);
				LnPatchContext.packageName = pi.packageName;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.w(TAG, "Fail to install patch");
		}
		
		Log.i(TAG, String.format("Loaded patch: %s(%s)", LnPatchContext.getPatchPackageName(), LnPatchContext.getPatchVersion()));
	}
	
	private static boolean checkPatchLoaded() {
		boolean loaded = false;
		try {
			if (Class.forName("com.valrovan.sdk.open.ValroVanSdk") != null) {
				loaded = true;
			}
		} catch (ClassNotFoundException e) {}
		return loaded;
	}

}
