/*
 * Holds shared static state for the patch loader: the context stored by LnPatch.install, plus the
 * package name, resources and version that the loader fills in. Getters fall back to the host
 * context's values when no patch has set them. getContext throws until a context is set, so every
 * path through getDexDir or these getters depends on install running first. getSourceDir resolves
 * the app's APK path by reflection, with several fallbacks.
 */
package com.valrovan.hotfix;

import android.content.Context;
import android.content.res.Resources;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class LnPatchContext {
	protected static final String DIR_DEX = "lnpatch";
	protected static final String PATCH_PREFIX = "lnpatch-";
	protected static final int PATCH_LIMIT = 3;
	/**
	 * Null until the patch loader sets it, in which case the getters use the host values.
	 */
	static String packageName = null;
	static Resources resources = null;
	static String version = null;
	private static Context sContext;

	static Context getContext() {
		if (!isPatchInstalled()) {
			throw new RuntimeException("LnPatch not install!");
		}
		return sContext;
	}

	static void setContext(Context c) {
		sContext = c;
	}

	public static boolean isPatchInstalled() {
		return sContext != null;
	}

	public static String getPatchPackageName() {
		if (packageName == null) {
			packageName = getContext().getPackageName();
		}
		return packageName;
	}

	public static Resources getPatchResources() {
		if (resources == null) {
			// With no patch resources, builds and caches a Resources over the host's assets,
			// display metrics and configuration.
			Resources origin = getContext().getResources();
			resources = new Resources(origin.getAssets(), origin.getDisplayMetrics(),
					origin.getConfiguration());
		}
		return resources;
	}
	
	public static String getPatchVersion() {
		return version == null ? "" : version;
	}

	static File getDexDir() {
		// Resolves to lnpatch under the app's internal files directory, creating it on each call
		// if needed.
		File odex = new File(getContext().getFilesDir(), DIR_DEX);
		FileUtils.createDir(odex);
		return odex;
	}

	static String getSourceDir(Context context) {
		String apkPath = null;

		@SuppressWarnings("rawtypes")
		Class contextCls = null;

		@SuppressWarnings("rawtypes")
		Class applicationInfoCls = null;

		Object applicationInfo = null;

		try {
			// Tries sourceDir, then publicSourceDir, then getPackageCodePath, and stops at the
			// first non-null result.
			contextCls = Class.forName("android.content.Context");
			applicationInfoCls = Class.forName("android.content.pm.ApplicationInfo");

			Method getApplicationInfoMtd = contextCls.getMethod("getApplicationInfo");
			getApplicationInfoMtd.setAccessible(true);

			applicationInfo = getApplicationInfoMtd.invoke(context);
		} catch (Exception e) {
			// If the reflective lookup of ApplicationInfo fails, the public field is read
			// directly.
			apkPath = context.getApplicationInfo().sourceDir;
			return apkPath;
		}

		if (apkPath == null) {
			try {
				Field sourceDirFld = applicationInfoCls.getField("sourceDir");

				sourceDirFld.setAccessible(true);

				apkPath = (String) sourceDirFld.get(applicationInfo);
			} catch (Exception e) {
			}
		}

		if (apkPath == null) {

			try {
				Field publicSourceDirFld = applicationInfoCls.getField("publicSourceDir");

				publicSourceDirFld.setAccessible(true);

				apkPath = (String) publicSourceDirFld.get(applicationInfo);
			} catch (Exception e) {

			}
		}

		if (apkPath == null) {
			try {
				Method getPackageCodePathMtd = contextCls.getMethod("getPackageCodePath");

				getPackageCodePathMtd.setAccessible(true);

				apkPath = (String) getPackageCodePathMtd.invoke(context);
			} catch (Exception e) {

			}
		}

		return apkPath;
	}

}
