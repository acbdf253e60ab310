/*
 * Stand-in for the game's server, on the JDK's HTTP server. It answers the login that Sdk.loginGame
 * sends (any path ending in /sdklogin.php) and stores the files that UserVoice and UploadAvatar
 * post (any other POST). Start it by hand with: java -cp target/test-classes com.gg.server.GameServer
 * PORT APP_KEY FOLDER
 */
package com.gg.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

public class GameServer {
	private final HttpServer server;
	private final String appKey;
	private final File folder;

	public GameServer(int port, String appKey, File folder) throws IOException {
		this.appKey = appKey;
		this.folder = folder;
		folder.mkdirs();
		server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		new GameServer(Integer.parseInt(args[0]), args[1], new File(args[2]));
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int status = 200;
		String reply;
		if (path.endsWith("/sdklogin.php")) {
			reply = login(exchange.getRequestURI().getRawQuery());
		} else if ("POST".equals(exchange.getRequestMethod())) {
			reply = store(exchange);
		} else {
			status = 404;
			reply = "not found";
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** Checks key == md5(app_key + code + channel + ver) and gives a uid computed from the code. */
	private String login(String rawQuery) {
		Map<String, String> query = new HashMap<>();
		for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String code = query.get("code");
		if (code == null || code.isEmpty()) {
			return "{\"error_code\":1,\"error\":\"no code\"}";
		}
		if (!md5(appKey + code + query.get("channel") + query.get("ver")).equals(query.get("key"))) {
			return "{\"error_code\":1,\"error\":\"wrong key\"}";
		}
		return "{\"error_code\":0,\"uid\":" + (code.hashCode() & 0x7fffffff) % 1000000 + "}";
	}

	/** Stores the posted multipart file under its file name and answers that name, or "fail". */
	private String store(HttpExchange exchange) throws IOException {
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		// ISO-8859-1 maps each byte to one char, so the file's bytes come back unchanged.
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		int name = body.indexOf("filename=\"");
		if (type == null || !type.contains("boundary=") || name < 0) {
			return "fail";
		}
		String fileName = new File(body.substring(name + 10, body.indexOf('"', name + 10))).getName();
		int start = body.indexOf("\r\n\r\n", name) + 4;
		int end = body.indexOf("\r\n--" + type.substring(type.indexOf("boundary=") + 9), start);
		Files.write(new File(folder, fileName).toPath(), body.substring(start, end).getBytes(StandardCharsets.ISO_8859_1));
		return fileName;
	}

	private static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
