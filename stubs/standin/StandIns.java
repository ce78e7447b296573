// Stand-in starter: starts and resets the stand-ins for the app's server (ApiServer), the upload server (UploadServer)
// and a photo frame (FrameDevice), for the tests and for Start. Everything listens on 127.0.0.1 only.
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.function.Consumer;

public class StandIns {

	public static void startAll() {
		ApiServer.start();
		UploadServer.start();
		FrameDevice.start();
	}

	public static void resetAll() {
		ApiServer.reset();
		UploadServer.reset();
		FrameDevice.reset();
	}

	/**
	 * What the stand-ins keep. Robolectric loads these classes once per sandbox, so static fields are not shared
	 * between test classes with different configurations; the state is kept in one map of plain JDK types held by
	 * the system properties, which every sandbox sees.
	 */
	@SuppressWarnings("unchecked")
	static Map<String, Object> root() {
		Properties p = System.getProperties();
		synchronized (p) {
			Object o = p.get("standin.state");
			if (o == null) {
				o = new HashMap<String, Object>();
				p.put("standin.state", o);
			}
			return (Map<String, Object>) o;
		}
	}

	/** The folder the stand-ins keep received files in. */
	static File dir(String name) {
		Map<String, Object> root = root();
		synchronized (root) {
			String base = (String) root.get("dir");
			try {
				if (base == null) {
					base = Files.createTempDirectory("standin").toString();
					root.put("dir", base);
				}
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			File d = new File(base, name);
			d.mkdirs();
			return d;
		}
	}

	/** Marks a server as started; false when it already was (in any sandbox). */
	static boolean firstStart(String name) {
		Map<String, Object> root = root();
		synchronized (root) {
			return root.put("started." + name, Boolean.TRUE) == null;
		}
	}

	/** Listens on 127.0.0.1:port and serves each connection on a thread of its own. */
	static void listen(String name, int port, Consumer<Socket> serve) {
		try {
			final ServerSocket server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
			daemon(name, () -> {
				while (true) {
					try {
						Socket c = server.accept();
						daemon(name + "-conn", () -> serve.accept(c));
					} catch (IOException e) {
						return;
					}
				}
			});
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	static void daemon(String name, Runnable r) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		t.start();
	}

	/** Reads one line of bytes up to '\n' (without it and a '\r'), leaving the bytes after it in the stream. */
	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int b;
		while ((b = in.read()) != -1 && b != '\n') {
			line.write(b);
		}
		if (b == -1 && line.size() == 0) {
			return null;
		}
		String s = line.toString(StandardCharsets.UTF_8);
		return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
	}

	/** "a=1;b=2" → {a:1, b:2} (split at the first '=' of each field). */
	static Map<String, String> fields(String line) {
		Map<String, String> m = new HashMap<String, String>();
		for (String part : line.split(";")) {
			int eq = part.indexOf('=');
			if (eq > 0) {
				m.put(part.substring(0, eq).trim(), part.substring(eq + 1));
			}
		}
		return m;
	}
}
