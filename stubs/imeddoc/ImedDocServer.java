/*
 * Stand-in for the iMedDoc server, which can't be had here (README: Stand-ins). It stores each body
 * POSTed to /upload/<file name> with the right Basic credentials into the folder, answering 201, and
 * answers 401 to other credentials.
 * Run by hand: java stubs/imeddoc/ImedDocServer.java <port> <user> <password> <folder>
 */
package imeddoc;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Base64;

public class ImedDocServer {

	public static HttpServer start(int port, String user, String password, Path folder) throws IOException {
		String expected = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/upload/", exchange -> {
			int status = 401;
			if (expected.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
				Path name = Paths.get(exchange.getRequestURI().getPath()).getFileName();
				Files.copy(exchange.getRequestBody(), folder.resolve(name.toString()), StandardCopyOption.REPLACE_EXISTING);
				status = 201;
			}
			exchange.sendResponseHeaders(status, -1);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2], Paths.get(args[3]));
		System.out.println("iMedDoc stand-in on 127.0.0.1:" + server.getAddress().getPort());
	}
}
