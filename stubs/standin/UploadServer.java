// Stand-in for the upload server upload.server.example:8999 (service/UploadService, youyou/tools/UploadUtil): per
// connection a header line "Content-Length=<n>;filename=<name>;sourceid=<id>;userId=<token>", the reply
// "sourceid=<id>;position=<bytes already held>", the remaining bytes, a reply holding "success", close.
// It keeps the files it received, and a broken-off file's bytes so that a later try resumes where it stopped.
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

public class UploadServer {

	public static final int PORT = 8999;

	/** Starts the server once per JVM (later calls do nothing). */
	public static void start() {
		if (!StandIns.firstStart("upload")) {
			return;
		}
		StandIns.listen("standin-upload", PORT, UploadServer::receive);
	}

	/** Forgets the received files. */
	public static void reset() {
		synchronized (StandIns.root()) {
			uploads().clear();
		}
	}

	/** A completely received file by its name, or null. */
	public static File getFile(String fileName) {
		synchronized (StandIns.root()) {
			for (Map<String, Object> u : uploads().values()) {
				if (u.get("filename").equals(fileName) && Boolean.TRUE.equals(u.get("complete"))) {
					return new File((String) u.get("path"));
				}
			}
			return null;
		}
	}

	/** sourceid → {filename, userId, path, length (Long), complete (Boolean)}. */
	static Map<String, Map<String, Object>> uploads() {
		return ApiServer.kept("uploads", new HashMap<String, Map<String, Object>>());
	}

	static void receive(Socket socket) {
		try (Socket c = socket) {
			InputStream in = c.getInputStream();
			OutputStream out = c.getOutputStream();
			String header = StandIns.readLine(in);
			if (header == null) {
				return;
			}
			Map<String, String> f = StandIns.fields(header);
			long length = Long.parseLong(f.get("Content-Length").trim());
			String sourceid = f.get("sourceid");
			Map<String, Object> u;
			synchronized (StandIns.root()) {
				u = uploads().get(sourceid);
				if (u == null) {
					u = new HashMap<String, Object>();
					u.put("filename", f.get("filename"));
					u.put("userId", f.get("userId"));
					u.put("path", new File(StandIns.dir("upload/" + sourceid), new File(f.get("filename")).getName()).getPath());
					u.put("length", length);
					u.put("complete", Boolean.FALSE);
					uploads().put(sourceid, u);
					new File((String) u.get("path")).delete();
				}
			}
			File file = new File((String) u.get("path"));
			long position = file.length();
			out.write(("sourceid=" + sourceid + ";position=" + position + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			try (FileOutputStream fos = new FileOutputStream(file, true)) {
				byte[] buf = new byte[8192];
				while (position < length) {
					int n = in.read(buf, 0, (int) Math.min(buf.length, length - position));
					if (n < 0) {
						return; // broken off: keep what came, the next try resumes from here
					}
					fos.write(buf, 0, n);
					fos.flush();
					position += n;
				}
			}
			synchronized (StandIns.root()) {
				u.put("complete", Boolean.TRUE);
			}
			out.write(("sourceid=" + sourceid + ";success\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
		} catch (IOException e) {
		}
	}
}
