package com.dallavex;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Files in the app's private files folder: the licence IDRegister.lic, the card's text wz.txt and
 * its photo zp.wlt.
 */
public class Files
{
	private File m_dir;

	public Files(Context context)
	{
		m_dir = context.getFilesDir();
	}

	public boolean IsExist(String name)
	{
		return new File(m_dir, name).isFile();
	}

	/**
	 * Reads at most buf.length bytes of the file into buf.
	 *
	 * @return the count read, -1 when there is no such file
	 */
	public int ReadByteToBuf(String name, byte[] buf) throws IOException
	{
		if (!IsExist(name))
		{
			return -1;
		}
		int nRead = 0;
		int n;
		try (FileInputStream in = new FileInputStream(new File(m_dir, name)))
		{
			while (nRead < buf.length && (n = in.read(buf, nRead, buf.length - nRead)) > 0)
			{
				nRead += n;
			}
		}
		return nRead;
	}

	/**
	 * Writes the first len bytes of buf to the file, replacing what it held.
	 */
	public globalEnum WriteBufToFile(String name, byte[] buf, int len)
	{
		try (FileOutputStream out = new FileOutputStream(new File(m_dir, name)))
		{
			out.write(buf, 0, len);
			return globalEnum.FileWriteSuccess;
		}
		catch (IOException e)
		{
			return globalEnum.FileWriteFailed;
		}
	}

	public boolean DeleteFile(String name)
	{
		return new File(m_dir, name).delete();
	}
}
