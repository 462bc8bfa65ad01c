/*
 * Stand-in routing for tests and runs, not part of the app or of any SDK: points hosts that the app
 * has as constants (https://graph.microsoft.com, ...) at a server on this machine. It installs, once
 * per JVM, a URL stream handler for "https" that opens http://127.0.0.1:<port><path> for a routed
 * host and refuses every other host, so nothing leaves the machine. The routes are JVM system
 * properties "loopback.route.<host>" = "http://127.0.0.1:<port>", so every class loader (each
 * Robolectric sandbox has its own copy of this class) shares them; any loopback server may add its
 * hosts with route().
 */
package loopback;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class HostRouter {
	private static final String PREFIX = "loopback.route.";

	private HostRouter() {
	}

	/** Sends https requests for the host to the given loopback base, e.g. "http://127.0.0.1:40123". */
	public static void route(String host, String base) {
		install();
		System.setProperty(PREFIX + host, base);
	}

	public static void unroute(String host) {
		System.clearProperty(PREFIX + host);
	}

	private static synchronized void install() {
		// URL.setURLStreamHandlerFactory may be called only once per JVM: the mark is a system
		// property, not a static field, because each sandbox loads this class again.
		if (System.getProperty("loopback.router") == null) {
			// From here on, https URLs made in this JVM use Handler instead of the JDK's own
			// handler: a routed host gets a connection to its base plus the URL's path and query,
			// with no proxy and no TLS of its own, and any other host fails with IOException.
			URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? new Handler() : null);
			System.setProperty("loopback.router", "installed");
		}
	}

	private static class Handler extends URLStreamHandler {
		@Override
		protected int getDefaultPort() {
			return 443;
		}

		@Override
		protected URLConnection openConnection(URL url) throws IOException {
			String base = System.getProperty(PREFIX + url.getHost());
			if (base == null) {
				throw new IOException("no loopback route for " + url.getHost());
			}
			return new URL(base + url.getFile()).openConnection(Proxy.NO_PROXY);
		}
	}
}
