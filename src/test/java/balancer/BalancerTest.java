/*
 * Runs Balancer.main on a daemon thread with a shell-script worker that records its arguments,
 * then checks the client's reply and those arguments.
 */
package balancer;

import static org.junit.Assert.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import org.junit.Test;

public class BalancerTest {

    /**
     * Retries every 100 ms while the connection is refused, since main may not be listening yet;
     * null means the server closed without sending a line.
     */
    static String ask(int port) throws Exception {
        while (true) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
            } catch (ConnectException e) {
                Thread.sleep(100);
            }
        }
    }

    @Test
    public void handsEachClientToAWorkerOnTheNextPort() throws Exception {
        Path dir = Files.createTempDirectory("balancer"), out = dir.resolve("args");
        // Writing to a temporary name and then renaming means the args file appears only once it
        // is complete.
        Path worker = Files.writeString(dir.resolve("worker"), "#!/bin/sh\necho \"$@\" > $0.t && mv $0.t " + out + "\n");
        worker.toFile().setExecutable(true);
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String[] args = {"127.0.0.1", worker.toString(), "" + port, "127.0.0.1"};
        Thread main = new Thread(() -> Balancer.main(args));
        main.setDaemon(true);
        main.start();
        assertEquals("127.0.0.1:8001", ask(port));
        for (int i = 0; i < 50 && !Files.exists(out); i++) Thread.sleep(100);
        assertEquals("8001 127.0.0.1 127.0.0.1", Files.readString(out).trim());

        // A missing worker path makes process start fail, so no reply comes.
        Balancer.path = dir.resolve("missing").toString();
        assertNull(ask(port));
    }
}
