package stubserver;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.concurrent.Executors;

/**
 * Backend replacement for the app's server (a stand-in written for this project, see README):
 * the JDK's HTTP server answering the .ashx calls the app makes, on every host name that
 * stubs/hosts maps to this machine. State is seeded from seed.json and kept in memory.
 *
 * Usage: Server SEED FILES_DIR HTTP_PORT [HTTPS_PORT KEYSTORE PASSWORD]
 */
public class Server {
	public static void main(String[] args) throws Exception {
		Path seed = Paths.get(args.length > 0 ? args[0] : "stubs/server/seed.json");
		Path files = Paths.get(args.length > 1 ? args[1] : "stubs/server/target/files").toAbsolutePath().normalize();
		int httpPort = args.length > 2 ? Integer.parseInt(args[2]) : 80;
		Files.createDirectories(files);
		Api api = new Api(Db.load(seed), files);
		Accounts.register(api);
		Friends.register(api);
		Notices.register(api);
		Miniblogs.register(api);
		Articles.register(api);
		Exams.register(api);
		Mooc.register(api);
		Media.register(api);
		Space.register(api);
		Classwork.register(api);

		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 64);
		http.createContext("/", api);
		http.setExecutor(Executors.newCachedThreadPool());
		http.start();
		if (args.length > 5) {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (FileInputStream in = new FileInputStream(args[4])) {
				ks.load(in, args[5].toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, args[5].toCharArray());
			SSLContext ssl = SSLContext.getInstance("TLS");
			ssl.init(kmf.getKeyManagers(), null, null);
			HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[3])), 64);
			https.setHttpsConfigurator(new HttpsConfigurator(ssl));
			https.createContext("/", api);
			https.setExecutor(Executors.newCachedThreadPool());
			https.start();
		}
		System.out.println("stub server ready");
	}
}
