/*
 * Stand-in for the app's video portal, which can't be had here: a small HTTP server on
 * 127.0.0.1:80 that answers the four portal host names (the hosts file points them here). Every
 * answer is computed from the catalogue beside this file (catalogue.json) and the request. Likes,
 * device registrations and uploads live in memory while it runs; uploaded files go to a temporary
 * folder. Start it alone with: mvn -q compile exec:java -Dexec.mainClass=portal.PortalServer
 */
package portal;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public final class PortalServer {

    public static final class Genre {
        String GENRE;
        String GENRE_IMAGE;
    }

    public static final class Video {
        String ID, PROG_NAME, GENRE, STREAM_TYPE, PLAY_URL, DOWNLOAD_LINK, IMAGE_240, IMAGE_480, FILE_SIZE;
        int HITS, LIKES, DISLIKES, APP_WEIGHT;
        boolean BANNER;
    }

    private static final class Catalogue {
        List<Genre> genres;
        List<Video> videos;
    }

    /** One upload as it arrived: its fields and where its file was stored. */
    public static final class Upload {
        public final Map<String, String> fields = new LinkedHashMap<>();
        public Path file;
    }

    private static PortalServer running;

    public final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
    public final List<Upload> uploads = new CopyOnWriteArrayList<>();
    public final List<Map<String, String>> homeRequests = new CopyOnWriteArrayList<>();
    private final Gson gson = new Gson();
    private final Catalogue catalogue;
    private final Path uploadDir;
    private HttpServer server;

    private PortalServer(Catalogue catalogue) throws IOException {
        this.catalogue = catalogue;
        this.uploadDir = Files.createTempDirectory("portal-uploads");
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Portal stand-in listening on 127.0.0.1:80");
        Thread.currentThread().join();
    }

    /** Starts the server once per process and returns it. */
    public static synchronized PortalServer start() throws IOException {
        if (running == null) {
            String json = new String(Files.readAllBytes(Paths.get("stubs", "portal", "catalogue.json")), StandardCharsets.UTF_8);
            PortalServer portal = new PortalServer(new Gson().fromJson(json, Catalogue.class));
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            server.createContext("/VP/homePageData.action", portal.json(portal::home));
            server.createContext("/VP/contentsJsonData.action", portal.json(portal::contents));
            server.createContext("/VP/streamingJsonData.action", portal.json(portal::details));
            server.createContext("/VP/storeAnalytics.action", portal.json(portal::storeAnalytics));
            server.createContext("/Notifications/RegistrationRequest", portal.json(portal::register));
            server.createContext("/UploadAPI/FileUpload", portal::upload);
            server.createContext("/images/", portal::image);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
            portal.server = server;
            running = portal;
        }
        return running;
    }

    /** Stops the server, as when the portal can't be reached; start() brings it back. */
    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    private interface JsonAnswer {
        /** The object to send as JSON, or null for 404. */
        Object answer(Map<String, String> query);
    }

    private HttpHandler json(JsonAnswer answer) {
        return exchange -> {
            Object body;
            synchronized (this) {
                body = answer.answer(query(exchange.getRequestURI().getRawQuery()));
            }
            if (body == null) {
                send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
            }
        };
    }

    private Object home(Map<String, String> query) {
        homeRequests.add(query);
        Map<String, Object> home = new LinkedHashMap<>();
        List<Video> banners = new ArrayList<>();
        for (Video video : catalogue.videos) {
            if (video.BANNER) {
                banners.add(video);
            }
        }
        home.put("bannersection", banners);
        home.put("genresection", catalogue.genres);
        return home;
    }

    /** jqGrid's paging: one page of the matching videos, sorted by sidx in sord's order. */
    private Object contents(Map<String, String> query) {
        String field = query.get("searchField");
        String value = query.get("searchString");
        boolean contains = "cn".equals(query.get("searchOper"));
        List<Video> matches = new ArrayList<>();
        for (Video video : catalogue.videos) {
            if (value == null || field == null) {
                matches.add(video);
                continue;
            }
            String actual = String.valueOf(value(video, field)).toLowerCase();
            String wanted = value.toLowerCase();
            if (contains ? actual.contains(wanted) : actual.equals(wanted)) {
                matches.add(video);
            }
        }
        String sidx = query.get("sidx");
        if (sidx != null && !sidx.isEmpty()) {
            Comparator<Video> order = Comparator.comparing(video -> (Comparable) value(video, sidx));
            matches.sort("desc".equalsIgnoreCase(query.get("sord")) ? order.reversed() : order);
        }
        int rows = Math.max(1, number(query.get("rows"), 10));
        int page = Math.max(1, number(query.get("page"), 1));
        int records = matches.size();
        int from = Math.min(records, (page - 1) * rows);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("page", page);
        answer.put("total", (records + rows - 1) / rows);
        answer.put("records", records);
        answer.put("rows", matches.subList(from, Math.min(records, from + rows)));
        return answer;
    }

    private Object details(Map<String, String> query) {
        Video video = find(query.get("ID"));
        return video == null ? null : Collections.singletonMap("a", video);
    }

    private Object storeAnalytics(Map<String, String> query) {
        Video video = find(query.get("ID"));
        if (video == null) {
            return null;
        }
        video.LIKES += number(query.get("LIKES"), 0);
        video.DISLIKES += number(query.get("DISLIKES"), 0);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("ID", video.ID);
        answer.put("LIKES", video.LIKES);
        answer.put("DISLIKES", video.DISLIKES);
        return answer;
    }

    private Object register(Map<String, String> query) {
        if (query.get("regID") == null) {
            return null;
        }
        registrations.add(query);
        return Collections.singletonMap("status", "registered");
    }

    /** A multipart/form-data POST: stores the file part and records the other parts. */
    private void upload(HttpExchange exchange) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        int at = type.indexOf("boundary=");
        if (!"POST".equals(exchange.getRequestMethod()) || at < 0) {
            send(exchange, 400, "text/plain", "multipart POST expected".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String boundary = "--" + type.substring(at + 9).replace("\"", "").trim();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        Upload upload = new Upload();
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4, Math.max(headerEnd + 4, part.length() - 2));
            String name = attribute(headers, "name");
            String filename = attribute(headers, "filename");
            if (filename != null) {
                Path file = uploadDir.resolve(System.nanoTime() + "-" + Paths.get(filename).getFileName());
                Files.write(file, content.getBytes(StandardCharsets.ISO_8859_1));
                upload.file = file;
            } else if (name != null) {
                upload.fields.put(name, new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        if (upload.file == null) {
            send(exchange, 400, "text/plain", "no file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        uploads.add(upload);
        send(exchange, 200, "text/plain", "uploaded".getBytes(StandardCharsets.UTF_8));
    }

    /** A plain placeholder: one solid colour, taken from the image's name. */
    private void image(HttpExchange exchange) throws IOException {
        BufferedImage image = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((exchange.getRequestURI().getPath().hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, color.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        send(exchange, 200, "image/png", png.toByteArray());
    }

    private static String attribute(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private Video find(String id) {
        for (Video video : catalogue.videos) {
            if (video.ID.equals(id)) {
                return video;
            }
        }
        return null;
    }

    private static Object value(Video video, String field) {
        try {
            Field f = Video.class.getDeclaredField(field);
            Object value = f.get(video);
            return value == null ? "" : value;
        } catch (ReflectiveOperationException e) {
            return "";
        }
    }

    private static int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
