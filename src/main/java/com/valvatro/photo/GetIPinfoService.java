/*
 * Scans the phone's Wi-Fi subnet in the background for picture devices. onHandleIntent reads the
 * Wi-Fi IPv4 address. Only when that address starts with "192" does it probe every other host from
 * .1 to .254, each on its own thread, throttled by the shared threadCount. Each usable reply is
 * parsed into a PhotoTreasureBean and added to the singleton's WLAN list unless an equal entry
 * exists, then announced by three broadcasts. The static isFront flag, read by
 * BindPictureDarlingTrActivity, is set in onCreate and cleared on search end or in onDestroy,
 * which both broadcast SERACH_WALN_END.
 */
package com.valvatro.photo;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.valvatro.youyou.models.PhotoTreasureBean;
import com.valvatro.youyou.tools.HttpUtilsTools;
import com.valvatro.youyou.tools.SocketTools;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.conn.util.InetAddressUtils;

public class GetIPinfoService extends IntentService {
	public String PHOTOCHANGER_BIND ="com.valvatro.photo.BindPictureDarlingTrActivity";
	public String MAINACTIVITY_BIND =" com.valvatro.picturedarling.MainActivity";
	/**
	 * Counts probe threads still running. It is incremented after each thread starts and
	 * decremented when that thread's query returns or throws.
	 */
	static final AtomicInteger threadCount = new AtomicInteger();
	protected int pingSize;
	public static String SERACH_WALN_END=" com.valvatro.photo.searchEnd";
	public static String WALN_ACTION= "com.valvatro.basisActivity.NavigateParentActivity.waln";
	String finishAction = "com.valvatro.photo.GetIPinfoService";
	protected int count = 0;
	int pingcount = 0;
	public static final String BASIS_WALN_ACTION = "com.valvatro.basisActivity.waln";
    private Context con;
    private PhotoTreasureBean photos;
    public static boolean isFront;//用于wlan列表搜索的按钮
    public static boolean isClosed;//用于关闭Service的标志
	public GetIPinfoService() {
		super("");
	} 
	@Override
	public void onCreate() {
		super.onCreate();
		con = getApplicationContext();	
		photos = PhotoTreasureBean.getInstance(con);
		isFront = true;
		isClosed =false;

	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// onDestroy runs once onHandleIntent returns, which can be before every probe thread has
		// ended. It still reports the search end so the activity stops waiting.
		isFront = false;
		threadCount.set(0);
		Intent endIntent = new Intent(SERACH_WALN_END);
		getApplicationContext().sendBroadcast(endIntent);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		//获取本机ip
        String localIp = getLocalMacAddress();
		// A null address (no Wi-Fi IP) or one not starting with "192" ends the intent without
		// scanning.
		if(localIp!=null&&!localIp.equals("")&&!localIp.equals("null")
				&&localIp.indexOf("192")==0){
			PingAll(localIp);
		}
	}

	public void PingAll(String hostAddress) {
		try {
			String prefix = hostAddress.substring(0, hostAddress.lastIndexOf(".")+1);
			for (int i = 1; i <=254; i++) {
				String ip = prefix+ i; 
				// The device's own address is skipped, so a full pass probes 253 hosts.
				if (!hostAddress.equals(ip)) {
					Ping(ip);
				}
				
			}
		} catch (Exception e) {
		}
	}

