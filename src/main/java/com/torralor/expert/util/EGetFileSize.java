/*
 * Sums file sizes recursively through directories and formats a byte count as B, KB, MB or GB with
 * two decimals.
 */
package com.torralor.expert.util;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 获取文件（夹）大小
 */
public class EGetFileSize {

	/**
	 * 获取文件或文件夹（递归）的总大小，单位字节；路径不存在时返回0
	 */
	public static long getFileSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] files = file.listFiles();
		// listFiles() returns null for an unreadable directory, which then counts as 0 bytes.
		if (files != null) {
			for (File f : files) {
				size += getFileSize(f);
			}
		}
		return size;
	}

	/**
	 * 将字节数转换为B、KB、MB、GB表示，0时返回"0B"
	 */
	public static String FormetFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("#0.00");
		if (fileS < 1024) {
			return fileS + "B";
		} else if (fileS < 1024L * 1024) {
			// Example: 1536 bytes gives "1.50KB"; each unit step is a factor of 1024.
			return df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1024L * 1024 * 1024) {
			return df.format((double) fileS / (1024L * 1024)) + "MB";
		} else {
			return df.format((double) fileS / (1024L * 1024 * 1024)) + "GB";
		}
	}
}
