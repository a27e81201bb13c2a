package standin;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * STAND-IN, not the real services: a small replacement for the two servers the app calls and that
 * can't be had here, the rundown API (rundown.example) and the media API (api.example).
 *
 * A plain JDK HTTP server on this machine's loopback. The app's code is unchanged: the JVM is
 * pointed at this server as its HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort), so request
 * lines arrive in absolute form, "GET http://api.example/... HTTP/1.1". The request target is
 * everything between the method and the last " HTTP/", so a raw space in it does no harm. Every
 * answer is worked out from the request and the data files beside this folder: channels.txt
 * (id|name) and schedule.txt (channel|days|HH:mm|title).
 *
 * Run alone: java stubs/standin/StandInServer.java [port] (data from stubs/, feedback to
 * target/feedback.log).
 */
public class StandInServer implements Closeable {
    private static final String IMAGE_PATH = "/media-api/images/";

    private final Map<String, String> channels = new LinkedHashMap<>();
    private final List<String[]> schedule = new ArrayList<>();
    private final Path feedbackLog;
    private final ServerSocket serverSocket;

    public StandInServer(int port, Path dataDir, Path feedbackLog) throws IOException {
        for (String[] row : read(dataDir.resolve("channels.txt"), 2)) {
            channels.put(row[0], row[1]);
        }
        schedule.addAll(read(dataDir.resolve("schedule.txt"), 4));
        this.feedbackLog = feedbackLog;
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::acceptLoop, "stand-in-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StandInServer server = new StandInServer(port, Paths.get("stubs"), Paths.get("target", "feedback.log"));
        System.out.println("stand-in listening on 127.0.0.1:" + server.getPort());
        Thread.currentThread().join();
    }

