/*
 * PART OF THE PLAIN STAND-IN SERVER (stubs/GameServerStub.java), not the game's download server,
 * which cannot be had: a small HTTP file server the stand-in starts beside itself when a patch or a
 * client version is offered (the seed's set patch / set update, or -Dgame.patch=LEVEL,
 * -Dgame.update=VERSION; GameServerStub's reply 99 gives the URLs). It builds each file from the name asked for, from plain placeholders:
 *   patchLEVEL.zip   the resource patch, unzipped onto the SD card by callback.ResourceManager:
 *                    other/login.mp3, scene.mp3 and fight.mp3 (KnightGameLogic.playMusic), each a
 *                    second of silent MP3 frames, and head_imgs/head_LEVEL.png, a resource index
 *                    of LEVEL without records (ResourceManager.loadHeadImages raises the client's
 *                    resource level with it)
 *   clientVERSION.apk a zip of one empty AndroidManifest.xml standing in for the installation package
 * A Range request (bytes=FROM-) is answered from FROM, as the client resumes a download. Files go
 * out at 1 KB a second, as over a slow mobile link, so the client's download progress can be seen.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class FileServer {
    /** The tracks KnightGameLogic.playMusic asks for under <sd>/other. */
    private static final String[] TRACKS = {"login.mp3", "scene.mp3", "fight.mp3"};

    private final HttpServer server;
    private final String host;

    /** Listens on host:port (0 any free port). */
    FileServer(String host, int port) throws IOException {
        this.host = host;
        server = HttpServer.create(new InetSocketAddress(host, port), 10);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    /** The URL of a file of this server. */
    String url(String name) {
        return "http://" + host + ":" + server.getAddress().getPort() + "/" + name;
    }

    void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        byte[] body = null;
        if (name.matches("patch\\d+\\.zip")) {
            body = patch(Integer.parseInt(name.substring(5, name.length() - 4)));
        } else if (name.matches("client.+\\.apk")) {
            body = zip(new String[] {"AndroidManifest.xml"}, new byte[][] {new byte[0]});
        }
        GameServerStub.log("file server: " + name + (body == null ? " not found" : ", " + body.length + " bytes"));
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        int from = range == null ? 0 : Math.min(body.length, Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1")));
        if (range != null) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (body.length - 1) + "/" + body.length);
        }
        exchange.sendResponseHeaders(range == null ? 200 : 206, from == body.length ? -1 : body.length - from);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int i = from; i < body.length; i += 256) {
                out.write(body, i, Math.min(256, body.length - i));
                out.flush();
                try {
                    Thread.sleep(250);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** The patch that brings resource level level: the silent tracks and a head_imgs index of it. */
    private static byte[] patch(int level) throws IOException {
        String[] names = new String[TRACKS.length + 3];
        byte[][] files = new byte[names.length][];
        names[0] = "other/";
        for (int i = 0; i < TRACKS.length; i++) {
            names[i + 1] = "other/" + TRACKS[i];
            files[i + 1] = silentTrack();
        }
        names[TRACKS.length + 1] = "head_imgs/";
        names[TRACKS.length + 2] = "head_imgs/head_" + level + ".png";
        // ResourceManager.readEntries: i level, i record count, then records up to an id of -1
        ByteArrayOutputStream index = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(index);
        out.writeInt(level);
        out.writeInt(0);
        out.writeInt(-1);
        files[TRACKS.length + 2] = index.toByteArray();
        return zip(names, files);
    }

    /**
     * One second of silence: 38 MPEG-1 Layer III frames, 32 kbit/s, 44.1 kHz, mono, of 104 bytes,
     * each a header and an all-zero side info and main data (no samples coded).
     */
    private static byte[] silentTrack() {
        byte[] track = new byte[38 * 104];
        for (int i = 0; i < track.length; i += 104) {
            track[i] = (byte) 0xFF;
            track[i + 1] = (byte) 0xFB;
            track[i + 2] = 0x10;
            track[i + 3] = (byte) 0xC0;
        }
        return track;
    }

    /** A zip of the names in order; a name ending in / is a folder, its file null. */
    private static byte[] zip(String[] names, byte[][] files) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < names.length; i++) {
                ZipEntry entry = new ZipEntry(names[i]);
                // One time for every build, so a download resumed after a restart stays one file
                entry.setTime(0);
                zip.putNextEntry(entry);
                if (files[i] != null) {
                    zip.write(files[i]);
                }
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }
}
