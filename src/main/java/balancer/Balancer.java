/*
 * Accepts TCP connections on one listening socket and runs each through a Connection on its own
 * thread, passing it a new port number from a shared counter. Arguments are read from the end of
 * the array, so extra leading arguments are ignored. After each accepted connection, and after
 * each failed accept, the loop pauses two seconds.
 */
package balancer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

public class Balancer {

    /**
     * Incremented before each spawn, so the first connection gets 8001.
     */
    public static int lastPort = 8000;
    public static String path = "";

    public static void main(String[] args) {

        // Fewer than four arguments throws ArrayIndexOutOfBoundsException here, outside the try.
        String nagiosHost = args[args.length - 1];
        int port = Integer.parseInt(args[args.length - 2]);
        path = args[args.length - 3];
        String localHost = args[args.length - 4];

        InetAddress host;
        ServerSocket listener;
        Socket receptionist;
        int n = 1;

        try {
            host = InetAddress.getByName(nagiosHost);
            // A backlog of 1 keeps very few pending connections queued while the loop sleeps.
            listener = new ServerSocket(port, 1, host);
            System.out.print("listening on host:");
            System.out.print(host);
            System.out.print("\n");
            System.out.print(port);
            System.out.print("\n");

            while (true) {
                try {
                    receptionist = listener.accept();
                } catch (Exception e) {
                    e.printStackTrace();
                    TimeUnit.SECONDS.sleep(2);
                    continue;
                }
                lastPort++;

                System.out.println("Spawning " + n);
                Runnable connection = new Connection(receptionist, Integer.toString(lastPort), path, nagiosHost,localHost);
                Thread thread = new Thread(connection);
                thread.start();
                n++;

                try {
                    TimeUnit.SECONDS.sleep(2);
                } catch (Exception e) {
                    System.out.print(e);
                }
            }
        } catch (Exception e) {
            // A failed lookup or bind lands here and ends main.
            e.printStackTrace();
        }
    }
}
