// Stand-in for the app's API server (www.update-server.example) and image host (img.example),
// which cannot be had: one small HTTP server on 127.0.0.1 that works on a data folder.
//
// Data folder:
//   release.json  {"verCode":2,"verName":"1.1","file":"evrafen-parents.apk"}
//   users.json    [{"id":7,"telNumber":"13800000000","password":"pw","avatar":"a.jpg","lang":"zh","online":false}]
//   albums.json   [{"id":1,"userId":7,"fileNewName":"b.jpg"}]
//   any other file is served as /<name> (the APK, images); uploads are stored here as <random>.jpg.
// A missing users.json or albums.json counts as []. Changes are written back to the JSON files.
//
// Answers (every one with Access-Control-Allow-Origin: *):
//   GET  /app/user/api/ver -> {"verCode":..,"verName":..,"filePath":"http://www.update-server.example/<file>"};
//        404 without release.json
//   GET  /app/user/api/login?telphone=&password= -> {"code":0,"data":user without password}; sets online
//   GET  /app/user/api/album?userId= -> {"code":0,"data":[{"id":..,"fileNewName":..}]}
//   GET  /app/user/api/delete_user_album?albumIds=1,2&userId= -> {"code":0}; deletes the files too
//   GET  /app/user/api/delete_online_url?userId=&telphone= -> {"code":0}; sets online false
//   POST /app/user/api/uploadImage {"file":"<base64 JPEG>","uid":"7"} -> {"code":0,"data":{"fileNewName":..}};
//        adds the image to the user's album
//   POST /app/user/api/uploadAvatar (same body and answer) -> sets the user's avatar instead
//   GET  /app/user/api/<anything else> -> 404
//   GET  /<name> -> that file of the folder (not *.json, no '/', no leading '.'), else 404
// Every JSON answer carries "code" and "msg" ("" on success); failures answer {"code":1,"msg":"..."}.
//
// Usage: java -cp <classes>:<fastjson.jar> server.ApiServer <dataDir> [port, default 80]
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Routes every request through handle, which sends paths outside the API prefix to serveFile and
 * maps each API name to a helper that returns a JSONObject, where null becomes a 404 and any
 * thrown exception becomes a 500 carrying the exception text, and the exchange is closed in every
 * case. All state lives in the data folder: each helper rereads users.json or albums.json through
 * readArray, edits the parsed array in place and writes the whole array back with write, so
 * nothing is kept in memory between requests. Query strings are URL-decoded into a map in which a
 * key without '=' maps to "" and a repeated key keeps its last value. A new album entry gets an id
 * one above the largest existing id, or 1 when the list is empty. For example, with ids 1 and 4
 * the next id is 5.
 */
public final class ApiServer implements HttpHandler {
    private static final String API = "/app/user/api/";
    private static final String USERS = "users.json";
    private static final String ALBUMS = "albums.json";

    private final File dir;

    private ApiServer(File dir) {
        this.dir = dir;
    }

