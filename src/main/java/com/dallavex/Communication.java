package com.dallavex;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.UUID;

/**
 * The Bluetooth serial connection to the reader.
 */
public class Communication
{
	private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	/** How long ReceiveMessage waits for a whole reply, in polls of POLL_MS. */
	private static final int TIMEOUT_MS = 3000;
	private static final int POLL_MS = 10;

	private BluetoothSocket m_socket;
	private InputStream m_in;
	private OutputStream m_out;

	/**
	 * Opens the RFCOMM connection to the reader's serial port.
	 */
	public Communication(BluetoothDevice device) throws IOException
	{
		m_socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
		m_socket.connect();
		m_in = m_socket.getInputStream();
		m_out = m_socket.getOutputStream();
	}

	public void SendMessage(byte[] cmd) throws IOException
	{
		m_out.write(cmd);
		m_out.flush();
	}

	/**
	 * Waits until n bytes have come or the time-out has passed, and reads no more than n, so that a
	 * reply that follows at once stays for the next call.
	 *
	 * @return "outData" (the bytes) and "nReadBytes" (their count), or an empty map when nothing came
	 */
	public HashMap<String, Object> ReceiveMessage(int n) throws IOException, InterruptedException
	{
		HashMap<String, Object> hashData = new HashMap<String, Object>();
		byte[] outData = new byte[n];
		int nReadBytes = 0;
		for (int nWait = 0; nReadBytes < n && nWait < TIMEOUT_MS; )
		{
			int nAvailable = m_in.available();
			if (nAvailable > 0)
			{
				nReadBytes += m_in.read(outData, nReadBytes, Math.min(nAvailable, n - nReadBytes));
			}
			else
			{
				Thread.sleep(POLL_MS);
				nWait += POLL_MS;
			}
		}
		if (nReadBytes > 0)
		{
			hashData.put("outData", outData);
			hashData.put("nReadBytes", nReadBytes);
		}
		return hashData;
	}

	public void Destroy() throws IOException
	{
		m_socket.close();
	}
}
