/*
 * Runs a local HTTP server that answers photo requests with generated solid-colour PNGs, and seeds
 * PhotoProvider with rows whose URLs point at it. The constructor binds to a free loopback port
 * and starts serving at once. url builds addresses from that port, so addAlbum must be called on a
 * running server. Every request is logged in requests before it is answered, which lets tests
 * check what the code under test asked for. close stops the server, while the rows it added stay
 * in the provider.
 */
package com.android.photos.data;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * Serves photos from this machine, as the photo server would: /photo/N is a PNG of colour N, its
 * longer side imgmax pixels (64 when not asked), square when crop=1 and 4:3 otherwise. Any other
 * path answers 404. Also fills PhotoProvider with accounts, albums and photos served here.
 */
public class PhotoServer implements Closeable {
    /**
     * Indexed by photo id modulo 7, so neighbouring ids get different colours. For example, id 101
     * gives 101 % 7 = 3.
     */
    private static final Color[] COLORS = {
        Color.RED, Color.GREEN, Color.BLUE, Color.ORANGE, Color.MAGENTA, Color.CYAN, Color.YELLOW
    };

    /** The paths and queries asked for, in order. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final HttpServer mServer;

    /**
     * Port 0 lets the system pick a free port, and backlog 0 takes the system default. The single
     * context at / sends every path to serve, which answers unknown paths with its own 404.
     */
    public PhotoServer() throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", this::serve);
        mServer.start();
    }

    /**
     * Uses the port actually bound, which differs from one instance to the next.
     */
    public String url(String path) {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + path;
    }

    /**
     * Returns the id the provider assigned, parsed from the inserted row's URI.
     */
    public static long addAccount(ContentResolver resolver, String name) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        return ContentUris.parseId(resolver.insert(PhotoProvider.Accounts.CONTENT_URI, values));
    }

    /**
     * Adds an album with photos albumId * 100 + 1 .. + count, the first one taken first.
     */
    public void addAlbum(ContentResolver resolver, long accountId, long albumId, String title,
            Integer isShown, int visibility, int count) {
        // The album's publish and modify dates are its own id, so albums with larger ids carry
        // larger dates.
        ContentValues values = new ContentValues();
        values.put("_id", albumId);
        values.put("account_id", accountId);
        values.put("title", title);
        values.put("etag", "etag" + albumId);
        // A null isShown stores a null column rather than a value.
        values.put("is_shown", isShown);
        values.put("visibility", visibility);
        values.put("date_published", albumId);
        values.put("date_modified", albumId);
        resolver.insert(PhotoProvider.Albums.CONTENT_URI, values);
        // Photo ids are album id × 100 + i, so album 2 with count 2 gives 201 and 202. Each
        // photo's date_taken equals its id, so the last one added is the newest. A count above 99
        // would run into the next album's ids.
        for (int i = 1; i <= count; i++) {
            long id = albumId * 100 + i;
            values = new ContentValues();
            values.put("_id", id);
            values.put("album_id", albumId);
            values.put("mime_type", "image/png");
            // The stored size is always 800 × 600, whatever size the server later renders.
            values.put("width", 800);
            values.put("height", 600);
            values.put("date_taken", id);
            values.put("date_modified", id);
            values.put("preview_url", url("/photo/" + id));
            values.put("original_url", url("/photo/" + id + "?original=1"));
            resolver.insert(PhotoProvider.Photos.CONTENT_URI, values);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // String.valueOf turns a missing query into the text null. A plain /photo/101 is therefore
        // logged as /photo/101?null and matches no parameter.
        String query = String.valueOf(exchange.getRequestURI().getQuery());
        requests.add(path + "?" + query);
        if (!path.startsWith("/photo/")) {
            // A length of -1 sends the status with no body.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        // Without imgmax the longer side is 64. If imgmax appears more than once, the last one
        // wins.
        int size = 64;
        for (String param : query.split("&")) {
            if (param.startsWith("imgmax=")) size = Integer.parseInt(param.substring(7));
        }
        // crop=1 is matched anywhere in the query. Without it, imgmax=1920 gives a 1920 × 1440
        // image.
        int height = query.contains("crop=1") ? size : size * 3 / 4;
        BufferedImage image = new BufferedImage(size, height, BufferedImage.TYPE_INT_RGB);
        // The text after /photo/ (seven characters) must be an integer, or parseInt throws.
        int color = COLORS[Integer.parseInt(path.substring(7)) % COLORS.length].getRGB();
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < size; x++) image.setRGB(x, y, color);
        }
        // The PNG is built in memory first so its exact length can go in the response headers.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        exchange.sendResponseHeaders(200, bytes.size());
        // Closing the body stream ends the exchange.
        try (OutputStream out = exchange.getResponseBody()) {
            bytes.writeTo(out);
        }
    }

    @Override
    public void close() {
        // Stops at once, without waiting for exchanges in progress.
        mServer.stop(0);
    }
}
