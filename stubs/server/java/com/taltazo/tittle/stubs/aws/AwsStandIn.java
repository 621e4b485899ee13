/*
 * A small working replacement for the two Amazon services the app calls for the avatar upload,
 * written from the AWS SDK calls the app makes: Cognito identity (GetCredentialsForIdentity, which
 * trades a developer-authenticated identity and its token for short-lived credentials) and S3
 * (object PUT, signed with those credentials, and GET, which serves public-read objects to anyone).
 * It serves HTTPS on 127.0.0.1:8443 with the key for localhost in stubs/server/localhost.p12 and
 * keeps everything in memory. stubs/server/aws-regions.xml, named by the system property
 * com.amazonaws.regions.RegionUtils.fileOverride, points the SDK's endpoints here.
 */
package com.taltazo.tittle.stubs.aws;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import com.taltazo.tittle.stubs.backend.BackendServer;

import java.io.ByteArrayOutputStream;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/**
 * From a test: {@code AwsStandIn aws = AwsStandIn.start(); ... aws.stop();}. Run alone: {@link #main}.
 */
public final class AwsStandIn {
    public static final int PORT = 8443;
    private static final String KEY_STORE = "stubs/server/localhost.p12";
    private static final char[] KEY_PASSWORD = "changeit".toCharArray();
    private static final String COGNITO_LOGIN = "cognito-identity.amazonaws.com";
    private static final long SESSION_SECONDS = 3600;
    private static final Pattern CREDENTIAL = Pattern.compile("Credential=([^/,\\s]+)/");

    private static final class Session {
        String identityId;
        String secretKey;
        String sessionToken;
        long expiration;
    }

    private static final class StoredObject {
        byte[] bytes;
        String contentType;
        boolean publicRead;
    }

    private final Gson gson = new Gson();
    /** By access key id. */
    private final Map<String, Session> sessions = new HashMap<>();
    /** By "bucket/key". */
    private final Map<String, StoredObject> objects = new HashMap<>();
    private HttpsServer https;
    private ExecutorService executor;

    private AwsStandIn() {
    }

    /** Starts an empty stand-in on 127.0.0.1:8443. */
    public static AwsStandIn start() throws IOException {
        AwsStandIn server = new AwsStandIn();
        server.executor = Executors.newCachedThreadPool();
        server.https = BackendServer.listen(PORT, server::handle, server.executor);
        return server;
    }

    /** Frees the port; the objects are dropped with the stand-in. */
    public void stop() {
        https.stop(0);
        executor.shutdownNow();
    }

