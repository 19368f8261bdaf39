// Stand-in for the app's backend, which can't be reached from here: a small server on this machine
// that answers the app's paths from its own data folder.
//   java stubs/backend/BackendServer.java <data folder> <port> <versionCode>
// GET /v1/version                     {"versionCode": <versionCode>}
// GET /v1/jsFiles/<page>              the newest <data>/jsFile/XC_<page>_<version>.js: timeStamp and url
// GET /jsFile/<name>                  that bundle
// GET /v1/user/imeiList?username=<u>  the IMEIs in <data>/imei/<u>, one a line
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    public static void main(String[] args) throws IOException {
        File data = new File(args[0]);
        int port = Integer.parseInt(args[1]);
        String versionCode = args[2];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/v1/version", exchange -> send(exchange, "{\"versionCode\":" + versionCode + "}"));
        server.createContext("/v1/jsFiles/", exchange -> {
            String page = exchange.getRequestURI().getPath().substring("/v1/jsFiles/".length());
            Pattern pattern = Pattern.compile("XC_" + Pattern.quote(page) + "_(\\d+)\\.js");
            String newest = null;
            long newestVersion = -1;
            String[] names = new File(data, "jsFile").list();
            for (String name : names == null ? new String[0] : names) {
                Matcher matcher = pattern.matcher(name);
                if (matcher.matches() && Long.parseLong(matcher.group(1)) > newestVersion) {
                    newestVersion = Long.parseLong(matcher.group(1));
                    newest = name;
                }
            }
            String self = "http://127.0.0.1:" + port;
            send(exchange, newest == null ? "{\"code\":1}" : "{\"code\":0,\"jsFile\":{\"timeStamp\":" + newestVersion
                    + ",\"url\":\"" + self + "/jsFile/" + newest + "\"}}");
        });
        server.createContext("/jsFile/", exchange -> {
            File file = new File(new File(data, "jsFile"), new File(exchange.getRequestURI().getPath()).getName());
            if (file.isFile()) {
                send(exchange, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            } else {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
            }
        });
        server.createContext("/v1/user/imeiList", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            String username = query == null ? "" : query.replaceFirst("^.*username=([^&]*).*$", "$1");
            File file = new File(new File(data, "imei"), new File(username).getName());
            StringBuilder list = new StringBuilder();
            if (file.isFile()) {
                for (String imei : Files.readAllLines(file.toPath())) {
                    if (!imei.trim().isEmpty()) {
                        list.append(list.length() == 0 ? "" : ",").append("{\"imei\":\"").append(imei.trim()).append("\"}");
                    }
                }
            }
            send(exchange, "{\"code\":0,\"imeiList\":[" + list + "]}");
        });
        server.start();
        System.out.println("Backend on http://127.0.0.1:" + port + " from " + data.getAbsolutePath());
    }

    private static void send(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
