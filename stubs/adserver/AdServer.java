/*
 * Stand-in for the ad server, which is an outside ad service and is not rebuilt here: an HTTP
 * server on loopback that answers every request with the body of the file named on its command
 * line, read afresh for each request. It serves the request; it does not judge it.
 *
 *   java stubs/adserver/AdServer.java PORT FILE
 */
package adserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.sun.net.httpserver.HttpServer;

public class AdServer {

	public static HttpServer start(int port, Path body) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			byte[] bytes = Files.readAllBytes(body);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
			exchange.sendResponseHeaders(200, bytes.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(bytes);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("ad server stand-in on http://127.0.0.1:" + args[0] + "/ serving " + args[1]);
	}
}
