/*
 * A plain stand-in for the Big Fish sign-up / sign-in server that SusiAPI calls, for tests and the
 * example: the JDK's HTTP server on 127.0.0.1 with accounts in memory.
 */
package com.telvator.susiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers POST /signup {email, password, password_confirm}, /signin {email, password} and
 * /forgot_password {email} with {"success":true,...} or {"success":false, field:{"msg":...}},
 * worked out from the accounts signed up before. A sign-up or sign-in hands out a new user token;
 * {@link #accountOf} is how the game's server checks such a token. Point the app's setting
 * "BigFishSusiServerURL" at {@link #getUrl()}.
 */
public final class SusiServerStandIn {

    /** One Big Fish account. */
    public static final class Account {
        public final String id = UUID.randomUUID().toString().replace("-", "");
        public final String email;
        public final String username;
        String password;
        /** How many password reset mails were asked for. */
        public int resetRequests;

        Account(String email, String password) {
            this.email = email;
            this.password = password;
            this.username = email.substring(0, email.indexOf('@'));
        }
    }

    private static final List<SusiServerStandIn> running = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();

    private SusiServerStandIn(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on 127.0.0.1 and the given port; 0 takes any free port. */
    public static SusiServerStandIn start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        SusiServerStandIn standIn = new SusiServerStandIn(server);
        server.createContext("/", standIn::handle);
        server.start();
        running.add(standIn);
        return standIn;
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        running.remove(this);
        server.stop(0);
    }

    /** The account a running server handed the token to, or null. */
    public static Account accountOf(String token) {
        for (SusiServerStandIn standIn : running) {
            synchronized (standIn) {
                Account account = standIn.tokens.get(token);
                if (account != null) {
                    return account;
                }
            }
        }
        return null;
    }

    public synchronized Account account(String email) {
        return email == null ? null : accounts.get(email.toLowerCase());
    }

    private synchronized JSONObject answer(String path, JSONObject body) throws JSONException {
        String email = body.isNull("email") ? "" : body.optString("email").trim();
        String password = body.isNull("password") ? "" : body.optString("password");
        JSONObject reply = new JSONObject().put("success", false);
        Account account = account(email);
        switch (path) {
            case "/signup":
                if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    field(reply, "reg_email", "Please enter a valid email address.");
                } else if (account != null) {
                    field(reply, "reg_email", "This email address is already registered.");
                }
                if (password.length() < 5 || password.length() > 12) {
                    field(reply, "reg_pass", "Your password must be 5 to 12 characters long.");
                }
                if (!password.equals(body.optString("password_confirm"))) {
                    field(reply, "reg_pass_confirm", "The passwords do not match.");
                }
                if (reply.length() == 1) {
                    account = new Account(email, password);
                    accounts.put(email.toLowerCase(), account);
                    signedIn(reply, account);
                }
                return reply;
            case "/signin":
                if (account == null) {
                    field(reply, "email_login", "There is no account with this email address.");
                } else if (!account.password.equals(password)) {
                    field(reply, "pass", "The password is not correct.");
                } else {
                    signedIn(reply, account);
                }
                return reply;
            case "/forgot_password":
                if (account == null) {
                    field(reply, "forgotPassword", "There is no account with this email address.");
                } else {
                    account.resetRequests++;
                    reply.put("success", true);
                }
                return reply;
            default:
                return null;
        }
    }

    private void signedIn(JSONObject reply, Account account) throws JSONException {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        reply.put("success", true).put("usertoken", token).put("useremail", account.email).put("username", account.username);
    }

    private static void field(JSONObject reply, String key, String message) throws JSONException {
        reply.put(key, new JSONObject().put("msg", message));
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] bytes;
        try {
            JSONObject reply = "POST".equals(exchange.getRequestMethod())
                    ? answer(exchange.getRequestURI().getPath(), new JSONObject(read(exchange.getRequestBody()))) : null;
            if (reply == null) {
                status = 404;
                reply = new JSONObject().put("success", false);
            }
            bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            status = 400;
            bytes = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }
}
