package com.newland.audio.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Where the audio channel dumps its PCM for debugging: the app's external files folder "audiolog",
 * used only when that folder has been made (otherwise "" and nothing is written).
 */
public final class FileUtils {
	private static final String LOG_FOLDER = "audiolog";

	private FileUtils() {
	}

	public static String getDirectory(Context context) {
		File base = context.getExternalFilesDir(null);
		if (base == null) {
			return "";
		}
		File dir = new File(base, LOG_FOLDER);
		return dir.isDirectory() ? dir.getAbsolutePath() : "";
	}

	public static File createFile(String dir, String name) {
		File file = new File(dir, name);
		try {
			file.getParentFile().mkdirs();
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	public static void writeBytes(byte[] data, String dir, String name) {
		if (dir == null || "".equals(dir)) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(createFile(dir, name));
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
