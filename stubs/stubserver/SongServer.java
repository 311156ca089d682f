// Stand-in for the song server (the servlets the app calls under its built-in
// https://[regional.]chords-service.example:8443/servlets2/ address), which is not part of this project.
// A plain JDK HTTP server: it serves those servlets from its own catalogue (catalogue.txt beside this
// file), computing each reply from the request and the catalogue, and keeps what the app sends
// (complaints, chords, deleted accounts, the database it hands over with a sync) for later requests.
// Start it with `java stubs/stubserver/SongServer.java <port> [catalogue]`; README tells how to point
// the app at it.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

public final class SongServer {

    /** The protocol version the app accepts. */
    private static final int VERSION = 16;
    /** Error code of sync_songs when nothing more has changed. */
    private static final int NO_MORE_DATA = 7;
    /** Error code of delete_account for an account that is already deleted. */
    private static final int ACCOUNT_GONE = 5;
    /** Error code for an author or a song the catalogue doesn't hold. */
    private static final int NOT_FOUND = 8;

    private static final class Author {
        final String guid;
        final int lang;
        final long modified;
        final String name;

        Author(String[] f) {
            guid = f[1];
            lang = Integer.parseInt(f[2]);
            modified = Long.parseLong(f[3]);
            name = f[4];
        }
    }

    private static final class Song {
        final String guid;
        final int id;
        final String author;
        final int order;
        final int notation;
        final long modified;
        final String sender;
        final String name;
        final String text;

        Song(String[] f) {
            guid = f[1];
            id = Integer.parseInt(f[2]);
            author = f[3];
            order = Integer.parseInt(f[4]);
            notation = Integer.parseInt(f[5]);
            modified = Long.parseLong(f[6]);
            sender = f[7];
            name = f[8];
            text = f[9];
        }
    }

    /** A complaint as the app sent it. */
    public static final class Complaint {
        public final String userKey;
        public final String songGuid;
        public final String userName;
        public final String text;

        Complaint(String userKey, String songGuid, String userName, String text) {
            this.userKey = userKey;
            this.songGuid = songGuid;
            this.userName = userName;
            this.text = text;
        }
    }

    /** A chord as the app uploaded it. */
    public static final class Chord {
        public final String name;
        public final int instrument;
        public final List<String> layouts;

        Chord(String name, int instrument, List<String> layouts) {
            this.name = name;
            this.instrument = instrument;
            this.layouts = layouts;
        }
    }

    private final List<Author> authors = new ArrayList<>();
    private final List<Song> songs = new ArrayList<>();
    private final List<String[]> comments = new ArrayList<>();
    private final List<String[]> news = new ArrayList<>();
    private String[] settings;

    /** The user database guid of each user key (ehh0) that asked for one. */
    private final Map<String, String> userGuids = new HashMap<>();
    /** The last database each user key handed over with a sync. */
    private final Map<String, byte[]> databases = new HashMap<>();
    public final List<Complaint> complaints = new ArrayList<>();
    public final List<Chord> chords = new ArrayList<>();
    public final List<String> deletedAccounts = new ArrayList<>();

    /** How many requests it has answered. */
    public volatile int requests;

    private final SecureRandom random = new SecureRandom();
    private HttpServer http;

    public SongServer(Path catalogue) throws IOException {
        for (String line : Files.readAllLines(catalogue, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) continue;
            String[] f = line.split("\\|", -1);
            for (int i = 0; i < f.length; i++) f[i] = f[i].trim().replace("\\n", "\n");
            switch (f[0]) {
                case "author": authors.add(new Author(f)); break;
                case "song": songs.add(new Song(f)); break;
                case "comment": comments.add(f); break;
                case "news": news.add(f); break;
                case "settings": settings = f; break;
                default: throw new IOException("unknown record: " + line);
            }
        }
    }

