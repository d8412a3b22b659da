package com.dallavex;

import android.content.Context;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The licence and the card-read exchange with the reader.
 *
 * X is the MD5 of the reader's 32-byte PNO; IDRegister.lic keeps GetEnc(X) as hex text. GetEnc and
 * GetDnc use AES/CTR under the library's key, which the reader shares: the output is a fresh
 * 4-byte nonce and then the text, 4 bytes longer than it. The exchange:
 * A = GetEnc(X, m_glbTestX); the reader answers I = GetEnc(X, m_glbTestX); both make the session
 * key My_Encrypt_Func(X, m_glbTestX); C = GetEnc(My_Encrypt_Func(session key, X, m_glbTestX)),
 * which the reader checks before it sends D, the card's 256-byte text and 1024-byte photo under the
 * session key. My_Encrypt_Func and My_DeEncrypt_Func are AES/ECB.
 */
public class Common
{
	private static final byte[] LIB_KEY = { 0x3B, 0x61, (byte) 0xC4, 0x0E, 0x72, (byte) 0x9D, 0x15, (byte) 0xE8,
			0x47, (byte) 0xA0, 0x2F, (byte) 0xD6, 0x58, (byte) 0x83, 0x1C, (byte) 0xB9 };
	private static final String LICENCE_FILE = "IDRegister.lic";
	private static final int X_LEN = 16;
	private static final int NONCE_LEN = 4;
	private static final int TXT_LEN = 256;
	private static final int PIC_LEN = 1024;
	/** Offset and length of the ID-number field in the card's text. */
	private static final int ID_POS = 122;
	private static final int ID_LEN = 36;

	private static final SecureRandom m_random = new SecureRandom();
	private static Context m_context;
	private static byte[] m_glbX = new byte[X_LEN];
	private static byte[] m_glbTestX = new byte[X_LEN];
	private static byte[] m_glbKey = new byte[X_LEN];

	public static void Init(Context context)
	{
		m_context = context;
	}

	/**
	 * Binds the licence file to the reader with this PNO.
	 */
	public static globalEnum RegisterBTDevice(byte[] pno)
	{
		if (pno == null || pno.length == 0)
		{
			return globalEnum.RegisterPNOEmpty;
		}
		byte[] x = new byte[X_LEN];
		if (MD5(pno, pno.length, x) != globalEnum.MD5Success)
		{
			return globalEnum.Register_MD5_Error;
		}
		byte[] encX = new byte[X_LEN + NONCE_LEN];
		if (GetEnc(x, X_LEN, encX) != globalEnum.GetEncSuccess)
		{
			return globalEnum.Register_GetEnc_Error;
		}
		byte[] text = Util.toHexStringWithSpace(encX, encX.length).getBytes();
		if (new Files(m_context).WriteBufToFile(LICENCE_FILE, text, text.length) != globalEnum.FileWriteSuccess)
		{
			return globalEnum.Register_WriteFile_Error;
		}
		return globalEnum.RegisterSuccess;
	}

	/**
	 * Checks the reader's PNO, the first len bytes of pCmdA, against the licence and fills pCmdA
	 * with the A value.
	 */
	public static globalEnum GetCmdA(byte[] pCmdA, int len)
	{
		if (GetX(m_glbX) != globalEnum.GetXSuccess)
		{
			return globalEnum.GetCmdA_GetX_Error;
		}
		byte[] xx = new byte[X_LEN];
		if (MD5(pCmdA, len, xx) != globalEnum.MD5Success)
		{
			return globalEnum.GetCmdA_MD5_Error;
		}
		if (!MessageDigest.isEqual(xx, m_glbX))
		{
			return globalEnum.GetCmdA_XX_X_memcmp_Error;
		}
		m_random.nextBytes(m_glbTestX);
		byte[] xTestX = new byte[2 * X_LEN];
		Util.memcpy(xTestX, 0, m_glbX, 0, X_LEN);
		Util.memcpy(xTestX, X_LEN, m_glbTestX, 0, X_LEN);
		if (GetEnc(xTestX, xTestX.length, pCmdA) != globalEnum.GetEncSuccess)
		{
			return globalEnum.GetCmdA_GetEnc_Error;
		}
		return globalEnum.GetCmdASuccess;
	}

