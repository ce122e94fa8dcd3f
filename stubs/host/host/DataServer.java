/*
 * Stand-in for the game's data server and its install-tracking endpoint, which can't be had here:
 * a JDK HttpServer on 127.0.0.1 at the port of the installer's settings (res/raw/gi_settings.xml).
 * It serves a folder of data files as one archive (the files one after the other, Range honoured)
 * and their index in the format FileIndexReader reads (built when the server starts: offset,
 * CRC32 of the first 2 MiB as CrcChecker computes it, size, name, modification time, MD5), and keeps the reports
 * posted to the tracking path. It reads the files when it serves them, so a file changed after the
 * start no longer matches its index. It also answers the in-game promotion page (/igp/) that
 * R.string.igp_url names: the promoted games, each a link to its store page, and a way back; and
 * the game API's reset of one achievement (R.string.game_api_reset_achievements_url), which takes a POST
 * with the Play services stand-in's token ("OAuth token-...") and refuses any other with 401.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;

public class DataServer implements AutoCloseable
{
    public static final File SETTINGS = new File("src/main/res/raw/gi_settings.xml");

    private final HttpServer server;
    private final List<File> files = new ArrayList<>();
    private final byte[] index;
    /** "GET /data/index.bin", "GET /data/data.pack bytes=0-99", "POST /track", in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    /** The bodies posted to the tracking path. */
    public final List<String> reports = Collections.synchronizedList(new ArrayList<>());

    /** Serves the folder at the addresses the installer's settings name. */
    public static DataServer fromSettings(File folder) throws IOException
    {
        String xml = new String(Files.readAllBytes(SETTINGS.toPath()), StandardCharsets.UTF_8);
        return new DataServer(folder, URI.create(setting(xml, "data_url")), setting(xml, "index_name"),
                setting(xml, "archive_name"), URI.create(setting(xml, "tracking_url")).getPath());
    }

    private static String setting(String xml, String name)
    {
        Matcher m = Pattern.compile("name=\"" + name + "\"\\s+value=\"([^\"]*)\"").matcher(xml);
        if (!m.find()) throw new IllegalArgumentException("no setting " + name);
        return m.group(1);
    }

    public DataServer(File folder, URI dataUrl, String indexName, String archiveName, String trackingPath) throws IOException
    {
        collect(folder, files);
        index = buildIndex(folder);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", dataUrl.getPort()), 0);
        server.createContext(dataUrl.getPath() + indexName, this::serveIndex);
        server.createContext(dataUrl.getPath() + archiveName, this::serveArchive);
        server.createContext(trackingPath, this::track);
        server.createContext("/igp/", this::promotions);
        server.createContext("/games/v1management/achievements/", this::resetAchievements);
        server.start();
    }

    private static void collect(File dir, List<File> into)
    {
        File[] children = dir.listFiles();
        if (children == null) return;
        java.util.Arrays.sort(children);
        for (File child : children)
        {
            if (child.isDirectory()) collect(child, into);
            else into.add(child);
        }
    }

    /** One block a folder: "version: 102", its size, the folder, the count, then each entry. */
    private byte[] buildIndex(File root) throws IOException
    {
        Map<String, List<File>> byDir = new TreeMap<>();
        for (File file : files)
        {
            String dir = root.toPath().relativize(file.getParentFile().toPath()).toString();
            byDir.computeIfAbsent(dir.isEmpty() ? "." : dir, k -> new ArrayList<>()).add(file);
        }
        files.clear();
        long offset = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream index = new DataOutputStream(out);
        for (Map.Entry<String, List<File>> dir : byDir.entrySet())
        {
            ByteArrayOutputStream blockBytes = new ByteArrayOutputStream();
            DataOutputStream block = new DataOutputStream(blockBytes);
            for (File file : dir.getValue())
            {
                byte[] data = Files.readAllBytes(file.toPath());
                CRC32 crc = new CRC32();
                crc.update(data, 0, Math.min(data.length, 2048 * 1024));
                block.writeLong(offset);
                block.writeInt((int) crc.getValue());
                block.writeLong(data.length);
                block.writeUTF(file.getName());
                block.writeInt((int) (file.lastModified() / 1000));
                block.writeUTF(md5(data));
                offset += data.length;
                files.add(file);
            }
            index.writeUTF("version: 102");
            index.writeInt(blockBytes.size());
            index.writeUTF(dir.getKey());
            index.writeInt(dir.getValue().size());
            blockBytes.writeTo(index);
        }
        return out.toByteArray();
    }

    private static String md5(byte[] data)
    {
        try
        {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) hex.append(String.format("%02x", b));
            return hex.toString();
        }
        catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    private void serveIndex(HttpExchange exchange) throws IOException
    {
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
        send(exchange, 200, index, 0, index.length);
    }

    /** The files one after the other; "Range: bytes=a-b" (b optional) gives 206 with those bytes. */
    private void serveArchive(HttpExchange exchange) throws IOException
    {
        String range = exchange.getRequestHeaders().getFirst("Range");
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + (range != null ? " " + range : ""));
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        for (File file : files) all.write(Files.readAllBytes(file.toPath()));
        byte[] archive = all.toByteArray();

        long from = 0, to = archive.length - 1;
        Matcher m = range == null ? null : Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (m != null && m.matches())
        {
            from = Long.parseLong(m.group(1));
            if (!m.group(2).isEmpty()) to = Math.min(to, Long.parseLong(m.group(2)));
            if (from >= archive.length)
            {
                send(exchange, 416, archive, 0, 0);
                return;
            }
        }
        send(exchange, m != null && m.matches() ? 206 : 200, archive, (int) from, (int) (to - from + 1));
    }

    private void track(HttpExchange exchange) throws IOException
    {
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
        try (InputStream in = exchange.getRequestBody())
        {
            reports.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        send(exchange, 200, new byte[0], 0, 0);
    }

    private void promotions(HttpExchange exchange) throws IOException
    {
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        byte[] page = ("<html><body><p>More games (" + exchange.getRequestURI().getQuery() + ")</p>"
                + "<a href=\"market://details?id=com.solsatra.puzzle\">Puzzle</a> "
                + "<a href=\"market://details?id=com.solsatra.racing\">Racing</a> "
                + "<a href=\"exit:\">Back to the game</a></body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        send(exchange, 200, page, 0, page.length);
    }

    private void resetAchievements(HttpExchange exchange) throws IOException
    {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + auth);
        byte[] body = "{\"kind\":\"gamesManagement#achievementResetResponse\",\"results\":[]}".getBytes(StandardCharsets.UTF_8);
        boolean allowed = "POST".equals(exchange.getRequestMethod()) && auth != null && auth.startsWith("OAuth token-");
        send(exchange, allowed ? 200 : 401, body, 0, body.length);
    }

    private static void send(HttpExchange exchange, int code, byte[] body, int from, int length) throws IOException
    {
        exchange.sendResponseHeaders(code, length == 0 ? -1 : length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(body, from, length);
        }
    }

    @Override
    public void close()
    {
        server.stop(0);
    }
}
