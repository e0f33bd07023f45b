/*
 * Answers one accepted client: launches the worker program with the port and both host names as
 * arguments, then replies with one host:port line.
 */
package balancer;

import java.io.PrintWriter;
import java.net.Socket;

public class Connection implements Runnable {

    private Socket receptionist;
    private String port;
    private String path;
    private String nagiosHost;
    private String localHost;

    public Connection(Socket receptionist, String port, String path, String nagiosHost, String localHost) {
        this.receptionist = receptionist;
        this.port = port;
        this.path = path;
        this.nagiosHost = nagiosHost;
        this.localHost = localHost;
    }

    public void run() {
        // Closing the socket here ends the client's stream; if start throws, nothing is written,
        // so the client's read gets end of stream.
        try (Socket client = receptionist) {
            // Starts the worker without waiting for it, then tells the client where it is.
            new ProcessBuilder(path, port, nagiosHost, localHost).inheritIO().start();
            new PrintWriter(client.getOutputStream(), true).println(localHost + ":" + port);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
