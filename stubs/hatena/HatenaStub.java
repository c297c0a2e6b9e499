/*
 * Hatena stand-in: a small working replacement for Hatena's login (https://www.hatena.ne.jp/login) and
 * Hatena Diary's edit page (d.hatena.ne.jp/{id}/edit), which can't be reached here.
 * It listens on 127.0.0.1 and is reached as the program's HTTP and HTTPS proxy; for HTTPS it serves a
 * self-signed certificate that keytool makes once in hatena-stub.p12, which the program trusts:
 *   java stubs/hatena/HatenaStub.java PORT id:password ...
 *   java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=PORT
 *        -Djavax.net.ssl.trustStore=hatena-stub.p12 -Djavax.net.ssl.trustStorePassword=hatena-stub
 *        -jar target/hatenaDiaryWriter-1.0.jar
 * Entries live in memory and are printed on standard output when saved.
 */
package hatena;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Runs a loopback proxy socket in front of two embedded servers: forward reads each request head
 * byte by byte, answers CONNECT by tunnelling to the HTTPS server and replays any other head to
 * the HTTP server, then copies bytes both ways on two threads. Both servers pass every request to
 * handle, which routes by Host header, method and path. A login form posted over TLS with a
 * matching name and password stores a random session cookie value in sessions, mapped to the id
 * and a random rkm token. The edit page is served only to a session for the same id and embeds
 * that rkm, which a POST must send back; its year, month and day fields form a yyyyMMdd key under
 * which title and body are re-inserted, so the newest save is last and is the one editPage shows.
 * start must run before port or stop, since it creates the socket and servers they use.
 */
public class HatenaStub {
	public static final String KEYSTORE = "hatena-stub.p12";
	public static final String STOREPASS = "hatena-stub";
	private static final Charset EUC_JP = Charset.forName("EUC-JP");
	private static final Pattern EDIT_PATH = Pattern.compile("/([^/]+)/edit");
	private static final Pattern CATEGORY = Pattern.compile("\\*\\[([^\\]]+)\\]");

	private final Map<String, String> passwords = new HashMap<>();
	// session cookie -> {id, rkm}
	private final Map<String, String[]> sessions = Collections.synchronizedMap(new HashMap<>());
	// id -> yyyyMMdd -> {title, body}, in the order saved (the last one is shown)
	private final Map<String, LinkedHashMap<String, String[]>> entries = new HashMap<>();
	private ServerSocket proxy;
	private HttpServer http;
	private HttpsServer https;

	public static void main(String[] args) throws Exception {
		start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
		System.out.println("Hatena stand-in on 127.0.0.1:" + args[0]);
	}

