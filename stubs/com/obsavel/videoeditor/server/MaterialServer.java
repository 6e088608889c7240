// Stand-in for the material/theme server (not available): a small local HTTP server
// (com.sun.net.httpserver) that answers the music store, download and theme-list requests from a
// folder of material files and its store.json description of categories, tags and materials.
package com.obsavel.videoeditor.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves (all POST bodies are JSON, replies JSON unless noted):
 * <ul>
 * <li>/musicClient/getMusicTypeList.htm: categories from startId on, a page at a time, with all tags</li>
 * <li>/musicClient/getMusicAllTagList.htm: the tag groups</li>
 * <li>/musicClient/getMusicMaterialList.htm: the materials of categoryId or tagId</li>
 * <li>/musicClient/downloadMaterial.htm?materialId=N: with isFirst a probe answered with the
 * header "ContentLengths", otherwise the file's bytes from the RANGE start on (206)</li>
 * <li>/musicClient/reportMaterialDownload.htm: records the report</li>
 * <li>/themeClient/getThemes.htm: the materials of the requested materialType (default 5)</li>
 * <li>/files/NAME: a file of the folder (icons)</li>
 * </ul>
 * store.json: {"pageSize": 50, "categories": [{"id", "name", "icon", "ver_code"}],
 * "tags": [{"id", "name"}], "tagGroups": [{"name", "icon", "tags": [tag ids]}],
 * "materials": [{"id", "name", "file", "type", "category", "tags": [tag ids], "ver_code", "icon"}]}.
 * It is read again on every request, so edits show at once.
 */
public class MaterialServer {
    private final File folder;
    private final HttpServer server;
    private final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
    private volatile boolean failing;
    private volatile int cutAfter = -1;

