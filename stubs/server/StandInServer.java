/*
 * Stand-in for the outside servers the app calls: its dictionary server (server.example), Wikipedia
 * (en/my.wikipedia.org), Google's image search (www.googleapis.com) and translation service
 * (translate.googleapis.com), and google.com for the connection check. HTTP on 127.0.0.1:80 and HTTPS
 * on 127.0.0.1:443 answer by the Host header from stubs/server/data and target/server-data; the README
 * lists what each host serves.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {
    /** Password of target/server/keystore.p12 (pom.xml). */
    private static final String PASSWORD = "standin";
    private static final String DICTIONARY = "https://server.example";

    private static boolean started;
    private static File data;
    private static File databases;
    /** English -> Burmese, then Burmese -> English, each keyed by the lower-cased phrase. */
    private static List<Map<String, String>> dictionary;

    private StandInServer() {
    }

    /**
     * Starts both servers once; a port already taken (the server started by another class loader or
     * process) counts as running. Project folder: system property server.dir (default: user.dir).
     */
    public static synchronized void start() {
        if (started) return;
        File dir = new File(System.getProperty("server.dir", System.getProperty("user.dir")));
        data = new File(dir, "stubs/server/data");
        databases = new File(dir, "target/server-data");
        Exception[] failure = new Exception[1];
        // made on a daemon thread, so that the servers' own threads are daemons and end with the program
        Thread starter = new Thread(() -> {
            try {
                InetAddress local = InetAddress.getByName("127.0.0.1");
                HttpsServer secure = HttpsServer.create(new InetSocketAddress(local, 443), 0);
                secure.setHttpsConfigurator(new HttpsConfigurator(sslContext(new File(dir, "target/server/keystore.p12"))));
                HttpServer plain;
                try {
                    plain = HttpServer.create(new InetSocketAddress(local, 80), 0);
                } catch (BindException e) {
                    secure.stop(0);
                    throw e;
                }
                for (HttpServer server : new HttpServer[]{plain, secure}) {
                    server.createContext("/", StandInServer::handle);
                    server.setExecutor(Executors.newCachedThreadPool(r -> {
                        Thread t = new Thread(r, "stand-in server");
                        t.setDaemon(true);
                        return t;
                    }));
                    server.start();
                }
            } catch (BindException e) {
                // already running
            } catch (Exception e) {
                failure[0] = e;
            }
        });
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) throw new IllegalStateException("stand-in server", failure[0]);
        started = true;
    }

    /** The README's stand-alone run: serves until the process is stopped. */
    public static void main(String[] args) throws InterruptedException {
        start();
        Thread.currentThread().join();
    }

    private static SSLContext sslContext(File keystore) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keystore)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        try {
            exchange.getRequestBody().readAllBytes();
            String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            switch (host) {
                case "server.example":
                    dictionaryServer(exchange, path, query);
                    return;
                case "en.wikipedia.org":
                case "my.wikipedia.org":
                    wikipedia(exchange, host.substring(0, 2), path, query);
                    return;
                case "www.googleapis.com":
                    if (path.equals("/customsearch/v1")) {
                        imageSearch(exchange, query.getOrDefault("q", ""));
                        return;
                    }
                    break;
                case "translate.googleapis.com":
                    if (path.equals("/translate_a/single")) {
                        translate(exchange, query.getOrDefault("sl", ""), query.getOrDefault("q", ""));
                        return;
                    }
                    break;
                // google.com, like any host not listed, gets a 404 here, while the real site
                // answers with a page.
                default:
            }
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void dictionaryServer(HttpExchange exchange, String path, Map<String, String> query) throws IOException {
        if (path.startsWith("/index.php/android/getMap/")) {
            file(exchange, new File(data, "getMap/" + path.substring("/index.php/android/getMap/".length()) + ".json"));
        } else if (path.equals("/uid.php")) {
            file(exchange, new File(data, "sync/" + query.getOrDefault("uid", "") + ".json"));
        } else if (path.equals("/font.ttf")) {
            file(exchange, new File(data, "font.ttf"));
        } else if (path.startsWith("/databases/")) {
            file(exchange, new File(databases, path.substring("/databases/".length())));
        } else if (path.startsWith("/images/")) {
            file(exchange, new File(data, "images/" + path.substring("/images/".length())));
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Opensearch over the pages in data/wiki/<lang>, and the pages themselves. */
    private static void wikipedia(HttpExchange exchange, String lang, String path, Map<String, String> query) throws IOException {
        File[] files = new File(data, "wiki/" + lang).listFiles((d, name) -> name.endsWith(".html"));
        if (files == null) files = new File[0];
        Arrays.sort(files);
        // Only action=opensearch is answered here, and every other api.php action, which
        // Wikipedia's API serves, gets a 404. Titles match by case-insensitive prefix over the
        // local pages, with underscores read as spaces.
        if (path.equals("/w/api.php") && "opensearch".equals(query.get("action"))) {
            String search = query.getOrDefault("search", "");
            String key = search.replace('_', ' ').trim().toLowerCase(Locale.ROOT);
            int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 10;
            List<String> titles = new ArrayList<>();
            for (File file : files) {
                String title = title(file);
                if (titles.size() < limit && !key.isEmpty() && title.toLowerCase(Locale.ROOT).startsWith(key)) titles.add(title);
            }
            StringBuilder names = new StringBuilder(), texts = new StringBuilder(), urls = new StringBuilder();
            for (String title : titles) {
                String sep = names.length() == 0 ? "" : ",";
                names.append(sep).append(quote(title));
                texts.append(sep).append("\"\"");
                urls.append(sep).append(quote("https://" + lang + ".wikipedia.org/wiki/"
                        + URLEncoder.encode(title.replace(' ', '_'), "UTF-8")));
            }
            json(exchange, "[" + quote(search) + ",[" + names + "],[" + texts + "],[" + urls + "]]");
            return;
        }
        // Only a page whose title equals the path exactly is served. Wikipedia would also follow
        // redirects and upper-case the first letter, so /wiki/apple finds nothing here when the
        // page's title is Apple.
        if (path.startsWith("/wiki/")) {
            String wanted = path.substring("/wiki/".length()).replace('_', ' ');
            for (File file : files) {
                if (title(file).equals(wanted)) {
                    file(exchange, file);
                    return;
                }
            }
        }
        send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
    }

    private static String title(File page) throws IOException {
        Matcher m = Pattern.compile("<title>(.*?)</title>").matcher(Files.readString(page.toPath()));
        return m.find() ? m.group(1).trim() : page.getName();
    }

    /** The images of data/images named <word>-<n>.png. */
    private static void imageSearch(HttpExchange exchange, String q) throws IOException {
        // Only q is read here: unlike Google's Custom Search API, no key or cx is checked and no
        // paging applies. The results are local files named like apple-1.png, linked on the
        // dictionary host.
        String word = q.trim().toLowerCase(Locale.ROOT).replace(' ', '_');
        String[] names = new File(data, "images").list((d, name) -> name.matches(Pattern.quote(word) + "-\\d+\\.png"));
        if (names == null || word.isEmpty()) names = new String[0];
        Arrays.sort(names);
        StringBuilder items = new StringBuilder();
        for (String name : names) {
            items.append(items.length() == 0 ? "" : ",").append("{\"link\":").append(quote(DICTIONARY + "/images/" + name)).append('}');
        }
        // Each item carries only link here, while Google's items also have title, mime and image
        // fields. With no results Google leaves items out altogether, but this sends an empty
        // array.
        json(exchange, "{\"items\":[" + items + "]}");
    }

    private static void translate(HttpExchange exchange, String sl, String text) throws IOException {
        // Unlike Google's translation service, this only swaps words and phrases of up to four
        // words for dictionary entries, keeping word order and the text between them. Any sl other
        // than en is taken as Burmese, and tl is ignored.
        Map<String, String> words = dictionary().get(sl.equals("en") ? 0 : 1);
        // the words: runs of letters, marks and digits (Burmese vowel signs are marks), with inner
        // apostrophes and hyphens; the text between them is kept
        List<int[]> found = new ArrayList<>();
        Matcher m = Pattern.compile("[\\p{L}\\p{M}\\p{N}]+(?:['\\-][\\p{L}\\p{M}\\p{N}]+)*").matcher(text);
        while (m.find()) found.add(new int[]{m.start(), m.end()});
        StringBuilder out = new StringBuilder();
        int end = 0;
        for (int i = 0; i < found.size(); i++) {
            out.append(text, end, found.get(i)[0]);
            // the longest entry of up to four words parted by single spaces (e.g. "thank you"), else the word
            int last = i;
            for (int j = Math.min(found.size() - 1, i + 3); j > i && last == i; j--) {
                String phrase = text.substring(found.get(i)[0], found.get(j)[1]);
                if (phrase.matches("\\S+(?: \\S+)*") && words.containsKey(phrase.toLowerCase(Locale.ROOT))) last = j;
            }
            out.append(word(words, text.substring(found.get(i)[0], found.get(last)[1])));
            end = found.get(last)[1];
            i = last;
        }
        out.append(text.substring(end));
        json(exchange, "[[[" + quote(out.toString()) + "," + quote(text) + ",null,null,1]],null," + quote(sl) + "]");
    }

    /**
     * The word's translation. A Burmese run (written without spaces between words) that is no entry is
     * split into the longest entries from its start, cut between syllables; what no entry covers stays.
     */
    private static String word(Map<String, String> words, String word) {
        String found = words.get(word.toLowerCase(Locale.ROOT));
        if (found != null || !burmese(word)) return found != null ? found : word;
        List<String> parts = new ArrayList<>();
        StringBuilder unknown = new StringBuilder();
        int start = 0;
        while (start < word.length()) {
            int end = word.length();
            while (end > start && !(syllableStart(word, end) && words.containsKey(word.substring(start, end)))) end--;
            if (end > start) {
                if (unknown.length() > 0) parts.add(unknown.toString());
                unknown.setLength(0);
                parts.add(words.get(word.substring(start, end)));
            } else {
                do end++; while (!syllableStart(word, end));
                unknown.append(word, start, end);
            }
            start = end;
        }
        if (unknown.length() > 0) parts.add(unknown.toString());
        return String.join(" ", parts);
    }

    /** A Burmese syllable starts at a letter that is neither stacked (after U+1039) nor killed (before U+103A or U+1039). */
    private static boolean syllableStart(String s, int i) {
        if (i <= 0 || i >= s.length()) return true;
        char c = s.charAt(i), next = i + 1 < s.length() ? s.charAt(i + 1) : ' ';
        if (!Character.isLetterOrDigit(c)) return false;
        return s.charAt(i - 1) != '\u1039' && next != '\u103A' && next != '\u1039';
    }

    private static synchronized List<Map<String, String>> dictionary() throws IOException {
        if (dictionary != null) return dictionary;
        // the same id in both files is one word pair; the file whose phrases are Burmese is the Burmese side
        Map<String, String> ab = phrases("_translate_ab.sql"), ba = phrases("_translate_ba.sql");
        boolean abBurmese = ab.values().stream().filter(StandInServer::burmese).count() * 2 > ab.size();
        Map<String, String> english = abBurmese ? ba : ab, burmese = abBurmese ? ab : ba;
        List<Map<String, String>> both = Arrays.asList(new HashMap<>(), new HashMap<>());
        english.forEach((id, phrase) -> {
            if (burmese.containsKey(id)) both.get(0).putIfAbsent(phrase.toLowerCase(Locale.ROOT), burmese.get(id));
        });
        burmese.forEach((id, phrase) -> {
            if (english.containsKey(id)) both.get(1).putIfAbsent(phrase.toLowerCase(Locale.ROOT), english.get(id));
        });
        dictionary = both;
        return both;
    }

    private static boolean burmese(String text) {
        return !text.isEmpty() && text.charAt(0) >= '\u1000' && text.charAt(0) <= '\u109F';
    }

    /** id -> phrase of the phrase table in the data file whose name ends with suffix. */
    private static Map<String, String> phrases(String suffix) throws IOException {
        Map<String, String> phrases = new HashMap<>();
        File[] files = data.listFiles((d, name) -> name.endsWith(suffix));
        if (files == null || files.length == 0) return phrases;
        Matcher row = Pattern.compile("INSERT INTO phrase VALUES \\((\\d+), '([^']*)'\\);").matcher(Files.readString(files[0].toPath()));
        while (row.find()) phrases.putIfAbsent(row.group(1), row.group(2));
        return phrases;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw == null) return query;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            query.putIfAbsent(URLDecoder.decode(name, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return query;
    }

    /** A JSON string, non-ASCII characters escaped. */
    private static String quote(String s) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') out.append('\\').append(c);
            else if (c < 0x20 || c > 0x7E) out.append(String.format("\\u%04x", (int) c));
            else out.append(c);
        }
        return out.append('"').toString();
    }

    private static void json(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void file(HttpExchange exchange, File file) throws IOException {
        if (!file.isFile() || file.getName().startsWith(".") || file.getPath().contains("..")) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html; charset=UTF-8"
                : name.endsWith(".json") ? "application/json; charset=UTF-8" : name.endsWith(".ttf") ? "font/ttf"
                : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