    private static List<String[]> read(Path file, int fields) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                rows.add(line.split("\\|", fields));
            }
        }
        return rows;
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> serve(socket), "stand-in-request");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = new BufferedInputStream(s.getInputStream());
            String requestLine = readLine(in);
            int firstSpace = requestLine.indexOf(' ');
            int version = requestLine.lastIndexOf(" HTTP/");
            if (firstSpace < 0 || version <= firstSpace) {
                respond(s.getOutputStream(), 400, "text/plain", bytes("bad request line"));
                return;
            }
            String method = requestLine.substring(0, firstSpace);
            String target = requestLine.substring(firstSpace + 1, version);
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));

            String host = headers.getOrDefault("host", "");
            if (target.startsWith("http://")) {
                int slash = target.indexOf('/', "http://".length());
                host = target.substring("http://".length(), slash < 0 ? target.length() : slash);
                target = slash < 0 ? "/" : target.substring(slash);
            }
            int question = target.indexOf('?');
            String path = question < 0 ? target : target.substring(0, question);
            Map<String, String> params = parse(question < 0 ? "" : target.substring(question + 1));
            if (method.equals("POST")) {
                params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            }
            handle(s.getOutputStream(), method, host.replaceFirst(":\\d+$", ""), path, params);
        } catch (IOException | RuntimeException e) {
            // The connection is dropped; the app sees a network error.
        }
    }

    private void handle(OutputStream out, String method, String host, String path, Map<String, String> params) throws IOException {
        if (host.equals("rundown.example") && path.equals("/api/rundown.php") && method.equals("GET")) {
            rundown(out, params.get("channel"), params.get("tgl"));
        } else if (host.equals("api.example") && path.equals("/media-api/api/video/thumb-channel") && method.equals("GET")) {
            thumbnail(out, knownName(params.getOrDefault("name", "")));
        } else if (host.equals("api.example") && path.equals("/media-api/api/video/thumb-tv-show") && method.equals("GET")) {
            String channel = channelName(params.getOrDefault("channelName", ""));
            String show = params.getOrDefault("tvShowName", "");
            thumbnail(out, channel != null && hasShow(channel, show) ? channel + " " + show : null);
        } else if (host.equals("api.example") && path.equals("/media-api/api/feedback/send") && method.equals("POST")) {
            feedback(out, params);
        } else if (host.equals("api.example") && path.startsWith(IMAGE_PATH) && path.endsWith(".png") && method.equals("GET")) {
            image(out, path.substring(IMAGE_PATH.length(), path.length() - ".png".length()));
        } else {
            respond(out, 404, "text/plain", bytes("not found: " + host + path));
        }
    }

    /** The channel's shows on the weekday of the date, in time order: "HH:mm:Title;...". */
    private void rundown(OutputStream out, String channelId, String date) throws IOException {
        LocalDate day;
        try {
            day = LocalDate.parse(date == null ? "" : date);
        } catch (DateTimeParseException e) {
            respond(out, 400, "text/plain", bytes("tgl must be yyyy-MM-dd"));
            return;
        }
        String weekday = day.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.ENGLISH);
        List<String[]> shows = new ArrayList<>();
        for (String[] row : schedule) {
            if (row[0].equals(channelId) && (row[1].equals("daily") || List.of(row[1].split(",")).contains(weekday))) {
                shows.add(row);
            }
        }
        shows.sort((a, b) -> a[2].compareTo(b[2]));
        StringBuilder body = new StringBuilder();
        for (String[] show : shows) {
            body.append(show[2]).append(':').append(show[3]).append(';');
        }
        respond(out, 200, "text/plain; charset=utf-8", bytes(body.toString()));
    }

    private void thumbnail(OutputStream out, String name) throws IOException {
        if (name == null) {
            respond(out, 200, "application/json", json(false, "No thumbnail for this name", ""));
        } else {
            respond(out, 200, "application/json", json(true, "", "http://api.example" + IMAGE_PATH + slug(name) + ".png"));
        }
    }

    private void feedback(OutputStream out, Map<String, String> params) throws IOException {
        for (String field : new String[]{"name", "email", "feedback"}) {
            if (params.getOrDefault(field, "").trim().isEmpty()) {
                respond(out, 200, "application/json", json(false, "The field " + field + " is required", ""));
                return;
            }
        }
        String line = params.get("name") + "|" + params.get("email") + "|" + params.get("feedback").replace('\n', ' ') + "\n";
        synchronized (this) {
            Files.createDirectories(feedbackLog.toAbsolutePath().getParent());
            Files.write(feedbackLog, bytes(line), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        respond(out, 200, "application/json", json(true, "Thank you for your feedback", ""));
    }

    /** A solid placeholder picture, its colour taken from the name, for names the server knows. */
    private void image(OutputStream out, String slug) throws IOException {
        boolean known = false;
        for (String channel : channels.values()) {
            known |= slug(channel).equals(slug);
        }
        for (String[] row : schedule) {
            known |= slug(channels.get(row[0]) + " " + row[3]).equals(slug);
        }
        if (!known) {
            respond(out, 404, "text/plain", bytes("no image " + slug));
            return;
        }
        BufferedImage picture = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((slug.hashCode() & 0xffff) / 65536f, 0.55f, 0.85f);
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                picture.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        respond(out, 200, "image/png", png.toByteArray());
    }

    /** A channel's name, or "channel title" for one of its shows; null when unknown. */
    private String knownName(String name) {
        for (String channel : channels.values()) {
            if (channel.equalsIgnoreCase(name)) {
                return channel;
            }
            if (name.regionMatches(true, 0, channel + " ", 0, channel.length() + 1)
                    && hasShow(channel, name.substring(channel.length() + 1))) {
                return name;
            }
        }
        return null;
    }

    private String channelName(String name) {
        for (String channel : channels.values()) {
            if (channel.equalsIgnoreCase(name)) {
                return channel;
            }
        }
        return null;
    }

    private boolean hasShow(String channel, String title) {
        for (String[] row : schedule) {
            if (channel.equals(channels.get(row[0])) && !title.isEmpty() && row[3].equalsIgnoreCase(title)) {
                return true;
            }
        }
        return false;
    }

    private static String slug(String name) {
        return name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new HashMap<>();
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static byte[] json(boolean success, String message, String data) {
        return bytes("{\"success\":" + success + ",\"message\":\"" + escape(message) + "\",\"data\":\"" + escape(data) + "\"}");
    }

    private static String escape(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }

    private static void respond(OutputStream out, int status, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + status + (status == 200 ? " OK" : " Error") + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(bytes(head));
        out.write(body);
        out.flush();
    }
}
