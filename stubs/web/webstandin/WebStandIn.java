// Stand-in for the web servers that the app names (news.example, media.example), which can't be
// reached here. A small HTTP server on 127.0.0.1 that answers as an HTTP proxy: a request for
// http://<host>/<path> gets the file <root>/<host>/<path> as application/octet-stream, else 404.
// The app's JVM reaches it through http.proxyHost=127.0.0.1 and http.proxyPort=<port>.
// Run: java stubs/web/webstandin/WebStandIn.java [port] [root], from the project's root.
package webstandin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;

public class WebStandIn {

	private final HttpServer server;

	public WebStandIn(int port, File root) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> serve(exchange, root));
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static void serve(HttpExchange exchange, File base) throws IOException {
		URI uri = exchange.getRequestURI();
		File file = new File(base, uri.getHost() + uri.getPath());
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, file.length());
			try (OutputStream out = exchange.getResponseBody()) {
				Files.copy(file.toPath(), out);
			}
		}
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File root = new File(args.length > 1 ? args[1] : "stubs/web/files");
		System.out.println("web stand-in on 127.0.0.1:" + new WebStandIn(port, root).getPort());
	}
}
