/*
 * Test stand-in, not part of the app: the Google Drive v2 service as a small HTTP server on loopback
 * (JDK com.sun.net.httpserver), keeping files and folders in memory. It answers just the requests the
 * app's Drive v2 client sends: list by parent ('<id>' in parents, paged with maxResults/pageToken),
 * get, alt=media download, insert of a file or folder, metadata update, resumable upload of the
 * content, delete. JSON is written and read with the Drive client's own model classes, so fileSize
 * goes out as a string; gzip request bodies are unpacked. A request needs a bearer token that the
 * sign-in stand-in (com.google.android.gms.auth.GoogleAuthUtil) issued, else 401.
 * start() routes https://www.googleapis.com to it through loopback.HostRouter; after stop() the
 * route stays, so requests fail as with no network.
 */
package loopback.drive;

import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import loopback.HostRouter;

public final class DriveServer {
	public static final String HOST = "www.googleapis.com";
	public static final String FOLDER = "application/vnd.google-apps.folder";
	private static final String FILES = "/drive/v2/files";
	private static final String UPLOAD = "/upload/drive/v2/files/";
	private static final Pattern IN_PARENTS = Pattern.compile("'([^']+)' in parents");
	private static final Pattern RANGE = Pattern.compile("bytes (\\*|(\\d+)-(\\d+))/(\\*|\\d+)");

	private final JsonFactory mJson = GsonFactory.getDefaultInstance();
	private final Map<String, File> mFiles = new LinkedHashMap<>();
	private final Map<String, byte[]> mContents = new HashMap<>();
	private final Map<String, ByteArrayOutputStream> mUploads = new HashMap<>();
	private final String mRootId = "0ARootFolder";
	private int mNextId = 1;
	private int mPageSize = 100;
	private HttpServer mServer;

	private DriveServer() {
		File root = new File().setId(mRootId).setKind("drive#file").setTitle("My Drive").setMimeType(FOLDER);
		mFiles.put(mRootId, root.setParents(new ArrayList<ParentReference>()));
	}

	public static DriveServer start() throws IOException {
		DriveServer drive = new DriveServer();
		drive.mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		drive.mServer.createContext("/", drive::handle);
		drive.mServer.start();
		HostRouter.route(HOST, "http://127.0.0.1:" + drive.mServer.getAddress().getPort());
		return drive;
	}

	public void stop() {
		mServer.stop(0);
	}

	/** The default page size of a list (Drive's is 100). */
	public synchronized void setPageSize(int pageSize) {
		mPageSize = pageSize;
	}

	/** Puts a file (or, with null data, a folder) into the folder parentId ("root" for the top); returns its id. */
	public synchronized String add(String parentId, String title, byte[] data) {
		File file = new File().setTitle(title).setMimeType(data == null ? FOLDER : "application/octet-stream");
		file.setParents(Collections.singletonList(new ParentReference().setId(parentId)));
		return create(file, data).getId();
	}

	/** The file or folder with this title, or null. */
	public synchronized File find(String title) {
		for (File file : mFiles.values()) {
			if (title.equals(file.getTitle())) {
				return file;
			}
		}
		return null;
	}

	public synchronized byte[] content(String id) {
		return mContents.get(id);
	}

	private File create(File file, byte[] data) {
		String id = "id" + mNextId++;
		List<ParentReference> parents = new ArrayList<>();
		if (file.getParents() == null || file.getParents().isEmpty()) {
			parents.add(new ParentReference().setId(mRootId));
		} else {
			for (ParentReference parent : file.getParents()) {
				parents.add(new ParentReference().setId(resolve(parent.getId())));
			}
		}
		for (ParentReference parent : parents) {
			parent.setIsRoot(mRootId.equals(parent.getId()));
		}
		file.setId(id).setKind("drive#file").setParents(parents);
		if (!FOLDER.equals(file.getMimeType())) {
			file.setDownloadUrl("https://" + HOST + FILES + "/" + id + "?alt=media");
			store(file, data == null ? new byte[0] : data);
		}
		mFiles.put(id, file);
		return file;
	}

	private void store(File file, byte[] data) {
		mContents.put(file.getId(), data);
		file.setFileSize((long) data.length);
	}

	private String resolve(String id) {
		return "root".equals(id) ? mRootId : id;
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		try {
			String auth = ex.getRequestHeaders().getFirst("Authorization");
			// Any token GoogleAuthUtil still holds is accepted for every request, whereas Drive
			// also checks the token's scopes and answers 403 when they fall short.
			if (auth == null || !auth.startsWith("Bearer ") || !GoogleAuthUtil.isIssued(auth.substring(7))) {
				error(ex, 401, "Invalid Credentials");
				return;
			}
			String method = ex.getRequestMethod();
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = query(ex.getRequestURI().getRawQuery());
			byte[] body = body(ex);
			if (path.equals(FILES) && method.equals("GET")) {
				list(ex, query);
			} else if (path.equals(FILES) && method.equals("POST")) {
				send(ex, 200, create(mJson.fromString(utf8(body), File.class), null));
			} else if (path.startsWith(FILES + "/") || path.startsWith(UPLOAD)) {
				File file = mFiles.get(resolve(path.substring(path.lastIndexOf('/') + 1)));
				if (file == null) {
					error(ex, 404, "File not found: " + path.substring(path.lastIndexOf('/') + 1));
				} else if (path.startsWith(UPLOAD) && method.equals("PUT")) {
					upload(ex, file, query.get("upload_id"), body);
				} else if (method.equals("GET") && "media".equals(query.get("alt"))) {
					media(ex, file);
				} else if (method.equals("GET")) {
					send(ex, 200, file);
				} else if (method.equals("PUT")) {
					update(file, body);
					send(ex, 200, file);
				} else if (method.equals("DELETE")) {
					delete(file.getId());
					ex.sendResponseHeaders(204, -1);
				} else {
					error(ex, 405, "Method not allowed");
				}
			} else {
				error(ex, 404, "Not found");
			}
		} finally {
			ex.close();
		}
	}

