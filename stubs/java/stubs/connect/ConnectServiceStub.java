/*
 * Stand-in for the maker's Connect XML web service and its schema page. No such server can be had here, so this
 * small HTTP server on loopback answers what the app's Connect pages ask:
 *   POST <url><path>GetUserData | GetProjects | GetDevices  with  <sc><api version="1.0">B64</api></sc>
 * where B64 is Base64(AES-256-CBC, zero padding) of the request children (nfo, usr n/v = login/password, prs/pre id),
 * under the key and IV that the app's resources hold (cs_tools_connect_string_csapi_crypt_password/vector). It checks
 * the login and password against stubs/data/connect/users.xml and answers, encrypted the same way, the user, that
 * user's projects (projects.xml) or the asked project's stations (devices.xml); a wrong login or password gets an empty
 * payload and <suc v="false"/>. GET <url>connect/schema?p=<urlencoded B64 of "dclg=..&user=..&password=..">: an HTML page for
 * the station, if the credentials fit and the station belongs to the user. Crypto is plain javax.crypto.
 * Run: java -cp <test class path> stubs.connect.ConnectServiceStub [port]   (default 18081)
 */
package stubs.connect;

import java.io.File;
import java.io.StringWriter;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubs.webservice.JsonServiceStub;

public final class ConnectServiceStub {
	public static final int DEFAULT_PORT = 18081;
	/** The same values as the app's string resources. */
	public static final String KEY_B64 = "gsZ9uma03ULzHVEXJ2iAH7ymq2rh9i5aP+tvuLWR12o=";
	public static final String IV_B64 = "c8ifHahb74cvok5i0I0Qjg==";

	private final File dataDir;
	private final List<String> calls = new ArrayList<>();
	private HttpServer server;

	public ConnectServiceStub(final File dataDir) {
		this.dataDir = dataDir;
	}

	public static void main(final String[] args) throws Exception {
		final int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		new ConnectServiceStub(new File("stubs/data/connect")).start(port);
		System.out.println("Connect stand-in on http://127.0.0.1:" + port + "/");
	}

