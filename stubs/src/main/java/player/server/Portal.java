// Stand-in for the disc's servers (portal.example and promo.example, port 80), serving on loopback
// from a folder of its own (stubs/portal): its files under /web/, the trailer list built from the
// trailers it holds and filtered by the languages asked for, the bootstrap and BD-Live zips made
// from its folders, and the BD-Live stream info. The JVM's -Djdk.net.hosts.file=stubs/hosts points
// those hosts at 127.0.0.1. It records the requests it was sent.
package player.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Portal {
    public static final List requests = new Vector();
    /** The speed of the connection, bytes a second (1 MB/s; lower for a slow one). */
    public static int bytesPerSecond = 1 << 20;
    static HttpServer server;
    static File root;

    /** Serves the folder on port 80 of the loopback address. */
    public static void start(File folder) throws IOException {
        root = folder;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 16);
        server.createContext("/", Portal::answer);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());   // requests at the same time
        server.start();
    }

    public static void stop() {
        server.stop(0);
    }

    static void answer(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
        requests.add(path + (query == null ? "" : "?" + query) + (body.length() > 0 ? " " + body : ""));
        byte[] answer;
        if (path.endsWith("/getFilteredTrailerList.jsp")) {
            answer = trailerList(param(query, "audio"), param(query, "sub")).getBytes("UTF-8");
        } else if (path.endsWith("/Bootstrap")) {
            Properties boot = load(new File(root, "boot/confver.txt"));
            answer = boot.getProperty("Config").equals(param(query, "configVersion"))
                    ? zip(new File(root, "same"), null) : zip(new File(root, "boot"), param(query, "destBudaFolder"));
        } else if (path.endsWith("/checkFlag.jsp")) {   // no trailers for a saved country it does not serve
            String flag = new String(Files.readAllBytes(new File(root, "dynamicTrailer/checkFlag.jsp").toPath()), "UTF-8");
            String allowed = flag.replaceAll("(?s).*allowedCountries=\"([^\"]*)\".*", "$1");
            String country = param(query, "savedCountry");
            if (country != null && !java.util.Arrays.asList(allowed.split(",")).contains(country)) {
                flag = flag.replaceAll(">\\d<", ">0<");
            }
            answer = flag.getBytes("UTF-8");
        } else if (path.endsWith("/streaming.jsp")) {
            List files = new Vector();
            list(new File(root, "live"), "", files);
            long size = 0;
            for (int i = 0; i < files.size(); i++) {
                size += new File(root, "live/" + files.get(i)).length();
            }
            answer = ("<stream total_size=\"" + size
                    + "\" download_url=\"http://promo.example/web/live.zip\" manifest=\"live.xml\" signature=\"live.sf\"/>").getBytes();
        } else if (path.endsWith("/speed.m2t")) {   // the speed test: 1 MB
            answer = new byte[1 << 20];
        } else if (path.endsWith(".zip")) {
            answer = zip(new File(root, path.substring(5, path.length() - 4)), null);
        } else {
            File f = new File(root, path.substring(Math.min(5, path.length())));
            if (!path.startsWith("/web/") || !f.isFile()) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
                return;
            }
            answer = Files.readAllBytes(f.toPath());
        }
        ex.sendResponseHeaders(200, answer.length);
        OutputStream out = ex.getResponseBody();
        long start = System.currentTimeMillis();
        for (int i = 0; i < answer.length; i += 1024) {
            out.write(answer, i, Math.min(1024, answer.length - i));
            out.flush();
            try {
                Thread.sleep(Math.max(0, start + (i + 1024) * 1000L / bytesPerSecond - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                break;
            }
        }
        out.close();
    }

    static String param(String query, String name) {
        String[] all = query == null ? new String[0] : query.split("&");
        for (int i = 0; i < all.length; i++) {
            if (all[i].startsWith(name + "=")) {
                return all[i].substring(name.length() + 1);
            }
        }
        return null;
    }

    static Properties load(File f) throws IOException {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(f)) {
            p.load(in);
        }
        return p;
    }

    /** The trailers of dynamicTrailer/trailers that have the audio and subtitle languages asked for. */
    static String trailerList(String audio, String sub) throws IOException {
        StringBuffer xml = new StringBuffer("<trailers>");
        File[] dirs = new File(root, "dynamicTrailer/trailers").listFiles();
        java.util.Arrays.sort(dirs);
        for (int i = 0; i < dirs.length; i++) {
            Properties t = load(new File(dirs[i], "trailer.prop"));
            List audios = java.util.Arrays.asList(t.getProperty("audio_lang").split(","));
            List subs = java.util.Arrays.asList(t.getProperty("subtitle_lang").split(","));
            if ((audio != null && !audios.contains(audio)) || (sub != null && !subs.contains(sub))) {
                continue;
            }
            int chunks = 0;
            long size = 0, chunkSize = 0, binSize = 0;
            for (File chunk; (chunk = new File(dirs[i], "0" + (2000 + chunks) + ".m2t")).isFile(); chunks++) {
                size += chunk.length();
                chunkSize = Math.max(chunkSize, chunk.length());
                binSize += new File(dirs[i], "0" + (2000 + chunks) + ".bin").length();
            }
            xml.append("<trailer trailer_id=\"").append(dirs[i].getName())
               .append("\" video_encode_id=\"").append(t.getProperty("video_encode_id"))
               .append("\" streaming_url=\"http://portal.example/web/dynamicTrailer/trailers/").append(dirs[i].getName())
               .append("/\" audio_lang=\"").append(t.getProperty("audio_lang"))
               .append("\" subtitle_lang=\"").append(t.getProperty("subtitle_lang"))
               .append("\" num_chunks=\"").append(chunks).append("\" TRT=\"").append(t.getProperty("TRT"))
               .append("\" file_size=\"").append(size).append("\" chunk_size=\"").append(chunkSize)
               .append("\" bin_file_size=\"").append(binSize).append("\" nonpadded_m2t_size=\"").append(size).append("\"/>");
        }
        return xml.append("</trailers>").toString();
    }

    /** A zip of the folder's files, by their names relative to it; a manifest names the folder they go to. */
    static byte[] zip(File dir, String dest) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(bytes);
        List files = new Vector();
        list(dir, "", files);
        Collections.sort(files);
        for (int i = 0; i < files.size(); i++) {
            zip.putNextEntry(new ZipEntry((String) files.get(i)));
            byte[] data = Files.readAllBytes(new File(dir, (String) files.get(i)).toPath());
            if (dest != null && ((String) files.get(i)).endsWith(".xml")) {
                data = new String(data, "UTF-8").replace("${destBudaFolder}", dest).getBytes("UTF-8");
            }
            zip.write(data);
        }
        zip.close();
        return bytes.toByteArray();
    }

    static void list(File dir, String prefix, List files) {
        File[] all = dir.listFiles();
        for (int i = 0; all != null && i < all.length; i++) {
            if (all[i].isDirectory()) {
                list(all[i], prefix + all[i].getName() + "/", files);
            } else {
                files.add(prefix + all[i].getName());
            }
        }
    }

    /** Argument: the folder (default stubs/portal). */
    public static void main(String[] args) throws IOException {
        start(new File(args.length > 0 ? args[0] : "stubs/portal"));
    }
}
