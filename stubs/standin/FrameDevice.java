// Stand-in for a photo frame on the phone's Wi-Fi, TCP port 18899 (youyou/tools/SocketTools, photo/GetIPinfoService,
// youyou/tools/UploadUtil's Wi-Fi path): "token=..;state=0" is answered "uniqueNum=<n>;state=<s>;name=..." (s = "1"
// when the app's server holds this phone's binding to the frame as accepted); "token=..;state=1;Content-Length=<n>;
// Filename=<name>;desp=..;name=.." gets one reply line, then the frame reads n bytes and keeps the file.
// Its owner can accept the bind requests waiting at the app's server (accept()).
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class FrameDevice {

	public static final int PORT = 18899;
	public static final String DEFAULT_NUMBER = "20140001";

	/** Starts the frame once per JVM (later calls do nothing); the app's server knows its number. */
	public static void start() {
		ApiServer.addFrame(getNumber());
		if (!StandIns.firstStart("frame")) {
			return;
		}
		StandIns.listen("standin-frame", PORT, FrameDevice::serve);
	}

	/** Forgets the received files; the app's server (after its reset) knows the frame's number again. */
	public static void reset() {
		synchronized (StandIns.root()) {
			received().clear();
		}
		ApiServer.addFrame(getNumber());
	}

	/** The frame's serial number (at least 8 characters); the app's server learns it as an existing frame. */
	public static void setNumber(String uniqueNum) {
		synchronized (StandIns.root()) {
			StandIns.root().put("frameNumber", uniqueNum);
		}
		ApiServer.addFrame(uniqueNum);
	}

	public static String getNumber() {
		synchronized (StandIns.root()) {
			Object n = StandIns.root().get("frameNumber");
			return n == null ? DEFAULT_NUMBER : (String) n;
		}
	}

	/** The frame's owner presses "accept": the waiting bind requests for this frame become bindings. */
	public static int accept() {
		return ApiServer.acceptBind(getNumber());
	}

	/** A completely received file by its name, or null. */
	public static File getFile(String fileName) {
		Map<String, String> r = getInfo(fileName);
		return r == null ? null : new File(r.get("path"));
	}

	/** What came with a completely received file: token, desp, name (the sender's nickname), path; or null. */
	public static Map<String, String> getInfo(String fileName) {
		synchronized (StandIns.root()) {
			Map<String, String> r = received().get(fileName);
			return r == null ? null : new HashMap<String, String>(r);
		}
	}

	static Map<String, Map<String, String>> received() {
		return ApiServer.kept("frameFiles", new HashMap<String, Map<String, String>>());
	}

	static void serve(Socket socket) {
		try (Socket c = socket) {
			InputStream in = c.getInputStream();
			OutputStream out = c.getOutputStream();
			String line = StandIns.readLine(in);
			if (line == null) {
				return;
			}
			Map<String, String> f = StandIns.fields(line);
			String token = f.get("token");
			String number = getNumber();
			boolean bound = token != null && ApiServer.isBound(token, number);
			if ("1".equals(f.get("state")) && f.containsKey("Content-Length")) {
				if (!bound) {
					out.write(("uniqueNum=" + number + ";state=0;refused\n").getBytes(StandardCharsets.UTF_8));
					return;
				}
				out.write(("uniqueNum=" + number + ";state=1;ready\n").getBytes(StandardCharsets.UTF_8));
				out.flush();
				long length = Long.parseLong(f.get("Content-Length").trim());
				String name = new File(f.get("Filename")).getName();
				File file = new File(StandIns.dir("frame"), name);
				long got = 0;
				try (FileOutputStream fos = new FileOutputStream(file)) {
					byte[] buf = new byte[8192];
					while (got < length) {
						int n = in.read(buf, 0, (int) Math.min(buf.length, length - got));
						if (n < 0) {
							return;
						}
						fos.write(buf, 0, n);
						got += n;
					}
				}
				Map<String, String> r = new HashMap<String, String>();
				r.put("token", token);
				r.put("desp", f.get("desp"));
				r.put("name", f.get("name"));
				r.put("path", file.getPath());
				synchronized (StandIns.root()) {
					received().put(name, r);
				}
			} else {
				out.write(("uniqueNum=" + number + ";state=" + (bound ? "1" : "0") + ";name=相片宝\n")
						.getBytes(StandardCharsets.UTF_8));
			}
			out.flush();
		} catch (IOException e) {
		}
	}
}
