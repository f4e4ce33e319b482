/*
 * A plain stand-in for the scene server that RaveSceneClient polls while a skin is designed: the
 * JDK's HTTP server on 127.0.0.1 serving the files of one folder, with their MD5s, in the form the
 * client reads. Point the SDK at it with RaveSettings "SceneServerHost" = {@link #getHost()}.
 */
package co.midalor.sceneserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * GET /version gives {"scene-server-version":...}; GET /all-resources lists every file under the
 * folder as {"resources":[{"file_path","md5_hash","last_modified","file_size"}]} with paths
 * relative to the folder; GET /resource-content?filepath=P gives the bytes of that file. The
 * listing is read from the folder on each call, so a changed file shows a new MD5.
 */
public final class SceneServerStandIn {
    private static final String VERSION = "1.0";
    private static final String JSON = "application/json";
    private static final String BINARY = "application/octet-stream";

    private final HttpServer server;
    private final Path folder;

    private SceneServerStandIn(HttpServer server, Path folder) {
        this.server = server;
        this.folder = folder;
    }

    /** Serves the folder on 127.0.0.1 and the given port; 0 takes any free port. */
    public static SceneServerStandIn start(File folder, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        SceneServerStandIn standIn = new SceneServerStandIn(server, folder.toPath().toAbsolutePath().normalize());
        server.createContext("/", standIn::handle);
        server.start();
        return standIn;
    }

    /** "host:port", the form of the SceneServerHost setting. */
    public String getHost() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/version")) {
                reply(exchange, 200, JSON, new JSONObject().put("scene-server-version", VERSION).toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/all-resources")) {
                reply(exchange, 200, JSON, listResources().toString().getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/resource-content")) {
                Path file = resolve(queryValue(exchange.getRequestURI().getRawQuery(), "filepath"));
                if (file == null || !Files.isRegularFile(file)) {
                    reply(exchange, 404, BINARY, new byte[0]);
                } else {
                    reply(exchange, 200, BINARY, Files.readAllBytes(file));
                }
            } else {
                reply(exchange, 404, BINARY, new byte[0]);
            }
        } catch (Exception e) {
            reply(exchange, 500, BINARY, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject listResources() throws Exception {
        JSONArray resources = new JSONArray();
        List<Path> files;
        try (Stream<Path> walk = Files.walk(folder)) {
            files = walk.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
        for (Path file : files) {
            resources.put(new JSONObject()
                    .put("file_path", folder.relativize(file).toString().replace(File.separatorChar, '/'))
                    .put("md5_hash", md5(Files.readAllBytes(file)))
                    .put("last_modified", Files.getLastModifiedTime(file).toMillis())
                    .put("file_size", Files.size(file)));
        }
        return new JSONObject().put("resources", resources);
    }

    /** The file inside the folder, or null for a path that leaves it. */
    private Path resolve(String relativePath) {
        if (relativePath == null) {
            return null;
        }
        Path file = folder.resolve(relativePath).normalize();
        return file.startsWith(folder) ? file : null;
    }

    private static String queryValue(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && pair.substring(0, eq).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String md5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }

    private static void reply(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
