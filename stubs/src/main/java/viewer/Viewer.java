package viewer;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the viewer programs that the tools start with "java -jar <viewer>.jar": each
 * viewer jar's main class hands its arguments here, with the address and port the viewer would
 * connect to, or the address of the BMC alone. Prints the arguments it was started with and whether that address and port can be
 * reached, to standard output and, as the starting program does not read it, to <viewer>.log in
 * the working directory (written anew at each start). Exits 0 when reached, else 1.
 */
public class Viewer {

	interface Check {
		void reach() throws Exception;
	}

	public static void run(String name, String[] args, String host, String port) {
		run(name, args, host + ':' + port, () -> {
			try (Socket socket = new Socket()) {
				socket.connect(new InetSocketAddress(host, Integer.parseInt(port)), 5000);
			}
		});
	}

	/** A viewer given the BMC's address alone: does its BMC answer an ASF presence ping (RMCP, UDP 623)? */
	public static void run(String name, String[] args, String host) {
		run(name, args, host + ":623", () -> {
			try (DatagramSocket socket = new DatagramSocket()) {
				byte[] ping = {6, 0, (byte) 0xFF, 6, 0, 0, 0x11, (byte) 0xBE, (byte) 0x80, 0, 0, 0};
				socket.send(new DatagramPacket(ping, ping.length, InetAddress.getByName(host), 623));
				socket.setSoTimeout(5000);
				DatagramPacket pong = new DatagramPacket(new byte[64], 64);
				socket.receive(pong);
				if (pong.getLength() < 9 || pong.getData()[8] != 0x40)
					throw new IOException("no presence pong");
			}
		});
	}

	static void run(String name, String[] args, String address, Check check) {
		StringBuilder report = new StringBuilder(name + ".jar started with:");
		for (String arg : args)
			report.append(' ').append(arg);
		boolean reached = false;
		try {
			check.reach();
			report.append("\nreached ").append(address).append('\n');
			reached = true;
		} catch (Exception e) {
			report.append("\ncannot reach ").append(address).append(": ").append(e).append('\n');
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
