package com.dallavex;

/**
 * Frames between the phone and the reader. Every frame, either way, has one layout:
 *
 * <pre>
 *  offset  size  field
 *  0       4     start     A5 5A A5 5A
 *  4       2     length    N, the count of data bytes, big-endian
 *  6       1     command   CMD_*
 *  7       1     status    00 success, 01 failure
 *  8       N     data
 *  8+N     2     checksum  16-bit sum of bytes 4 .. 7+N, big-endian
 * </pre>
 *
 * A frame is 10 + N bytes. The reader's acknowledgements carry no data (10 bytes) and the command
 * they acknowledge; its PNO reply carries the 32-byte PNO (42). Its find-card, I and D frames start
 * their data with one card byte, CARD_PRESENT, and the value follows: find card 11, I 47 (36-byte
 * value), D 1291 (1280-byte value).
 */
public class Command
{
	private static final int HEAD_LEN = 8;
	private static final int FRAME_LEN = 10;

	private static final byte CMD_PNO = 0x01;
	private static final byte CMD_START_SYN = 0x02;
	private static final byte CMD_END_SYN = 0x03;
	private static final byte CMD_FIND_CARD = 0x04;
	private static final byte CMD_A = 0x05;
	private static final byte CMD_I = 0x06;
	private static final byte CMD_C = 0x07;
	private static final byte CMD_D = 0x08;
	private static final byte CMD_RESPONSE = 0x09;

	private static final byte STATUS_OK = 0x00;
	private static final byte STATUS_FAIL = 0x01;
	private static final byte CARD_PRESENT = 0x01;

	private static final byte[] START = { (byte) 0xA5, 0x5A, (byte) 0xA5, 0x5A };
	private static final int PNO_LEN = 32;
	private static final int I_LEN = 36;
	private static final int D_LEN = 1280;

	public static byte[] GetPNoCommand()
	{
		return GetFrame(CMD_PNO, STATUS_OK, new byte[0]);
	}

	public static byte[] GetStartSynchronizedCommand()
	{
		return GetFrame(CMD_START_SYN, STATUS_OK, new byte[0]);
	}

	public static byte[] GetEndSynchronizedCommand()
	{
		return GetFrame(CMD_END_SYN, STATUS_OK, new byte[0]);
	}

	/**
	 * The phone's answer to a frame the reader pushed: success or failure.
	 */
	public static byte[] GetResponseCommand(boolean bSuccess)
	{
		return GetFrame(CMD_RESPONSE, bSuccess ? STATUS_OK : STATUS_FAIL, new byte[0]);
	}

	/**
	 * The A command, carrying the 36-byte pCmdA.
	 */
	public static byte[] GetMCommand(byte[] pCmdA)
	{
		return GetFrame(CMD_A, STATUS_OK, pCmdA);
	}

	/**
	 * The C command, carrying the 36-byte pCmdB.
	 */
	public static byte[] GetHCommand(byte[] pCmdB)
	{
		return GetFrame(CMD_C, STATUS_OK, pCmdB);
	}

	/**
	 * @return the 32-byte PNO of a good PNO reply, else an empty array
	 */
	public static byte[] ReturnPNOValue(byte[] frame)
	{
		return GetValue(frame, CMD_PNO, 0, PNO_LEN);
	}

	/**
	 * @return true for a good acknowledgement with success status
	 */
	public static boolean ValidateSendResult(byte[] frame)
	{
		return IsFrame(frame, 0) && frame[7] == STATUS_OK;
	}

	/**
	 * @return true for a good find-card frame that reports a card; false for any other bytes
	 */
	public static boolean ValidFindCardCommand(byte[] frame)
	{
		return IsReply(frame, CMD_FIND_CARD, 1) && frame[HEAD_LEN] == CARD_PRESENT;
	}

	/**
	 * @return the 36-byte value of a good I frame, else an empty array
	 */
	public static byte[] GetIValue(byte[] frame)
	{
		return GetValue(frame, CMD_I, 1, I_LEN);
	}

	/**
	 * @return the 1280-byte value of a good D frame, else an empty array
	 */
	public static byte[] GetDValue(byte[] frame)
	{
		return GetValue(frame, CMD_D, 1, D_LEN);
	}

	private static byte[] GetFrame(byte cmd, byte status, byte[] data)
	{
		byte[] frame = new byte[FRAME_LEN + data.length];
		Util.memcpy(frame, 0, START, 0, START.length);
		frame[4] = (byte) (data.length >> 8);
		frame[5] = (byte) data.length;
		frame[6] = cmd;
		frame[7] = status;
		Util.memcpy(frame, HEAD_LEN, data, 0, data.length);
		int sum = GetCheckSum(frame, data.length);
		frame[HEAD_LEN + data.length] = (byte) (sum >> 8);
		frame[HEAD_LEN + data.length + 1] = (byte) sum;
		return frame;
	}

	/**
	 * The value of a good frame of the given command with success status: nLen bytes after nSkip
	 * leading data bytes, which must be CARD_PRESENT when there is one. Else an empty array.
	 */
	private static byte[] GetValue(byte[] frame, byte cmd, int nSkip, int nLen)
	{
		if (!IsReply(frame, cmd, nSkip + nLen) || (nSkip > 0 && frame[HEAD_LEN] != CARD_PRESENT))
		{
			return new byte[0];
		}
		byte[] value = new byte[nLen];
		Util.memcpy(value, 0, frame, HEAD_LEN + nSkip, nLen);
		return value;
	}

	private static boolean IsReply(byte[] frame, byte cmd, int nDataLen)
	{
		return IsFrame(frame, nDataLen) && frame[6] == cmd && frame[7] == STATUS_OK;
	}

	/**
	 * True when frame is a whole frame with nDataLen data bytes: start, length and checksum right.
	 */
	private static boolean IsFrame(byte[] frame, int nDataLen)
	{
		if (frame == null || frame.length != FRAME_LEN + nDataLen)
		{
			return false;
		}
		for (int i = 0; i < START.length; i++)
		{
			if (frame[i] != START[i])
			{
				return false;
			}
		}
		int sum = GetCheckSum(frame, nDataLen);
		return ((frame[4] & 0xFF) << 8 | (frame[5] & 0xFF)) == nDataLen
				&& ((frame[HEAD_LEN + nDataLen] & 0xFF) << 8 | (frame[HEAD_LEN + nDataLen + 1] & 0xFF)) == (sum & 0xFFFF);
	}

	private static int GetCheckSum(byte[] frame, int nDataLen)
	{
		int sum = 0;
		for (int i = START.length; i < HEAD_LEN + nDataLen; i++)
		{
			sum += frame[i] & 0xFF;
		}
		return sum;
	}
}
