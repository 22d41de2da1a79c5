/*
 * Reads the bytes of one named entry from a zip file, returning null when the entry is missing,
 * empty or unreadable.
 */
package com.valrovan.hotfix;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class ZipUtils {
	
	private ZipUtils() { }
	
	public static byte[] read(File file, String entryName) {
		
		// Backslashes become forward slashes, so "res\a.xml" matches the entry "res/a.xml".
		entryName = entryName.replaceAll("\\\\", "/");
		
		FileInputStream fis = null;
		BufferedInputStream bis = null;
		ZipInputStream zis = null;
		ByteArrayOutputStream bos = null;
		byte[] buffer = null;
		
		try {
			bos = new ByteArrayOutputStream();
			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis);
			zis = new ZipInputStream(bis);
			
			ZipEntry entry;
			// Every entry is scanned without stopping at the first match, so duplicate entries
			// with that name are concatenated.
			while((entry = zis.getNextEntry()) != null) {
				if(entry.getName().equals(entryName)) {
					buffer = new byte[1024];
					int len = 0;
					while((len = zis.read(buffer)) != -1) {
						bos.write(buffer, 0, len);
					}
				}
				zis.closeEntry();
			}
			
			buffer = bos.toByteArray();
			// An empty result raises an IOException that the catch turns into null, so an empty
			// entry looks the same as a missing one.
			if(buffer.length == 0) {
				throw new IOException("file not exists in zip.");
			}
		} catch (IOException e) {
			e.printStackTrace();
			buffer = null;
		} finally {
			if(fis != null) {
				try { fis.close(); } catch (IOException e) { e.printStackTrace(); }
			}
			if(bis != null) {
				try { bis.close(); } catch (IOException e) { e.printStackTrace();}
			}
			if(zis != null) {
				try { zis.close(); } catch (IOException e) { e.printStackTrace();}
			}
			if(bos != null) {
				try { bos.close(); } catch (IOException e) { e.printStackTrace();}
			}
		}
		
		return buffer;
	}
}
