/*
 * Compares dotted version strings segment by segment as integers.
 */
package com.solrinor.utils;

/**
 * 版本号比较
 */
public class VersionComparison {

	/**
	 * version比base旧时返回true，如checkVersion("1.1","1.0")。逐段按数字比较，
	 * 空的version当作最旧的版本。
	 */
	public static boolean checkVersion(String base, String version) {
		String[] b = base.split("\\.");
		String[] v = version == null ? new String[0] : version.trim().split("\\.");
		// Missing segments count as 0, so "1.0" against "1" finds no difference and gives false.
		for (int i = 0; i < Math.max(b.length, v.length); i++) {
			int bi = i < b.length ? number(b[i]) : 0;
			int vi = i < v.length ? number(v[i]) : 0;
			if (bi != vi) {
				return vi < bi;
			}
		}
		return false;
	}

	private static int number(String part) {
		// Keeps only the leading digits of a segment: "2beta" gives 2 and "rc1" gives 0.
		String digits = part.replaceAll("\\D.*$", "");
		return digits.isEmpty() ? 0 : Integer.parseInt(digits);
	}
}