    public static void main(String[] args) throws IOException {
        start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 80);
    }

    /** Starts the server on 127.0.0.1:port; stop it with stop(0) on the returned server. */
    public static HttpServer start(File dataDir, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new ApiServer(dataDir));
        server.start();
        System.out.println("listening on 127.0.0.1:" + port + ", data " + dataDir);
        return server;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!path.startsWith(API)) {
                serveFile(exchange, path.substring(1));
                return;
            }
            Map<String, String> q = parseQuery(exchange.getRequestURI().getRawQuery());
            String name = path.substring(API.length());
            JSONObject answer;
            if (name.equals("ver")) {
                answer = version();
            } else if (name.equals("login")) {
                answer = login(q.get("telphone"), q.get("password"));
            } else if (name.equals("album")) {
                answer = album(q.get("userId"));
            } else if (name.equals("delete_user_album")) {
                answer = deleteAlbum(q.get("albumIds"), q.get("userId"));
            } else if (name.equals("delete_online_url")) {
                answer = offline(q.get("userId"), q.get("telphone"));
            } else if (name.equals("uploadImage") || name.equals("uploadAvatar")) {
                answer = upload(JSON.parseObject(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)),
                        name.equals("uploadAvatar"));
            } else {
                answer = null;
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", answer.toJSONString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JSONObject version() throws IOException {
        File file = new File(dir, "release.json");
        if (!file.exists()) {
            return null;
        }
        JSONObject release = JSON.parseObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        JSONObject answer = new JSONObject(true);
        answer.put("verCode", release.get("verCode"));
        answer.put("verName", release.get("verName"));
        answer.put("filePath", "http://www.update-server.example/" + release.getString("file"));
        return answer;
    }

    private JSONObject login(String telphone, String password) throws IOException {
        JSONArray users = readArray(USERS);
        for (Object o : users) {
            JSONObject user = (JSONObject) o;
            if (telphone != null && telphone.equals(user.getString("telNumber"))
                    && password != null && password.equals(user.getString("password"))) {
                user.put("online", true);
                write(USERS, users);
                JSONObject data = new JSONObject(true);
                data.putAll(user);
                data.remove("password");
                return result(0, "data", data);
            }
        }
        return result(1, "msg", "手机号或密码错误");
    }

    private JSONObject album(String userId) throws IOException {
        JSONArray data = new JSONArray();
        for (Object o : readArray(ALBUMS)) {
            JSONObject photo = (JSONObject) o;
            if (photo.getString("userId").equals(userId)) {
                JSONObject item = new JSONObject(true);
                item.put("id", photo.get("id"));
                item.put("fileNewName", photo.get("fileNewName"));
                data.add(item);
            }
        }
        return result(0, "data", data);
    }

    private JSONObject deleteAlbum(String albumIds, String userId) throws IOException {
        Set<String> ids = new HashSet<String>();
        for (String id : String.valueOf(albumIds).split(",")) {
            ids.add(id.trim());
        }
        JSONArray albums = readArray(ALBUMS);
        int removed = 0;
        for (Iterator<Object> it = albums.iterator(); it.hasNext(); ) {
            JSONObject photo = (JSONObject) it.next();
            if (ids.contains(photo.getString("id")) && photo.getString("userId").equals(userId)) {
                new File(dir, photo.getString("fileNewName")).delete();
                it.remove();
                removed++;
            }
        }
        if (removed == 0) {
            return result(1, "msg", "照片不存在");
        }
        write(ALBUMS, albums);
        return result(0, null, null);
    }

    private JSONObject offline(String userId, String telphone) throws IOException {
        JSONArray users = readArray(USERS);
        JSONObject user = findUser(users, userId);
        if (user == null || !user.getString("telNumber").equals(telphone)) {
            return result(1, "msg", "用户不存在");
        }
        user.put("online", false);
        write(USERS, users);
        return result(0, null, null);
    }

    private JSONObject upload(JSONObject body, boolean avatar) throws IOException {
        JSONArray users = readArray(USERS);
        JSONObject user = findUser(users, body.getString("uid"));
        if (user == null) {
            return result(1, "msg", "用户不存在");
        }
        String name = UUID.randomUUID().toString().replace("-", "") + ".jpg";
        Files.write(new File(dir, name).toPath(), Base64.getMimeDecoder().decode(body.getString("file")));
        if (avatar) {
            user.put("avatar", name);
            write(USERS, users);
        } else {
            JSONArray albums = readArray(ALBUMS);
            long nextId = 1;
            for (Object o : albums) {
                nextId = Math.max(nextId, ((JSONObject) o).getLongValue("id") + 1);
            }
            JSONObject photo = new JSONObject(true);
            photo.put("id", nextId);
            photo.put("userId", user.get("id"));
            photo.put("fileNewName", name);
            albums.add(photo);
            write(ALBUMS, albums);
        }
        JSONObject data = new JSONObject(true);
        data.put("fileNewName", name);
        return result(0, "data", data);
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        File file = new File(dir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".")
                || name.endsWith(".json") || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lower = name.toLowerCase();
        String type = "application/octet-stream";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            type = "image/jpeg";
        } else if (lower.endsWith(".png")) {
            type = "image/png";
        } else if (lower.endsWith(".apk")) {
            type = "application/vnd.android.package-archive";
        }
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static JSONObject findUser(JSONArray users, String id) {
        for (Object o : users) {
            JSONObject user = (JSONObject) o;
            if (id != null && id.equals(user.getString("id"))) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject result(int code, String key, Object value) {
        JSONObject answer = new JSONObject(true);
        answer.put("code", code);
        answer.put("msg", "");
        if (key != null) {
            answer.put(key, value);
        }
        return answer;
    }

    private JSONArray readArray(String name) throws IOException {
        File file = new File(dir, name);
        if (!file.exists()) {
            return new JSONArray();
        }
        return (JSONArray) JSON.parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8),
                Feature.OrderedField);
    }

    private void write(String name, JSONArray array) throws IOException {
        Files.write(new File(dir, name).toPath(), array.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> q = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
