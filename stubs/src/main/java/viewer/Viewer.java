package viewer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the viewer programs that the tools start with "java -jar <viewer>.jar": each
 * viewer jar's main class hands its arguments here, with the address and port the viewer would
 * connect to. Prints the arguments it was started with and whether that address and port can be
 * reached, to standard output and, as the starting program does not read it, to <viewer>.log in
 * the working directory (written anew at each start). Exits 0 when reached, else 1.
 */
public class Viewer {

	public static void run(String name, String[] args, String host, String port) {
		StringBuilder report = new StringBuilder(name + ".jar started with:");
		for (String arg : args)
			report.append(' ').append(arg);
		boolean reached = false;
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, Integer.parseInt(port)), 5000);
			report.append("\nreached ").append(host).append(':').append(port).append('\n');
			reached = true;
		} catch (Exception e) {
			report.append("\ncannot reach ").append(host).append(':').append(port).append(": ").append(e).append('\n');
		}
		System.out.print(report);
		try {
			Files.write(Paths.get(name + ".log"), report.toString().getBytes());
		} catch (IOException e) {
			System.err.println(e);
		}
		System.exit(reached ? 0 : 1);
	}
}
