/*
 * Stand-in for the wallpaper server, which can't be reached here: a small working server on the
 * JDK's own HTTP server, listening on loopback only. It serves the image files of one folder:
 * key = the file's name, c = its last-modified time in ms, l = its likes, kept in memory from 0.
 * The API (fetch_bg, mostlike, random, like) is at url(), the images at imageUrl() + tier + key.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class WallpaperServer {
    public static final int PAGE = 10;
    private static final List<String> TIERS = Arrays.asList("240_240", "480_480", "720_720", "1080_1080", "1920_1920");

    private final HttpServer server;
    private final File folder;
    private final int versionNumber;
    private final Map<String, Integer> likes = new ConcurrentHashMap<>();
    private final Random random = new Random();
    /** Every request's path and query, in the order they came. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    /** Serves the images of folder; versionNumber is the "vn" that fetch_bg reports. */
    public WallpaperServer(File folder, int versionNumber) throws IOException {
        this.folder = folder;
        this.versionNumber = versionNumber;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public String imageUrl() {
        return url() + "img/";
    }

    public void stop() {
        server.stop(0);
    }

    public int likes(String key) {
        return likes.getOrDefault(key, 0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        requests.add(path + (query == null ? "" : "?" + query));
        Map<String, String> params = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        List<File> images = images();
        switch (path) {
            case "/fetch_bg": {
                List<File> page = new ArrayList<>();
                for (File f : images) {
                    if (!params.containsKey("ts") || f.lastModified() < Long.parseLong(params.get("ts"))) page.add(f);
                }
                send(exchange, 200, "{\"d\":" + json(page.subList(0, Math.min(PAGE, page.size())))
                        + ",\"vn\":" + versionNumber + "}");
                return;
            }
            case "/mostlike": {
                images.sort(Comparator.comparingInt((File f) -> -likes(f.getName())));
                int offset = Math.min(images.size(), Integer.parseInt(params.getOrDefault("of", "0")));
                send(exchange, 200, "{\"d\":" + json(images.subList(offset, Math.min(offset + PAGE, images.size()))) + "}");
                return;
            }
            case "/random": {
                List<File> one = images.isEmpty() ? images : Arrays.asList(images.get(random.nextInt(images.size())));
                send(exchange, 200, "{\"d\":\"" + json(one).replace("\"", "\\\"") + "\"}");
                return;
            }
            case "/like": {
                String key = params.get("d");
                if (key == null || !new File(folder, key).isFile()) break;
                send(exchange, 200, "{\"i\":\"" + key + "\",\"l\":" + likes.merge(key, 1, Integer::sum) + "}");
                return;
            }
            default: {
                // <tier>/<key> under img/
                String[] parts = path.split("/");
                if (parts.length == 4 && parts[1].equals("img") && TIERS.contains(parts[2])) {
                    File file = new File(folder, parts[3]);
                    if (file.isFile()) {
                        byte[] bytes = Files.readAllBytes(file.toPath());
                        exchange.sendResponseHeaders(200, bytes.length);
                        try (OutputStream out = exchange.getResponseBody()) {
                            out.write(bytes);
                        }
                        return;
                    }
                }
            }
        }
        send(exchange, 404, "{}");
    }

    /** The folder's images, newest first. */
    private List<File> images() {
        File[] files = folder.listFiles(File::isFile);
        List<File> list = new ArrayList<>(files == null ? new ArrayList<>() : Arrays.asList(files));
        list.sort(Comparator.comparingLong(File::lastModified).reversed());
        return list;
    }

    private String json(List<File> files) {
        StringBuilder sb = new StringBuilder("[");
        for (File f : files) {
            if (sb.length() > 1) sb.append(',');
            sb.append("{\"i\":\"").append(f.getName()).append("\",\"l\":").append(likes(f.getName()))
                    .append(",\"c\":").append(f.lastModified()).append('}');
        }
        return sb.append(']').toString();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
