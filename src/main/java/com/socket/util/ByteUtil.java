/*
 * Converts between big-endian byte arrays and int, long and short values. Reads need enough bytes
 * from the offset, or they throw ArrayIndexOutOfBoundsException.
 */
package com.socket.util;

/**
 * 字节与数值转换, 均为大端序(高位在前)
 */
public class ByteUtil {

	private ByteUtil() {
	}

	/**
	 * 读取bytes前4个字节为int
	 */
	public static int getIntNew(byte[] bytes) {
		return getIntNew(0, bytes);
	}

	/**
	 * 读取bytes从offset开始的4个字节为int
	 */
	public static int getIntNew(int offset, byte[] bytes) {
		// Masking with 0xFF stops negative bytes from sign-extending. {0, 0, 1, 0xFF} gives 511,
		// and {0xFF, 0xFF, 0xFF, 0xFF} gives -1.
		return ((bytes[offset] & 0xFF) << 24)
				| ((bytes[offset + 1] & 0xFF) << 16)
				| ((bytes[offset + 2] & 0xFF) << 8)
				| (bytes[offset + 3] & 0xFF);
	}

	/**
	 * 读取bytes前8个字节为long
	 */
	public static long bytesToLong(byte[] bytes) {
		long value = 0;
		for (int i = 0; i < 8; i++) {
			// Each step shifts the previous bytes up one place, so the first byte ends up in the
			// top eight bits.
			value = (value << 8) | (bytes[i] & 0xFF);
		}
		return value;
	}

	/**
	 * int转4个字节
	 */
	public static byte[] putIntNew(int value) {
		// Unsigned shifts put the high byte first. 256 becomes {0, 0, 1, 0}.
		return new byte[] { (byte) (value >>> 24), (byte) (value >>> 16),
				(byte) (value >>> 8), (byte) value };
	}

	/**
	 * long转8个字节
	 */
	public static byte[] longToBytes(long value) {
		byte[] bytes = new byte[8];
		for (int i = 7; i >= 0; i--) {
			// Fills from the last index backward, so the least significant byte lands at index 7.
			bytes[i] = (byte) value;
			value >>>= 8;
		}
		return bytes;
	}

	/**
	 * 读取bytes从offset开始的2个字节为short
	 */
	public static short getShort(byte[] bytes, int offset) {
		// The final cast restores the sign, so {0xFF, 0xFE} gives -2.
		return (short) (((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF));
	}
}
