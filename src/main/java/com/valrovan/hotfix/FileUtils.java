package com.valrovan.hotfix;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * File helpers of the patch loader; they report failure by their return value and never throw.
 */
class FileUtils {

	/** listDir type: the folder's files, without its sub-folders. */
	static final int TYPE_FILE = 2;

	private FileUtils() { }

	/** The file's bytes, or null when it cannot be read. */
	public static byte[] read(File file) {
		InputStream is = null;
		try {
			is = new FileInputStream(file);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			return bos.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			close(is);
		}
	}

	/**
	 * What dir holds, one level down: only its files for TYPE_FILE, every entry for any other type.
	 * A missing dir gives an empty list.
	 */
	public static List<File> listDir(File dir, int type) {
		List<File> result = new ArrayList<File>();
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (type != TYPE_FILE || file.isFile()) {
					result.add(file);
				}
			}
		}
		return result;
	}

	public static boolean exists(File file) {
		return file != null && file.exists();
	}

	public static boolean createDir(File dir) {
		return dir.isDirectory() || dir.mkdirs();
	}

	/** Creates the file, and its folder if need be; an existing file is kept as it is. */
	public static boolean createFile(File file) {
		try {
			createDir(file.getParentFile());
			return file.exists() || file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean delete(File file) {
		return !file.exists() || file.delete();
	}

	/** Copies src to dest; an existing dest is replaced only when overwrite is set. */
	public static boolean copy(File src, File dest, boolean overwrite) {
		if (dest.exists() && !overwrite) {
			return false;
		}
		InputStream is = null;
		OutputStream os = null;
		try {
			createDir(dest.getParentFile());
			is = new FileInputStream(src);
			os = new FileOutputStream(dest);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			close(is);
			close(os);
		}
	}

	private static void close(Closeable c) {
		if (c != null) {
			try { c.close(); } catch (IOException ignored) { }
		}
	}
}
