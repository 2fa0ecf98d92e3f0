/*
 * Stand-in for the report server the app talks to (see server-api.md): one JDK 17 single-file
 * program, no libraries. It answers every host name of the app (www.reportapp.example,
 * www.report-service.example, www.cmp-portal.example, www.sample-host.example,
 * www.app-server.example, www.report-center.example, server.example) on 127.0.0.1, http on
 * port 80 and https on port 443; the names reach it through the hosts file beside it.
 *
 * Start (as root for ports 80/443), from the repository root:
 *   java stubs/server/ReportServer.java [dataDir]        (dataDir defaults to stubs/server/data)
 * It prints one line starting "ReportServer ready" once both ports listen, and stops on SIGTERM.
 * Ports for own testing: -Dstub.httpPort=8080 -Dstub.httpsPort=8443.
 *
 * TLS material (made with keytool, in dataDir/..):
 *   keystore.p12   PKCS12, password "changeit", alias "reportserver": RSA key and self-signed
 *                  certificate, CN=www.report-center.example, SAN = every host name + 127.0.0.1
 *   truststore.p12 PKCS12, password "changeit": that certificate only; the app's JVM uses it via
 *                  -Djavax.net.ssl.trustStore=stubs/server/truststore.p12
 *                  -Djavax.net.ssl.trustStorePassword=changeit
 *   cert.pem       the same certificate as PEM (for curl --cacert)
 *   hosts          -Djdk.net.hosts.file=stubs/server/hosts maps every host name to 127.0.0.1
 * Remake: keytool -genkeypair -storetype PKCS12 -keystore keystore.p12 -storepass changeit
 *   -alias reportserver -keyalg RSA -keysize 2048 -startdate "2020/01/01 00:00:00" -validity 9000
 *   -dname CN=www.report-center.example -ext SAN=dns:<each host name>,...,ip:127.0.0.1
 *   then keytool -exportcert -rfc -alias reportserver ... -file cert.pem and
 *   keytool -importcert -noprompt -storetype PKCS12 -keystore truststore.p12 -storepass changeit
 *   -alias reportserver -file cert.pem
 *
 * Back-office data (UTF-8 files in dataDir; lines starting with # and blank lines are skipped;
 * TSV = fields separated by one TAB, empty fields allowed):
 *   categories.tsv  nexus TAB title                                  (report types)
 *   bulletins.tsv   id TAB addtime TAB title TAB content-HTML        (municipal bulletins)
 *   agreement.html  the usage agreement HTML
 *   hotline.txt     the hotline number (first non-comment line)
 *   version.properties  the newest app version: id, versionName, versionCode, name, os, file
 *                   (package file in dataDir, served at http://server.example/upgrade/<file>),
 *                   date, note
 *   reports.tsv     reports the back office already holds: id TAB phone TAB nexus TAB type TAB
 *                   status TAB addtime TAB changetime TAB address TAB lat TAB lng TAB content TAB
 *                   beizhu TAB pictures (comma-joined file names in dataDir, served at
 *                   http://www.cmp-portal.example/files/<name>) TAB commented TAB stars TAB
 *                   comment_view; times as yyyy-MM-dd HH:mm:ss in this JVM's time zone
 *
 * Everything sent to it (uploads, reports, ratings, messages) is kept in memory for the run;
 * uploaded bytes go to a temporary directory removed at exit and are served back at the
 * returned fileurl, http://www.cmp-portal.example/uploads/<name>. A refused call answers a 4xx
 * status with {"code":"1","msg":...}; accepted ones 200 with "code":"0" where a code is sent.
 * TEST ONLY: GET /stub/state returns {"reports":[...],"messages":[...],"uploads":[...]}, the
 * stored state, so tests can check what reached the server.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The constructor reads every data file once: lines with the wrong field count abort start-up, and
 * the highest report id seeds nextReportId, so later reports continue the numbering. Both
 * listeners hand each exchange to handle on one thread pool; it routes by path prefix and turns an
 * ApiError or RuntimeException into a JSON reply before it always closes the exchange. Handlers
 * can run concurrently, so reports, messages, uploads and nextReportId are read and changed only
 * under the one lock object. Categories, bulletins, agreement, hotline and version stay fixed
 * after construction.
 */
public class ReportServer {