	/**
	 * Checks the reader's I value in pCmdB, makes the session key and fills pCmdB with the C value.
	 */
	public static globalEnum GetCmdC(byte[] pCmdB)
	{
		byte[] j = new byte[2 * X_LEN];
		if (GetDnc(pCmdB, pCmdB.length, j) != globalEnum.GetDncSuccess)
		{
			return globalEnum.GetCmdC_GetDnc_Error;
		}
		byte[] jx = new byte[X_LEN];
		byte[] jTestX = new byte[X_LEN];
		Util.memcpy(jx, 0, j, 0, X_LEN);
		Util.memcpy(jTestX, 0, j, X_LEN, X_LEN);
		if (!MessageDigest.isEqual(jx, m_glbX))
		{
			return globalEnum.GetCmdC_J_X_memcmp_Error;
		}
		if (!MessageDigest.isEqual(jTestX, m_glbTestX))
		{
			return globalEnum.GetCmdC_J_m_glbTestX_memcmp_Error;
		}
		byte[] c = new byte[2 * X_LEN];
		if (My_Encrypt_Func(m_glbX, m_glbTestX, X_LEN, m_glbKey) != globalEnum.EncryptSuccess
				|| My_Encrypt_Func(m_glbKey, j, j.length, c) != globalEnum.EncryptSuccess)
		{
			return globalEnum.GetCmdC_My_Encrypt_Func_Error;
		}
		if (GetEnc(c, c.length, pCmdB) != globalEnum.GetEncSuccess)
		{
			return globalEnum.GetCmdC_GetEnc_Error;
		}
		return globalEnum.GetCmdC_Success;
	}

	/**
	 * Decrypts the reader's D value and writes the card's text to wz.txt and its photo to zp.wlt.
	 */
	public static globalEnum GetData(byte[] pCmdD)
	{
		byte[] data = new byte[TXT_LEN + PIC_LEN];
		globalEnum ge = GetDataBuffer(pCmdD, data);
		if (ge != globalEnum.GetDataBufferSuccess)
		{
			return ge;
		}
		Files file = new Files(m_context);
		if (file.WriteBufToFile("wz.txt", data, TXT_LEN) != globalEnum.FileWriteSuccess)
		{
			return globalEnum.GetData_WriteTxt_Error;
		}
		byte[] pic = new byte[PIC_LEN];
		Util.memcpy(pic, 0, data, TXT_LEN, PIC_LEN);
		if (file.WriteBufToFile("zp.wlt", pic, PIC_LEN) != globalEnum.FileWriteSuccess)
		{
			return globalEnum.GetData_WritePic_Error;
		}
		return globalEnum.GetDataSuccess;
	}

	/**
	 * Decrypts D under the session key; a wrong key shows as an ID number that is not 17 digits
	 * and a digit or X.
	 */
	private static globalEnum GetDataBuffer(byte[] pCmdD, byte[] data)
	{
		if (My_DeEncrypt_Func(m_glbKey, pCmdD, data.length, data) != globalEnum.DecryptSuccess)
		{
			return globalEnum.GetDataBuffer_My_DeEncrypt_Func_Error;
		}
		if (!new String(data, ID_POS, ID_LEN, StandardCharsets.UTF_16LE).matches("[0-9]{17}[0-9X]"))
		{
			return globalEnum.GetDataBuffer_Validation_Error;
		}
		return globalEnum.GetDataBufferSuccess;
	}

