package com.solrinor.stubs;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stands in for the chat's H5 bundle server, as a servlet of {@link ChatServer} under /mychat/sdk
 * (the setting echat.h5res.url). It holds versions of the chat page (path → bytes, paths under the
 * bundle's root folder sdk-static/): at start the page the app ships (src/main/h5, versioned by
 * src/main/assets/echat_release.json), then each one {@link #release}d. It answers
 * standard/release.json with the newest version it holds, standard/{from}/{to}/update.zip with
 * the files of "to" that "from" lacks or holds otherwise, standard/{version}/sdk-static.zip with all
 * the files of a version, and 404 for a version it does not hold.
 */
public class ChatH5Bundles extends HttpServlet {

    private static final Pattern INCREMENT = Pattern.compile("/standard/([^/]+)/([^/]+)/update\\.zip");
    private static final Pattern FULL = Pattern.compile("/standard/([^/]+)/sdk-static\\.zip");

    private final ConcurrentSkipListMap<String, Map<String, byte[]>> versions = new ConcurrentSkipListMap<>(ChatH5Bundles::compare);
    /** The paths asked for, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    ChatH5Bundles() {
        Path page = Paths.get("src/main/h5/sdk-static");
        Path release = Paths.get("src/main/assets/echat_release.json");
        if (!Files.isDirectory(page) || !Files.exists(release)) {
            return;
        }
        try (Stream<Path> walk = Files.walk(page)) {
            Map<String, byte[]> files = new TreeMap<>();
            for (Path file : (Iterable<Path>) walk.filter(Files::isRegularFile)::iterator) {
                files.put(page.relativize(file).toString().replace('\\', '/'), Files.readAllBytes(file));
            }
            Matcher version = Pattern.compile("\"currentVersion\"\\s*:\\s*\"([^\"]+)\"")
                    .matcher(new String(Files.readAllBytes(release), StandardCharsets.UTF_8));
            if (version.find()) {
                versions.put(version.group(1), files);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Publishes a new version: the newest held, with the file at path (under sdk-static/) replaced or added. */
    public void release(String version, String path, String content) {
        Map<String, byte[]> files = new TreeMap<>(versions.isEmpty()
                ? Collections.<String, byte[]>emptyMap() : versions.lastEntry().getValue());
        files.put(path, content.getBytes(StandardCharsets.UTF_8));
        versions.put(version, files);
    }

    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
        String path = String.valueOf(request.getPathInfo());
        requests.add(path);
        Matcher increment = INCREMENT.matcher(path);
        Matcher full = FULL.matcher(path);
        if ("/standard/release.json".equals(path) && !versions.isEmpty()) {
            response.setContentType("application/json");
            response.getWriter().write("{\"currentVersion\":\"" + versions.lastKey() + "\"}");
        } else if (increment.matches() && versions.containsKey(increment.group(1)) && versions.containsKey(increment.group(2))) {
            Map<String, byte[]> from = versions.get(increment.group(1));
            Map<String, byte[]> changed = new TreeMap<>();
            for (Map.Entry<String, byte[]> file : versions.get(increment.group(2)).entrySet()) {
                if (!Arrays.equals(file.getValue(), from.get(file.getKey()))) {
                    changed.put(file.getKey(), file.getValue());
                }
            }
            zip(changed, response);
        } else if (full.matches() && versions.containsKey(full.group(1))) {
            zip(versions.get(full.group(1)), response);
        } else {
            response.sendError(404);
        }
    }

    private static void zip(Map<String, byte[]> files, HttpServletResponse response) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                zip.putNextEntry(new ZipEntry("sdk-static/" + file.getKey()));
                zip.write(file.getValue());
                zip.closeEntry();
            }
        }
        response.setContentType("application/zip");
        response.setContentLength(bytes.size());
        response.getOutputStream().write(bytes.toByteArray());
    }

    /** Orders versions such as 1.0.0.10 after 1.0.0.9. */
    private static int compare(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int diff = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }
}