	public ConnectServiceStub start(final int port) throws Exception {
		server = JsonServiceStub.serve(port, this::handle);
		return this;
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** The methods asked so far, in order (e.g. "GetUserData monteur"). */
	public synchronized List<String> calls() {
		return new ArrayList<>(calls);
	}

	// ---- crypto: AES-256-CBC, zero padding, Base64 ----

	static byte[] cipher(final int mode, final byte[] data) throws Exception {
		final Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
		c.init(mode, new SecretKeySpec(Base64.getDecoder().decode(KEY_B64), "AES"),
				new IvParameterSpec(Base64.getDecoder().decode(IV_B64)));
		return c.doFinal(data);
	}

	public static String encrypt(final String plain) throws Exception {
		final byte[] bytes = plain.getBytes(StandardCharsets.UTF_8);
		final byte[] padded = Arrays.copyOf(bytes, (bytes.length + 15) / 16 * 16);
		return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE, padded));
	}

	public static String decrypt(final String b64) throws Exception {
		final byte[] plain = cipher(Cipher.DECRYPT_MODE, Base64.getMimeDecoder().decode(b64.trim()));
		int end = plain.length;
		while (end > 0 && plain[end - 1] == 0) {
			end--;
		}
		return new String(plain, 0, end, StandardCharsets.UTF_8);
	}

	// ---- HTTP ----

	private void handle(final HttpExchange ex) {
		try {
			final String path = ex.getRequestURI().getPath();
			if (path.endsWith("/schema")) {
				sendHtml(ex, schemaPage(ex.getRequestURI().getRawQuery()));
				return;
			}
			final String method = path.substring(path.lastIndexOf('/') + 1);
			final String body = JsonServiceStub.read(ex.getRequestBody());
			final Document request = parse(body);
			final Element api = child(request.getDocumentElement(), "api");
			final Document inner = parse("<x>" + decrypt(api == null ? "" : api.getTextContent()) + "</x>");
			final Element usr = child(inner.getDocumentElement(), "usr");
			final String login = usr == null ? "" : usr.getAttribute("n");
			final String password = usr == null ? "" : usr.getAttribute("v");
			synchronized (this) {
				calls.add(method + " " + login);
			}
			final Element account = findUser(login, password);
			final StringBuilder payload = new StringBuilder();
			if (account != null) {
				if ("GetUserData".equals(method)) {
					payload.append(userXml(account));
				} else if ("GetProjects".equals(method)) {
					payload.append(projectsXml(account.getAttribute("n")));
				} else if ("GetDevices".equals(method)) {
					final Element pre = child(child(inner.getDocumentElement(), "prs"), "pre");
					payload.append(devicesXml(account.getAttribute("n"), pre == null ? "" : pre.getAttribute("id")));
				} else {
					send(ex, 404, "unknown method " + method);
					return;
				}
			}
			// a refused login gets no payload, only suc v="false"
			final String answer = "<sc><api version=\"1.0\">" + (account != null ? encrypt(payload.toString()) : "")
					+ "</api><suc v=\"" + (account != null) + "\"/></sc>";
			send(ex, 200, answer);
		} catch (final Exception e) {
			try {
				send(ex, 500, String.valueOf(e));
			} catch (final Exception ignored) {
				// connection gone
			}
		}
	}

	private String schemaPage(final String rawQuery) throws Exception {
		final Map<String, String> query = params(rawQuery);
		final Map<String, String> inner = params(decrypt(query.getOrDefault("p", "")));
		final Element account = findUser(inner.getOrDefault("user", ""), inner.getOrDefault("password", ""));
		final String stationId = inner.getOrDefault("dclg", "");
		Element station = null;
		if (account != null) {
			for (final Element dco : elements(load("devices.xml"), "dco")) {
				if (dco.getAttribute("id").equals(stationId) && ownsProject(account.getAttribute("n"), dco.getAttribute("pre"))) {
					station = dco;
				}
			}
		}
		if (station == null) {
			return "<html><body><p>Kein Zugriff auf dieses Schema.</p></body></html>";
		}
		return "<html><body><h3>Schema " + escape(station.getAttribute("txt")) + "</h3><p id=\"station\">" + escape(stationId)
				+ "</p></body></html>";
	}

	private static Map<String, String> params(final String query) throws Exception {
		final Map<String, String> result = new LinkedHashMap<>();
		if (query != null) {
			for (final String pair : query.split("&")) {
				final int eq = pair.indexOf('=');
				if (eq > 0) {
					result.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return result;
	}

	// ---- data ----

	private Element findUser(final String login, final String password) throws Exception {
		for (final Element u : elements(load("users.xml"), "usr")) {
			if (u.getAttribute("n").equalsIgnoreCase(login) && u.getAttribute("pw").equals(password) && !password.isEmpty()) {
				return u;
			}
		}
		return null;
	}

	private boolean ownsProject(final String user, final String projectId) throws Exception {
		for (final Element pre : elements(load("projects.xml"), "pre")) {
			if (pre.getAttribute("id").equals(projectId) && pre.getAttribute("usr").equals(user)) {
				return true;
			}
		}
		return false;
	}

	private static String userXml(final Element u) {
		return "<usr id=\"" + escape(u.getAttribute("id")) + "\" n=\"" + escape(u.getAttribute("n")) + "\" eml=\""
				+ escape(u.getAttribute("eml")) + "\" rol=\"" + escape(u.getAttribute("rol")) + "\" t=\"" + escape(u.getAttribute("t"))
				+ "\" alo=\"" + escape(u.getAttribute("alo")) + "\"><prf fna=\"" + escape(u.getAttribute("fna")) + "\" sna=\""
				+ escape(u.getAttribute("sna")) + "\"/></usr>";
	}

	private String projectsXml(final String user) throws Exception {
		final StringBuilder sb = new StringBuilder("<prs>");
		for (final Element pre : elements(load("projects.xml"), "pre")) {
			if (pre.getAttribute("usr").equals(user)) {
				final Element copy = (Element) pre.cloneNode(true);
				copy.removeAttribute("usr");
				sb.append(toXml(copy));
			}
		}
		return sb.append("</prs>").toString();
	}

	private String devicesXml(final String user, final String projectId) throws Exception {
		final StringBuilder sb = new StringBuilder("<dcs>");
		if (ownsProject(user, projectId)) {
			for (final Element dco : elements(load("devices.xml"), "dco")) {
				if (dco.getAttribute("pre").equals(projectId)) {
					final Element copy = (Element) dco.cloneNode(true);
					copy.removeAttribute("pre");
					sb.append(toXml(copy));
				}
			}
		}
		return sb.append("</dcs>").toString();
	}

	private Document load(final String name) throws Exception {
		final DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		return f.newDocumentBuilder().parse(new File(dataDir, name));
	}

	private static Document parse(final String xml) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new InputSource(new java.io.StringReader(xml)));
	}

	private static List<Element> elements(final Document doc, final String name) {
		final List<Element> result = new ArrayList<>();
		final NodeList list = doc.getElementsByTagName(name);
		for (int i = 0; i < list.getLength(); i++) {
			result.add((Element) list.item(i));
		}
		return result;
	}

	private static Element child(final Element parent, final String name) {
		if (parent != null) {
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && name.equals(n.getNodeName())) {
					return (Element) n;
				}
			}
		}
		return null;
	}

	private static String toXml(final Node node) throws Exception {
		final javax.xml.transform.Transformer t = TransformerFactory.newInstance().newTransformer();
		t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		final StringWriter w = new StringWriter();
		t.transform(new DOMSource(node), new StreamResult(w));
		return w.toString().replaceAll(">\\s+<", "><");
	}

	private static String escape(final String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static void send(final HttpExchange ex, final int code, final String text) throws Exception {
		JsonServiceStub.send(ex, code, "text/xml; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
	}

	private static void sendHtml(final HttpExchange ex, final String html) throws Exception {
		JsonServiceStub.send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}
}
