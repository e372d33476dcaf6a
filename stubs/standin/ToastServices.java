/*
 * Stand-in for the Toast cloud services the plug-in talks to (CAB, the Smart Downloader web
 * console, Object Storage and LogNCrash), which can't be had here: one small HTTP server on this
 * machine that does their work in memory, on the port and paths that builduploader.yaml names
 * (all four on one port). It knows one API key, the access key id and secret key given at start,
 * and prints every token, state change, object stored or deleted, and log line.
 *
 *   mvn -q exec:java -Dexec.mainClass=standin.ToastServices -Dexec.args="<accessKeyId> <secretKey> [ignoredName ...]"
 *
 * -DtokenMinutes=N sets how long an Object Storage token lives (60 by default).
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.pridalio.cloud.smartdl.builduploader.configuration.BuildUploaderConfigurator;
import com.pridalio.cloud.smartdl.builduploader.model.CABProperties;
import com.pridalio.cloud.smartdl.builduploader.model.LogNCrashProperties;
import com.pridalio.cloud.smartdl.builduploader.model.ObjectStorageProperties;
import com.pridalio.cloud.smartdl.builduploader.model.ResourceStateCode;
import com.pridalio.cloud.smartdl.builduploader.model.SmartDownloaderProperties;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

public class ToastServices {
    private record Token(String account, LocalDateTime expireTime) {
    }

    private final String accessKeyId;
    private final String secretKey;
    private final List<String> ignoredNames;
    private final Map<String, Token> tokens = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();
    private HttpServer server;

    public int tokenMinutes = Integer.getInteger("tokenMinutes", 60);
    /** Object Storage containers, by "account/container", each object name to its bytes. */
    public final Map<String, ConcurrentNavigableMap<String, byte[]>> containers = new ConcurrentHashMap<>();
    /** Smart Downloader service states, by "appkey/serviceName". */
    public final Map<String, Integer> serviceStates = new ConcurrentHashMap<>();
    /** LogNCrash logs, as posted. */
    public final List<String> logs = new CopyOnWriteArrayList<>();

    public ToastServices(String accessKeyId, String secretKey, List<String> ignoredNames) {
        this.accessKeyId = accessKeyId;
        this.secretKey = secretKey;
        this.ignoredNames = ignoredNames;
    }

    public static void main(String[] args) throws Exception {
        new ToastServices(args[0], args[1], Arrays.asList(args).subList(2, args.length)).start();
    }

    public void start() throws Exception {
        new BuildUploaderConfigurator().configure();
        CABProperties cab = BuildUploaderConfigurator.getCabProperties();
        SmartDownloaderProperties smartDownloader = BuildUploaderConfigurator.getSmartDownloaderProperties();
        ObjectStorageProperties objectStorage = BuildUploaderConfigurator.getObjectStorageProperties();
        LogNCrashProperties logNCrash = BuildUploaderConfigurator.getLogNCrashProperties();
        server = HttpServer.create(new InetSocketAddress("localhost", URI.create(cab.getDomainAddress()).getPort()), 0);
        server.createContext(path(cab.getDomainAddress(), cab.getServiceName(), cab.getVersion(), "auth-keys/"), this::cab);
        server.createContext(path(smartDownloader.getDomainAddress(), smartDownloader.getServiceName(), smartDownloader.getVersion(),
                "external/v2.0/appkeys/"), this::smartDownloader);
        server.createContext(path(objectStorage.getDomainAddress(), objectStorage.getVersion(), ""), this::objectStorage);
        server.createContext(path(logNCrash.getDomainAddress(), logNCrash.getVersion(), "log"), this::logNCrash);
        server.start();
        System.out.println("[Toast stand-in] listening on " + server.getAddress());
    }

    /** Object Storage tokens issued so far. */
    public int tokensIssued() {
        return tokens.size();
    }

    public void stop() {
        server.stop(0);
    }

    // GET .../auth-keys/{accessKeyId}/authenticate?userIp=&productId=&projectId=
    private void cab(HttpExchange exchange) throws IOException {
        String requestedKeyId = rest(exchange).split("/")[0];
        String projectId = query(exchange).get("projectId");
        if (!accessKeyId.equals(requestedKeyId) || !secretKey.equals(exchange.getRequestHeaders().getFirst("X-TC-AUTHENTICATION"))) {
            json(exchange, toast(false, 401, "Invalid access key id or secret key."));
        } else if (projectId == null || projectId.isEmpty()) {
            json(exchange, toast(false, 400, "projectId is required."));
        } else {
            json(exchange, toast(true, 0, "SUCCESS"));
        }
    }

    // .../appkeys/{appkey}/services/{serviceName}/{api}
    private void smartDownloader(HttpExchange exchange) throws IOException {
        String[] parts = rest(exchange).split("/", 4);
        String userId = exchange.getRequestHeaders().getFirst("TC-user_id");
        if (parts.length < 4 || parts[0].isEmpty() || parts[2].isEmpty() || userId == null || userId.isEmpty()) {
            json(exchange, toast(false, 400, "appkey, service name and TC-user_id are required."));
            return;
        }
        String service = parts[0] + "/" + parts[2];
        Map<String, Object> body = toast(true, 0, "SUCCESS");
        switch (exchange.getRequestMethod() + " " + parts[3]) {
            case "GET object-storage/storage-info" -> {
                String account = "AUTH_" + parts[0];
                String container = parts[0] + "_" + parts[2];
                containers.computeIfAbsent(account + "/" + container, name -> new ConcurrentSkipListMap<>());
                String token = UUID.randomUUID().toString();
                LocalDateTime expireTime = LocalDateTime.now(ZoneOffset.UTC).plusMinutes(tokenMinutes).truncatedTo(ChronoUnit.SECONDS);
                tokens.put(token, new Token(account, expireTime));
                System.out.println("[SmartDownloader] " + service + ": token for " + account + " until " + expireTime + "Z");
                body.put("tokenId", token);
                body.put("expireTime", expireTime + "Z");
                body.put("account", account);
                body.put("originContainerName", container);
            }
            case "PUT service-state" -> {
                int code = gson.fromJson(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class)
                        .get("serviceStateCode").getAsInt();
                String state = ResourceStateCode.getState(code);
                if (state.isEmpty()) {
                    body = toast(false, 400, "Unknown service state code " + code);
                } else {
                    serviceStates.put(service, code);
                    System.out.println("[SmartDownloader] " + service + ": state " + code + " " + state);
                }
            }
            case "GET upload/ignore" -> body.put("fileList", ignoredNames);
            default -> body = toast(false, 404, "Unknown API " + parts[3]);
        }
        json(exchange, body);
    }

    // {version}/{account}/{container}[/{object}], with X-Auth-Token
    private void objectStorage(HttpExchange exchange) throws IOException {
        String[] parts = rest(exchange).split("/", 3);
        Token token = tokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("X-Auth-Token")));
        if (token == null || !token.account().equals(parts[0]) || token.expireTime().isBefore(LocalDateTime.now(ZoneOffset.UTC))) {
            reply(exchange, 401, "");
            return;
        }
        String containerName = parts[0] + "/" + (parts.length > 1 ? parts[1] : "");
        ConcurrentNavigableMap<String, byte[]> container = containers.get(containerName);
        if (container == null) {
            reply(exchange, 404, "");
        } else if (parts.length < 3 || parts[2].isEmpty()) {
            if (!exchange.getRequestMethod().equals("GET")) {
                reply(exchange, 405, "");
                return;
            }
            String marker = query(exchange).get("marker");
            exchange.getResponseHeaders().set("X-Container-Object-Count", String.valueOf(container.size()));
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            // An empty listing still gets status 200 here, where Swift answers 204. Any limit or
            // format query parameter is ignored, so at most 10000 names always come back as plain
            // text.
            reply(exchange, 200, (marker == null ? container : container.tailMap(marker, false)).keySet().stream()
                    .limit(10000).collect(Collectors.joining("\n")));
        } else {
            String name = URLDecoder.decode(parts[2], StandardCharsets.UTF_8);
            switch (exchange.getRequestMethod()) {
                case "PUT" -> {
                    byte[] bytes = exchange.getRequestBody().readAllBytes();
                    container.put(name, bytes);
                    System.out.println("[ObjectStorage] stored " + containerName + "/" + name + " (" + bytes.length + " bytes)");
                    reply(exchange, 201, "");
                }
                case "DELETE" -> {
                    boolean deleted = container.remove(name) != null;
                    System.out.println("[ObjectStorage] " + (deleted ? "deleted " : "no object to delete: ") + containerName + "/" + name);
                    reply(exchange, deleted ? 204 : 404, "");
                }
                default -> reply(exchange, 405, "");
            }
        }
    }

    // POST {version}/log
    private void logNCrash(HttpExchange exchange) throws IOException {
        String log = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        logs.add(log);
        System.out.println("[LogNCrash] " + log);
        json(exchange, toast(true, 0, "SUCCESS"));
    }

    private static Map<String, Object> toast(boolean isSuccessful, int resultCode, String resultMessage) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("header", Map.of("isSuccessful", isSuccessful, "resultCode", resultCode, "resultMessage", resultMessage));
        return body;
    }

    private static String path(String domainAddress, String... parts) {
        return URI.create(domainAddress).getPath() + "/" + String.join("/", parts);
    }

    private static String rest(HttpExchange exchange) {
        return exchange.getRequestURI().getRawPath().substring(exchange.getHttpContext().getPath().length());
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private void json(HttpExchange exchange, Map<String, Object> body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        reply(exchange, 200, gson.toJson(body));
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
