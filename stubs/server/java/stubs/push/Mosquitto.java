package stubs.push;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/**
 * Debian's mosquitto broker (apt package mosquitto), run on a local port with a minimal configuration: the MQTT
 * broker the push server publishes to and the SDK's MqttManager subscribes at. Anonymous clients are let in, so
 * MqttManager's username (appUserId) and password (appKey) are accepted as they come.
 */
public final class Mosquitto {
    private final Process process;
    private final Path dir;
    private final int port;

    private Mosquitto(Process process, Path dir, int port) {
        this.process = process;
        this.dir = dir;
        this.port = port;
    }

    /** Starts mosquitto listening on 127.0.0.1:port (0: a free port) and returns once the port accepts connections. */
    public static Mosquitto start(int port) throws IOException {
        if (port == 0) {
            try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
                port = socket.getLocalPort();
            }
        }
        Path dir = Files.createTempDirectory("mosquitto");
        Path conf = dir.resolve("mosquitto.conf");
        Files.write(conf, ("listener " + port + " 127.0.0.1\nallow_anonymous true\npersistence false\n")
                .getBytes(StandardCharsets.UTF_8));
        File log = dir.resolve("mosquitto.log").toFile();
        String binary = new File("/usr/sbin/mosquitto").canExecute() ? "/usr/sbin/mosquitto" : "mosquitto";
        Process process = new ProcessBuilder(binary, "-c", conf.toString())
                .redirectErrorStream(true).redirectOutput(log).start();
        Mosquitto broker = new Mosquitto(process, dir, port);
        long deadline = System.currentTimeMillis() + 10_000;
        while (true) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
                return broker;
            } catch (IOException e) {
                if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                    String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
                    broker.stop();
                    throw new IOException("mosquitto did not start on port " + port + ": " + text, e);
                }
                try {
                    Thread.sleep(50);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    throw new IOException(ie);
                }
            }
        }
    }

    public int port() {
        return port;
    }

    /** The broker address in the SDK's form, e.g. tcp://127.0.0.1:1883. */
    public String url() {
        return "tcp://127.0.0.1:" + port;
    }

    /** Stops the broker and removes its temporary directory. */
    public void stop() {
        process.destroy();
        try {
            if (!process.waitFor(5, TimeUnit.SECONDS)) {
                process.destroyForcibly().waitFor(5, TimeUnit.SECONDS);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        File[] files = dir.toFile().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
        dir.toFile().delete();
    }
}
