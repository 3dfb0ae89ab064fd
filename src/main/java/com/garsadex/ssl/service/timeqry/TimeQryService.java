/*
 * Keeps a periodic query session with the VPN host over a plain TCP socket, driven by one
 * background thread per session. start() and startThread() read the host and port from the VPN
 * info, stop any earlier worker and launch a TimeQryTask. That task connects and handshakes, then
 * mainWork sends queries and waits between them, reconnecting after failures. Server replies can
 * swap the session id through an HTTP logout of the old one, or stop the service and ask the
 * controller to log in again. Workers exit once mIsLogedOut is set or mTimeQryThread no longer
 * refers to them, and mLock carries every timed wait.
 */
package com.garsadex.ssl.service.timeqry;

import android.text.TextUtils;

import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.easyl3vpn.L3vpnController;
import com.garsadex.ssl.l3vpn.service.SvpnServiceManager;
import com.garsadex.ssl.service.setting.SettingManager;
import com.garsadex.ssl.service.setting.SystemConfiguration;
import com.garsadex.ssl.service.utils.network.HttpConnect;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.Enumeration;

public class TimeQryService {

	/**
	 * Used both as the connect timeout and as the read timeout that recv sets before each read, in
	 * milliseconds.
	 */
	public static final int CONN_SERVICE_TIMEOUT = 8000;
	private static final String TAG = "TimeQryService";
	private static final String URL_SESSION_CHANGE = "/por/timequery.csp?msg=logout&oldsessid=";
	/**
	 * mainWork waits up to QUERY_TIMES_DEFAULT slices of this interval, so a quiet cycle lasts
	 * about 5 × 4 s = 20 s, or 5 × 2 s = 10 s in turbo mode.
	 */
	private static final long QUERY_INTERVAL_DEFAULT = 4 * 1000;
	private static final long QUERY_INTERVAL_TURBO_MODE = 2 * 1000;
	private static final long RECONNECT_INTERVAL_DEFAULT = 5 * 1000;
	private static final int QUERY_TIMES_DEFAULT = 5;
	private int mSslPort = 443;
	private String mIpAddr = "";
	/**
	 * Count of send or receive failures in a row, reset to 0 by each successful exchange.
	 */
	private int mInterruptedTimes = 0;
	/**
	 * Queries sent on the current connection; every third one is sent as type 1.
	 */
	private long mTimes = 0;
	private volatile boolean mIsLogedOut = true;
	/**
	 * The worker that is allowed to run; a worker whose own thread differs from this value leaves
	 * its loops.
	 */
	private volatile Thread mTimeQryThread = null;
	private final Object mLock = new Object();
	/**
	 * Last local address seen by shouldTurbo, compared on the next call.
	 */
	private String mPreIp = "";

	private TimeQryTask mTimeQryTask = null;

	private static final class SingletonHolder {
		private static final TimeQryService INSTANCE = new TimeQryService();
	}

	public static TimeQryService getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public void start() {
		mIsLogedOut = false;
		Log.info(TAG, "TimeQuery start");
		startThread();
	}

	/**
	 * Synchronized with stopThread so a restart and a stop cannot interleave; if there is no VPN
	 * info or the host is empty it returns without touching a running worker.
	 */
	public synchronized void startThread() {
		final SystemConfiguration.VpnInfo vpnInfo = SystemConfiguration.getInstance().getVpnInfo();
		if (vpnInfo == null) {
			Log.warn(TAG, "can out find service ip and port.");
			return;
		}
		mIpAddr = vpnInfo.getHost();
		mSslPort = vpnInfo.getPort();

		String twfId = (String) SettingManager.getInstance().get(
				"twfid.twfid");

		if (TextUtils.isEmpty(mIpAddr)) {
			Log.info(TAG, "ip address is empty, logout.");
			return;
		}

		// The old worker must be stopped before the fields are replaced, otherwise two threads
		// would share mLock and the counters.
		stopThread();

		// mainWork treats a value of 0 as a request for an immediate type 1 query, so 1 means
		// nothing is pending.
		SettingManager.getInstance().setGlobalValue(
				"timeqry_update", 1);

		mIsLogedOut = false;
		mTimeQryTask = new TimeQryTask();
		mTimeQryThread = new Thread(mTimeQryTask, String.format(
				"TimeQry [%s]", new Object[] { twfId }));
		mTimeQryThread.start();
	}

