package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Stand-in for SoundCloud's public track API (which can't be had here), on loopback. It serves the
 * files of a folder it is given: GET /tracks lists its MP3 files in the shape of the public track
 * JSON (title, description, duration in ms, artwork_url, stream_url, permalink_url), and
 * GET /files/NAME returns a file, the MP3 streams and any other file such as an RSS feed.
 *
 * <p>Start: {@code java -cp target/classes standin.SoundCloudServer FOLDER [PORT]}; the app's
 * string resources point at port {@value #PORT}.
 */
public final class SoundCloudServer {
	public static final int PORT = 8089;
	private static final int[] MPEG1_KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
	private static final int[] MPEG2_KBPS = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};

	private final File folder;
	private final HttpServer server;
	private final String base;

	public SoundCloudServer(File folder, int port) throws IOException {
		this.folder = folder;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/tracks", exchange -> send(exchange, 200, "application/json", trackList().getBytes(StandardCharsets.UTF_8)));
		server.createContext("/files/", exchange -> {
			File file = new File(folder, URLDecoder.decode(exchange.getRequestURI().getPath().substring(7), "UTF-8"));
			if (file.isFile()) {
				send(exchange, 200, file.getName().endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream", Files.readAllBytes(file.toPath()));
			} else {
				send(exchange, 404, "text/plain", new byte[0]);
			}
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private String trackList() throws IOException {
		File[] files = folder.listFiles((dir, name) -> name.endsWith(".mp3"));
		Arrays.sort(files);
		StringBuilder json = new StringBuilder("[");
		for (File file : files) {
			String title = file.getName().substring(0, file.getName().length() - 4);
			String url = URLEncoder.encode(file.getName(), "UTF-8").replace("+", "%20");
			long[] info = mp3Info(Files.readAllBytes(file.toPath()));
			json.append(json.length() > 1 ? "," : "")
					.append("{\"title\":").append(quote(title))
					.append(",\"description\":").append(quote(info[1] + " kbps MP3"))
					.append(",\"duration\":").append(info[0])
					.append(",\"artwork_url\":null")
					.append(",\"stream_url\":").append(quote(base + "/files/" + url))
					.append(",\"permalink_url\":").append(quote(base + "/tracks/" + url)).append('}');
		}
		return json.append(']').toString();
	}

	private static String quote(String text) {
		return '"' + text.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
	}

	/** Walks the MPEG audio layer III frames: the duration in ms and the first frame's kbps. */
	static long[] mp3Info(byte[] b) {
		long samples = 0;
		int rate = 0, firstKbps = 0;
		for (int i = 0; i + 4 <= b.length; ) {
			int h = (b[i] & 0xff) << 24 | (b[i + 1] & 0xff) << 16 | (b[i + 2] & 0xff) << 8 | (b[i + 3] & 0xff);
			int version = h >>> 19 & 3, bitrateIndex = h >>> 12 & 15, rateIndex = h >>> 10 & 3;
			if (h >>> 21 != 0x7ff || version == 1 || (h >>> 17 & 3) != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) {
				i++;
				continue;
			}
			int kbps = (version == 3 ? MPEG1_KBPS : MPEG2_KBPS)[bitrateIndex];
			rate = new int[] {44100, 48000, 32000}[rateIndex] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
			firstKbps = firstKbps == 0 ? kbps : firstKbps;
			int samplesPerFrame = version == 3 ? 1152 : 576;
			samples += samplesPerFrame;
			i += samplesPerFrame / 8 * kbps * 1000 / rate + (h >>> 9 & 1);
		}
		return new long[] {rate == 0 ? 0 : samples * 1000 / rate, firstKbps};
	}

	public static void main(String[] args) throws IOException {
		SoundCloudServer server = new SoundCloudServer(new File(args[0]).getAbsoluteFile(), args.length > 1 ? Integer.parseInt(args[1]) : PORT);
		System.out.println("SoundCloud stand-in serving " + args[0] + " at " + server.base);
	}
}
