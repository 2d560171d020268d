/*
 * Stand-in for the maker's JSON web service (v2021 API). No such server can be had here, so this small
 * HTTP server on loopback answers POST <root>V1/<method> with a JSON body, computing each answer from
 * the request and the data files in stubs/data/webservice. Each area registers its endpoints below.
 * GET /files/<name> serves the data folder's files/ (the images and documents that answers link to).
 * Run: java -cp <test class path> stubs.webservice.JsonServiceStub [port]   (default 18080)
 */
package stubs.webservice;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public final class JsonServiceStub {
	public static final int DEFAULT_PORT = 18080;

	private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
	private final DataFiles data;
	private HttpServer server;

	public JsonServiceStub(final File dataDir) {
		this.data = new DataFiles(dataDir);
		// each area adds its endpoints here, one line each: register("V1/GetX", new XEndpoint());
		register("V1/GetQrData", new QrDataEndpoint());
		register("V1/GetChildRegions", new ChildRegionsEndpoint());
		register("V1/GetContacts", new ContactsEndpoint());
		register("V1/GetProductExplorer", new ProductExplorerEndpoint());
		register("V1/GetBrochures", new BrochuresEndpoint());
		register("V1/GetDocuments", new DocumentsEndpoint());
		register("V1/GetSearchResults", new SearchEndpoint());
	}

	public JsonServiceStub register(final String method, final Endpoint endpoint) {
		endpoints.put(method, endpoint);
		return this;
	}

	public JsonServiceStub start(final int port) throws Exception {
		server = serve(port, this::handle);
		return this;
	}

	/** A started HTTP server on loopback that hands every path to the handler (the Connect stand-in uses it too). */
	public static HttpServer serve(final int port, final HttpHandler handler) throws Exception {
		final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	private void handle(final HttpExchange ex) {
		try {
			final String path = ex.getRequestURI().getPath();
			Endpoint endpoint = null;
			for (final Map.Entry<String, Endpoint> e : endpoints.entrySet()) {
				if (path.endsWith("/" + e.getKey())) {
					endpoint = e.getValue();
				}
			}
			final String body = read(ex.getRequestBody());
			if (endpoint == null && "GET".equals(ex.getRequestMethod()) && path.startsWith("/files/")) {
				// files that answers link to (images, documents) are served from the data folder
				sendFile(ex, data.file(path.substring(1)));
				return;
			}
			if (endpoint == null) {
				send(ex, 404, "{\"error\":\"unknown method " + path + "\"}");
				return;
			}
			final JSONObject request = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
			send(ex, 200, String.valueOf(endpoint.answer(request, data)));
		} catch (final Exception e) {
			try {
				send(ex, 500, JSONObject.quote(String.valueOf(e)));
			} catch (final Exception ignored) {
				// connection gone
			}
		}
	}

	/** The whole request body as UTF-8 text. */
	public static String read(final InputStream in) throws Exception {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toString(StandardCharsets.UTF_8);
	}

	private static void send(final HttpExchange ex, final int code, final String text) throws Exception {
		send(ex, code, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	/** Answers with the code, the content type and the bytes as the whole body. */
	public static void send(final HttpExchange ex, final int code, final String contentType, final byte[] bytes) throws Exception {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static void sendFile(final HttpExchange ex, final File file) throws Exception {
		if (!file.isFile()) {
			send(ex, 404, "{}");
			return;
		}
		final String name = file.getName();
		final String type = name.endsWith(".png") ? "image/png" : name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
		send(ex, 200, type, java.nio.file.Files.readAllBytes(file.toPath()));
	}

	public static void main(final String[] args) throws Exception {
		final int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		new JsonServiceStub(new File("stubs/data/webservice")).start(port);
		System.out.println("JSON web service stand-in on http://127.0.0.1:" + port + "/");
	}
}