	/** Starts the stand-in on the loopback port (0 takes a free one) with accounts given as id:password. */
	public static HatenaStub start(int port, String... accounts) throws Exception {
		HatenaStub stub = new HatenaStub();
		for (String account : accounts) {
			String[] idAndPassword = account.split(":", 2);
			stub.passwords.put(idAndPassword[0], idAndPassword[1]);
		}
		InetAddress loopback = InetAddress.getLoopbackAddress();
		stub.http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
		stub.https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
		stub.https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer server : new HttpServer[] { stub.http, stub.https }) {
			server.createContext("/", stub::handle);
			server.start();
		}
		stub.proxy = new ServerSocket(port, 50, loopback);
		new Thread(() -> {
			try {
				while (true) {
					Socket client = stub.proxy.accept();
					new Thread(() -> stub.forward(client)).start();
				}
			} catch (IOException stopped) {
			}
		}).start();
		return stub;
	}

	public int port() {
		return proxy.getLocalPort();
	}

	public void stop() throws IOException {
		proxy.close();
		http.stop(0);
		https.stop(0);
	}

	/** A TLS context for Hatena's hosts, with a self-signed certificate that keytool makes once in KEYSTORE. */
	private static SSLContext sslContext() throws Exception {
		if (!new File(KEYSTORE).exists()) {
			new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
					"-keystore", KEYSTORE, "-storepass", STOREPASS, "-alias", "hatena", "-keyalg", "RSA", "-validity", "3650",
					"-dname", "CN=www.hatena.ne.jp", "-ext", "SAN=dns:www.hatena.ne.jp,dns:d.hatena.ne.jp")
					.inheritIO().start().waitFor();
		}
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(KeyStore.getInstance(new File(KEYSTORE), STOREPASS.toCharArray()), STOREPASS.toCharArray());
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		return context;
	}

	/** Proxies one connection: a CONNECT tunnel goes to the TLS server, a plain request to the HTTP server. */
	private void forward(Socket client) {
		try (client; InputStream in = client.getInputStream()) {
			String head = "";
			while (!head.endsWith("\r\n\r\n")) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				head += (char) b;
			}
			boolean connect = head.startsWith("CONNECT ");
			HttpServer target = connect ? https : http;
			try (Socket server = new Socket(InetAddress.getLoopbackAddress(), target.getAddress().getPort())) {
				if (connect) {
					client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				} else {
					server.getOutputStream().write(head.getBytes(StandardCharsets.ISO_8859_1));
				}
				new Thread(() -> {
					try {
						server.getInputStream().transferTo(client.getOutputStream());
						client.shutdownOutput();
					} catch (IOException closed) {
					}
				}).start();
				in.transferTo(server.getOutputStream());
			}
		} catch (IOException closed) {
		}
	}

	private void handle(HttpExchange exchange) throws IOException {
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		String method = exchange.getRequestMethod();
		Matcher edit = EDIT_PATH.matcher(exchange.getRequestURI().getPath());
		if (exchange instanceof HttpsExchange && host.equals("www.hatena.ne.jp") && method.equals("POST") && exchange.getRequestURI().getPath().equals("/login")) {
			Map<String, String> form = readForm(exchange, StandardCharsets.UTF_8);
			String id = form.get("name");
			if (id != null && passwords.containsKey(id) && passwords.get(id).equals(form.get("password"))) {
				String session = UUID.randomUUID().toString();
				sessions.put(session, new String[] { id, UUID.randomUUID().toString().replace("-", "") });
				exchange.getResponseHeaders().add("Set-Cookie", "rk=" + session + "; Domain=.hatena.ne.jp; Path=/");
			}
			respond(exchange, 200, "<html><body>login</body></html>");
		} else if (host.equals("d.hatena.ne.jp") && edit.matches()) {
			String id = edit.group(1);
			String[] session = sessions.get(cookie(exchange));
			if (session == null || !session[0].equals(id)) {
				respond(exchange, 403, "<html><body>Forbidden</body></html>");
			} else if (method.equals("GET")) {
				respond(exchange, 200, editPage(id, session[1]));
			} else if (method.equals("POST")) {
				Map<String, String> form = readForm(exchange, EUC_JP);
				if (!session[1].equals(form.get("rkm"))) {
					respond(exchange, 403, "<html><body>Forbidden</body></html>");
					return;
				}
				String date = String.format("%04d%02d%02d", Integer.parseInt(form.get("year").trim()),
						Integer.parseInt(form.get("month").trim()), Integer.parseInt(form.get("day").trim()));
				LinkedHashMap<String, String[]> saved = entries.computeIfAbsent(id, k -> new LinkedHashMap<>());
				saved.remove(date);
				saved.put(date, new String[] { form.get("title"), form.get("body") });
				System.out.println("saved " + id + " " + date + " [" + form.get("title") + "]\n" + form.get("body"));
				respond(exchange, 200, "<html><body>saved</body></html>");
			} else {
				respond(exchange, 405, "");
			}
		} else {
			respond(exchange, 404, "<html><body>Not Found</body></html>");
		}
	}

	private String editPage(String id, String rkm) {
		String date = LocalDate.now().toString().replace("-", "");
		String[] entry = { "", "" };
		Set<String> categories = new LinkedHashSet<>();
		for (Map.Entry<String, String[]> saved : entries.getOrDefault(id, new LinkedHashMap<>()).entrySet()) {
			date = saved.getKey();
			entry = saved.getValue();
			Matcher category = CATEGORY.matcher(entry[1]);
			while (category.find()) {
				categories.add("'" + category.group(1) + "'");
			}
		}
		return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=EUC-JP\">\n"
				+ "<title>" + id + " - edit</title>\n"
				+ "<script type=\"text/javascript\">\nHatena.Diary.Categories = [" + String.join(",", categories) + "];\n</script>\n"
				+ "</head><body>\n<form method=\"post\" action=\"/" + id + "/edit\">\n"
				+ "<input type=\"hidden\" name=\"dummy\" value=\"1\">\n"
				+ "<input type=\"hidden\" name=\"rkm\" value=\"" + rkm + "\">\n"
				+ "<input type=\"hidden\" name=\"timestamp\" value=\"" + System.currentTimeMillis() / 1000 + "\">\n"
				+ "<input type=\"hidden\" name=\"date\" value=\"" + date + "\">\n"
				+ "<input type=\"text\" name=\"year\" value=\"" + date.substring(0, 4) + "\">\n"
				+ "<input type=\"text\" name=\"month\" value=\"" + date.substring(4, 6) + "\">\n"
				+ "<input type=\"text\" name=\"day\" value=\"" + date.substring(6, 8) + "\">\n"
				+ "<input type=\"text\" name=\"title\" value=\"" + escape(entry[0]) + "\">\n"
				+ "<textarea name=\"body\" cols=\"60\" rows=\"20\">" + escape(entry[1]) + "</textarea>\n"
				+ "<input type=\"submit\" name=\"submit\" value=\"保存する\">\n"
				+ "</form></body></html>\n";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String cookie(HttpExchange exchange) {
		String header = exchange.getRequestHeaders().getFirst("Cookie");
		for (String pair : header == null ? new String[0] : header.split(";")) {
			if (pair.trim().startsWith("rk=")) {
				return pair.trim().substring(3);
			}
		}
		return null;
	}

	private static Map<String, String> readForm(HttpExchange exchange, Charset charset) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), charset).split("&")) {
			String[] nameAndValue = pair.split("=", 2);
			form.put(nameAndValue[0], nameAndValue.length < 2 ? "" : URLDecoder.decode(nameAndValue[1], charset));
		}
		return form;
	}

	private static void respond(HttpExchange exchange, int status, String html) throws IOException {
		byte[] bytes = html.getBytes(EUC_JP);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=EUC-JP");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
