/*
 * Checks the HTTP side of the TSA. Most tests run the servlet in Jetty on a free port, configured
 * by a temporary property file that copies the shipped settings and overrides the key file and the
 * forwarding target. One test uses the JDK HttpServer so it can send a chunked answer itself.
 * Requests go through TsaHttpClient or a raw HttpURLConnection. The @After method stops Jetty and
 * reloads the shipped settings, because tests change the static TsaProperties.
 */
package iaik.tsa.connections.http;

import static org.junit.Assert.assertEquals;

import iaik.asn1.DerCoder;
import iaik.tsa.TestTsa;
import iaik.tsa.TsaCodingException;
import iaik.tsa.asn1.MessageImprint;
import iaik.tsa.asn1.PKIStatus;
import iaik.tsa.asn1.TimeStampReq;
import iaik.tsa.asn1.TimeStampResp;
import iaik.tsa.request.TimeStampClientManager;
import iaik.tsa.response.TimeStampServerManager;
import iaik.tsa.utils.TsaProperties;
import iaik.tsa.utils.verifier.ClientVerification;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.Properties;

import com.sun.net.httpserver.HttpServer;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.Test;

/**
 * Jobs 4, 11 and 12: the servlet in Jetty answers time stamp requests sent with TsaHttpClient,
 * itself or through the TCP/IP server it forwards to; TsaHttpClient reads an answer sent in chunks.
 */
public class TsaHttpServerServletTest {

  /**
   * Null until startServlet runs; stopJetty checks this before stopping.
   */
  private Server jetty_;

  /** Runs the servlet in Jetty on a free port with the shipped settings, the key file and the forwarding given. */
  private String startServlet(String key_file, String redirect_to_tcp_server) throws Exception {
    Properties properties = new Properties();
    try (FileInputStream in = new FileInputStream("conf/tsa.properties")) {
      properties.load(in);
    }
    // Only these two keys change; every other setting is read as shipped.
    properties.setProperty("CERT_FILE_PATH", key_file);
    properties.setProperty("REDIRECT_TO_TCP_SERVER", redirect_to_tcp_server);
    File property_file = File.createTempFile("tsa", ".properties");
    try (FileOutputStream out = new FileOutputStream(property_file)) {
      properties.store(out, null);
    }

    // Port 0 lets the connector bind a free port, which is read back from the first connector once
    // Jetty has started.
    jetty_ = new Server(0);
    ServletContextHandler context = new ServletContextHandler();
    ServletHolder servlet = new ServletHolder(TsaHttpServerServlet.class);
    // The servlet finds its settings through this init parameter.
    servlet.setInitParameter("propertyFileLocation", property_file.getPath());
    // A positive init order makes Jetty initialise the servlet during start, not on the first
    // request.
    servlet.setInitOrder(1);
    context.addServlet(servlet, "/tsa");
    jetty_.setHandler(context);
    jetty_.start();
    return "http://localhost:" + ((ServerConnector) jetty_.getConnectors()[0]).getLocalPort() + "/tsa";
  }

  @After
  public void stopJetty() throws Exception {
    if (jetty_ != null) {
      jetty_.stop();
    }
    // Reloading undoes CERT_REQUEST and any other static setting a test changed.
    TestTsa.loadProperties();
  }

  private static void stampAndVerify(String url) throws Exception {
    // The request asks for the TSA certificate to be included in the answer.
    TsaProperties.CERT_REQUEST = true;
    TimeStampClientManager client = new TimeStampClientManager();
    TimeStampReq req = client.generateTimeStampReq("data to stamp".getBytes());
    TimeStampResp resp = client.decodeTimeStampResp(client.signTimeStampReq(req, new TsaHttpClient(url)));
    client.verifyTimeStampResp(resp, req, new ClientVerification());
    assertEquals(PKIStatus.GRANTED, resp.getPKIStatusInfo().getPKIStatus().getStatus());
  }

  @Test
  public void servletAnswersARequestSentOverHttp() throws Exception {
    stampAndVerify(startServlet(TestTsa.keyFile(), ""));
  }

