/*
 * STAND-IN for the Bluetooth ID card reader, a device that can't be had here; no part of the
 * library. It plays the reader's half on two streams, what the phone sent and what the phone
 * receives, with its own frames and its own crypto (not through Command or Common), so that a fault
 * in the library shows: it answers the PNO query and both syncs, pushes a find-card frame once it
 * is synced and holds a card, checks A against the MD5 of its own PNO, pushes I, checks C and
 * pushes the card under the session key as D. The phone's responses are read and need no answer.
 */
package com.dallavex.stub;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class ReaderStandIn implements Runnable
{
	/** The key the reader shares with the library. */
	private static final byte[] SHARED_KEY = { 0x3B, 0x61, (byte) 0xC4, 0x0E, 0x72, (byte) 0x9D, 0x15, (byte) 0xE8,
			0x47, (byte) 0xA0, 0x2F, (byte) 0xD6, 0x58, (byte) 0x83, 0x1C, (byte) 0xB9 };
	private static final byte[] START = { (byte) 0xA5, 0x5A, (byte) 0xA5, 0x5A };
	private static final byte[] NONE = new byte[0];
	private static final int PNO = 1, START_SYN = 2, END_SYN = 3, FIND_CARD = 4, A = 5, I = 6, C = 7, D = 8, RESPONSE = 9;
	private static final int OK = 0, FAIL = 1, CARD = 1;

	private final byte[] m_pno;
	private byte[] m_card;
	private boolean m_synced;
	private byte[] m_xTestX, m_key;
	private DataInputStream m_in;
	private OutputStream m_out;

	public ReaderStandIn(byte[] pno)
	{
		m_pno = pno;
	}

	/**
	 * Puts a card on the reader: its fields laid out as the card's 256-byte UTF-16LE text, padded
	 * with spaces, and its 1024-byte photo.
	 */
	public synchronized void PlaceCard(String name, String gender, String nation, String birth, String address,
			String id, String issuer, String start, String end, byte[] photo) throws IOException
	{
		m_card = new byte[256 + 1024];
		Put(0, 15, name);
		Put(30, 1, gender);
		Put(32, 2, nation);
		Put(36, 8, birth);
		Put(52, 35, address);
		Put(122, 18, id);
		Put(158, 15, issuer);
		Put(188, 8, start);
		Put(204, 8, end);
		System.arraycopy(photo, 0, m_card, 256, 1024);
		PushCard();
	}

	public void Start(InputStream fromPhone, OutputStream toPhone)
	{
		m_in = new DataInputStream(fromPhone);
		m_out = toPhone;
		Thread thread = new Thread(this, "reader stand-in");
		thread.setDaemon(true);
		thread.start();
	}

	@Override
	public void run()
	{
		try
		{
			while (true)
			{
				byte[] head = new byte[8];
				m_in.readFully(head);
				int n = (head[4] & 0xFF) << 8 | head[5] & 0xFF;
				byte[] rest = new byte[n + 2];
				m_in.readFully(rest);
				boolean good = Arrays.equals(Arrays.copyOf(head, 4), START)
						&& ((rest[n] & 0xFF) << 8 | rest[n + 1] & 0xFF) == Sum(head, rest, n);
				Answer(good ? head[6] : -1, head[6], Arrays.copyOf(rest, n));
			}
		}
		catch (IOException | GeneralSecurityException e)
		{
			// the phone has gone
		}
	}

	private synchronized void Answer(int cmd, byte ack, byte[] data) throws IOException, GeneralSecurityException
	{
		switch (cmd)
		{
		case PNO:
			Send(PNO, OK, m_pno);
			break;
		case START_SYN:
			Send(START_SYN, OK, NONE);
			m_synced = true;
			PushCard();
			break;
		case END_SYN:
			Send(END_SYN, OK, NONE);
			m_synced = false;
			break;
		case A:
			byte[] xTestX = Ctr(Cipher.DECRYPT_MODE, data);
			if (m_card == null || xTestX.length != 32
					|| !Arrays.equals(Arrays.copyOf(xTestX, 16), MessageDigest.getInstance("MD5").digest(m_pno)))
			{
				Send(A, FAIL, NONE);
				break;
			}
			m_xTestX = xTestX;
			m_key = Ecb(Arrays.copyOf(xTestX, 16), Arrays.copyOfRange(xTestX, 16, 32));
			Send(A, OK, NONE);
			Send(I, OK, WithCard(Ctr(Cipher.ENCRYPT_MODE, xTestX)));
			break;
		case C:
			if (m_key == null || !Arrays.equals(Ctr(Cipher.DECRYPT_MODE, data), Ecb(m_key, m_xTestX)))
			{
				Send(C, FAIL, NONE);
				break;
			}
			Send(C, OK, NONE);
			Send(D, OK, WithCard(Ecb(m_key, m_card)));
			break;
		case RESPONSE:
			break;
		default:
			Send(ack, FAIL, NONE);
		}
	}

	private void PushCard() throws IOException
	{
		if (m_synced && m_card != null)
		{
			Send(FIND_CARD, OK, new byte[] { CARD });
		}
	}

	private void Put(int pos, int nChars, String field)
	{
		byte[] text = String.format("%-" + nChars + "s", field).getBytes(StandardCharsets.UTF_16LE);
		System.arraycopy(text, 0, m_card, pos, 2 * nChars);
	}

	private void Send(int cmd, int status, byte[] data) throws IOException
	{
		byte[] frame = Arrays.copyOf(START, 10 + data.length);
		frame[4] = (byte) (data.length >> 8);
		frame[5] = (byte) data.length;
		frame[6] = (byte) cmd;
		frame[7] = (byte) status;
		System.arraycopy(data, 0, frame, 8, data.length);
		int sum = Sum(frame, data, data.length);
		frame[8 + data.length] = (byte) (sum >> 8);
		frame[9 + data.length] = (byte) sum;
		m_out.write(frame);
		m_out.flush();
	}

	/** The checksum: bytes 4 to 7 of the head and the n data bytes, summed to 16 bits. */
	private static int Sum(byte[] head, byte[] data, int n)
	{
		int sum = 0;
		for (int i = 4; i < 8; i++)
		{
			sum += head[i] & 0xFF;
		}
		for (int i = 0; i < n; i++)
		{
			sum += data[i] & 0xFF;
		}
		return sum & 0xFFFF;
	}

	private static byte[] WithCard(byte[] value)
	{
		byte[] data = new byte[1 + value.length];
		data[0] = CARD;
		System.arraycopy(value, 0, data, 1, value.length);
		return data;
	}

	/** Encrypts to a fresh 4-byte nonce and the text under AES/CTR, or decrypts that back; empty when too short. */
	private static byte[] Ctr(int mode, byte[] in) throws GeneralSecurityException
	{
		boolean bEncrypt = mode == Cipher.ENCRYPT_MODE;
		if (!bEncrypt && in.length < 4)
		{
			return NONE;
		}
		byte[] nonce = Arrays.copyOf(in, 4);
		if (bEncrypt)
		{
			new SecureRandom().nextBytes(nonce);
		}
		Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
		cipher.init(mode, new SecretKeySpec(SHARED_KEY, "AES"), new IvParameterSpec(Arrays.copyOf(nonce, 16)));
		byte[] text = bEncrypt ? cipher.doFinal(in) : cipher.doFinal(in, 4, in.length - 4);
		if (!bEncrypt)
		{
			return text;
		}
		byte[] out = Arrays.copyOf(nonce, 4 + text.length);
		System.arraycopy(text, 0, out, 4, text.length);
		return out;
	}

	private static byte[] Ecb(byte[] key, byte[] in) throws GeneralSecurityException
	{
		Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(in);
	}
}