	static final int PAGE_SIZE = 10;
	static final long MAX_BODY = 64L * 1024 * 1024;
	static final String FILE_HOST = "http://www.cmp-portal.example";
	static final String UPGRADE_HOST = "http://server.example";
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** A client error answered with its HTTP status and {"code":"1","msg":...}. */
	static class ApiError extends Exception {
		final int status;

		ApiError(int status, String msg) {
			super(msg);
			this.status = status;
		}
	}

	static class Report {
		String id, phone, nexus, type, status, addtime, changetime, address, lat, lng, content, beizhu;
		String videourl = "", audiourl = "", commented = "0", stars = "", commentView = "";
		List<String> pictures = new ArrayList<>();
	}

	static class Upload {
		String name, type, filename, url;
		long size;
		Path file;
	}

	final Path dataDir;
	final Path uploadDir;
	final Object lock = new Object();
	final Map<String, String> categories = new LinkedHashMap<>();
	final List<Map<String, Object>> bulletins = new ArrayList<>();
	final String agreement;
	final String hotline;
	final Properties version = new Properties();
	final List<Report> reports = new ArrayList<>();
	final List<Map<String, Object>> messages = new ArrayList<>();
	final Map<String, Upload> uploads = new LinkedHashMap<>();
	final AtomicInteger uploadCount = new AtomicInteger();
	int nextReportId = 1;

	ReportServer(Path dataDir) throws IOException {
		this.dataDir = dataDir;
		for (String[] f : tsv("categories.tsv", 2)) {
			categories.put(f[0], f[1]);
		}
		for (String[] f : tsv("bulletins.tsv", 4)) {
			bulletins.add(obj("id", f[0], "addtime", f[1], "title", f[2], "content", f[3]));
		}
		// Newest first; equal times keep the file's order.
		bulletins.sort(Comparator.comparing((Map<String, Object> b) -> (String) b.get("addtime")).reversed());
		agreement = Files.readString(dataDir.resolve("agreement.html"), StandardCharsets.UTF_8);
		hotline = lines("hotline.txt").stream().findFirst().orElse("").trim();
		try (Reader r = Files.newBufferedReader(dataDir.resolve("version.properties"), StandardCharsets.UTF_8)) {
			version.load(r);
		}
		for (String[] f : tsv("reports.tsv", 16)) {
			Report r = new Report();
			r.id = f[0];
			r.phone = f[1];
			r.nexus = f[2];
			r.type = f[3];
			r.status = f[4];
			r.addtime = epoch(f[5]);
			r.changetime = epoch(f[6]);
			r.address = f[7];
			r.lat = f[8];
			r.lng = f[9];
			r.content = f[10];
			r.beizhu = f[11];
			r.pictures = commaList(f[12], FILE_HOST + "/files/");
			r.commented = f[13].isEmpty() ? "0" : f[13];
			r.stars = f[14];
			r.commentView = f[15];
			reports.add(r);
			nextReportId = Math.max(nextReportId, Integer.parseInt(r.id) + 1);
		}
		uploadDir = Files.createTempDirectory("reportserver-uploads");
	}

	// ---- data files ----

	List<String> lines(String name) throws IOException {
		List<String> out = new ArrayList<>();
		for (String line : Files.readAllLines(dataDir.resolve(name), StandardCharsets.UTF_8)) {
			if (!line.isBlank() && !line.startsWith("#")) {
				out.add(line);
			}
		}
		return out;
	}

	List<String[]> tsv(String name, int fields) throws IOException {
		List<String[]> out = new ArrayList<>();
		for (String line : lines(name)) {
			String[] f = line.split("\t", -1);
			if (f.length != fields) {
				throw new IOException(name + ": expected " + fields + " fields: " + line);
			}
			out.add(f);
		}
		return out;
	}

	static List<String> commaList(String joined, String prefix) {
		List<String> out = new ArrayList<>();
		for (String item : joined.split(",")) {
			if (!item.isBlank()) {
				out.add(prefix + item.trim());
			}
		}
		return out;
	}

	static String epoch(String time) {
		if (time.isBlank()) {
			return "0";
		}
		return String.valueOf(LocalDateTime.parse(time.trim(), TIME).atZone(ZoneId.systemDefault()).toEpochSecond());
	}

	// ---- JSON writing ----

	static String json(Object v) {
		StringBuilder sb = new StringBuilder();
		writeJson(sb, v);
		return sb.toString();
	}

