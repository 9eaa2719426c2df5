package weather;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the two weather services, which cannot be reached here: one HTTPS server on this
 * machine's port 443 answering both paths from observations.csv beside it, for the place nearest
 * the asked point. The run's hosts file (jdk.net.hosts.file) points both names here, and its trust
 * store (javax.net.ssl.trustStore) holds the server's key and certificate. It checks no key.
 */
public final class WeatherServer {

	private final HttpsServer server;
	private final List<double[]> observations = new ArrayList<>();

	/** firstFails: the first service answers an error, so that the app falls back to the second. */
	public WeatherServer(boolean firstFails) throws Exception {
		for (String line : Files.readAllLines(Paths.get("stubs/weather/observations.csv"))) {
			if (!line.startsWith("#")) {
				String[] fields = line.split(",");
				observations.add(new double[] {Double.parseDouble(fields[1]), Double.parseDouble(fields[2]), Double.parseDouble(fields[3]), Double.parseDouble(fields[4])});
			}
		}
		char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			keyStore.load(in, password);
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, password);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/data/2.5/weather", exchange -> {
			if (firstFails) {
				answer(exchange, 503, "{\"cod\":503}");
				return;
			}
			double[] at = nearest(parameter(exchange, "lat"), parameter(exchange, "lon"));
			// Answers in kelvin, as the first service does when no units are asked for: a row of
			// 20.0 °C gives 293.15. Humidity goes out as a decimal such as 65.0, where both
			// services send a whole number.
			answer(exchange, 200, "{\"main\":{\"temp\":" + (at[2] + 273.15) + ",\"humidity\":" + at[3] + "}}");
		});
		server.createContext("/v1/current.json", exchange -> {
			String[] point = parameter(exchange, "q").split(",");
			double[] at = nearest(point[0], point[1]);
			// Only temp_c and humidity are sent; the services' own answers carry many more fields,
			// which the app cannot rely on being absent.
			answer(exchange, 200, "{\"current\":{\"temp_c\":" + at[2] + ",\"humidity\":" + at[3] + "}}");
		});
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	private double[] nearest(String latitude, String longitude) {
		double lat = Double.parseDouble(latitude);
		double lon = Double.parseDouble(longitude);
		double[] best = null;
		double bestDistance = Double.MAX_VALUE;
		for (double[] place : observations) {
			// Equirectangular distance: the east-west gap shrinks with the cosine of the latitude.
			double dLon = Math.abs(place[1] - lon);
			double x = Math.min(dLon, 360 - dLon) * Math.cos(Math.toRadians((place[0] + lat) / 2));
			double distance = x * x + (place[0] - lat) * (place[0] - lat);
			if (distance < bestDistance) {
				bestDistance = distance;
				best = place;
			}
		}
		return best;
	}

	private static String parameter(HttpExchange exchange, String name) {
		for (String pair : exchange.getRequestURI().getQuery().split("&")) {
			if (pair.startsWith(name + "=")) {
				return pair.substring(name.length() + 1);
			}
		}
		return "";
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
