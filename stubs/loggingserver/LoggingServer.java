/*
 * Stand-in for the game's logging server (WebClient.BASE_URL), which cannot be reached here. It
 * listens on this machine's loopback address: a login post to /post/post_android.php is answered
 * the way LoggingSystem reads it, with the USERID that the device sent or a new one, and, when a
 * house ad is set, a HOUSEAD block with its link, the address of the image that this server serves
 * at /housead.png, and its frequency in minutes. The game is pointed at it by the system property
 * moepuzzle4.logging.url, set to url().
 */
package loggingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

public class LoggingServer {
	/** The house ad's link without its scheme, as LoggingSystem stores it; null sends no HOUSEAD. */
	public volatile String houseAdLink;
	public volatile int houseAdFrequency;

	private final HttpServer server;
	private final AtomicInteger lastId = new AtomicInteger();

	public LoggingServer(String houseAdLink, int houseAdFrequency) throws IOException {
		this.houseAdLink = houseAdLink;
		this.houseAdFrequency = houseAdFrequency;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/post/post_android.php", this::login);
		server.createContext("/housead.png", this::image);
		server.start();
	}

	public String address() {
		return "127.0.0.1:" + server.getAddress().getPort();
	}

	public String url() {
		return "http://" + address() + "/post/";
	}

	private void login(HttpExchange exchange) throws IOException {
		String id = null;
		String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : form.split("&")) {
			if (pair.startsWith("id="))
				id = URLDecoder.decode(pair.substring(3), StandardCharsets.UTF_8);
		}
		if (id == null)
			id = "user" + lastId.incrementAndGet();
		String reply = "<USERID>" + id + "</USERID>";
		String link = houseAdLink;
		if (link != null) {
			reply += "<HOUSEAD><LINK_URL>" + link + "</LINK_URL><IMG_URL>" + address()
					+ "/housead.png</IMG_URL><FREQUENCY>" + houseAdFrequency + "</FREQUENCY></HOUSEAD>";
		}
		send(exchange, "text/xml", reply.getBytes(StandardCharsets.UTF_8));
	}

	private void image(HttpExchange exchange) throws IOException {
		BufferedImage image = new BufferedImage(240, 360, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(new Color(250, 210, 60));
		g.fillRect(0, 0, 240, 360);
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(image, "png", png);
		send(exchange, "image/png", png.toByteArray());
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
