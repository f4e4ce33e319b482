/*
 * Turns a request Bundle into a result Bundle: it picks the AbsServer registered for the bundle's
 * ServerType, lets that server build the HTTP request, runs it on a pooled Apache HttpClient and
 * lets the same server parse the status code and body. A missing server, an unbuilt request or an
 * IOException each become an ErrorEntity under RESULT_PARAM instead of an exception. Servers must
 * be added through addServerType before requests of their type are processed.
 */
package co.midalor.sdk.internal.net;

import android.os.Bundle;

import co.midalor.sdk.internal.net.action.v2.pojo.ErrorEntity;
import co.midalor.sdk.internal.net.servers.AbsServer;
import co.midalor.util.logger.RaveLog;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.EnumMap;
import java.util.Map;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

/**
 * Sends an action's HTTP request to its server and puts the parsed reply in the result bundle.
 */
public class RestProcessor {

    private static final String TAG = "RestProcessor";

    public static final String SERVER_TYPE_PARAM = "SERVER_TYPE_PARAM";
    public static final String RESULT_PARAM = "RESULT_PARAM";

    /**
     * Error code of a request that did not reach the server (no network).
     */
    public static final int NO_NETWORK_ERROR = 3;

    /**
     * EnumMap keyed by ServerType; adding a second server for the same type replaces the first.
     */
    private final Map<ServerType, AbsServer> mServers = new EnumMap<ServerType, AbsServer>(ServerType.class);
    /**
     * HttpClient's own TLS factory clashes with the org.apache.http classes the Android platform
     * carries, so TLS sockets come from the platform's factory.
     */
    private final CloseableHttpClient mClient = HttpClients.custom()
            .setConnectionManager(new PoolingHttpClientConnectionManager(RegistryBuilder.<ConnectionSocketFactory>create()
                    .register("http", PlainConnectionSocketFactory.getSocketFactory())
                    .register("https", new TlsSocketFactory())
                    .build()))
            .build();

    public RestProcessor() {
    }

    public void addServerType(ServerType type, AbsServer server) {
        mServers.put(type, server);
    }

    /**
     * @return a copy of the request bundle with the reply entity (or an ErrorEntity)
     * under RESULT_PARAM
     */
    public Bundle processRequest(Bundle request) {
        Bundle result = new Bundle(request);
        ServerType type = (ServerType) request.getSerializable(SERVER_TYPE_PARAM);
        // A bundle with no server type is sent to the RAVE server.
        AbsServer server = mServers.get(type == null ? ServerType.RAVE : type);
        Object reply;
        HttpRequestBase httpRequest = server == null ? null : server.getRequestMethod(request);
        if (httpRequest == null) {
            // Code -1 marks a request that never left the device, because no server is registered
            // for the type or the server built no request.
            reply = new ErrorEntity(-1, "The request could not be built");
        } else {
            try {
                HttpResponse response = mClient.execute(httpRequest);
                // A response without an entity is parsed as an empty body instead of being
                // skipped.
                String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
                reply = server.parseResponse(response.getStatusLine().getStatusCode(), body);
            } catch (IOException e) {
                RaveLog.e(TAG, "Request to " + httpRequest.getURI() + " failed", e);
                // Example: a refused connection becomes ErrorEntity(3, exception text); every
                // IOException gets that same code.
                reply = new ErrorEntity(NO_NETWORK_ERROR, e.toString());
            } finally {
                // Runs on success and on failure, so the pooled connection is freed for the next
                // request.
                httpRequest.releaseConnection();
            }
        }
        // parseResponse must return a Serializable object, or this cast throws.
        result.putSerializable(RESULT_PARAM, (Serializable) reply);
        return result;
    }

    /**
     * TLS sockets from the platform's default factory, with the host name checked.
     */
    private static final class TlsSocketFactory implements LayeredConnectionSocketFactory {

        @Override
        public Socket createSocket(HttpContext context) {
            // An unconnected plain socket; connectSocket connects it before wrapping it in TLS.
            return new Socket();
        }

        @Override
        public Socket connectSocket(int connectTimeout, Socket socket, HttpHost host, InetSocketAddress remoteAddress,
                                    InetSocketAddress localAddress, HttpContext context) throws IOException {
            Socket plain = socket != null ? socket : createSocket(context);
            if (localAddress != null) {
                plain.bind(localAddress);
            }
            plain.connect(remoteAddress, connectTimeout);
            // The host name, not the resolved address, is passed on so the TLS layer can check the
            // certificate against it.
            return createLayeredSocket(plain, host.getHostName(), remoteAddress.getPort(), context);
        }

        @Override
        public Socket createLayeredSocket(Socket socket, String target, int port, HttpContext context) throws IOException {
            // autoClose true means closing the TLS socket also closes the plain socket beneath it.
            SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(socket, target, port, true);
            SSLParameters parameters = ssl.getSSLParameters();
            // HTTPS endpoint identification makes the handshake fail when the certificate does not
            // match the target host name.
            parameters.setEndpointIdentificationAlgorithm("HTTPS");
            ssl.setSSLParameters(parameters);
            // Handshaking here turns TLS failures into an IOException during connect, which
            // processRequest records as a NO_NETWORK_ERROR entity.
            ssl.startHandshake();
            return ssl;
        }
    }
}
