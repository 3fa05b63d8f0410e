/*
 * Stand-in for the upload server of /Api/upload/h5sdk (a server that can't be had). It decrypts
 * the token with the private half of the project's key pair, checks that it names the files
 * sent, stores them, serves them back under /files/ and answers
 * {"status":"0","data":{"url":"<where they are served>"}}; anything else gets a non-zero status.
 * It speaks HTTPS with the certificate in upload-server.p12 (made for this project, for the two
 * upload hosts). Clients reach it as their HTTPS proxy (useAsProxy): every CONNECT is tunnelled to
 * it, so the URLs in the code stay as they are; a plain HTTP request is refused.
 */
package com.elvano.upload;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadServer {

    private static final char[] KEYSTORE_PASSWORD = "h5sdk-upload".toCharArray();

    private final HttpsServer server;
    private final ServerSocket proxy;
    private final SSLContext ssl;
    private final File directory;
    private final PrivateKey privateKey;
    private volatile String fixedAnswer;

    private UploadServer(int port) throws IOException, GeneralSecurityException {
        directory = Files.createTempDirectory("h5sdk-uploads").toFile();
        privateKey = loadPrivateKey();
        ssl = loadSslContext();
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/Api/upload/h5sdk", this::upload);
        server.createContext("/files/", this::download);
        server.start();
        proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(this::acceptTunnels);
    }

    /** starts the proxy on loopback; port 0 takes a free one */
    public static UploadServer start(int port) throws IOException, GeneralSecurityException {
        return new UploadServer(port);
    }

    public int getPort() {
        return proxy.getLocalPort();
    }

    public File getDirectory() {
        return directory;
    }

    /** sends this JVM's HTTPS through this server, and makes it trust this server's certificate */
    public void useAsProxy() {
        System.setProperty("https.proxyHost", proxy.getInetAddress().getHostAddress());
        System.setProperty("https.proxyPort", String.valueOf(getPort()));
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
    }

    /** from now on answers every upload with this body, as a server that refuses or breaks does */
    public void answerWith(String body) {
        fixedAnswer = body;
    }

    public void stop() {
        try {
            proxy.close();
        } catch (IOException e) {
            // already closed
        }
        server.stop(0);
    }

    private static void daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
    }

    private void acceptTunnels() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                daemon(() -> tunnel(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    /** answers "CONNECT host:port" by joining the client to the HTTPS server, whatever host it names */
    private void tunnel(Socket client) {
        try (Socket from = client) {
            StringBuilder head = new StringBuilder();
            int b;
            while (head.indexOf("\r\n\r\n") < 0 && (b = from.getInputStream().read()) != -1) {
                head.append((char) b);
            }
            if (!head.toString().startsWith("CONNECT ")) {
                from.getOutputStream().write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (Socket to = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
                from.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                Thread up = new Thread(() -> copy(from, to));
                up.start();
                copy(to, from);
                up.join();
            }
        } catch (IOException | InterruptedException e) {
            // the client or the server went away
        }
    }

    private static void copy(Socket in, Socket out) {
        try {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.getInputStream().read(buffer)) != -1) {
                out.getOutputStream().write(buffer, 0, len);
            }
            out.shutdownOutput();
        } catch (IOException e) {
            // closed from the other side
        }
    }

    private void upload(HttpExchange exchange) throws IOException {
        String answer = fixedAnswer;
        if (answer != null) {
            readAll(exchange.getRequestBody());
            send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
            return;
        }
        try {
            Map<String, byte[]> fields = new HashMap<String, byte[]>();
            Map<String, byte[]> files = new HashMap<String, byte[]>();
            parseMultipart(exchange, fields, files);
            if (!fields.containsKey("token")) {
                throw new IllegalArgumentException("no token");
            }
            JSONObject token = new JSONObject(decrypt(new String(fields.get("token"), StandardCharsets.UTF_8)));
            JSONArray names = token.getJSONArray("data");
            Set<String> named = new HashSet<String>();
            for (int i = 0; i < names.length(); i++) {
                named.add(names.getString(i));
            }
            if (token.getInt("count") != files.size() || !named.equals(files.keySet())) {
                throw new IllegalArgumentException("the token names " + named + ", the files are " + files.keySet());
            }
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                Files.write(new File(directory, new File(file.getKey()).getName()).toPath(), file.getValue());
            }
            String host = exchange.getRequestHeaders().getFirst("Host");
            answer = new JSONObject().put("status", "0")
                    .put("data", new JSONObject().put("url", "https://" + host + "/files/")).toString();
        } catch (IllegalArgumentException | JSONException | GeneralSecurityException e) {
            answer = "{\"status\":\"1\",\"msg\":" + JSONObject.quote(e.getMessage()) + "}";
        }
        send(exchange, 200, answer.getBytes(StandardCharsets.UTF_8));
    }

    private void download(HttpExchange exchange) throws IOException {
        File file = new File(directory, new File(exchange.getRequestURI().getPath()).getName());
        if (file.isFile()) {
            send(exchange, 200, Files.readAllBytes(file.toPath()));
        } else {
            send(exchange, 404, new byte[0]);
        }
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    /** fields by name; files by their file name */
    private static void parseMultipart(HttpExchange exchange, Map<String, byte[]> fields, Map<String, byte[]> files)
            throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        Matcher boundaryMatch = type == null ? null : Pattern.compile("boundary=(.+)").matcher(type);
        if (boundaryMatch == null || !boundaryMatch.find()) {
            throw new IllegalArgumentException("not multipart");
        }
        byte[] body = readAll(exchange.getRequestBody());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundaryMatch.group(1);
        List<String> parts = new ArrayList<String>();
        for (String part : text.split(Pattern.quote(delimiter))) {
            if (part.startsWith("\r\n")) {
                parts.add(part.substring(2, part.length() - 2));
            }
        }
        Pattern name = Pattern.compile("name=\"([^\"]*)\"");
        Pattern fileName = Pattern.compile("filename=\"([^\"]*)\"");
        for (String part : parts) {
            int split = part.indexOf("\r\n\r\n");
            String head = part.substring(0, split);
            byte[] content = part.substring(split + 4).getBytes(StandardCharsets.ISO_8859_1);
            Matcher file = fileName.matcher(head);
            Matcher field = name.matcher(head);
            if (file.find()) {
                files.put(file.group(1), content);
            } else if (field.find()) {
                fields.put(field.group(1), content);
            }
        }
    }

    private String decrypt(String base64) throws GeneralSecurityException {
        byte[] encrypted = Base64.getMimeDecoder().decode(base64);
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        int block = 128;
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        for (int offset = 0; offset < encrypted.length; offset += block) {
            byte[] part = cipher.doFinal(encrypted, offset, Math.min(block, encrypted.length - offset));
            plain.write(part, 0, part.length);
        }
        return new String(plain.toByteArray(), StandardCharsets.UTF_8);
    }

    private static SSLContext loadSslContext() throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(UploadServer.class.getResourceAsStream("upload-server.p12"), KEYSTORE_PASSWORD);
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, KEYSTORE_PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    private static PrivateKey loadPrivateKey() throws IOException, GeneralSecurityException {
        String pem = new String(readAll(UploadServer.class.getResourceAsStream("rsa_private_key.pem")), StandardCharsets.US_ASCII);
        byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
