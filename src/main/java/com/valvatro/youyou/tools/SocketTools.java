/*
 * Fetches text from a server over a plain TCP socket and hands it to a callback.
 * getInfoXiangPianBao first stores the device's ANDROID_ID in the static token. Then, only when
 * ConnectionUtils reports a connection, it calls getInfo on the calling thread and passes the
 * result to the callback. getInfo sends one token line and reads until the server closes the
 * stream.
 */
package com.valvatro.youyou.tools;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.SocketException;

/**
 * 通过Socket获取相片宝数据
 */
public class SocketTools {
	/**
	 * Set by getInfoXiangPianBao just before getInfo runs; getInfo reads it to build the request
	 * line.
	 */
	private static String mPhotoToken;

	// 测试获取相片宝数据
	public static void getInfoXiangPianBao(Context con, String ipSend,
			HttpUtilsTools.DataCallBack dataCallBack) {
		mPhotoToken = Settings.Secure.getString(con.getContentResolver(),
				Settings.Secure.ANDROID_ID); // 设备的ANDROID_ID作为token
		if (ConnectionUtils.getInstance(con).isConnected()) {
			// Without a connection the callback is not invoked at all.
			dataCallBack.loadContent(getInfo(ipSend));
		}
	}

	private static String getInfo(String ip) {
		String mReadLine = "";
		Socket socket = null; // 创建一个客户端
		PrintWriter os = null;
		BufferedReader is = null;
		try {
			// The connect and every read below block the calling thread; no timeout is set.
			socket = new Socket(ip, 18899); // 连接一个服务器

			is = new BufferedReader(new InputStreamReader(
					socket.getInputStream(), "UTF-8")); // 接受服务器端发的数据

			os = new PrintWriter(socket.getOutputStream());

			// One request line, for example token=abc123;state=0.
			String msg = "token=" + mPhotoToken + ";state=0";// 发送给服务器端的数据
			os.println(msg);
			Log.d("Client:", msg);
			os.flush();

			// Reads until the server closes its side; lines are joined without their line breaks,
			// so "a" then "b" becomes "ab".
			while (true) {
				String s = is.readLine(); // 接受服务器端发来的数据
				if (s == null) {
					break;
				}
				mReadLine += s;
			}
			System.out.println("\u8fd4\u56de\u7684\u6570\u6570\u636e\u662f--" + mReadLine + ";" + ip);

		} catch (SocketException e) {
			Log.d("\u5931\u8d25", e.getMessage());
		} catch (NullPointerException e) {
			Log.d("\u5931\u8d25", e.getMessage());
		} catch (FileNotFoundException e) {
			Log.d("\u5931\u8d25", e.getMessage());
		} catch (Exception e) {
			// On any failure the text read so far is returned, which is empty if the connect
			// itself failed.
			e.printStackTrace();
		} finally {
			// Closing a socket stream also closes the socket, which is why the socket is checked
			// with isClosed before closing it.
			if (os != null) {
				os.close();
				os = null;
			}
			if (is != null) {
				try {
					is.close();
					is = null;
				} catch (IOException e) {

					e.printStackTrace();
				}
			}
			if (socket != null && !socket.isClosed()) {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return mReadLine;
	}

}
