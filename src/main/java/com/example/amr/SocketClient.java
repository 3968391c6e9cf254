/*
 * Keeps one TCP connection to a server given as "host:port" and runs a background task that reads
 * length-prefixed packets from it and passes each one to the ActionUtil. connect() parses
 * mAddress, opens and tunes the socket, and then starts a FutureTask on a foreground-priority
 * thread. That task loops while holding receiveLock until mIsConnected goes false or a read fails;
 * on failure its done() clears the flag and reports the drop. close() cancels the task and closes
 * the socket under the same receiveLock. The connection flag is mirrored into
 * MyClient.isConnected, and connect and reconnect serialize on lockObject.
 */
package com.example.amr;

import android.os.Process;
import android.text.TextUtils;

import com.soldenor.interphone.model.ProtocolModel;
import com.soldenor.interphone.util.FileUtil;
import com.soldenor.interphone.util.L;
import com.socket.util.ActionUtil;
import com.socket.util.ByteUtil;
import com.socket.util.MyCommData;
import com.socket.util.TalkConfig;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class SocketClient
{

	/**
	 * A new socket is created on each successful pass through connect; close shuts it down, and
	 * the reference is kept afterwards.
	 */
	private Socket mSocket;
	private final String tag = "SocketClient";
	private String mAddress;
	private int mConnectTimeout = DEFAULT_CONNECT_TIMEOUT;
	/**
	 * Volatile because connect and close write it on caller threads while the receive loop and
	 * done() read it on the receive thread.
	 */
	private volatile boolean mIsConnected;
	private InputStream mInputStream;
	private OutputStream mOutputStream;
	/**
	 * The currently running receive task, kept so that close can cancel it.
	 */
	private FutureTask<?> mSocketReceiveTask;
	public static final int DEFAULT_SEND_BUFFER_SIZE = 1024 * 64;
	public static final int DEFAULT_RECEIVE_BUFFER_SIZE = 1024 * 64;
	/**
	 * Connect timeout of 10 seconds, given in milliseconds to Socket.connect.
	 */
	public static final int DEFAULT_CONNECT_TIMEOUT = 1000 * 10;
	private PriorityThreadFactory mPriorityThreadFactory;

	/**
	 * connect and reconnect both synchronize on this, so only one connection attempt runs at a
	 * time.
	 */
	private final Object lockObject;

	/**
	 * 服务器地址列表,按ipIndex选择
	 */
	 private final String[] dstName = { "cs.service.example", "192.168.0.61",
     "203.0.113.1", "192.168.0.44",
     "203.0.113.2", "203.0.113.3" ,"203.0.113.4","203.0.113.5"};
	 /**
	  * Ports line up with dstName by index; both arrays hold eight entries.
	  */
	 private final int[] dstPort = { 8088, 8088, 18088,
	 8088, 8088 , 8088 , 8088 ,8088};
	private ActionUtil actionUtil;

	/**
	 * 接收数据与关闭连接时使用的锁
	 */
	private final Object receiveLock = new Object();

	/**
	 * The listener is called by connect, the receive task and close without a null check, so it
	 * must be set before any of them runs.
	 */
	public void setClientLitsener(MyClient.ClientLitsener clientLitsener)
	{
		this.clientLitsener = clientLitsener;
	}

	MyClient.ClientLitsener clientLitsener;

	public SocketClient(ActionUtil actionUtil)
	{
		lockObject = new Object();
		this.actionUtil = actionUtil;
		if (MyCommData.IS_DEBUG)
		{
			L.v("debug模式");
			// In debug mode entry 6 of both address arrays is used.
			ipIndex = 6;
		}
		else
		{
			ipIndex = 0;
		}
		mPriorityThreadFactory = new PriorityThreadFactory("SocketClient",
				Process.THREAD_PRIORITY_FOREGROUND);
		// Builds the default "host:port" string; a non-null TalkConfig.server_address replaces it
		// on the next line.
		mAddress = dstName[ipIndex] + ":" + dstPort[ipIndex];
		if (TalkConfig.server_address != null)
			setAddress(TalkConfig.server_address);
	}

	public void setAddress(String address)
	{
		mAddress = address;
	}

	public String getAddress()
	{
		return mAddress;
	}

	/**
	 * 是否已经在重连了
	 */
	private boolean isReconnect = false;

	/**
	 * The field initializer runs before the constructor body, so the value chosen in the
	 * constructor is the one that holds.
	 */
	private int ipIndex = 0;

	/**
	 * Returns the connection flag. If already connected, or if the address is empty, nothing is
	 * attempted and the current flag is returned.
	 */
	public boolean connect()
	{
		L.v("connect.mIsConnected = " + mIsConnected + ", mAddress = "
				+ mAddress);
		synchronized (lockObject)
		{
			// 如果已连接则不处理
			if (!mIsConnected && !TextUtils.isEmpty(mAddress))
			{
				// 解析IP/domain和Port
				String host = null;
				int port = 0;
				// For "abc:8088", colonPos is 3, giving host "abc" and port 8088. With no colon
				// the whole string is the host and the port stays 0. With a leading colon, host
				// stays null and no socket is opened. A non-numeric port throws
				// NumberFormatException, which is not caught here.
				int colonPos = mAddress.indexOf(':');
				if (colonPos > 0)
				{
					host = mAddress.substring(0, colonPos).trim();
					port = Integer.parseInt(mAddress.substring(colonPos + 1)
							.trim());
				}
				else if (colonPos < 0)
				{
					host = mAddress;
				}
				MyCommData.CONNECTED = false;
				// 连接服务器
				if (host != null)
				{
					try
					{
						mSocket = new Socket();
						mSocket.connect(new InetSocketAddress(host, port),
								mConnectTimeout);
						L.e("==========connect==========" + mSocket.hashCode());
						// Failures while setting socket options are only logged, and the connected
						// socket is still used.
						try
						{
							mSocket.setSendBufferSize(DEFAULT_SEND_BUFFER_SIZE);
							mSocket.setReceiveBufferSize(DEFAULT_RECEIVE_BUFFER_SIZE);
							mSocket.setTcpNoDelay(true);
							// Linger on with a zero timeout makes close abort the connection at
							// once instead of waiting for unsent data.
							mSocket.setSoLinger(true, 0);
							// 服务类型:可靠性 | 低延迟
							mSocket.setTrafficClass(0x04 | 0x10);
							mSocket.setPerformancePreferences(0, 1, 0); // 设置连接性能,带宽到延迟
							mSocket.setKeepAlive(true);// 心跳保活
						}
						catch (SocketException e)
						{
							L.e("connect.SocketException" + e.getMessage());
						}
						mInputStream = mSocket.getInputStream();
						mOutputStream = mSocket.getOutputStream();
						// After connect returns without throwing, this is true, and the receive
						// task below is started.
						mIsConnected = mSocket.isConnected();
						MyClient.isConnected = mIsConnected;
					}
					catch (IOException e)
					{
						L.e("connect.IOException" + e);
						mIsConnected = false;
						MyClient.isConnected = false;
						MyCommData.CONNECTED = false;
					}
				}
				// 如果连接成功则启动Socket接收数据任务
				if (mIsConnected)
				{
					// The task first reports a successful connection, then decodes one packet per
					// loop pass until the flag is cleared.
					mSocketReceiveTask = new FutureTask<Void>(
							new Callable<Void>()
							{
								@Override
								public Void call() throws IOException
								{
									clientLitsener.onConnected(true, false);
									// 循环接收数据
									while (mIsConnected)
									{
										synchronized (receiveLock)
										{
											// Checked again inside the lock because close may have
											// cleared the flag while this thread waited for
											// receiveLock.
											if (!mIsConnected)
											{
												break;
											}
											// 从输入流中解析数据包
											ProtocolModel entity = onDecodeStream(mInputStream);
											// A null result means the stream ended partway through
											// a body. The thrown EOFException ends the task, and
											// done() handles it.
											if (entity == null)
											{
												throw new java.io.EOFException(
														"mSocketReceiveTask.mInputStream.read bytes is -1.");
											}
											// 包头解析
											if (entity.bytesLength <= 0)
											{
												throw new java.io.EOFException(
														"mSocketReceiveTask.packageSize = "
																+ entity.bytesLength);
											}

											// 接收数据包
											L.d("receive.bytes.length = "
													+ FileUtil
															.formatSize(entity.bytesLength));

											// Decode errors are printed and swallowed, so one bad
											// packet does not end the receive loop.
											try
											{
												actionUtil.decode(entity);
											}
											catch (Exception e)
											{
												e.printStackTrace();
											}
										}
									}
									return null;
								}
							})
					{
						// get() rethrows whatever call() threw. Only the ExecutionException path
						// clears the flag and reports (false, true). A normal return after close
						// cleared the flag, or a cancellation, reports nothing here.
						@Override
						protected void done()
						{
							try
							{
								get();
							}
							catch (InterruptedException e)
							{
								// 不处理InterruptedException
							}
							catch (ExecutionException e)
							{
								// Both branches log the same exception; only the message prefix
								// differs.
								if (e.getCause() instanceof java.io.EOFException)
								{
									L.e("EOFException1:" + e.toString());
								}
								else
								{
									L.e("EOFException2:" + e.toString());
								}
								try
								{
									mIsConnected = false;
									clientLitsener.onConnected(false,
											true);
								}
								catch (Exception e1)
								{
									e1.printStackTrace();
								}

							}
							catch (CancellationException e)
							{
								// 任务被取消,不需处理,仅记录日志.
								L.e(e.toString());
							}
						}
					};
					// The thread is started and connect returns at once without waiting for the
					// first packet.
					mPriorityThreadFactory.newThread(mSocketReceiveTask)
							.start();
				}
				// On failure this sleeps 1 s while still holding lockObject, then reports (false,
				// true) to the listener.
				if (!mIsConnected)
				{
					try
					{
						Thread.sleep(1000);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
					clientLitsener.onConnected(false, true);
				}
			}
			L.v("connect.isConnected = " + mIsConnected);
			// A pending reconnect flag is cleared only when this attempt succeeded.
			if (isReconnect)
			{
				if (mIsConnected)
					isReconnect = false;
			}
			return mIsConnected;
		}
	}

	/**
	 * Reads a header, takes the int at offset 2 of it as the length, and reads length+1 body
	 * bytes. For a length of 9 it reads 10 bytes in one 10-byte chunk. For 200000 it reads 200001
	 * bytes in chunks of at most 65536. It returns null if the stream ends during the body.
	 */
	private ProtocolModel onDecodeStream(InputStream inputStream)
			throws IOException
	{
		L.d("onDecodeStream1");
		ProtocolModel byteModel = ProtocolModel.obtain();
		byte[] header = parserHeader(inputStream);
		int packageLength = ByteUtil.getIntNew(2, header);
		// Integer.MAX_VALUE is rejected because adding 1 to it below would overflow.
		if (packageLength < 0 || packageLength == Integer.MAX_VALUE)
		{
			throw new EOFException("onDecodeStream.packageLength = "
					+ packageLength);
		}
		byteModel.bytesLength = packageLength + 1;
		int chunkSize = Math.min(byteModel.bytesLength,
				DEFAULT_RECEIVE_BUFFER_SIZE);
		ByteArrayOutputStream body = new ByteArrayOutputStream(chunkSize);
		byte[] chunk = new byte[chunkSize];
		int len = 0;
		// read may return fewer bytes than asked, so the loop runs until exactly bytesLength bytes
		// have been collected.
		for (int index = 0; index != byteModel.bytesLength; index += len)
		{
			len = inputStream.read(chunk, 0,
					Math.min(chunk.length, byteModel.bytesLength - index));
			if (len == -1)
			{
				break;
			}
			body.write(chunk, 0, len);
		}
		if (len == -1)
		{
			return null;
		}
		byteModel.bytes = body.toByteArray();
		L.d("onDecodeStream2");
		// initData gets the length as read from the header, without the extra byte added above.
		byteModel.initData(packageLength, header, byteModel.bytes);
		return byteModel;
	}

	/**
	 * Fills PROTOCOL_HEADER_LENGTH bytes, looping over partial reads. If the stream ends first, it
	 * returns the array as filled so far, with the remaining bytes left zero.
	 */
	private byte[] parserHeader(InputStream inputStream) throws IOException
	{
		byte header[] = new byte[ProtocolModel.PROTOCOL_HEADER_LENGTH];
		int len = 0;
		for (int index = 0; index != header.length; index += len)
		{
			len = inputStream.read(header, index, header.length - index);
			if (len == -1)
			{
				break;
			}
		}
		return header;
	}

	/**
	 * close and connect run while holding lockObject; connect's own synchronized block on the same
	 * monitor re-enters, since Java monitors are reentrant.
	 */
	public void reconnect()
	{

		isReconnect = true;
		L.e("reconnect,isReconnect1:" + isReconnect);
		synchronized (lockObject)
		{
			L.e("reconnect,isReconnect2:" + isReconnect);
			if (isReconnect)
			{
				close();
				connect();
				isReconnect = false;
			}
		}
	}

	/**
	 * Returns true when the socket ended up closed. The listener is told (false, false) on every
	 * call, even when no socket was ever opened.
	 */
	public boolean close()
	{
		// A socket the receive task found dead (done() cleared mIsConnected) is closed here too.
		if (mSocket != null)
		{
			synchronized (this)
			{
				if (mSocketReceiveTask != null && !mSocketReceiveTask.isCancelled())
				{
					// cancel(true) also interrupts the receive thread.
					mSocketReceiveTask.cancel(true);
				}
				if (mSocket != null && !mSocket.isClosed())
				{
					try
					{
						if (!mSocket.isInputShutdown())
						{
							mSocket.shutdownInput();
						}
						if (!mSocket.isOutputShutdown())
						{
							mSocket.shutdownOutput();
						}
						// The receive loop holds receiveLock during each read and decode, so the
						// close below runs only once that pass has finished.
						synchronized (receiveLock)
						{
							mSocket.close();
							// isClosed is true after a successful close, so the flag becomes
							// false.
							mIsConnected = !mSocket.isClosed();
							MyClient.isConnected = mIsConnected;
							L.e("==========close=========="+mSocket.hashCode());
						}

					}
					catch (IOException e)
					{
						L.e("close.Exception : " + e.getMessage());

						synchronized (receiveLock)
						{
							mIsConnected = false;
							MyClient.isConnected = mIsConnected;
						}
					}
				}
				L.d("close.isClosed = " + !mIsConnected);
			}
		}
		clientLitsener.onConnected(false, false);
		return !mIsConnected;
	}

	/**
	 * connect does nothing when already connected, so this only tries to connect when the link is
	 * down.
	 */
	public boolean checkConnect()
	{
		connect();
		L.d("checkConnect.isConnected = " + mIsConnected);
		return mIsConnected;
	}

	/**
	 * Throws a bare IOException when not connected; otherwise writes and flushes the whole array.
	 * A null array is skipped silently.
	 */
	public void send(byte[] bytes) throws IOException
	{
		L.d("send.mIsConnected = " + mIsConnected + ",action = "
				+ ByteUtil.getShort(bytes, 2) + ", bytes.length = "
				+ FileUtil.formatSize(bytes == null ? 0 : bytes.length));
		if (!mIsConnected)
		{
			throw new IOException();
		}
		if (mOutputStream != null && bytes != null)
		{
			mOutputStream.write(bytes);
			mOutputStream.flush();
		}
	}

	/**
	 * 测试发送
	 * 
	 * @param bytes
	 * @throws IOException
	 */
	public void sendTest(byte[] bytes) throws IOException
	{
		// Unlike send, this logs instead of throwing when the link is down.
		if (mIsConnected && mOutputStream != null && bytes != null)
		{
			mOutputStream.write(bytes);
			mOutputStream.flush();
		}
		else
		{
			L.e("测试发送异常");
		}
	}
}
