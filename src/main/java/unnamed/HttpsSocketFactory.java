/*
 * Makes TLS sockets for an Apache HttpClient scheme. connectSocket opens a plain TCP socket with
 * the connect and read timeouts taken from HttpParams. createSocket then wraps it in an SSLSocket
 * from the default factory and turns on HTTPS endpoint identification, so the certificate must
 * match the host. It finishes the handshake before returning.
 */
package unnamed;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * TLS sockets for the https scheme of HttpRequestSender: the platform's default TLS context and
 * trust store, with the server's name checked against its certificate.
 */
final class HttpsSocketFactory implements LayeredSocketFactory {

    private final javax.net.ssl.SSLSocketFactory tls = (javax.net.ssl.SSLSocketFactory) javax.net.ssl.SSLSocketFactory.getDefault();

    @Override
    public Socket createSocket() throws IOException {
        return new Socket();
    }

    @Override
    public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params)
            throws IOException {
        Socket plain = sock != null ? sock : createSocket();
        // Binds only when a local address or port is requested; a non-positive port becomes 0, any
        // free port, and a null address means the wildcard.
        if (localAddress != null || localPort > 0) {
            plain.bind(new InetSocketAddress(localAddress, Math.max(localPort, 0)));
        }
        plain.connect(new InetSocketAddress(host, port), HttpConnectionParams.getConnectionTimeout(params));
        plain.setSoTimeout(HttpConnectionParams.getSoTimeout(params));
        return createSocket(plain, host, port, true);
    }

    @Override
    public Socket createSocket(Socket plain, String host, int port, boolean autoClose) throws IOException {
        SSLSocket ssl = (SSLSocket) tls.createSocket(plain, host, port, autoClose);
        SSLParameters sslParameters = ssl.getSSLParameters();
        sslParameters.setEndpointIdentificationAlgorithm("HTTPS");
        ssl.setSSLParameters(sslParameters);
        // Handshaking here makes certificate and host-name failures surface from connectSocket
        // rather than at the first read.
        ssl.startHandshake();
        return ssl;
    }

    @Override
    public boolean isSecure(Socket sock) {
        return true;
    }
}