	private void list(HttpExchange ex, Map<String, String> query) throws IOException {
		// Only the first "'<id>' in parents" term of q is used and terms such as a title or
		// mimeType test are ignored, whereas Drive evaluates the whole query; a q without that
		// term gets 400 here, while Drive lists all files when there is no q.
		Matcher m = IN_PARENTS.matcher(String.valueOf(query.get("q")));
		if (!m.find()) {
			error(ex, 400, "Invalid query");
			return;
		}
		String parentId = resolve(m.group(1));
		List<File> children = new ArrayList<>();
		for (File file : mFiles.values()) {
			for (ParentReference parent : file.getParents()) {
				if (parentId.equals(parent.getId())) {
					children.add(file);
				}
			}
		}
		// The page token is just the index of the next child in insertion order, not an opaque
		// Drive token, so files added or deleted between two pages shift what the next page holds.
		int from = query.containsKey("pageToken") ? Integer.parseInt(query.get("pageToken")) : 0;
		int size = query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults")) : mPageSize;
		int to = Math.min(children.size(), from + size);
		FileList list = new FileList().setKind("drive#fileList").setItems(new ArrayList<>(children.subList(from, to)));
		if (to < children.size()) {
			list.setNextPageToken(String.valueOf(to));
		}
		send(ex, 200, list);
	}

	private void media(HttpExchange ex, File file) throws IOException {
		byte[] data = mContents.get(file.getId());
		if (data == null) {
			error(ex, 403, "Only files with binary content can be downloaded");
			return;
		}
		ex.getResponseHeaders().set("Content-Type", file.getMimeType());
		ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
		ex.getResponseBody().write(data);
	}

	private void update(File file, byte[] body) throws IOException {
		if (body.length == 0) {
			return;
		}
		// Only title and mimeType are taken from the body, while Drive's update also applies other
		// fields such as description or parents; the reply is the stored file.
		File patch = mJson.fromString(utf8(body), File.class);
		if (patch.getTitle() != null) {
			file.setTitle(patch.getTitle());
		}
		if (patch.getMimeType() != null) {
			file.setMimeType(patch.getMimeType());
		}
	}

	/** Resumable upload: without upload_id a session starts; with it, a chunk is added (Content-Range). */
	private void upload(HttpExchange ex, File file, String uploadId, byte[] body) throws IOException {
		if (uploadId == null) {
			update(file, body);
			uploadId = "u" + mNextId++;
			mUploads.put(uploadId, new ByteArrayOutputStream());
			ex.getResponseHeaders().set("Location", "https://" + HOST + UPLOAD + file.getId() + "?uploadType=resumable&upload_id=" + uploadId);
			ex.sendResponseHeaders(200, -1);
			return;
		}
		ByteArrayOutputStream data = mUploads.get(uploadId);
		Matcher m = RANGE.matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Range")));
		if (data == null || !m.matches()) {
			error(ex, 400, "Bad upload");
			return;
		}
		data.write(body);
		if (!m.group(4).equals("*") && data.size() == Long.parseLong(m.group(4))) {
			mUploads.remove(uploadId);
			store(file, data.toByteArray());
			send(ex, 200, file);
		} else {
			ex.getResponseHeaders().set("Range", "bytes=0-" + (data.size() - 1));
			ex.sendResponseHeaders(308, -1);
		}
	}

	private void delete(String id) {
		mFiles.remove(id);
		mContents.remove(id);
		for (File file : new ArrayList<>(mFiles.values())) {
			for (ParentReference parent : file.getParents()) {
				if (id.equals(parent.getId()) && mFiles.containsKey(file.getId())) {
					delete(file.getId());
				}
			}
		}
	}

	private void send(HttpExchange ex, int code, Object json) throws IOException {
		byte[] bytes = mJson.toString(json).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(code, bytes.length);
		ex.getResponseBody().write(bytes);
	}

	private void error(HttpExchange ex, int code, String message) throws IOException {
		// Drive's error body also holds an errors array with domain and reason, but this one has
		// only code and message, so a client that reads the reasons finds none.
		String json = "{\"error\":{\"code\":" + code + ",\"message\":" + mJson.toString(message) + "}}";
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		ex.sendResponseHeaders(code, bytes.length);
		ex.getResponseBody().write(bytes);
	}

	private static byte[] body(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		byte[] raw = in.readAllBytes();
		if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding")) && raw.length > 0) {
			return new GZIPInputStream(new ByteArrayInputStream(raw)).readAllBytes();
		}
		return raw;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	private static String utf8(byte[] body) {
		return new String(body, StandardCharsets.UTF_8);
	}
}
