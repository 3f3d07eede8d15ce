/*
 * Stand-in for Kodi, the media center that the app commands: Kodi is a host program and is not
 * rebuilt. It listens on 127.0.0.1, takes POST /jsonrpc, prints each request body on one line and
 * answers a JSON-RPC 2.0 result carrying the request's id. The tests take what reached it with
 * take.
 *
 * Run: java stubs/kodi/kodi/KodiStandIn.java 8080   (0 for any free port)
 */
package kodi;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpServer;

public class KodiStandIn {

	private static final Pattern ID = Pattern.compile("\"id\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[-+.\\w]+)");

	private final HttpServer server;
	private final BlockingQueue<String> requests = new LinkedBlockingQueue<>();

	public KodiStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/jsonrpc", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			System.out.println(body.replaceAll("\\s*\\R\\s*", " "));
			requests.add(body);
			// the request's id is its last "id" member: params come before it
			String id = "null";
			Matcher matcher = ID.matcher(body);
			while (matcher.find()) {
				id = matcher.group(1);
			}
			// Every method gets result "OK" here, unlike Kodi, which answers with an error for
			// unknown methods or bad params.
			byte[] answer = ("{\"jsonrpc\":\"2.0\",\"result\":\"OK\",\"id\":" + id + "}")
					.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/**
	 * @return the body of the next request that reached it, or null when none comes in time
	 */
	public String take(long timeoutMillis) throws InterruptedException {
		return requests.poll(timeoutMillis, TimeUnit.MILLISECONDS);
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		KodiStandIn kodi = new KodiStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Kodi stand-in on 127.0.0.1:" + kodi.getPort() + "/jsonrpc");
	}
}
