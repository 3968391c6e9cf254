/*
 * Keeps a connection to a test server using two threads that share the os, is and isConnect
 * fields. The first thread connects, logs every reply as UTF-8 text, and after the server closes
 * the link or an error occurs it closes the socket and connects again, pausing 1 s only after an
 * error. The second thread sends "ping\n" every MyCommData.TEST_LINK_CHECK milliseconds while
 * connected. getInstance creates the single instance on first use, and the constructor starts both
 * threads.
 */
package com.example.amr;

import com.soldenor.interphone.util.L;
import com.socket.util.MyCommData;
import com.socket.util.TalkConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TestClient
{

	public static final int DEFAULT_SEND_BUFFER_SIZE = 1024 * 64;
	public static final int DEFAULT_RECEIVE_BUFFER_SIZE = 1024 * 64;
	/**
	 * Connect timeout of 30 seconds, given in milliseconds.
	 */
	public static final int DEFAULT_CONNECT_TIMEOUT = 1000 * 30;

	private static TestClient instance;

	private OutputStream os = null;
	private InputStream is = null;
	private boolean isConnect = false;
	/**
	 * A 1 MiB read buffer reused for every read.
	 */
	private byte[] buffer = new byte[1024 * 1024];

	public TestClient()
	{
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				while (true)
				{
					Socket socket = null;
					try
					{
						socket = new Socket();
						socket.setTrafficClass(0x10);
						socket.connect(
								new InetSocketAddress(TalkConfig.test_server_host, TalkConfig.test_server_port),
								DEFAULT_CONNECT_TIMEOUT);
						socket.setSendBufferSize(DEFAULT_SEND_BUFFER_SIZE);
						socket.setReceiveBufferSize(DEFAULT_RECEIVE_BUFFER_SIZE);
						socket.setTcpNoDelay(true);
						socket.setSoLinger(true, 0);

						is = socket.getInputStream();
						os = socket.getOutputStream();
						isConnect = socket.isConnected();

						while (isConnect)
						{
							int len = 0;
							// Reads until end of stream; each chunk is copied to its own array and
							// logged on its own.
							while ((len = is.read(buffer)) != -1)
							{
								byte[] temp = new byte[len];
								System.arraycopy(buffer, 0, temp, 0,
										temp.length);
								L.v("收到测试服务器返回pong数据:"+new String(temp,"utf-8"));
							}
							// 服务器已断开,关闭后重新连接
							isConnect = false;
							// After a clean close by the server there is no pause; the outer loop
							// connects again at once.
							socket.close();
						}
					}
					catch (Exception e)
					{
						isConnect = false;
						L.e("connect.SocketException" + e.getMessage());
						try
						{
							if (socket != null)
							{
								socket.close();
							}
						}
						catch (IOException ce)
						{
						}
						try
						{
							// Waits 1 s after a failure before the next connection attempt.
							Thread.sleep(1000);
						}
						catch (InterruptedException ie)
						{
						}
					}
				}
			}
		};

		thread.start();

		// 连接时每MyCommData.TEST_LINK_CHECK毫秒ping一次测试服务器(频率由demo的心跳设置修改)
		new Thread()
		{
			@Override
			public void run()
			{
				while (true)
				{
					if (isConnect)
					{
						ping();
					}
					try
					{
						Thread.sleep(MyCommData.TEST_LINK_CHECK);
					}
					catch (InterruptedException e)
					{
					}
				}
			}
		}.start();

	}

	/**
	 * The first call builds the instance, which starts both threads.
	 */
	public static TestClient getInstance()
	{
		if (instance == null)
		{
			instance = new TestClient();
		}
		return instance;
	}

	public void ping()
	{
		// os stays null until the first connection. Write errors are only printed, and the ping
		// thread keeps running.
		if (os != null)
		{
			try
			{
				L.v("ping测试服务器");
				os.write(("ping" + "\n").getBytes("utf-8"));
				os.flush();
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}

	}

}