    /** Starts the stand-in and keeps it running until the process is stopped. */
    public static void main(String[] args) throws Exception {
        AwsStandIn server = start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Cognito identity and S3 replacement on https://127.0.0.1:" + PORT + "/");
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            synchronized (this) {
                String target = exchange.getRequestHeaders().getFirst("X-Amz-Target");
                if (target != null) {
                    cognito(exchange, target);
                } else {
                    s3(exchange);
                }
            }
        } catch (RuntimeException e) {
            s3Error(exchange, 500, "InternalError", e.toString());
        } finally {
            exchange.close();
        }
    }

    private void cognito(HttpExchange ex, String target) throws IOException {
        // Operations other than GetCredentialsForIdentity get UnknownOperationException here,
        // although Cognito serves them.
        if (!target.equals("AWSCognitoIdentityService.GetCredentialsForIdentity")) {
            cognitoError(ex, "UnknownOperationException", target + " is not served here");
            return;
        }
        JsonObject body;
        try {
            body = gson.fromJson(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        } catch (JsonParseException e) {
            body = null;
        }
        String identityId = body != null && body.has("IdentityId") ? body.get("IdentityId").getAsString() : "";
        JsonObject logins = body != null && body.has("Logins") ? body.getAsJsonObject("Logins") : new JsonObject();
        String token = logins.has(COGNITO_LOGIN) ? logins.get(COGNITO_LOGIN).getAsString() : "";
        if (!identityId.matches("[a-z]+-[a-z]+-\\d:[\\w-]+")) {
            cognitoError(ex, "ValidationException", "IdentityId is not valid");
            return;
        }
        // Any non-empty login token is accepted for any well-formed identity id, whereas Cognito
        // checks that the token is valid and belongs to that identity.
        if (token.isEmpty()) {
            cognitoError(ex, "NotAuthorizedException", "Unauthenticated access is not supported for this identity pool");
            return;
        }
        Session session = new Session();
        session.identityId = identityId;
        session.secretKey = UUID.randomUUID().toString().replace("-", "");
        session.sessionToken = UUID.randomUUID().toString().replace("-", "");
        session.expiration = System.currentTimeMillis() / 1000 + SESSION_SECONDS;
        String accessKeyId = "ASIA" + UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
        sessions.put(accessKeyId, session);

        JsonObject credentials = new JsonObject();
        credentials.addProperty("AccessKeyId", accessKeyId);
        credentials.addProperty("SecretKey", session.secretKey);
        credentials.addProperty("SessionToken", session.sessionToken);
        credentials.addProperty("Expiration", session.expiration);
        JsonObject reply = new JsonObject();
        reply.addProperty("IdentityId", identityId);
        reply.add("Credentials", credentials);
        send(ex, 200, "application/x-amz-json-1.1", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private void s3(HttpExchange ex) throws IOException {
        // Path-style addressing: /bucket/key.
        String path = ex.getRequestURI().getPath();
        int slash = path.indexOf('/', 1);
        // Bucket-level requests, such as listing a bucket, are answered with 400 here, although S3
        // serves them.
        if (slash < 0 || slash == path.length() - 1) {
            s3Error(ex, 400, "InvalidRequest", "Only object requests are served");
            return;
        }
        String name = path.substring(1);
        switch (ex.getRequestMethod()) {
            case "PUT": {
                if (!authorized(ex)) {
                    s3Error(ex, 403, "AccessDenied", "The request is not signed with valid credentials");
                    return;
                }
                byte[] bytes = ex.getRequestBody().readAllBytes();
                // A streaming-signed body comes in aws-chunked framing.
                String contentHash = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
                if (contentHash != null && contentHash.startsWith("STREAMING-")) {
                    // The chunk-signature values are dropped without being checked, whereas S3
                    // verifies the signature of each chunk.
                    bytes = unchunk(bytes);
                }
                StoredObject object = new StoredObject();
                object.bytes = bytes;
                object.contentType = ex.getRequestHeaders().getFirst("Content-Type");
                object.publicRead = "public-read".equals(ex.getRequestHeaders().getFirst("x-amz-acl"));
                objects.put(name, object);
                ex.getResponseHeaders().set("ETag", "\"" + md5Hex(bytes) + "\"");
                ex.sendResponseHeaders(200, -1);
                return;
            }
            case "GET": {
                StoredObject object = objects.get(name);
                if (object == null) {
                    s3Error(ex, 404, "NoSuchKey", "The specified key does not exist.");
                } else if (!object.publicRead && !authorized(ex)) {
                    s3Error(ex, 403, "AccessDenied", "Access Denied");
                } else {
                    send(ex, 200, object.contentType != null ? object.contentType : "binary/octet-stream", object.bytes);
                }
                return;
            }
            default:
                s3Error(ex, 405, "MethodNotAllowed", ex.getRequestMethod() + " is not served here");
        }
    }

    /** Signed with an access key this stand-in issued, still valid, with its session token. */
    private boolean authorized(HttpExchange ex) {
        // This stub never checks the signature itself, unlike S3, which recomputes the Signature
        // Version 4 signature and rejects a mismatch. A request passes when the access key id in
        // its Credential field was issued here, has not expired and comes with the matching
        // x-amz-security-token.
        String authorization = ex.getRequestHeaders().getFirst("Authorization");
        if (authorization == null) return false;
        Matcher matcher = CREDENTIAL.matcher(authorization);
        if (!matcher.find()) return false;
        Session session = sessions.get(matcher.group(1));
        return session != null
                && session.expiration > System.currentTimeMillis() / 1000
                && session.sessionToken.equals(ex.getRequestHeaders().getFirst("x-amz-security-token"));
    }

    /** Decodes an aws-chunked body: "&lt;hex size&gt;;chunk-signature=...\r\n&lt;data&gt;\r\n" until size 0. */
    private static byte[] unchunk(byte[] body) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < body.length) {
            int lineEnd = pos;
            while (lineEnd + 1 < body.length && !(body[lineEnd] == '\r' && body[lineEnd + 1] == '\n')) lineEnd++;
            String header = new String(body, pos, lineEnd - pos, StandardCharsets.US_ASCII);
            int semicolon = header.indexOf(';');
            int size = Integer.parseInt(semicolon < 0 ? header.trim() : header.substring(0, semicolon), 16);
            pos = lineEnd + 2;
            if (size == 0) break;
            out.write(body, pos, size);
            pos += size + 2;
        }
        return out.toByteArray();
    }

    private static String md5Hex(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void cognitoError(HttpExchange ex, String type, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("__type", type);
        error.addProperty("message", message);
        send(ex, 400, "application/x-amz-json-1.1", gson.toJson(error).getBytes(StandardCharsets.UTF_8));
    }

    private static void s3Error(HttpExchange ex, int status, String code, String message) throws IOException {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>" + code + "</Code><Message>"
                + message.replace("&", "&amp;").replace("<", "&lt;") + "</Message></Error>";
        send(ex, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