	public void Ping(String ip) {
		if (ip != null && !ip.equals("null") && !ip.equals("")) {
			runPingIPprocess(ip);
		}
		// With 253 or more probes in flight the search is reported as ended. Between 31 and 252,
		// the worker pauses 5 seconds after starting this probe so threads can finish. At 30 or
		// fewer it moves straight on to the next address.
		if(threadCount.get()>=253)
		{
			isFront = false;
			Intent endIntent = new Intent(SERACH_WALN_END);
			getApplicationContext().sendBroadcast(endIntent);
		} else if (threadCount.get() > 30 && threadCount.get() < 253) {
			try {
				Thread.sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	public void runPingIPprocess(final String ipString) {
		final Thread pingThread = new Thread() {
			public void run() {
				try {
					goToJudge(ipString);
				} catch (Exception e) {
					Log.e("Light", String.valueOf(e.getLocalizedMessage()));
				}
				threadCount.decrementAndGet(); // 运行结束时 －1
			}

		};
		pingThread.start();
		threadCount.incrementAndGet(); // 开启 时 ＋1
	}
	protected void goToJudge(final String ipString) {
		if(!isClosed){
			SocketTools.getInfoXiangPianBao(con, ipString, new HttpUtilsTools.DataCallBack(){
	
				@Override
				public void loadContent(String result) {
					PhotoTreasureBean walnPhoto = new PhotoTreasureBean();
					String uniqueNum = "";
					String state = "";
					// A reply such as "id=ABC;state=1;x" has three fields, giving uniqueNum "ABC"
					// and state "1". Replies with two fields or fewer are ignored.
					String[] arr = result.split(";");
					if (arr.length > 2) {
						uniqueNum = arr[0].substring(arr[0].lastIndexOf("=") + 1,
								arr[0].length()).trim();
						state = arr[1].substring(arr[1].lastIndexOf("=") + 1,
								arr[1].length()).trim();
						walnPhoto.setUniqueNum(uniqueNum);
						walnPhoto.setState(state);
						walnPhoto.setWalnIp(ipString);
						boolean flag = false;
						// An entry counts as already known only when both unique number and state
						// match. A device whose state changed is therefore added again.
						for (PhotoTreasureBean me : photos.getWalnPhotoList()) {// 搜索前先去检查该设备是否在列表里面
							if (me.getUniqueNum().equals(uniqueNum)
									&& me.getState().equals(state)) {
								flag = true;
							}
						}
						if (flag == false) {
							photos.getWalnPhotoList().add(walnPhoto);
						}
						// These broadcasts go out for every parsed reply, even a duplicate that
						// added nothing.
						Intent basisIntent = new Intent(BASIS_WALN_ACTION);
						getApplicationContext().sendBroadcast(basisIntent);
						Intent walnIntent = new Intent(WALN_ACTION);
						getApplicationContext().sendBroadcast(walnIntent);
						Intent bindIntent = new Intent(PHOTOCHANGER_BIND);
						getApplicationContext().sendBroadcast(bindIntent);
						return;
					}
				}});
		}
	}
	
	
	
	public String getLocalMacAddress() {
		WifiManager wifi = (WifiManager) con.
				getSystemService(Context.WIFI_SERVICE);
        WifiInfo info =	wifi.getConnectionInfo();
   
        int ipAddress = info.getIpAddress();
        if (ipAddress == 0) {
            return null;
        }
        // getIpAddress keeps the first octet in its lowest byte, so 0x0101A8C0 becomes
        // 192.168.1.1.
        return ((ipAddress & 0xff)+"."+(ipAddress>>8 & 0xff)+"."
                +(ipAddress>>16 & 0xff)+"."+ (ipAddress>>24 & 0xff));
	}
	/**
	 * Returns the first non-loopback IPv4 address across all interfaces, or an empty string when
	 * none is found or the interfaces can't be listed.
	 */
	public String getLocalHostIp() {
		String ipaddress = "";
		try {
			Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces();
			// 遍历所用的网络接口
			while (en.hasMoreElements()) {
				NetworkInterface nif = en.nextElement();// 得到每一个网络接口绑定的所有ip
				Enumeration<InetAddress> inet = nif.getInetAddresses();
				// 遍历每一个接口绑定的所有ip
				while (inet.hasMoreElements()) {
					InetAddress ip = inet.nextElement();
					if (!ip.isLoopbackAddress()
							&& InetAddressUtils.isIPv4Address(ip
									.getHostAddress())) {
						ipaddress = ip.getHostAddress();
						return ipaddress;
					}
				}
			}
		} catch (SocketException e) {
			Log.e("feige", "获取本地ip地址失败");
			e.printStackTrace();
		}
		return ipaddress;
	}
	
}
