// Stand-in for the charging server and the app-update server: answers stubInfo from piles.json, latest from
// latest.json (its install_url and size filled in) and serves charge.apk, a placeholder, on 127.0.0.1.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Every reply has HTTP status 200. stubInfo puts the piles.json entry keyed by the stubId query
 * value into data as a JSON string, and leaves data out when no entry matches. The install_url in
 * latest uses the request's Host header.
 */
public class ChargeServer {
	private static final Path DATA = Paths.get("stubs", "server");

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/stubInfo", exchange -> {
			JsonObject reply = new JsonObject();
			reply.addProperty("code", 200);
			String query = String.valueOf(exchange.getRequestURI().getQuery());
			JsonElement pile = read("piles.json").get(query.replaceAll(".*stubId=([^&]*).*", "$1"));
			if (pile != null) {
				reply.addProperty("data", pile.toString());
			}
			send(exchange, reply.toString().getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/latest", exchange -> {
			JsonObject latest = read("latest.json");
			latest.addProperty("install_url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/charge.apk");
			latest.getAsJsonObject("binary").addProperty("fsize", Files.size(DATA.resolve("charge.apk")));
			send(exchange, latest.toString().getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/charge.apk", exchange -> send(exchange, Files.readAllBytes(DATA.resolve("charge.apk"))));
		server.start();
		return server;
	}

	private static JsonObject read(String name) throws IOException {
		return JsonParser.parseString(Files.readString(DATA.resolve(name))).getAsJsonObject();
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	public static void main(String[] args) throws IOException {
		start(8090);
	}
}
