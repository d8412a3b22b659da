package com.dallavex;

/**
 * C-style buffer helpers used by Shell and Common.
 */
public class Util
{
	/**
	 * Copies len bytes of src, from srcPos, into dst at dstPos.
	 */
	public static void memcpy(byte[] dst, int dstPos, byte[] src, int srcPos, int len)
	{
		System.arraycopy(src, srcPos, dst, dstPos, len);
	}

	/**
	 * Sets the first len bytes of buf to value.
	 */
	public static void memset(byte[] buf, int value, int len)
	{
		for (int i = 0; i < len; i++)
		{
			buf[i] = (byte) value;
		}
	}

	/**
	 * The first len bytes of buf as upper-case hex pairs separated by one space, e.g. "0A FF 12".
	 */
	public static String toHexStringWithSpace(byte[] buf, int len)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < len; i++)
		{
			if (i > 0)
			{
				sb.append(' ');
			}
			sb.append(String.format("%02X", buf[i] & 0xFF));
		}
		return sb.toString();
	}
}
