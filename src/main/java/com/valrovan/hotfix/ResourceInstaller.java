/*
 * Builds a Resources object backed by a new AssetManager, adding a patch archive to it through the
 * hidden addAssetPath and ensureStringBlocks methods, which are found by reflection. install must
 * run before performPatch, because it fills the static manager and Method fields that performPatch
 * uses; each install call replaces them.
 */
package com.valrovan.hotfix;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ResourceInstaller {
	private static AssetManager mNewAssetManager ;

	private static Method mAddAssetPathMethod ;
	private static Method mEnsureStringBlocksMethod ;
	
	public static Resources install(File patch) throws Exception {
		AssetManager mCurrentAssetManager = LnPatchContext.getContext().getAssets();
		mNewAssetManager =Reflect.getNewAssetManager(mCurrentAssetManager);
		mAddAssetPathMethod=Reflect.getAddAssetPath();
		mEnsureStringBlocksMethod=Reflect.getEnsureStringBlocks();
		return performPatch(patch.getAbsolutePath());
	}
	public static Resources performPatch(String patch) throws Exception {
		// addAssetPath returns a cookie for the added path; zero is taken as failure to add the
		// patch.
		final int cookie = (Integer) mAddAssetPathMethod.invoke(mNewAssetManager, patch);
		if (cookie == 0) {
			throw new IllegalStateException("Could not create new AssetManager");
		}

		mEnsureStringBlocksMethod.invoke(mNewAssetManager);

		Resources mResources = LnPatchContext.getContext().getResources();
		// The current display metrics and configuration are reused, so the new Resources differs
		// from the app's only in its asset manager.
		return new Resources(mNewAssetManager, mResources.getDisplayMetrics(), mResources.getConfiguration());
	}
	
	private static class Reflect {
		static AssetManager getNewAssetManager(AssetManager assetManager) throws ClassNotFoundException, InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchMethodException {
			AssetManager newAssetManager = null;
			// When the current manager is an instance of the subclass named here, that class is
			// instantiated instead of a plain AssetManager, so the new manager has the same type.
			if (assetManager.getClass().getName().equals("android.content.res.BaiduAssetManager")) {
				Class baiduAM = Class.forName("android.content.res.BaiduAssetManager");
				newAssetManager = (AssetManager) baiduAM.getConstructor().newInstance();
			} else {
				newAssetManager = AssetManager.class.getConstructor().newInstance();
			}
			return newAssetManager;
		}
		
		static Method getAddAssetPath() throws NoSuchMethodException{
			// getDeclaredMethod also finds non-public methods, and setAccessible allows them to be
			// invoked.
			Method newAddAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
			newAddAssetPath.setAccessible(true);
			return newAddAssetPath;
		}
		
		static Method getEnsureStringBlocks() throws NoSuchMethodException{
			Method newEnsureStringBlocks = AssetManager.class.getDeclaredMethod("ensureStringBlocks");
			newEnsureStringBlocks.setAccessible(true);
			return newEnsureStringBlocks;
		}
		
		static Object getCurrentActivityThread(Class<?> clz) throws NoSuchMethodException,
                IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchFieldException {
			Method method = clz.getMethod("currentActivityThread");
            method.setAccessible(true);
			Object currentActivityThread = null;
            currentActivityThread = method.invoke(null);
            // When the static call yields null, the thread is read from the mActivityThread field
            // of the object held in the context's mLoadedApk field.
            if (currentActivityThread == null) {
               Field f2 = Context.class.getField("mLoadedApk");
               f2.setAccessible(true);
               Object loadedApk = f2.get(LnPatchContext.getContext());
               Field f3 = loadedApk.getClass().getDeclaredField("mActivityThread");
               f3.setAccessible(true);
               currentActivityThread = f3.get(loadedApk);
            }
            return currentActivityThread;
        }
	}
	
}
