package com.valrovan.hotfix;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Field;

import dalvik.system.DexClassLoader;

/**
 * Puts a patch's dex in front of the app's own: the patch's dex elements go first in the dex path
 * list of the app's class loader, so the patch's classes win. Android only; on any other VM the
 * class loader has no dex path list and install throws.
 */
class DexInstaller {

	private DexInstaller() { }

	static void install(ClassLoader loader, File odexDir, File dexPath) throws Exception {
		Object appPathList = field(loader, "pathList");
		ClassLoader patchLoader = new DexClassLoader(dexPath.getAbsolutePath(),
				odexDir.getAbsolutePath(), null, loader);
		Object patchPathList = field(patchLoader, "pathList");

		Object appElements = field(appPathList, "dexElements");
		Object patchElements = field(patchPathList, "dexElements");
		int appCount = Array.getLength(appElements);
		int patchCount = Array.getLength(patchElements);
		Object elements = Array.newInstance(appElements.getClass().getComponentType(), patchCount + appCount);
		System.arraycopy(patchElements, 0, elements, 0, patchCount);
		System.arraycopy(appElements, 0, elements, patchCount, appCount);
		findField(appPathList, "dexElements").set(appPathList, elements);
	}

	private static Object field(Object owner, String name) throws Exception {
		return findField(owner, name).get(owner);
	}

	private static Field findField(Object owner, String name) throws NoSuchFieldException {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException ignored) {
			}
		}
		throw new NoSuchFieldException(name);
	}
}
