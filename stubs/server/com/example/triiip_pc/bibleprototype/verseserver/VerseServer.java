// Stand-in for the app's verse-of-the-day and photo server (verses.example, verse-host.example,
// verse-images.example), which is not reachable here. It is not a rebuild of that server: it only
// answers the requests the app makes, with generated data.
//
//   GET /daily/Verseoftheday/<year>.txt and /app/Verseoftheday/<year>.txt
//       one record per day of the year, e.g.
//           <10/12/2026>
//           <word>For God so loved the world, ...</word>
//           <ref>John 3:16</ref></>
//       the verse for a day is line (dayOfYear - 1) % count of verses.txt ("reference|text").
//   GET /BibleAndroidS/Photos/Image<nnn>.webp (nnn = 001..200)
//       a small solid-colour PNG placeholder, colour chosen by nnn.
//   anything else: 404.
//
// The files are read from the directory given by -Dverseserver.dir (default "stubs/server",
// relative to the working directory, i.e. the project root): verses.txt and verseserver.p12
// (PKCS12, password "changeit"). Clients need -Djdk.net.hosts.file=stubs/server/hosts and
// -Djavax.net.ssl.trustStore=stubs/server/truststore.p12.
package com.example.triiip_pc.bibleprototype.verseserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.Year;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class VerseServer {

    public static final int PORT = 443;

    /** JVM-wide marker, shared by all class loaders (e.g. Robolectric sandboxes). */
    private static final String STARTED_PROPERTY = "verseserver.started";

    private static final Pattern YEAR_PATH =
            Pattern.compile("/(?:daily|app)/Verseoftheday/(\\d{1,9})\\.txt");
    private static final Pattern IMAGE_PATH =
            Pattern.compile("/BibleAndroidS/Photos/Image(\\d{3})\\.webp");

    private final List<String[]> verses;

    private VerseServer(List<String[]> verses) {
        this.verses = verses;
    }

    /**
     * Starts the server on 127.0.0.1:443 unless it is already running in this JVM.
     * Safe to call more than once. Throws UncheckedIOException if it cannot start.
     */
    public static synchronized void start() {
        if (System.getProperty(STARTED_PROPERTY) != null) {
            return;
        }
        Path dir = Path.of(System.getProperty("verseserver.dir", "stubs/server"));
        try {
            VerseServer handler = new VerseServer(readVerses(dir.resolve("verses.txt")));
            SSLContext ssl = sslContext(dir.resolve("verseserver.p12"), "changeit".toCharArray());
            // The server's dispatcher thread is not a daemon thread unless its creator is one,
            // so create and start the server from a daemon thread.
            IOException[] failure = new IOException[1];
            Thread starter = new Thread(() -> {
                try {
                    handler.listen(ssl);
                } catch (IOException e) {
                    failure[0] = e;
                }
            }, "verse-server-start");
            starter.setDaemon(true);
            starter.start();
            starter.join();
            if (failure[0] instanceof BindException) {
                // Port taken: another class loader in this JVM (or another test JVM) runs it.
                System.setProperty(STARTED_PROPERTY, "elsewhere");
                return;
            }
            if (failure[0] != null) {
                throw failure[0];
            }
            System.setProperty(STARTED_PROPERTY, "true");
        } catch (IOException e) {
            throw new UncheckedIOException("verse server could not start", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while starting the verse server", e);
        } catch (Exception e) {
            throw new IllegalStateException("verse server could not start", e);
        }
    }

    private void listen(SSLContext ssl) throws IOException {
        InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT);
        HttpsServer server = HttpsServer.create(address, 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "verse-server");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
    }

    private static SSLContext sslContext(Path keystore, char[] password) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(keystore)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private static List<String[]> readVerses(Path file) throws IOException {
        List<String[]> verses = new ArrayList<>();
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            int bar = line.indexOf('|');
            if (bar > 0) {
                verses.add(new String[] {line.substring(0, bar).trim(), line.substring(bar + 1).trim()});
            }
        }
        if (verses.isEmpty()) {
            throw new IOException("no verses in " + file);
        }
        return verses;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            Matcher year = YEAR_PATH.matcher(path);
            Matcher image = IMAGE_PATH.matcher(path);
            if (!exchange.getRequestMethod().equals("GET")) {
                send(exchange, 404, "text/plain", "Not found\n".getBytes(StandardCharsets.UTF_8));
            } else if (year.matches()) {
                byte[] body = yearFile(Integer.parseInt(year.group(1))).getBytes(StandardCharsets.UTF_8);
                send(exchange, 200, "text/plain; charset=utf-8", body);
            } else if (image.matches() && isImageNumber(Integer.parseInt(image.group(1)))) {
                send(exchange, 200, "image/png", image(Integer.parseInt(image.group(1))));
            } else {
                send(exchange, 404, "text/plain", "Not found\n".getBytes(StandardCharsets.UTF_8));
            }
        }
    }

    private static boolean isImageNumber(int number) {
        return number >= 1 && number <= 200;
    }

    private String yearFile(int year) {
        StringBuilder out = new StringBuilder();
        for (int day = 1; day <= Year.of(year).length(); day++) {
            LocalDate date = LocalDate.ofYearDay(year, day);
            String[] verse = verses.get((day - 1) % verses.size());
            out.append(String.format("<%02d/%02d/%04d>\n", date.getDayOfMonth(), date.getMonthValue(), year));
            out.append("<word>").append(verse[1]).append("</word>\n");
            out.append("<ref>").append(verse[0]).append("</ref></>\n");
        }
        return out.toString();
    }

    private static byte[] image(int number) throws IOException {
        Color colour = Color.getHSBColor(number / 200f, 0.6f, 0.8f);
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body)
            throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
