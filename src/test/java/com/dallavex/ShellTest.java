package com.dallavex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.dallavex.stub.ReaderStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class ShellTest
{
	private static final byte[] PNO = "PNO-20261217-0123456789ABCDEF-01".getBytes(StandardCharsets.US_ASCII);
	/**
	 * 1024 bytes, the card photo length; the static block below fills it with i * 7 so the
	 * byte-exact compare of zp.wlt catches a shifted or cut-short photo.
	 */
	private static final byte[] PHOTO = new byte[1024];
	static
	{
		for (int i = 0; i < PHOTO.length; i++)
		{
			PHOTO[i] = (byte) (i * 7);
		}
	}

	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Set by each Connect call so the close tests can query the socket Shell was given.
	 */
	private BluetoothSocket socket;

	/**
	 * Hooks the reader on the socket that the device hands to Shell, then opens Shell. The reader
	 * goes quiet after nBytes bytes.
	 */
	private Shell Connect(ReaderStandIn reader, int nBytes) throws IOException
	{
		BluetoothDevice device = context.getSystemService(BluetoothManager.class).getAdapter()
				.getRemoteDevice("00:11:22:AA:BB:CC");
		socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		ShadowBluetoothSocket shadow = Shadows.shadowOf(socket);
		// The feeder carries the reader's bytes to the phone. FilterOutputStream sends array
		// writes through write(int) one byte at a time, so the countdown covers every byte of
		// every frame.
		reader.Start(shadow.getOutputStreamSink(), new FilterOutputStream(shadow.getInputStreamFeeder())
		{
			private int nLeft = nBytes;

			@Override
			public void write(int b) throws IOException
			{
				// Once nLeft bytes have passed, later bytes are dropped and the reader seems to go
				// silent.
				if (nLeft-- > 0)
				{
					out.write(b);
				}
			}
		});
		return new Shell(context, device);
	}

	private Shell Connect(ReaderStandIn reader) throws IOException
	{
		// Integer.MAX_VALUE acts as no limit for these short exchanges.
		return Connect(reader, Integer.MAX_VALUE);
	}

	private static ReaderStandIn ReaderWithCard(byte[] pno) throws IOException
	{
		ReaderStandIn reader = new ReaderStandIn(pno);
		reader.PlaceCard("张三", "1", "01", "19900101", "北京市东城区景山前街4号", "11010119900101123X",
				"北京市公安局东城分局", "20200101", "20400101", PHOTO);
		return reader;
	}

	@Test
	public void RegisterBindsLicenceAndInitSyncs() throws Exception
	{
		Shell shell = Connect(new ReaderStandIn(PNO));
		assertEquals(globalEnum.NOREGIST, shell.Init());
		assertTrue(shell.Register());
		assertTrue(new File(context.getFilesDir(), "IDRegister.lic").isFile());
		assertEquals(globalEnum.INITIAL_SUCCESS, shell.Init());
	}

	@Test
	public void InitWithoutPnoReply() throws Exception
	{
		// 42 bytes is one PNO reply (10 + 32), so only that reply gets through. Register is
		// expected to succeed and Init to get no PNO reply.
		Shell shell = Connect(new ReaderStandIn(PNO), 42);
		assertTrue(shell.Register());
		assertEquals(globalEnum.GET_PNO_ERROR, shell.Init());
	}

	@Test
	public void InitWithoutSyncReply() throws Exception
	{
		// Two PNO replies (84 bytes) get through, so the START_SYN acknowledgement that follows is
		// dropped.
		Shell shell = Connect(new ReaderStandIn(PNO), 2 * 42);
		assertTrue(shell.Register());
		assertEquals(globalEnum.START_SYN_ERROR, shell.Init());
	}

	@Test
	public void FindCardAfterRegisterAndInit() throws Exception
	{
		Shell shell = Connect(ReaderWithCard(PNO));
		// Calls made too early are refused: NOREGIST with no licence, then INITIAL_ERROR before
		// Init.
		assertEquals(globalEnum.NOREGIST, shell.FindCard());
		assertTrue(shell.Register());
		assertEquals(globalEnum.INITIAL_ERROR, shell.FindCard());
		assertEquals(globalEnum.INITIAL_SUCCESS, shell.Init());
		assertEquals(globalEnum.FINDCARD_SUCCESS, shell.FindCard());
	}

	@Test
	public void FindCardWithNoCard() throws Exception
	{
		Shell shell = Connect(new ReaderStandIn(PNO));
		assertTrue(shell.Register());
		assertEquals(globalEnum.INITIAL_SUCCESS, shell.Init());
		// The reader has no card, so it never pushes a find-card frame.
		assertEquals(globalEnum.FINDCARD_ERROR, shell.FindCard());
	}

	@Test
	public void EndCommunicationClosesConnection() throws Exception
	{
		Shell shell = Connect(new ReaderStandIn(PNO));
		assertTrue(shell.Register());
		assertEquals(globalEnum.INITIAL_SUCCESS, shell.Init());
		assertTrue(shell.EndCommunication());
		assertFalse(socket.isConnected());
	}

	@Test
	public void DestroyClosesConnection() throws Exception
	{
		Shell shell = Connect(new ReaderStandIn(PNO));
		assertTrue(socket.isConnected());
		shell.Destroy();
		assertFalse(socket.isConnected());
	}

	@Test
	public void ReadCardWritesTextAndPhotoAndFormatsThem() throws Exception
	{
		Shell shell = Connect(ReaderWithCard(PNO));
		assertTrue(shell.Register());
		assertEquals(globalEnum.INITIAL_ERROR, shell.GetIndentiyCardData());
		assertEquals(globalEnum.INITIAL_SUCCESS, shell.Init());
		assertEquals(globalEnum.FINDCARD_SUCCESS, shell.FindCard());
		assertEquals(globalEnum.GetIndentiyCardDataSuccess, shell.GetIndentiyCardData());
		assertArrayEquals(PHOTO, java.nio.file.Files.readAllBytes(new File(context.getFilesDir(), "zp.wlt").toPath()));

		String line = shell.ReadCardInfo();
		assertTrue(line, line.startsWith("姓名：张三 "));
		for (String field : new String[] { "性别：男", "民族：汉族", "出生日期：1990年01月01日", "住址：北京市东城区景山前街4号",
				"身份证号：11010119900101123X", "签发机关：北京市公安局东城分局", "有效期：2020年01月01日-2040年01月01日" })
		{
			assertTrue(line, line.contains(field));
		}
		// The test expects a second read to fail, so the card info can be formatted only once per
		// read.
		assertEquals("读取身份证信息文件失败！", shell.ReadCardInfo());
		assertTrue(shell.EndCommunication());
	}

	@Test
	public void LicenceOfAnotherReaderGivesMError() throws Exception
	{
		// Register writes a licence for this reader's PNO. The second reader then has a different
		// PNO.
		Shell shell = Connect(new ReaderStandIn("PNO-OTHER-READER-000000000000000".getBytes(StandardCharsets.US_ASCII)));
		assertTrue(shell.Register());
		shell.Destroy();
		// Clears Robolectric's Bluetooth device state between the two connections to the same
		// address.
		ShadowBluetoothDevice.reset();

		shell = Connect(ReaderWithCard(PNO));
		assertEquals(globalEnum.INITIAL_SUCCESS, shell.Init());
		assertEquals(globalEnum.FINDCARD_SUCCESS, shell.FindCard());
		// Init and FindCard still pass. GetCmdA compares the MD5 of the reader's PNO with the X in
		// the licence, and that fails here.
		assertEquals(globalEnum.M_ERROR, shell.GetIndentiyCardData());
	}

	@Test
	public void ParsersOtherGenderAndUnknownNation() throws Exception
	{
		Shell shell = Connect(new ReaderStandIn(PNO));
		byte[] data = new byte[256];
		// Offset 30 holds gender (one UTF-16LE char, '2') and offset 32 holds nation (two chars,
		// "57"), the same layout ReaderStandIn.PlaceCard uses.
		System.arraycopy("257".getBytes(StandardCharsets.UTF_16LE), 0, data, 30, 6);
		assertEquals("女", shell.GetGender(data));
		assertEquals("其他", shell.GetNational(data));
	}
}
