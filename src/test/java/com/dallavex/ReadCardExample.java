package com.dallavex;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.dallavex.stub.ReaderStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The example: an app reads an ID card through Shell. The reader is the stand-in from stubs/,
 * hooked on the Bluetooth socket that the device hands to Shell. Run it with
 * mvn -q test -Dtest=ReadCardExample
 */
@RunWith(RobolectricTestRunner.class)
public class ReadCardExample
{
	@Test
	public void ReadCard() throws Exception
	{
		Context context = RuntimeEnvironment.getApplication();
		BluetoothDevice device = context.getSystemService(BluetoothManager.class).getAdapter()
				.getRemoteDevice("00:11:22:AA:BB:CC");

		ReaderStandIn reader = new ReaderStandIn("PNO-20261217-0123456789ABCDEF-01".getBytes(StandardCharsets.US_ASCII));
		reader.PlaceCard("李四", "2", "03", "19851120", "宁夏回族自治区银川市兴庆区解放东街1号", "64010419851120002X",
				"银川市公安局兴庆区分局", "20150301", "20350301", new byte[1024]);
		ShadowBluetoothSocket socket = Shadows.shadowOf(
				device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")));
		reader.Start(socket.getOutputStreamSink(), socket.getInputStreamFeeder());

		Shell shell = new Shell(context, device);
		System.out.println("Register: " + shell.Register());
		System.out.println("Init: " + shell.Init());
		System.out.println("FindCard: " + shell.FindCard());
		System.out.println("GetIndentiyCardData: " + shell.GetIndentiyCardData());
		System.out.println("ReadCardInfo: " + shell.ReadCardInfo());
		System.out.println("EndCommunication: " + shell.EndCommunication());
	}
}
