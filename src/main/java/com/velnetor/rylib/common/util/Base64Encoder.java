/*
 * Turns a byte array into standard Base64 text with = padding, adding a space after every 15 full
 * groups, that is every 60 characters.
 */
package com.velnetor.rylib.common.util;

/**
 * 管理与编码相关。
 */
public class Base64Encoder {
	private static final char BASE64_CHARS[];

	static {
		BASE64_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/"
				.toCharArray();
	}

	public static String encode(byte bytes[]) {
		int lineCount = 0;
		int i = 0;
		int length = bytes.length;
		StringBuffer base64 = new StringBuffer((bytes.length * 3) / 2);
		// Each pass packs three bytes into a 24-bit value and emits four 6-bit indices. lineCount
		// is incremented only after the group, so it reaches 14 on the 15th group.
		for (int end = length - 3; i <= end; lineCount++) {
			int bits = ((bytes[i] & 0xff) << 16) | ((bytes[i + 1] & 0xff) << 8)
					| ((bytes[i + 2] & 0xff));
			base64.append(BASE64_CHARS[bits >> 18 & 63]);
			base64.append(BASE64_CHARS[bits >> 12 & 63]);
			base64.append(BASE64_CHARS[bits >> 6 & 63]);
			base64.append(BASE64_CHARS[bits & 63]);
			i += 3;
			if (lineCount >= 14) {
				base64.append(" ");
				// 循环末尾自增后回到0
				lineCount = -1;
			}
		}

		// With two bytes left, as for a 5-byte input, three characters plus one = are written.
		// With one byte left, as for a 4-byte input, two characters plus == are written. An empty
		// input skips both the loop and the tail and yields no characters.
		if (i == 0 + length - 2) {
			int bits = ((bytes[i] & 0xff) << 16)
					| ((bytes[i + 1] & 0xff) << 8);
			base64.append(BASE64_CHARS[bits >> 18 & 63]);
			base64.append(BASE64_CHARS[bits >> 12 & 63]);
			base64.append(BASE64_CHARS[bits >> 6 & 63]);
			base64.append("=");
		} else if (i == 0 + length - 1) {
			int bits = (bytes[i] & 0xff) << 16;
			base64.append(BASE64_CHARS[bits >> 18 & 63]);
			base64.append(BASE64_CHARS[bits >> 12 & 63]);
			base64.append("==");
		}
		return base64.toString();
	}

}
