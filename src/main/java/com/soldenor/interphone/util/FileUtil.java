/*
 * Small file helpers: a human-readable size formatter and a byte-array writer that first makes
 * sure the target file and its parent directories exist. writeBytesToFile relies on
 * createNewFileAndParentDir, which in turn calls createParentDir, and all three log their outcome
 * through L.d.
 */
package com.soldenor.interphone.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

public class FileUtil {

	/**
	 * default buffer size 8192
	 */
	private static final int DEFAULT_BUFFER_SIZE = 1024 * 8;

	/**
	 * Picks the largest unit the size reaches and prints two decimals, e.g. 1536 gives "1.50 KB"
	 * and 500 gives "500.00 B"; negative sizes also take the bytes branch.
	 */
	public static String formatSize(long size) {

		float ONE_KB = 1024;
		float ONE_MB = ONE_KB * ONE_KB;
		float ONE_GB = ONE_KB * ONE_MB;

		String formatSize;
		DecimalFormat df = new DecimalFormat("0.00");
		// The long is widened to float for these comparisons, so the thresholds are 1024, 1048576
		// and 1073741824.
		if (size >= ONE_KB && size < ONE_MB) {
			formatSize = df.format(size / ONE_KB) + " KB";
		} else if (size >= ONE_MB && size < ONE_GB) {
			formatSize = df.format(size / ONE_MB) + " MB";
		} else if (size >= ONE_GB) {
			formatSize = df.format(size / ONE_GB) + " GB";
		} else {
			formatSize = df.format(size) + " B";
		}
		return formatSize;
	}

	/**
	 * 将字节数据写入文件
	 * 
	 * @param file
	 * @param bytes
	 * @param isAppend
	 * @return
	 */
	public static boolean writeBytesToFile(File file, byte[] bytes,
			boolean isAppend) {

		boolean isWriteOk = false;
		int count = 0;
		BufferedOutputStream bos = null;
		BufferedInputStream bis = null;
		ByteArrayInputStream bais = null;
		try {
			if (!file.exists()) {
				createNewFileAndParentDir(file);
			}

			// Checked again because creation can fail; then nothing is written and the method
			// returns false.
			if (file.exists()) {
				// isAppend true keeps existing content and adds after it; false truncates the file
				// first.
				bos = new BufferedOutputStream(new FileOutputStream(file,
						isAppend), DEFAULT_BUFFER_SIZE);
				bais = new ByteArrayInputStream(bytes, 0, bytes.length);
				bis = new BufferedInputStream(bais, DEFAULT_BUFFER_SIZE);
				byte[] buffer = new byte[DEFAULT_BUFFER_SIZE];
				int len = 0;
				// Copies in chunks of up to 8 KB, summing the bytes actually written in count.
				while ((len = bis.read(buffer, 0, DEFAULT_BUFFER_SIZE)) != -1) {
					bos.write(buffer, 0, len);
					count += len;
				}
				bos.flush();
				// Success means every input byte went through the copy loop; any IOException above
				// leaves isWriteOk false.
				if (bytes.length == count) {
					isWriteOk = true;
				} else {
					isWriteOk = false;
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
				if (bis != null) {
					bis.close();
				}
				if (bais != null) {
					bais.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		L.d("writeByteArrayToFile.file = " + file + ", bytes.length = "
				+ (bytes == null ? 0 : bytes.length) + ", isAppend = "
				+ isAppend + ", isWriteOk = " + isWriteOk);
		return isWriteOk;
	}

	/**
	 * 为File创建父目录
	 * 
	 * @param file
	 */
	public static boolean createParentDir(File file) {
		// Returns true when the file already exists, has no parent, or its parent already exists;
		// only otherwise does the mkdirs result decide.
		boolean isMkdirs = true;
		if (!file.exists()) {
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				isMkdirs = dir.mkdirs();
				L.d("createParentDir.dir = " + dir + ", isMkdirs = " + isMkdirs);
			}
		}
		return isMkdirs;
	}

	/**
	 * 创建新文件和目录
	 * 
	 * @param file
	 * @return
	 */
	public static boolean createNewFileAndParentDir(File file) {
		// 创建父目录
		boolean isCreateNewFileOk = createParentDir(file);
		// 创建file
		if (isCreateNewFileOk && !file.exists()) {
			try {
				// An already existing file skips this step and counts as success; createNewFile
				// returns false if the file appeared in the meantime.
				isCreateNewFileOk = file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				isCreateNewFileOk = false;
			}
		}
		L.d("createFileAndParentDir.file = " + file + ", isCreateNewFileOk = "
				+ isCreateNewFileOk);
		return isCreateNewFileOk;
	}

}
