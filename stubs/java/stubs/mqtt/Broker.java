/*
 * Starts Debian's MQTT broker (/usr/sbin/mosquitto) on a loopback port for the Connect tests and the device stand-in,
 * unless a broker already listens there (e.g. one that .ci/run started). No real broker of the maker can be had.
 * Run: java -cp <test class path> stubs.mqtt.Broker [port]   (default 18830; stops with the JVM)
 */
package stubs.mqtt;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class Broker {
	public static final int DEFAULT_PORT = 18830;

	private final Process process;

	private Broker(final Process process) {
		this.process = process;
	}

	public static void main(final String[] args) throws Exception {
		final Broker b = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
		if (b != null && b.process != null) {
			b.process.waitFor();
		}
	}

	static boolean listening(final int port) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", port), 300);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** Starts a broker on 127.0.0.1:port; returns a handle whose stop() ends only a broker started here. */
	public static Broker start(final int port) throws Exception {
		if (listening(port)) {
			return new Broker(null);
		}
		final File conf = File.createTempFile("mosquitto-connect", ".conf");
		conf.deleteOnExit();
		Files.write(conf.toPath(), ("listener " + port + " 127.0.0.1\nallow_anonymous true\npersistence false\n")
				.getBytes(StandardCharsets.UTF_8));
		final Process p = new ProcessBuilder("/usr/sbin/mosquitto", "-c", conf.getAbsolutePath())
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
		for (int i = 0; i < 100 && !listening(port); i++) {
			if (!p.isAlive()) {
				throw new IllegalStateException("mosquitto ended with " + p.exitValue());
			}
			Thread.sleep(50);
		}
		if (!listening(port)) {
			p.destroy();
			throw new IllegalStateException("mosquitto does not listen on " + port);
		}
		return new Broker(p);
	}

	public void stop() throws Exception {
		if (process != null) {
			process.destroy();
			process.waitFor();
		}
	}
}
