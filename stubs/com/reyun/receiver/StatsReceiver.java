// Replacement for the stats server at ReYunConst.BASE_URL: a small HTTP receiver on loopback that
// accepts the SDK's reports, answers them, and keeps what it got. BASE_URL's host never resolves
// here, so the JVM is pointed at this receiver with http.proxyHost/http.proxyPort.
package com.reyun.receiver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class StatsReceiver {

	private final HttpServer server;
	private final List<String> received = new ArrayList<>();

	/** Listens on 127.0.0.1 at port (0 picks a free one). */
	public StatsReceiver(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			String body;
			try (InputStream in = exchange.getRequestBody()) {
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			synchronized (received) {
				received.add(body);
			}
			System.out.println("StatsReceiver: " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + " " + body);
			byte[] answer = "{\"status\":0}".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Sends this JVM's plain HTTP through the receiver, so BASE_URL reaches it. */
	public StatsReceiver useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		return this;
	}

	/** The bodies received so far, oldest first. */
	public List<String> received() {
		synchronized (received) {
			return new ArrayList<>(received);
		}
	}

	public void stop() {
		server.stop(0);
	}
}