	@SuppressWarnings("unchecked")
	static void writeJson(StringBuilder sb, Object v) {
		if (v instanceof Map || v instanceof List) {
			boolean isMap = v instanceof Map;
			sb.append(isMap ? '{' : '[');
			int i = 0;
			for (Object o : isMap ? ((Map<String, Object>) v).entrySet() : (List<Object>) v) {
				sb.append(i++ > 0 ? "," : "");
				if (isMap) {
					writeJson(sb, ((Map.Entry<String, Object>) o).getKey());
					sb.append(':');
					o = ((Map.Entry<String, Object>) o).getValue();
				}
				writeJson(sb, o);
			}
			sb.append(isMap ? '}' : ']');
		} else if (v instanceof Number || v instanceof Boolean) {
			sb.append(v);
		} else {
			String s = v == null ? "" : v.toString();
			sb.append('"');
			for (char c : s.toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < 0x20) {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		}
	}

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	// ---- request reading ----

	static byte[] body(HttpExchange ex) throws IOException, ApiError {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			byte[] buf = new byte[16384];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
				if (out.size() > MAX_BODY) {
					throw new ApiError(413, "request too large");
				}
			}
		}
		return out.toByteArray();
	}

	static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			into.put(k, v);
		}
	}

	/** Query parameters, then form fields of a urlencoded POST body (the body wins). */
	static Map<String, String> params(HttpExchange ex) throws IOException, ApiError {
		Map<String, String> p = new LinkedHashMap<>();
		parseForm(ex.getRequestURI().getRawQuery(), p);
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if ("POST".equals(ex.getRequestMethod()) && (ct == null || ct.toLowerCase().startsWith("application/x-www-form-urlencoded"))) {
			parseForm(new String(body(ex), StandardCharsets.UTF_8), p);
		}
		return p;
	}

	static String param(Map<String, String> p, String name) {
		String v = p.get(name);
		return v == null ? "" : v.trim();
	}

	static int page(Map<String, String> p) {
		try {
			return Math.max(1, Integer.parseInt(param(p, "p")));
		} catch (NumberFormatException e) {
			return 1;
		}
	}

	static class Part {
		String name, filename, contentType;
		byte[] data;
	}

	static String headerParam(String header, String name) {
		for (String piece : header.split(";")) {
			String t = piece.trim();
			if (t.toLowerCase().startsWith(name + "=")) {
				String v = t.substring(name.length() + 1).trim();
				return v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
			}
		}
		return null;
	}

	/** Splits a multipart/form-data body into its parts. */
	static List<Part> multipart(HttpExchange ex) throws IOException, ApiError {
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		String boundary = ct == null ? null : headerParam(ct, "boundary");
		if (boundary == null || !ct.toLowerCase().startsWith("multipart/form-data")) {
			throw new ApiError(400, "multipart/form-data expected");
		}
		// ISO-8859-1 maps each byte to one char, so the file bytes come back unchanged.
		String b = new String(body(ex), StandardCharsets.ISO_8859_1);
		String delim = "--" + boundary;
		List<Part> parts = new ArrayList<>();
		int pos = b.indexOf(delim);
		while (pos >= 0 && !b.startsWith("--", pos + delim.length())) {
			int start = pos + delim.length();
			int next = b.indexOf(delim, start);
			int headEnd = b.indexOf("\r\n\r\n", start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				throw new ApiError(400, "malformed multipart body");
			}
			Part part = new Part();
			String head = new String(b.substring(start, headEnd).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
			for (String h : head.split("\r\n")) {
				String lower = h.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					part.name = headerParam(h, "name");
					part.filename = headerParam(h, "filename");
				} else if (lower.startsWith("content-type:")) {
					part.contentType = h.substring(h.indexOf(':') + 1).trim();
				}
			}
			// The part's data ends with the CRLF before the next delimiter.
			part.data = b.substring(headEnd + 4, Math.max(headEnd + 4, next - 2)).getBytes(StandardCharsets.ISO_8859_1);
			parts.add(part);
			pos = next;
		}
		return parts;
	}

	static String text(Part part) {
		String cs = part.contentType == null ? null : headerParam(part.contentType, "charset");
		return new String(part.data, cs != null && Charset.isSupported(cs) ? Charset.forName(cs) : StandardCharsets.UTF_8).trim();
	}

	// ---- replies ----

	static void send(HttpExchange ex, int status, String contentType, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	static void sendJson(HttpExchange ex, int status, Object value) throws IOException {
		send(ex, status, "application/json; charset=UTF-8", json(value).getBytes(StandardCharsets.UTF_8));
	}

	static final Map<String, String> MIME = Map.of("jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png",
			"gif", "image/gif", "wav", "audio/wav", "amr", "audio/amr", "mp3", "audio/mpeg", "mp4", "video/mp4",
			"3gp", "video/3gpp", "apk", "application/vnd.android.package-archive");

	static String mime(String name) {
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		return MIME.getOrDefault(ext, "application/octet-stream");
	}

	/** A plain file name (no directories), or null. */
	static String safeName(String name) {
		return name == null || name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") ? null : name;
	}

	// ---- routing ----

	void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.startsWith("/uploads/")) {
				serveUpload(ex, path.substring("/uploads/".length()));
			} else if (path.startsWith("/files/")) {
				serveDataFile(ex, path.substring("/files/".length()));
			} else if (path.equals("/upgrade/getNewVer.json")) {
				sendJson(ex, 200, newVersion(params(ex)));
			} else if (path.startsWith("/upgrade/")) {
				servePackage(ex, path.substring("/upgrade/".length()));
			} else if (path.equals("/stub/state")) {
				sendJson(ex, 200, state());
			} else if (path.startsWith("/api/index/")) {
				String call = path.substring("/api/index/".length());
				Object reply;
				if (call.equals("upload")) {
					reply = upload(multipart(ex));
				} else {
					reply = api(call, params(ex));
				}
				sendJson(ex, 200, reply);
			} else {
				throw new ApiError(404, "no such page: " + path);
			}
		} catch (ApiError e) {
			sendJson(ex, e.status, obj("code", "1", "msg", e.getMessage()));
		} catch (RuntimeException e) {
			e.printStackTrace();
			sendJson(ex, 500, obj("code", "1", "msg", "server error: " + e));
		} finally {
			ex.close();
		}
	}

	Object api(String call, Map<String, String> p) throws ApiError {
		switch (call) {
		case "get_phone":
			return obj("phone", hotline);
		case "get_cates": {
			List<Object> list = new ArrayList<>();
			categories.forEach((nexus, title) -> list.add(obj("nexus", nexus, "title", title)));
			return obj("list", list);
		}
		case "add_problem":
			return addProblem(p);
		case "pro_list":
			return proList(p);
		case "add_pro_comment":
			return addComment(p);
		case "get_ggs": {
			List<Object> list = new ArrayList<>();
			int from = (page(p) - 1) * PAGE_SIZE;
			for (int i = from; i < Math.min(from + PAGE_SIZE, bulletins.size()); i++) {
				Map<String, Object> b = bulletins.get(i);
				list.add(obj("id", b.get("id"), "title", b.get("title"), "addtime", b.get("addtime")));
			}
			return obj("list", list);
		}
		case "get_gg_view":
			for (Map<String, Object> b : bulletins) {
				if (b.get("id").equals(param(p, "id"))) {
					return obj("view", b);
				}
			}
			throw new ApiError(404, "no such bulletin: " + param(p, "id"));
		case "get_xy":
			return obj("view", agreement);
		case "add_ly":
			return addMessage(p);
		default:
			throw new ApiError(404, "no such call: " + call);
		}
	}

	// ---- calls ----

	Object upload(List<Part> parts) throws ApiError, IOException {
		Part file = null;
		String type = "";
		for (Part part : parts) {
			if ("data".equals(part.name) && part.filename != null) {
				file = part;
			} else if ("type".equals(part.name)) {
				type = text(part);
			}
		}
		if (file == null || file.data.length == 0) {
			throw new ApiError(400, "no file in part \"data\"");
		}
		String original = file.filename.replaceAll(".*[/\\\\]", "");
		int dot = original.lastIndexOf('.');
		String ext = dot >= 0 ? original.substring(dot).replaceAll("[^A-Za-z0-9.]", "") : "";
		Upload u = new Upload();
		u.name = uploadCount.incrementAndGet() + "-" + System.currentTimeMillis() + ext;
		u.type = type;
		u.filename = original;
		u.size = file.data.length;
		u.file = uploadDir.resolve(u.name);
		u.url = FILE_HOST + "/uploads/" + u.name;
		Files.write(u.file, file.data);
		synchronized (lock) {
			uploads.put(u.name, u);
		}
		return obj("code", "0", "msg", "上传成功", "fileurl", u.url);
	}

	Object addProblem(Map<String, String> p) throws ApiError {
		String phone = param(p, "phone");
		String nexus = param(p, "nexus");
		String type = param(p, "type");
		if (phone.isEmpty()) {
			throw new ApiError(400, "电话号码不能为空");
		}
		if (!categories.containsKey(nexus)) {
			throw new ApiError(400, "请选择上报类型");
		}
		if (!type.equals("0") && !type.equals("1") && !type.equals("2")) {
			throw new ApiError(400, "unknown type: " + type);
		}
		Report r = new Report();
		r.phone = phone;
		r.nexus = nexus;
		r.type = type;
		r.status = "0";
		r.addtime = String.valueOf(System.currentTimeMillis() / 1000);
		r.changetime = "0";
		r.address = param(p, "address");
		r.lat = param(p, "lat");
		r.lng = param(p, "lng");
		r.content = param(p, "content");
		r.beizhu = "";
		r.videourl = param(p, "videourl");
		r.audiourl = param(p, "audiourl");
		r.pictures = commaList(param(p, "picture"), "");
		synchronized (lock) {
			r.id = String.valueOf(nextReportId++);
			reports.add(r);
		}
		return obj("code", "0", "msg", "上报成功", "id", r.id);
	}

	Map<String, Object> reportJson(Report r) {
		return obj("id", r.id, "phone", r.phone, "nexus", r.nexus, "type", r.type,
				"cate_title", categories.getOrDefault(r.nexus, ""), "address", r.address,
				"lat", r.lat, "lng", r.lng, "addtime", r.addtime, "changetime", r.changetime,
				"content", r.content, "status", r.status, "beizhu", r.beizhu,
				"videourl", r.videourl, "audiourl", r.audiourl, "picture", new ArrayList<>(r.pictures),
				"commented", r.commented, "stars", r.stars, "comment_view", r.commentView);
	}

	Object proList(Map<String, String> p) {
		String phone = param(p, "phone");
		String category = param(p, "category");
		String audit = param(p, "audit");
		List<Report> found = new ArrayList<>();
		synchronized (lock) {
			for (Report r : reports) {
				// audit 99 (or none) means every status; recycle is not kept: nothing is recycled here.
				if (r.phone.equals(phone) && (category.isEmpty() || category.equals(r.nexus))
						&& (audit.isEmpty() || audit.equals("99") || audit.equals(r.status))) {
					found.add(r);
				}
			}
			found.sort(Comparator.comparingLong((Report r) -> Long.parseLong(r.addtime))
					.thenComparingInt(r -> Integer.parseInt(r.id)).reversed());
			List<Object> list = new ArrayList<>();
			int from = (page(p) - 1) * PAGE_SIZE;
			for (int i = from; i < Math.min(from + PAGE_SIZE, found.size()); i++) {
				list.add(reportJson(found.get(i)));
			}
			return obj("list", list);
		}
	}

	Object addComment(Map<String, String> p) throws ApiError {
		String id = param(p, "pro_id");
		synchronized (lock) {
			for (Report r : reports) {
				if (r.id.equals(id)) {
					if (!r.phone.equals(param(p, "phone"))) {
						throw new ApiError(403, "not this phone's report");
					}
					if (!r.status.equals("2") && !r.status.equals("3")) {
						throw new ApiError(400, "report not handled yet");
					}
					r.commented = "1";
					r.stars = param(p, "stars");
					r.commentView = param(p, "content");
					return obj("code", "0", "msg", "评论成功");
				}
			}
		}
		throw new ApiError(404, "no such report: " + id);
	}

	Object addMessage(Map<String, String> p) throws ApiError {
		String content = param(p, "content");
		if (content.isEmpty()) {
			throw new ApiError(400, "留言内容不能为空");
		}
		synchronized (lock) {
			Map<String, Object> m = obj("id", String.valueOf(messages.size() + 1), "parent_id", param(p, "parent_id"),
					"username", param(p, "username"), "content", content,
					"addtime", String.valueOf(System.currentTimeMillis() / 1000));
			messages.add(m);
		}
		return obj("code", "0", "msg", "留言成功");
	}

	Object newVersion(Map<String, String> p) throws IOException {
		String file = version.getProperty("file", "");
		long size = Files.size(dataDir.resolve(file));
		int newest = Integer.parseInt(version.getProperty("versionCode", "0"));
		int asked;
		try {
			asked = Integer.parseInt(param(p, "version_code"));
		} catch (NumberFormatException e) {
			asked = 0;
		}
		Map<String, Object> info = obj("ID", version.getProperty("id", ""),
				"APP_BBH", version.getProperty("versionName", ""),
				"APP_BBMC", version.getProperty("name", ""),
				"APP_DM", String.valueOf(newest),
				"APP_LX", version.getProperty("os", ""),
				"APP_SIZE", String.valueOf(size),
				"APP_URL", "/upgrade/" + file,
				"FULL_APP_URL", UPGRADE_HOST + "/upgrade/" + file,
				"LRRQ", version.getProperty("date", ""),
				"BZ", version.getProperty("note", ""));
		return obj("code", "0", "msg", asked < newest ? "有新版本" : "已是最新版本",
				"result", asked < newest ? "1" : "0", "info", info);
	}

	void servePackage(HttpExchange ex, String name) throws IOException, ApiError {
		if (!name.equals(version.getProperty("file"))) {
			throw new ApiError(404, "no such package: " + name);
		}
		send(ex, 200, mime(name), Files.readAllBytes(dataDir.resolve(name)));
	}

	void serveDataFile(HttpExchange ex, String name) throws IOException, ApiError {
		String safe = safeName(name);
		boolean listed = false;
		synchronized (lock) {
			for (Report r : reports) {
				listed |= r.pictures.contains(FILE_HOST + "/files/" + safe);
			}
		}
		if (safe == null || !listed || !Files.isRegularFile(dataDir.resolve(safe))) {
			throw new ApiError(404, "no such file: " + name);
		}
		send(ex, 200, mime(safe), Files.readAllBytes(dataDir.resolve(safe)));
	}

	void serveUpload(HttpExchange ex, String name) throws IOException, ApiError {
		Upload found;
		synchronized (lock) {
			found = uploads.get(name);
		}
		if (found == null) {
			throw new ApiError(404, "no such upload: " + name);
		}
		send(ex, 200, mime(found.name), Files.readAllBytes(found.file));
	}

	Object state() {
		synchronized (lock) {
			List<Object> rs = new ArrayList<>();
			for (Report r : reports) {
				rs.add(reportJson(r));
			}
			List<Object> us = new ArrayList<>();
			for (Upload u : uploads.values()) {
				us.add(obj("name", u.name, "type", u.type, "filename", u.filename, "size", u.size, "fileurl", u.url));
			}
			return obj("reports", rs, "messages", new ArrayList<>(messages), "uploads", us);
		}
	}

	// ---- start-up ----

	static SSLContext ssl(Path keystore, char[] password) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keystore)) {
			ks.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	void deleteUploads() {
		try (var files = Files.list(uploadDir)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Files.deleteIfExists(f);
			}
			Files.deleteIfExists(uploadDir);
		} catch (IOException ignored) {
		}
	}

	public static void main(String[] args) throws Exception {
		Path dataDir = Path.of(args.length > 0 ? args[0] : "stubs/server/data").toAbsolutePath().normalize();
		Path keystore = dataDir.getParent().resolve("keystore.p12");
		int httpPort = Integer.getInteger("stub.httpPort", 80);
		int httpsPort = Integer.getInteger("stub.httpsPort", 443);
		ReportServer app = new ReportServer(dataDir);

		ExecutorService pool = Executors.newCachedThreadPool();
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl(keystore, "changeit".toCharArray())));
		for (HttpServer s : new HttpServer[] { http, https }) {
			s.createContext("/", app::handle);
			s.setExecutor(pool);
			s.start();
		}
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			http.stop(0);
			https.stop(0);
			pool.shutdownNow();
			app.deleteUploads();
			System.out.println("ReportServer stopped");
		}));
		System.out.println("ReportServer ready http=127.0.0.1:" + http.getAddress().getPort()
				+ " https=127.0.0.1:" + https.getAddress().getPort() + " data=" + dataDir);
		System.out.flush();
	}
}
