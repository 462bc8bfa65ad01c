/*
 * Test stand-in, not part of the app: a JVM-wide router that sends the hard-coded https hosts the
 * app calls to local servers, with no change to the app's code. The first route() installs a
 * URLStreamHandlerFactory (settable once per JVM) whose https handler looks up the host in the
 * system property "loopback.route.<host>" (for example loopback.route.www.googleapis.com =
 * http://127.0.0.1:PORT) and opens that base URL plus the path and query instead; hosts with no
 * route go to the JDK's own https handler. The routes live in system properties, so every
 * Robolectric sandbox (each with its own copy of this class) shares the one installed factory.
 * Any local server can register its host here with route().
 */
package loopback;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

public final class HostRouter {
	private static final String PREFIX = "loopback.route.";

	private HostRouter() {
	}

	/** Sends https://host/... to baseUrl + /... from now on (baseUrl without a trailing slash). */
	public static synchronized void route(String host, String baseUrl) {
		if (System.getProperty(PREFIX + "*") == null) {
			URL jdkHttps;
			try {
				// Made before the factory is set, so it keeps the JDK's https handler.
				jdkHttps = new URL("https://localhost/");
			} catch (MalformedURLException e) {
				throw new IllegalStateException(e);
			}
			final Handler handler = new Handler(jdkHttps);
			URL.setURLStreamHandlerFactory(protocol -> "https".equals(protocol) ? handler : null);
			System.setProperty(PREFIX + "*", "installed");
		}
		System.setProperty(PREFIX + host, baseUrl);
	}

	private static final class Handler extends URLStreamHandler {
		private final URL mJdkHttps;

		Handler(URL jdkHttps) {
			mJdkHttps = jdkHttps;
		}

		@Override
		protected URLConnection openConnection(URL u) throws IOException {
			return openConnection(u, null);
		}

		@Override
		protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
			String base = System.getProperty(PREFIX + u.getHost());
			// A URL made against mJdkHttps inherits its handler.
			URL target = base != null ? new URL(base + u.getFile()) : new URL(mJdkHttps, u.toExternalForm());
			return proxy == null ? target.openConnection() : target.openConnection(proxy);
		}

		@Override
		protected int getDefaultPort() {
			return 443;
		}
	}
}
