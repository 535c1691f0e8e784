// Stand-in for the licence server, on this machine: it answers every activation with a refusal and
// every activation check with "false", on the port that the app's server strings name.
// Start: java -cp target/classes licence.LicenceServer
package licence;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LicenceServer {
  public static HttpServer start(int port) throws IOException {
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
    server.createContext("/activate", exchange -> answer(exchange, "INVALID"));
    server.createContext("/check", exchange -> answer(exchange, "false"));
    server.start();
    return server;
  }

  private static void answer(HttpExchange exchange, String body) throws IOException {
    byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(200, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  public static void main(String[] args) throws IOException {
    start(8089);
    System.out.println("Licence server stand-in on localhost:8089");
  }
}