  @Test
  public void wrongContentTypeIsAnsweredWithAMessage() throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL(startServlet(TestTsa.keyFile(), "")).openConnection();
    // A wrong content type makes the servlet reply with a text message instead of a time stamp.
    connection.setRequestProperty("Content-Type", "text/plain");
    connection.setDoOutput(true);
    connection.getOutputStream().write(new TimeStampReq(
        new MessageImprint(TsaProperties.DEFAULT_ALGORITHM, new byte[20])).getEncoded());
    // Reading getInputStream without an exception shows the message came with a success status,
    // because HttpURLConnection throws there for error codes.
    assertEquals("Content-Type must be application/timestamp-query",
                 new String(connection.getInputStream().readAllBytes()));
  }

  @Test
  public void requestOfUnknownLengthIsAnsweredAndOneWithoutDataRefused() throws Exception {
    String url = startServlet(TestTsa.keyFile(), "");
    TimeStampReq req = new TimeStampReq(new MessageImprint(TsaProperties.DEFAULT_ALGORITHM, new byte[20]));
    // This request has no Content-Length, so the servlet has to read until the end of the chunked
    // body.
    HttpURLConnection chunked = postChunked(url, req.getEncoded());
    assertEquals(TsaHttpConstants.CONTENT_TYPE_RESPONSE, chunked.getContentType());
    TimeStampResp resp = new TimeStampResp(DerCoder.decode(chunked.getInputStream().readAllBytes()));
    assertEquals(PKIStatus.GRANTED, resp.getPKIStatusInfo().getPKIStatus().getStatus());

    // An empty chunked body gets an HTTP 500.
    assertEquals(HttpURLConnection.HTTP_INTERNAL_ERROR, postChunked(url, new byte[0]).getResponseCode());
  }

  private static HttpURLConnection postChunked(String url, byte[] request) throws Exception {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    connection.setRequestProperty("Content-Type", TsaHttpConstants.CONTENT_TYPE_REQUEST);
    connection.setDoOutput(true);
    // A chunk length of 0 tells HttpURLConnection to use its default chunk size.
    connection.setChunkedStreamingMode(0);
    connection.getOutputStream().write(request);
    return connection;
  }

  @Test
  public void clientReadsAnAnswerOfUnknownLength() throws Exception {
    TestTsa.loadProperties();
    TimeStampServerManager manager = TestTsa.serverManager();
    // The JDK server is used here so the test controls how the answer is framed; the server
    // manager answers in place of the servlet.
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    server.createContext("/tsa", exchange -> {
      try {
        // This returns the encoded answer; the server manager test shows that passing false
        // instead yields a rejection.
        byte[] answer = (byte[]) manager.execute(exchange.getRequestBody().readAllBytes(), true);
        exchange.getResponseHeaders().set("Content-Type", TsaHttpConstants.CONTENT_TYPE_RESPONSE);
        // length 0: sent in chunks, no Content-Length
        exchange.sendResponseHeaders(200, 0);
        exchange.getResponseBody().write(answer);
      }
      catch (TsaCodingException e) {
        // The handler may only throw IOException, so the coding failure is wrapped.
        throw new IOException(e);
      }
      // Closing the exchange ends the chunked body, and the client reads to that end.
      exchange.close();
    });
    server.start();
    try {
      stampAndVerify("http://localhost:" + server.getAddress().getPort() + "/tsa");
    }
    finally {
      // The server is stopped even when verification fails.
      server.stop(0);
    }
  }

  @Test
  public void servletForwardsToTheTcpIpServer() throws Exception {
    TestTsa.loadProperties();
    // The TCP/IP server uses a server manager with the test key as its hook.
    int port = TestTsa.startTcpIpServer(TestTsa.serverManager());
    // the forwarding servlet makes no server manager, so it needs no key: a granted answer is the
    // TCP/IP server's
    stampAndVerify(startServlet("target/no-such-key.p12", "localhost:" + port));
  }
}