    public MaterialServer(File folder, String host, int port) throws IOException {
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    dispatch(exchange);
                } catch (Exception e) {
                    send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                } finally {
                    exchange.close();
                }
            }
        });
    }

    public static MaterialServer start(File folder, int port) throws IOException {
        MaterialServer s = new MaterialServer(folder, "127.0.0.1", port);
        s.server.start();
        return s;
    }

    /** Arguments: the folder (with store.json) and the port (0 = any free port). */
    public static void main(String[] args) throws IOException {
        if (args.length < 1) {
            System.err.println("usage: MaterialServer <folder> [port]");
            return;
        }
        MaterialServer s = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println(s.getUrl());
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** While set, every request is answered with HTTP 500. */
    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    /**
     * Breaks the next file download: it announces the whole length but sends only this many bytes
     * and closes, as a dropped connection would.
     */
    public void cutNextDownloadAfter(int bytes) {
        cutAfter = bytes;
    }

    /** The bodies of the download reports received, oldest first. */
    public List<String> getReports() {
        return new ArrayList<String>(reports);
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (failing) {
            send(exchange, 500, "text/plain", "failing".getBytes(StandardCharsets.UTF_8));
            return;
        }
        if (path.startsWith("/files/")) {
            File file = new File(folder, path.substring("/files/".length()));
            if (!file.isFile() || !file.getParentFile().getCanonicalFile().equals(folder.getCanonicalFile())) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
            return;
        }
        if (path.equals("/musicClient/downloadMaterial.htm")) {
            download(exchange, query);
            return;
        }
        JsonObject body = readBody(exchange);
        JsonObject store = JsonParser.parseString(new String(Files.readAllBytes(new File(folder, "store.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject reply;
        switch (path) {
            case "/musicClient/getMusicTypeList.htm":
                reply = categoryList(store, body);
                break;
            case "/musicClient/getMusicAllTagList.htm":
                reply = tagGroups(store);
                break;
            case "/musicClient/getMusicMaterialList.htm":
                reply = materialList(store, body, 7);
                break;
            case "/themeClient/getThemes.htm":
                reply = materialList(store, body, 5);
                break;
            case "/musicClient/reportMaterialDownload.htm":
                reports.add(body.toString());
                reply = new JsonObject();
                reply.addProperty("retCode", 1);
                break;
            default:
                send(exchange, 404, "text/plain", new byte[0]);
                return;
        }
        send(exchange, 200, "application/json; charset=utf-8", new Gson().toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private JsonObject categoryList(JsonObject store, JsonObject body) {
        int pageSize = store.has("pageSize") ? store.get("pageSize").getAsInt() : 50;
        int startId = intOf(body, "startId", 0);
        JsonArray categories = arrayOf(store, "categories");
        JsonArray page = new JsonArray();
        for (int i = startId; i < categories.size() && i < startId + pageSize; i++) {
            JsonObject c = categories.get(i).getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("id", c.get("id").getAsInt());
            item.addProperty("name", c.get("name").getAsString());
            item.addProperty("icon_url", fileUrl(c, "icon"));
            item.addProperty("ver_code", intOf(c, "ver_code", 1));
            page.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("retCode", 1);
        // The cursor of the next page, 0 once everything was sent.
        reply.addProperty("nextStartId", startId + pageSize < categories.size() ? startId + pageSize : 0);
        reply.add("musicTypelist", page);
        reply.add("musicTaglist", tagsOf(store, null));
        return reply;
    }

    private JsonObject tagGroups(JsonObject store) {
        JsonArray groups = new JsonArray();
        for (JsonElement element : arrayOf(store, "tagGroups")) {
            JsonObject g = element.getAsJsonObject();
            JsonObject group = new JsonObject();
            group.addProperty("name", g.get("name").getAsString());
            group.addProperty("icon_url", fileUrl(g, "icon"));
            group.add("taglist", tagsOf(store, arrayOf(g, "tags")));
            groups.add(group);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("retCode", 1);
        reply.add("musicAllTaglist", groups);
        return reply;
    }

    private JsonObject materialList(JsonObject store, JsonObject body, int defaultType) {
        int type = intOf(body, "materialType", defaultType);
        JsonArray list = new JsonArray();
        Map<Integer, String> tagNames = new HashMap<Integer, String>();
        for (JsonElement t : arrayOf(store, "tags")) {
            tagNames.put(t.getAsJsonObject().get("id").getAsInt(), t.getAsJsonObject().get("name").getAsString());
        }
        for (JsonElement element : arrayOf(store, "materials")) {
            JsonObject m = element.getAsJsonObject();
            if (intOf(m, "type", 7) != type) {
                continue;
            }
            List<Integer> tags = new ArrayList<Integer>();
            for (JsonElement t : arrayOf(m, "tags")) {
                tags.add(t.getAsInt());
            }
            if (body.has("categoryId") && intOf(m, "category", -1) != intOf(body, "categoryId", 0)) {
                continue;
            }
            if (body.has("tagId") && !tags.contains(intOf(body, "tagId", 0))) {
                continue;
            }
            StringBuilder merged = new StringBuilder();
            for (Integer tag : tags) {
                if (tagNames.containsKey(tag)) {
                    merged.append(merged.length() > 0 ? "," : "").append(tagNames.get(tag));
                }
            }
            int id = m.get("id").getAsInt();
            String file = m.get("file").getAsString();
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("material_name", m.get("name").getAsString());
            item.addProperty("material_type", type);
            item.addProperty("ver_code", intOf(m, "ver_code", 1));
            item.addProperty("is_pro", intOf(m, "is_pro", 0));
            item.addProperty("material_icon", m.has("icon") ? m.get("icon").getAsString() : "");
            item.addProperty("material_pic", m.has("icon") ? m.get("icon").getAsString() : "");
            item.addProperty("tag_name_merge", merged.toString());
            item.addProperty("down_zip_url", getUrl() + "/musicClient/downloadMaterial.htm?materialId=" + id
                    + "&fileName=" + file);
            list.add(item);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("retCode", 1);
        reply.addProperty("nextStartId", 0);
        reply.addProperty("resource_url", getUrl() + "/files/");
        reply.add("materiallist", list);
        return reply;
    }

    /** The probe (isFirst present) answers the length in "ContentLengths"; the download honours RANGE. */
    private void download(HttpExchange exchange, Map<String, String> query) throws IOException {
        JsonObject store = JsonParser.parseString(new String(Files.readAllBytes(new File(folder, "store.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        File file = null;
        for (JsonElement element : arrayOf(store, "materials")) {
            JsonObject m = element.getAsJsonObject();
            if (String.valueOf(m.get("id").getAsInt()).equals(query.get("materialId"))) {
                file = new File(folder, m.get("file").getAsString());
            }
        }
        if (file == null || !file.isFile()) {
            send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        long length = file.length();
        if (query.containsKey("isFirst")) {
            exchange.getResponseHeaders().set("ContentLengths", String.valueOf(length));
            send(exchange, 200, "text/plain", new byte[0]);
            return;
        }
        long start = 0;
        long end = length - 1;
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            String[] parts = range.substring("bytes=".length()).split("-", -1);
            start = Long.parseLong(parts[0].trim());
            if (parts.length > 1 && !parts[1].trim().isEmpty()) {
                end = Math.min(end, Long.parseLong(parts[1].trim()));
            }
        }
        if (start > end) {
            send(exchange, 416, "text/plain", new byte[0]);
            return;
        }
        byte[] bytes = new byte[(int) (end - start + 1)];
        RandomAccessFile in = new RandomAccessFile(file, "r");
        try {
            in.seek(start);
            in.readFully(bytes);
        } finally {
            in.close();
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + length);
        int cut = cutAfter;
        if (cut >= 0 && cut < bytes.length) {
            cutAfter = -1;
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(range != null ? 206 : 200, bytes.length);
            exchange.getResponseBody().write(bytes, 0, cut);
            exchange.getResponseBody().flush();
            return;
        }
        send(exchange, range != null ? 206 : 200, "application/octet-stream", bytes);
    }

    private JsonArray tagsOf(JsonObject store, JsonArray ids) {
        JsonArray tags = new JsonArray();
        for (JsonElement element : arrayOf(store, "tags")) {
            JsonObject t = element.getAsJsonObject();
            if (ids == null || ids.contains(t.get("id"))) {
                JsonObject tag = new JsonObject();
                tag.addProperty("id", t.get("id").getAsInt());
                tag.addProperty("name", t.get("name").getAsString());
                tags.add(tag);
            }
        }
        return tags;
    }

    private String fileUrl(JsonObject object, String key) {
        return object.has(key) ? getUrl() + "/files/" + object.get(key).getAsString() : "";
    }

    private static JsonArray arrayOf(JsonObject object, String key) {
        return object.has(key) ? object.getAsJsonArray(key) : new JsonArray();
    }

    private static int intOf(JsonObject object, String key, int fallback) {
        if (!object.has(key) || object.get(key).isJsonNull()) {
            return fallback;
        }
        try {
            return object.get(key).getAsInt();
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static JsonObject readBody(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        String text = out.toString("UTF-8").trim();
        if (text.isEmpty()) {
            return new JsonObject();
        }
        JsonElement element = JsonParser.parseString(text);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
