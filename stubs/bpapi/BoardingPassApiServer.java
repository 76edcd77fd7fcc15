/*
 * Stands in for the boarding-pass web API (BPAPI), a server that can't be had here: a small
 * working replacement on the JDK's HTTP server, listening on loopback.
 *
 *   POST /register              a registration (RegistrationID, PhoneNumber, FFCarrierAndNumber,
 *                               Emails); kept, and answered with the stored registration.
 *   GET  /boardingpasses?emails=a,b
 *                               the passes of the data file whose paxEmail is one of the emails,
 *                               with Last-Modified; 304 when If-Modified-Since is not older.
 *
 * The data file is a JSON array of passes in the form that BoardingPassData.toJSONString writes;
 * it is read at each request, so editing it changes what is served.
 * Run on its own as README.md says: bpapi.BoardingPassApiServer [data file] [port]
 */
package bpapi;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class BoardingPassApiServer {
    private final File dataFile;
    private final HttpServer server;
    private final Map<String, JSONObject> registrations = new ConcurrentHashMap<String, JSONObject>();

    /**
     * Port 0 takes any free port; getURL tells which.
     */
    public BoardingPassApiServer(File dataFile, int port) throws IOException {
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/register", this::register);
        server.createContext("/boardingpasses", this::boardingPasses);
    }

    public BoardingPassApiServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String getURL() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    private void register(HttpExchange exchange) throws IOException {
        try {
            if (!"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 405, "POST a registration");
                return;
            }
            JSONObject sent = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String registrationId = sent.optString("RegistrationID");
            JSONArray emails = sent.optJSONArray("Emails");
            if (registrationId.isEmpty() || emails == null || emails.length() == 0) {
                send(exchange, 400, "A registration needs a RegistrationID and Emails");
                return;
            }
            JSONObject stored = new JSONObject();
            stored.put("RegistrationID", registrationId);
            stored.put("PhoneNumber", sent.optString("PhoneNumber"));
            stored.put("FFCarrierAndNumber", sent.optString("FFCarrierAndNumber"));
            stored.put("Emails", emails);
            registrations.put(registrationId, stored);
            send(exchange, 200, stored.toString());
        } catch (Exception e) {
            send(exchange, 400, "Bad registration: " + e.getMessage());
        }
    }

    private void boardingPasses(HttpExchange exchange) throws IOException {
        try {
            Set<String> emails = new HashSet<String>();
            String query = exchange.getRequestURI().getRawQuery();
            for (String parameter : (query == null ? "" : query).split("&")) {
                if (parameter.startsWith("emails=")) {
                    String value = URLDecoder.decode(parameter.substring("emails=".length()), "UTF-8");
                    for (String email : value.split(",")) {
                        if (!email.trim().isEmpty()) {
                            emails.add(email.trim().toLowerCase());
                        }
                    }
                }
            }
            if (emails.isEmpty()) {
                send(exchange, 400, "Ask with emails=");
                return;
            }
            // HTTP dates hold whole seconds.
            long modifiedSeconds = dataFile.lastModified() / 1000;
            String ifModifiedSince = exchange.getRequestHeaders().getFirst("If-Modified-Since");
            if (ifModifiedSince != null && !ifModifiedSince.isEmpty()
                    && ZonedDateTime.parse(ifModifiedSince, DateTimeFormatter.RFC_1123_DATE_TIME).toEpochSecond() >= modifiedSeconds) {
                exchange.sendResponseHeaders(304, -1);
                exchange.close();
                return;
            }
            JSONArray all = new JSONArray(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
            JSONArray theirs = new JSONArray();
            for (int i = 0; i < all.length(); i++) {
                JSONObject pass = all.getJSONObject(i);
                JSONObject bpData = pass.optJSONObject("BoardingPassData");
                if (bpData != null && emails.contains(bpData.optString("paxEmail").toLowerCase())) {
                    theirs.put(pass);
                }
            }
            exchange.getResponseHeaders().set("Last-Modified", DateTimeFormatter.RFC_1123_DATE_TIME
                    .format(Instant.ofEpochSecond(modifiedSeconds).atZone(ZoneOffset.UTC)));
            send(exchange, 200, theirs.toString());
        } catch (Exception e) {
            send(exchange, 500, "Cannot serve boarding passes: " + e.getMessage());
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        File dataFile = new File(args.length > 0 ? args[0] : "stubs/bpapi/passes.json");
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        BoardingPassApiServer server = new BoardingPassApiServer(dataFile, port).start();
        System.out.println("BPAPI replacement serving " + dataFile + " at " + server.getURL()
                + "; the app's system property bpapi.url points it here");
    }
}
