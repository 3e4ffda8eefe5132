// Replacement for the SDK's log server, which can't be had here. Started as
// `java stubs/LogServer.java PORT`, it takes each JSON entry POSTed to /_api_currency_tr, keeps
// it by printing it on one line and answers 200; anything else gets an error status.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class LogServer {
    public static void main(String[] args) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
        server.createContext("/", LogServer::handle);
        server.start();
        System.out.println("LogServer listening on port " + server.getAddress().getPort());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        int status;
        if (!exchange.getRequestURI().getPath().equals("/_api_currency_tr")) {
            status = 404;
        } else if (!exchange.getRequestMethod().equals("POST")) {
            status = 405;
        } else {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String entry = body.replace('\n', ' ').trim();
            if (entry.startsWith("{") && entry.endsWith("}")) {
                status = 200;
                System.out.println(entry);
            } else {
                status = 400;
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