    /** Serves on 127.0.0.1 at the port (0: a free one) and returns the port. */
    public int start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.start();
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The database the user key handed over with its last sync, or null. */
    public synchronized byte[] database(String userKey) {
        return databases.get(userKey);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Path catalogue = Paths.get(args.length > 1 ? args[1] : "stubs/stubserver/catalogue.txt");
        new SongServer(catalogue).start(port);
        System.out.println("Song server stand-in at http://127.0.0.1:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String reply;
        synchronized (this) {
            reply = reply(path.substring(path.lastIndexOf('/') + 1), params);
            requests++;
        }
        System.out.println("song server: " + exchange.getRequestMethod() + " " + path + " -> "
            + (reply == null ? 404 : reply.substring(0, Math.min(reply.length(), 80))));
        byte[] body = (reply == null ? "no such servlet" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply == null ? "text/plain" : "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parse(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) return params;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return params;
    }

    private String reply(String servlet, Map<String, String> p) {
        switch (servlet) {
            case "get_sync_data_size": return syncDataSize(p);
            case "sync_songs": return syncSongs(p);
            case "sync_authors": return syncAuthors(p);
            case "get_authors_songs": return authorsSongs(p);
            case "get_song": return song(p);
            case "get_news": return news(p);
            case "get_user_guid": return userGuid(p);
            case "delete_account": return deleteAccount(p);
            case "post_complain": return complain(p);
            case "add_accord": return addChord(p);
            default: return null;
        }
    }

    // --- servlets

    /**
     * Counts what a sync from the request's time will bring and gives the time it reaches: the
     * newest change of the catalogue, or for one language (l > 0) the app's own catalogue time (tt),
     * as that download brings the whole language.
     */
    private String syncDataSize(Map<String, String> p) {
        String j = p.get("j");
        if (j != null && !j.equals("null")) databases.put(p.get("ehh0"), Base64.getMimeDecoder().decode(j));
        int lang = Integer.parseInt(p.get("l"));
        Predicate<Long> changed = changedSince(Long.parseLong(p.get("t")), lang);
        long authorCount = authors.stream().filter(a -> inLanguage(a, lang) && changed.test(a.modified)).count();
        long songCount = songs.stream().filter(s -> inLanguage(s, lang) && changed.test(s.modified)).count();
        long commentCount = comments.stream().filter(c -> inLanguage(song(c[1]), lang) && changed.test(Long.parseLong(c[3]))).count();
        byte[] first = new byte[16];
        byte[] second = new byte[16];
        random.nextBytes(first);
        random.nextBytes(second);
        return ok()
            .append(",\"ac\":").append(authorCount)
            .append(",\"sc\":").append(songCount)
            .append(",\"ar\":").append(songCount)
            .append(",\"cc\":").append(commentCount)
            .append(",\"t\":").append(lang > 0 ? Long.parseLong(p.get("tt")) : newestChange())
            .append(",\"rn\":").append(1 + random.nextInt(0xFFFE))
            .append(",\"rs\":").append(quote(Base64.getEncoder().encodeToString(first)))
            .append(",\"ss\":").append(quote(Base64.getEncoder().encodeToString(second)))
            .append('}').toString();
    }

    /**
     * One bunch of changes: for the catalogue (l = -1) what changed at the first modification time
     * after t and not after tt, with that time; for one language its authors, songs and comments at
     * once, with the time unchanged. Nothing left gives the "no more data" error.
     */
    private String syncSongs(Map<String, String> p) {
        long since = Long.parseLong(p.get("t"));
        long until = Long.parseLong(p.get("tt"));
        int lang = Integer.parseInt(p.get("l"));
        Predicate<Long> window;
        long time = since;
        if (lang > 0) {
            window = m -> true;
        } else {
            long next = Long.MAX_VALUE;
            for (long m : modificationTimes()) {
                if (m > since && m <= until && m < next) next = m;
            }
            if (next == Long.MAX_VALUE) return error(NO_MORE_DATA);
            long bunch = next;
            window = m -> m == bunch;
            time = bunch;
        }
        StringBuilder authorList = new StringBuilder();
        for (Author a : authors) {
            if (inLanguage(a, lang) && window.test(a.modified)) append(authorList, author(a));
        }
        StringBuilder songList = new StringBuilder();
        StringBuilder links = new StringBuilder();
        for (Song s : songs) {
            if (!inLanguage(s, lang) || !window.test(s.modified)) continue;
            append(songList, songFields(s).append('}'));
            append(links, link(s));
        }
        StringBuilder commentList = new StringBuilder();
        for (String[] c : comments) {
            if (!inLanguage(song(c[1]), lang) || !window.test(Long.parseLong(c[3]))) continue;
            append(commentList, new StringBuilder("{\"g\":").append(quote(c[1]))
                .append(",\"c\":").append(c[2]).append(",\"m\":").append(c[3])
                .append(",\"u\":").append(text(c[4])).append(",\"t\":").append(text(c[5]))
                .append(",\"d\":0}"));
        }
        return ok().append(",\"t\":").append(time)
            .append(",\"a\":{\"a\":[").append(authorList).append("]}")
            .append(",\"m\":{\"s\":[").append(songList).append("],\"c\":[").append(links).append("]}")
            .append(",\"n\":{\"cm\":[").append(commentList).append("]}}").toString();
    }

    private String syncAuthors(Map<String, String> p) {
        int lang = Integer.parseInt(p.get("l"));
        StringBuilder list = new StringBuilder();
        for (Author a : authors) {
            if (a.lang == lang) append(list, author(a));
        }
        return ok().append(",\"a\":[").append(list).append("]}").toString();
    }

    private String authorsSongs(Map<String, String> p) {
        Author author = authors.stream().filter(a -> a.guid.equals(p.get("g"))).findFirst().orElse(null);
        if (author == null) return error(NOT_FOUND);
        StringBuilder songList = new StringBuilder();
        StringBuilder links = new StringBuilder();
        for (Song s : songs) {
            if (!s.author.equals(author.guid)) continue;
            append(songList, songFields(s).append(",\"l\":").append(s.order).append('}'));
            append(links, link(s));
        }
        return ok().append(",\"d\":").append(author(author))
            .append(",\"s\":[").append(songList).append("],\"c\":[").append(links).append("]}").toString();
    }

    /** A song by its guid (g) or, without one, by its server id (i). */
    private String song(Map<String, String> p) {
        String guid = p.get("g");
        String id = p.get("i");
        for (Song s : songs) {
            if (guid != null ? s.guid.equals(guid) : id != null && String.valueOf(s.id).equals(id)) {
                return ok().append(",\"d\":").append(songFields(s).append('}')).append('}').toString();
            }
        }
        return error(NOT_FOUND);
    }

    /** The settings, and the newest news of the request's region (l), else of any region. */
    private String news(Map<String, String> p) {
        StringBuilder reply = ok();
        if (settings != null) {
            reply.append(",\"bft\":").append(settings[1]).append(",\"adk\":").append(quote(settings[2]))
                .append(",\"apl\":").append(quote(settings[3])).append(",\"sofc\":").append(quote(settings[4]))
                .append(",\"susasm\":").append(settings[5]).append(",\"crybooa\":").append(settings[6]);
        }
        String[] item = newest(p.get("l"));
        if (item == null) item = newest("0");
        if (item != null) {
            reply.append(",\"g\":").append(item[2]).append(",\"t\":").append(text(item[3]))
                .append(",\"u1\":").append(text(item[4])).append(",\"u2\":").append(text(item[5]));
        }
        return reply.append('}').toString();
    }

    /** The user database guid of the user key, made on its first request. */
    private String userGuid(Map<String, String> p) {
        String guid = userGuids.computeIfAbsent(p.get("ehh0"), key -> UUID.randomUUID().toString());
        return ok().append(",\"ni\":").append(quote(guid)).append('}').toString();
    }

    /** Deletes the account of the user key with what it has handed over; a deleted one is gone. */
    private String deleteAccount(Map<String, String> p) {
        String key = p.get("ehh0");
        boolean known = userGuids.remove(key) != null | databases.remove(key) != null;
        if (!known && deletedAccounts.contains(key)) return error(ACCOUNT_GONE);
        deletedAccounts.add(key);
        return ok().append('}').toString();
    }

    private String complain(Map<String, String> p) {
        complaints.add(new Complaint(p.get("ehh0"), p.get("sg"), decode(p.get("un")), decode(p.get("ds"))));
        return ok().append('}').toString();
    }

    private String addChord(Map<String, String> p) {
        List<String> layouts = new ArrayList<>();
        int count = Integer.parseInt(p.get("c"));
        for (int i = 0; i < count; i++) layouts.add(p.get("al" + i));
        chords.add(new Chord(decode(p.get("an")), Integer.parseInt(p.get("ai")), layouts));
        return ok().append('}').toString();
    }

    // --- the catalogue

    private Song song(String guid) {
        return songs.stream().filter(s -> s.guid.equals(guid)).findFirst().orElse(null);
    }

    private String[] newest(String region) {
        return news.stream().filter(n -> n[1].equals(region))
            .max(Comparator.comparingInt(n -> Integer.parseInt(n[2]))).orElse(null);
    }

    private Author author(String guid) {
        return authors.stream().filter(a -> a.guid.equals(guid)).findFirst().orElse(null);
    }

    private boolean inLanguage(Author author, int lang) {
        return lang <= 0 || author.lang == lang;
    }

    private boolean inLanguage(Song song, int lang) {
        return lang <= 0 || author(song.author).lang == lang;
    }

    /** A catalogue sync brings what changed after t; a language download brings all of it. */
    private static Predicate<Long> changedSince(long t, int lang) {
        return m -> lang > 0 || m > t;
    }

    private List<Long> modificationTimes() {
        List<Long> times = new ArrayList<>();
        authors.forEach(a -> times.add(a.modified));
        songs.forEach(s -> times.add(s.modified));
        comments.forEach(c -> times.add(Long.parseLong(c[3])));
        return times;
    }

    private long newestChange() {
        return modificationTimes().stream().mapToLong(Long::longValue).max().orElse(0);
    }

    // --- JSON

    private static StringBuilder ok() {
        return new StringBuilder("{\"res\":\"ok\",\"v\":").append(VERSION);
    }

    private static String error(int code) {
        return "{\"res\":\"error\",\"code\":" + code + "}";
    }

    private static StringBuilder author(Author a) {
        return new StringBuilder("{\"g\":").append(quote(a.guid)).append(",\"an\":").append(text(a.name))
            .append(",\"a\":0,\"d\":0,\"l\":").append(a.lang).append(",\"m\":").append(a.modified).append('}');
    }

    /** A song's fields, the object left open. */
    private static StringBuilder songFields(Song s) {
        return new StringBuilder("{\"g\":").append(quote(s.guid)).append(",\"sn\":").append(text(s.name))
            .append(",\"t\":").append(text(s.text)).append(",\"u\":").append(text(s.sender))
            .append(",\"dr\":130,\"de\":12,\"i\":").append(s.notation).append(",\"ds\":").append(text(""))
            .append(",\"a\":0,\"h\":0,\"m\":").append(s.modified);
    }

    private static StringBuilder link(Song s) {
        return new StringBuilder("{\"a\":").append(quote(s.author)).append(",\"s\":").append(quote(s.guid))
            .append(",\"r\":0,\"m\":").append(s.modified).append(",\"d\":0,\"l\":").append(s.order).append('}');
    }

    private static void append(StringBuilder list, CharSequence item) {
        if (list.length() > 0) list.append(',');
        list.append(item);
    }

    /** Text fields travel as Base64 of their UTF-8 bytes. */
    private static String text(String value) {
        return quote(Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8)));
    }

    private static String decode(String base64) {
        return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    private static String quote(String value) {
        return '"' + value.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}
