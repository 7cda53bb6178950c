// Stand-in for the reciters' audio host (the app's default is https://dl.audio.example), which can't
// be reached from here: an HTTP server on 127.0.0.1 that serves the files of the folder it is given
// under their paths (hifz/audio/<reciter>/<sss><aaa>.mp3), answers 404 for anything else and answers
// its root, which the app's probe asks for. It runs beside the app, in tests and runs:
//   java stubs/audiohost/audiohost/AudioHost.java FOLDER PORT
// then start the app with -Dmyh.audio.host=http://127.0.0.1:PORT.
package audiohost;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AudioHost {
    private final HttpServer server;
    private final Path folder;
    /** The paths asked for, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public AudioHost(Path folder, int port) throws IOException {
        this.folder = folder.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
    }

    public String url() { return "http://127.0.0.1:" + server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(path);
        Path file = folder.resolve(path.substring(1)).normalize();
        byte[] body;
        int status = 200;
        if (path.equals("/")) body = "audio host".getBytes();
        else if (file.startsWith(folder) && Files.isRegularFile(file)) body = Files.readAllBytes(file);
        else { status = 404; body = "not found".getBytes(); }
        exchange.getResponseHeaders().set("Content-Type", path.endsWith(".mp3") ? "audio/mpeg" : "text/plain");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) { out.write(body); }
    }

    public static void main(String[] args) throws IOException {
        AudioHost host = new AudioHost(Path.of(args[0]), Integer.parseInt(args[1]));
        System.out.println("audio host on " + host.url() + " serving " + host.folder);
    }
}