	/**
	 * Reads X back from the licence file.
	 */
	private static globalEnum GetX(byte[] x)
	{
		byte[] text = new byte[3 * (X_LEN + NONCE_LEN)];
		int nLen;
		try
		{
			nLen = new Files(m_context).ReadByteToBuf(LICENCE_FILE, text);
		}
		catch (IOException e)
		{
			return globalEnum.GetXError_ReadFileError;
		}
		if (nLen <= 0)
		{
			return globalEnum.GetXError_ReadFileError;
		}
		String[] pairs = new String(text, 0, nLen).trim().split(" ");
		byte[] encX = new byte[pairs.length];
		for (int i = 0; i < pairs.length; i++)
		{
			if (pairs[i].length() != 2 || Character.digit(pairs[i].charAt(0), 16) < 0
					|| Character.digit(pairs[i].charAt(1), 16) < 0)
			{
				return globalEnum.GetXError_BCDError;
			}
			encX[i] = (byte) Integer.parseInt(pairs[i], 16);
		}
		if (encX.length != X_LEN + NONCE_LEN || GetDnc(encX, encX.length, x) != globalEnum.GetDncSuccess)
		{
			return globalEnum.GetXError;
		}
		return globalEnum.GetXSuccess;
	}

	private static globalEnum MD5(byte[] in, int len, byte[] out)
	{
		try
		{
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(in, 0, len);
			Util.memcpy(out, 0, md.digest(), 0, X_LEN);
			return globalEnum.MD5Success;
		}
		catch (Exception e)
		{
			return globalEnum.MD5Failed;
		}
	}

	/**
	 * out = a fresh nonce, then the first len bytes of in under the library's key: len + 4 bytes.
	 */
	private static globalEnum GetEnc(byte[] in, int len, byte[] out)
	{
		byte[] iv = new byte[16];
		byte[] nonce = new byte[NONCE_LEN];
		m_random.nextBytes(nonce);
		Util.memcpy(iv, 0, nonce, 0, NONCE_LEN);
		Util.memcpy(out, 0, nonce, 0, NONCE_LEN);
		if (!DoCipher(Cipher.ENCRYPT_MODE, "AES/CTR/NoPadding", LIB_KEY, iv, in, 0, len, out, NONCE_LEN))
		{
			return globalEnum.EncryptFailed;
		}
		return globalEnum.GetEncSuccess;
	}

	/**
	 * The inverse of GetEnc: out = the len - 4 bytes of text.
	 */
	private static globalEnum GetDnc(byte[] in, int len, byte[] out)
	{
		if (len < NONCE_LEN)
		{
			return globalEnum.GetDncError;
		}
		byte[] iv = new byte[16];
		Util.memcpy(iv, 0, in, 0, NONCE_LEN);
		if (!DoCipher(Cipher.DECRYPT_MODE, "AES/CTR/NoPadding", LIB_KEY, iv, in, NONCE_LEN, len - NONCE_LEN, out, 0))
		{
			return globalEnum.GetDncError;
		}
		return globalEnum.GetDncSuccess;
	}

	private static globalEnum My_Encrypt_Func(byte[] key, byte[] in, int len, byte[] out)
	{
		return DoCipher(Cipher.ENCRYPT_MODE, "AES/ECB/NoPadding", key, null, in, 0, len, out, 0)
				? globalEnum.EncryptSuccess : globalEnum.EncryptFailed;
	}

	private static globalEnum My_DeEncrypt_Func(byte[] key, byte[] in, int len, byte[] out)
	{
		return DoCipher(Cipher.DECRYPT_MODE, "AES/ECB/NoPadding", key, null, in, 0, len, out, 0)
				? globalEnum.DecryptSuccess : globalEnum.DecryptFailed;
	}

	private static boolean DoCipher(int mode, String transformation, byte[] key, byte[] iv,
			byte[] in, int inPos, int len, byte[] out, int outPos)
	{
		try
		{
			Cipher cipher = Cipher.getInstance(transformation);
			SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
			if (iv == null)
			{
				cipher.init(mode, keySpec);
			}
			else
			{
				cipher.init(mode, keySpec, new IvParameterSpec(iv));
			}
			cipher.doFinal(in, inPos, len, out, outPos);
			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