	/**
	 * Returns a socket that is connected and handshaken, or null; when the handshake fails,
	 * handShakeWithService has already closed the socket.
	 */
	private Socket connectToServer() {
		Socket socket = null;
		Socket ret = null;
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(mIpAddr, mSslPort),
					CONN_SERVICE_TIMEOUT);
			if (handShakeWithService(socket)) {
				ret = socket;
			}
		} catch (Exception e) {
			closeSocketQuietly(socket);
			Log.warn(TAG, "fail to connect " + mIpAddr + " port " + mSslPort
					+ ", again later");
		}
		return ret;
	}

	/**
	 * Sends the handshake request carrying the session id, reads a fixed server header into a
	 * buffer, acks it, then sends a type 4 message stamped with the current milliseconds cast to
	 * int. The reply must pass handleServerMsg; any exception, including a null session id, closes
	 * the socket and yields false.
	 */
	private boolean handShakeWithService(Socket socket) {
		boolean ret = false;
		try {
			String twfId = (String) SettingManager.getInstance().get(
					"twfid.twfid");
			send(socket, TQProtocol.fetchHandshakeReqV3(twfId.getBytes()));
			recv(socket, TQProtocol.fetchServerFixHeaderV3());
			send(socket, TQProtocol.fetchClientAckV3());

			ServerMessage servMsg = new ServerMessage();
			ClientMessage cliMsg = new ClientMessage();
			byte[] connReq = cliMsg.pack(4,
					(int) System.currentTimeMillis(), twfId.getBytes());
			send(socket, connReq);
			recv(socket, servMsg);
			if (handleServerMsg(socket, servMsg)) {
				ret = true;
			}
		} catch (Exception e) {
			try {
				socket.close();
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			Log.warn(TAG, "failed to exception.", e);
		}
		return ret;
	}

	/**
	 * Ends by returning normally when the session id is empty or an exchange fails, and by
	 * throwing when the loop condition turns false without an interrupt; the caller reconnects in
	 * both cases.
	 */
	private void mainWork(Socket socket) throws TimeQryException {
		ClientMessage cliMsg = new ClientMessage();
		ServerMessage servMsg = new ServerMessage();
		int queryValue = 1;
		byte[] qryReq;
		Thread thisThread = Thread.currentThread();
		boolean isInterrupt = false;
		while (!(mIsLogedOut || thisThread.isInterrupted()
				|| thisThread != mTimeQryThread || isInterrupt)) {
			mTimes ++;
			SettingManager setting = SettingManager.getInstance();
			String twfId = (String) setting
					.get("twfid.twfid");
			// a reset update flag forces a type 1 query
			Integer needUpdate = (Integer) setting
					.getGlobalValue("timeqry_update");

			// mTimes restarts at 0 on each connection, so queries 1 and 2 are type 3 and query 3
			// is type 1, and so on.
			queryValue = 3;
			if (mTimes % 3 == 0) {
				queryValue = 1;
			}
			// A reset flag is consumed here by writing 1 back, so it forces only one type 1 query.
			if (needUpdate != null && needUpdate == 0) {
				queryValue = 1;
				setting.setGlobalValue("timeqry_update", 1);
			}
			if (TextUtils.isEmpty(twfId)) {
				return;
			}

			// This timestamp is in seconds, cast to int.
			qryReq = cliMsg.pack(queryValue,
					(int) (System.currentTimeMillis() / 1000), twfId.getBytes());
			try {
				send(socket, qryReq);
				recv(socket, servMsg);
				mInterruptedTimes = 0;
			} catch (TimeQryException e) {
				mInterruptedTimes++;
				Log.warn(TAG, " data package Exception, reconnect.", e);
				return;
			} catch (Exception e) {
				Log.debug(TAG, "fail to send or recv", e);
				mInterruptedTimes++;
				Log.info(TAG, "connect interrupt, times " + mInterruptedTimes);
				return;
			}

			try {
				if (mInterruptedTimes == 0) {
					// false means a type 1 reply with a timeout of zero or less, or a shutdown
					// command; either ends this connection.
					if (!handleServerMsg(socket, servMsg)) {
						return;
					}
					// After a session update or a connect confirmation the next query is sent at
					// once, without a wait.
					if (4 == servMsg.getType()
							|| 5 == servMsg.getType()) {
						continue;
					}
				}

				// stopThread interrupts the worker, so the wait throws here and sets isInterrupt,
				// which ends the loop without the timeout exception. A detected address change
				// cuts the remaining slices short.
				try {
					long wait_interval = shouldTurbo() ? QUERY_INTERVAL_TURBO_MODE
							: QUERY_INTERVAL_DEFAULT;
					for (int i = QUERY_TIMES_DEFAULT; i > 0; i--) {
						synchronized (mLock) {
							mLock.wait(wait_interval);
						}
						if (isInterrupt || shouldTurbo())
							break;
					}
				} catch (InterruptedException e) {
					Log.warn(TAG, "Thread InterruptedException.");
					isInterrupt = true;
					break;
				}
			} catch (TimeQryException e) {
				Log.warn(TAG, "Check msg head failed,reconnect.", e);
				return;
			}
		}
		if (!isInterrupt)
			throw new TimeQryException("Time out exception!");
		return;
	}

	/**
	 * Flushing after each write pushes every message out at once.
	 */
	private static void send(Socket socket, byte[] arr) throws IOException {
		socket.getOutputStream().write(arr);
		socket.getOutputStream().flush();
	}

	/**
	 * Blocks until the whole buffer is filled; a read that exceeds the timeout raises a
	 * SocketTimeoutException, an IOException, and end of stream raises one too.
	 */
	private static int recv(Socket socket, byte[] buff)
			throws IOException, TimeQryException {
		if (null == buff) {
			throw new TimeQryException("Parameter invalid!");
		}
		socket.setSoTimeout(CONN_SERVICE_TIMEOUT);
		int length = buff.length;

		for (int total = 0; total < length;) {
			int ret = socket.getInputStream().read(buff, total, length - total);
			if (ret == -1) {
				throw new IOException("Socket is closed!");
			}
			total += ret;
		}
		return length;
	}

	/**
	 * Reads into the array returned by msg.toArray(). Example: a header declaring 20 body bytes
	 * leads to 20 more bytes being read and a return value of 80. A negative length, or one longer
	 * than the space left in the array, is rejected.
	 */
	private static int recv(Socket socket, ServerMessage msg)
			throws IOException, TimeQryException {
		socket.setSoTimeout(CONN_SERVICE_TIMEOUT);
		byte[] arr = msg.toArray();

		// fixed 60-byte header, its last 4 bytes hold the body length
		for (int total = 0; total < 60;) {
			int ret = socket.getInputStream().read(arr, total,
					60 - total);
			if (ret == -1) {
				throw new IOException("Socket is closed!");
			}
			total += ret;
		}
		if (!msg.checkHead()) {
			throw new TimeQryException("Time query invalid packet!");
		}
		int msgLen = FormatTransfer.hBytesToInt(arr, 56, 4);
		if (msgLen < 0 || msgLen > arr.length - 60) {
			throw new TimeQryException("Time query invalid packet!");
		}
		if (msgLen != 0) {
			socket.setSoTimeout(CONN_SERVICE_TIMEOUT);
			int total = 0;
			while (total < msgLen) {
				int ret = socket.getInputStream().read(arr,
						60 + total, msgLen - total);
				if (ret == -1) {
					throw new IOException("Socket is closed!");
				}
				total += ret;
			}
		}
		return 60 + msgLen;
	}

	private static void closeSocketQuietly(Socket s) {
		if (s != null) {
			try {
				s.close();
			} catch (Exception e) {
				// swallow
			}
		}
	}

	/**
	 * Throws when the header check fails. Returns false for a bad type 1 timeout and for a
	 * shutdown command; every other type, unknown ones included, returns true.
	 */
	private boolean handleServerMsg(Socket socket, ServerMessage servMsg)
			throws TimeQryException {
		boolean result = false;
		if (!servMsg.checkHead()) {
			throw new TimeQryException("Check msg head failed!");
		}
		switch (servMsg.getType()) {
		case 1:
			int time = servMsg.getAckTimeout();
			if ((time <= 0)) {
				Log.warn(TAG, "time not right, time is " + time);
				return result;
			} else {
				Log.debug(TAG, "QUERY " + time);
			}
			break;
		case 2:
			Log.info(TAG, "update time ok.");
			break;
		case 3:
			Log.info(TAG, "recv a shutdown command.");
			// Sets mIsLogedOut and interrupts this same worker, so both its loops end after this
			// reply.
			stop();
			L3vpnController.getInstance().sendReloginMessage(-5);
			return result;
		case 4:
			Log.info(TAG, " update session.");
			updateSession(servMsg.getSession());
			break;
		case 5:
			Log.info(TAG, "connect server success");
			break;
		default:
			Log.warn(TAG, "unkown type = " + servMsg.getType());
			break;
		}
		return true;
	}

	/**
	 * Pauses the SvpnServiceManager thread while the old session is logged out over HTTP, sending
	 * the new id as a cookie. Only on success does it install the new id in the cookies and
	 * settings and notify the controller with -8; the service is restarted either way, and start
	 * errors are ignored.
	 */
	private void updateSession(String newTwfId) {
		final SettingManager setting = SettingManager.getInstance();
		String oldTwfId = (String) setting
				.get("twfid.twfid");
		Log.info(TAG, "try update session");

		SvpnServiceManager.getInstance().stopThread();
		String host = (String) setting
				.getGlobalValue("global_host");

		HttpConnect conn = new HttpConnect();
		if (!logoutOldSession(host, oldTwfId, newTwfId)) {
			Log.warn(TAG, "logout old session failed, try query again");
			try {
				SvpnServiceManager.getInstance().start();
			} catch (Exception e) {

			}
		} else {
			conn.setCookie(host, "TWFID", newTwfId);
			conn.setCookie(host, "MOBILETWFID", newTwfId);
			setting.set("twfid.twfid", newTwfId);
			Log.info(TAG, "update session, host:" + host);
			L3vpnController.getInstance().sendNewSession(-8);
			try {
				SvpnServiceManager.getInstance().start();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 调用old twfid logout，响应正常只有logout=done
	 */
	private boolean logoutOldSession(String host, String oldTwfId,
			String newTwfId) {
		boolean ret;
		// The old id goes in the query string and the new id in the TWFID cookie, so the host can
		// tell which session replaces which.
		String url = host + URL_SESSION_CHANGE + oldTwfId + "&allocateVip=1";

		SystemConfiguration conf = SystemConfiguration.getInstance();
		String cipherSuite = conf.getAuthCipher();

		HttpConnect conn = new HttpConnect();
		conn.setCookie(host, "TWFID", newTwfId);
		String result = conn.requestStringWithURL(url, null, "POST",
				cipherSuite);
		if (TextUtils.equals(result, "logout=done")) {
			ret = true;
		} else {
			// Cookies are reset on any other response, null included, before the method reports
			// failure.
			HttpConnect.initializeCookies();
			ret = false;
			Log.warn(TAG, "logout old session get unexpected response: "
					+ result);
		}
		return ret;
	}

	/*
	 * 处理关于加快keepalive：本机地址相对 mPreIp 变化时返回 true
	 */
	private boolean shouldTurbo() {
		// Skips tun0, lo and interfaces that are down, and takes the first address that is neither
		// loopback nor link-local. The first call only records an address because mPreIp is still
		// empty. mPreIp is then updated even to "" when nothing is found, so an address that
		// reappears after a loss does not count as a change. Any exception returns false and keeps
		// mPreIp unchanged.
		boolean bRet = false;
		try {
			String nowIp = "";
			Enumeration<NetworkInterface> enumIntf = NetworkInterface
					.getNetworkInterfaces();
			while ("".equals(nowIp) && enumIntf.hasMoreElements()) {
				NetworkInterface netIntf = (NetworkInterface) enumIntf
						.nextElement();

				if ("tun0".equals(netIntf.getName())) {
					continue;
				}

				if ("lo".equals(netIntf.getName())) {
					continue;
				}
				if (netIntf.isUp()) {
					Enumeration<InetAddress> enumIpAddr = netIntf
							.getInetAddresses();
					while ("".equals(nowIp) && enumIpAddr.hasMoreElements()) {
						InetAddress inetAddress = (InetAddress) enumIpAddr
								.nextElement();
						if (!inetAddress.isLoopbackAddress()
								&& !inetAddress.isLinkLocalAddress()) {
							nowIp = inetAddress.getHostAddress().toString();
							if (!"".equals(nowIp) && !"".equals(mPreIp)
									&& !mPreIp.equals(nowIp)) {
								{
									Log.debug(TAG, "preIp=" + mPreIp
											+ " nowIp=" + nowIp);
									bRet = true;
								}
							}
						}
					}
				}
			}
			mPreIp = nowIp;
		} catch (Exception e) {
		}
		return bRet;
	}

	public void stop() {
		Log.info(TAG, "onDestroy TimeQuery service");
		mIsLogedOut = true;
		stopThread();
	}

	public synchronized void stopThread() {
		// mTimeQryThread is cleared before the interrupt, so the worker's identity checks fail
		// even if it misses the interrupt; the task's stop then wakes any wait on mLock.
		if (mTimeQryThread != null && mTimeQryThread.isAlive()) {
			Log.info(TAG, "interrupt TimeQuery thread");
			Thread temp = mTimeQryThread;
			mTimeQryThread = null;
			if (temp != null) {
				temp.interrupt();
			}
			mTimeQryTask.stop();
			mTimeQryTask = null;
		}
	}

	private class TimeQryTask implements Runnable {
		/**
		 * Per-task stop flag, so stopping one task does not affect a newer one.
		 */
		private volatile boolean mIsInterrupt = false;

		@Override
		public void run() {
			runTimeQry();
		}

		public void stop() {
			this.mIsInterrupt = true;
			synchronized (mLock) {
				mLock.notify();
			}
		}

		/**
		 * Retries a failed connect every RECONNECT_INTERVAL_DEFAULT. After a connect it resets
		 * mTimes, sets cur_state to true and runs mainWork, always closing the socket in finally
		 * before looping to reconnect.
		 */
		private void runTimeQry() {
			Log.debug(TAG, " time query thread started.");
			Thread thisThread = Thread.currentThread();

			while (!mIsLogedOut
					&& thisThread == mTimeQryThread
					&& !thisThread.isInterrupted() && !mIsInterrupt) {
				Socket socket = connectToServer();
				if (socket == null) {
					if (mIsInterrupt) {
						Log.warn(TAG, "Thread is interrupt, will exit.");
						return;
					}
					try {
						synchronized (mLock) {
							mLock.wait(RECONNECT_INTERVAL_DEFAULT);
						}
					} catch (InterruptedException e) {
						// do nothing
					}
					continue;
				}
				mTimes = 0;
				SettingManager.getInstance().setGlobalValue(
						"cur_state", true);
				try {
					mainWork(socket);
				} catch (TimeQryException e) {
					if (mIsInterrupt) {
						Log.warn(TAG, "Thread is interrupt");
						return;
					}
					Log.info(TAG,
							" time query main work return, time out or logout!",
							e);
				} finally {
					closeSocketQuietly(socket);
				}
				if (mInterruptedTimes > 0) {
					Log.info(TAG, "interruptedTimes " + mInterruptedTimes);
				}
				continue;
			}
			Log.debug(TAG, "time query thread stopped.");
		}
	}

}
