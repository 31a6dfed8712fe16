/*
 * Checks the TCP/IP transport. One server is started per class on a free port, with a shared
 * server manager as its hook. Tests either use TsaTcpIpClient or call exchange, which writes a raw
 * frame: a 4-byte big-endian length that counts the flag and the message, then the flag byte, then
 * the message. Extra servers on port 0 check hook removal and shutdown when the listening socket
 * fails.
 */
package iaik.tsa.connections.tcpip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.tsa.TestTsa;
import iaik.tsa.asn1.MessageImprint;
import iaik.tsa.asn1.PKIStatus;
import iaik.tsa.asn1.TimeStampReq;
import iaik.tsa.asn1.TimeStampResp;
import iaik.tsa.request.TimeStampClientManager;
import iaik.tsa.response.TimeStampServerManager;
import iaik.tsa.utils.TsaProperties;
import iaik.tsa.utils.verifier.ClientVerification;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.security.MessageDigest;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 2, 3, 5, 6 and 10: a client stamps over the RFC 3161 TCP transport against the TCP/IP
 * server, and the server answers framing errors and poll requests.
 */
public class TsaTcpIpTest {

  /**
   * Set once in startServer and shared by every test in the class.
   */
  private static TimeStampServerManager manager_;
  private static int port_;

  @BeforeClass
  public static void startServer() throws Exception {
    TestTsa.loadProperties();
    manager_ = TestTsa.serverManager();
    port_ = TestTsa.startTcpIpServer(manager_);
  }

  @Test
  public void clientStampsDataOverTcpAndVerifiesTheAnswer() throws Exception {
    TsaProperties.CERT_REQUEST = true;
    // Requesting the server's own policy lets the policy check pass; the shipped settings are
    // reloaded after verification.
    TsaProperties.REQ_POLICY = true;
    TsaProperties.REQ_POLICY_ID = TsaProperties.SERVER_POLICY_ID;
    File action_log = new File("logs/action.log");
    // The log's length before the exchange marks where this test's entries start.
    long logged = action_log.length();

    TimeStampClientManager client = new TimeStampClientManager();
    byte[] data = "data to stamp".getBytes();
    TimeStampReq req = client.generateTimeStampReq(data);
    // Under the shipped settings the imprint is the SHA-1 digest of the data.
    assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(data), req.getMessageImprint().getHashedMessage());
    assertEquals(new ObjectID(TsaProperties.SERVER_POLICY_ID), req.getTSAPolicyID());
    client.displayTimeStampReq(req);

    TimeStampResp resp = client.decodeTimeStampResp(client.signTimeStampReq(req, new TsaTcpIpClient("localhost", port_)));
    client.displayTimeStampResp(resp);
    // with certReq set this checks the signature and the ESS certificate hash too
    client.verifyTimeStampResp(resp, req, new ClientVerification());
    TestTsa.loadProperties();

    assertEquals(PKIStatus.GRANTED, resp.getPKIStatusInfo().getPKIStatus().getStatus());
    // The token must echo the nonce of the request.
    assertEquals(req.getNonce(), resp.getTimeStampToken().getTSTInfo().getNonce());
    // Only text logged after the remembered offset is searched.
    String log = new String(Files.readAllBytes(action_log.toPath())).substring((int) logged);
    assertTrue(log.contains("TimeStampReq:"));
    assertTrue(log.contains("TSTInfo:"));
  }

  @Test
  public void framingErrorsAreAnsweredWithAnErrorMessage() throws Exception {
    // A length of 0 leaves no room even for the flag, so framing fails before the message is read.
    Object[] reply = exchange(0, TsaTcpIpConstants.TSA_MSG, new byte[0]);
    assertEquals(TsaTcpIpConstants.ERROR_MSG_RESP, reply[0]);
    assertTrue(new String((byte[]) reply[1]).startsWith("Length field error"));

    // Length 5 covers the flag plus 4 bytes, so the frame is well formed and only the flag is
    // refused.
    reply = exchange(5, (byte) 0x07, new byte[4]);
    assertEquals(TsaTcpIpConstants.ERROR_MSG_RESP, reply[0]);
    assertTrue(new String((byte[]) reply[1]).startsWith("Flag field errror"));
  }

  @Test
  public void pollRequestIsAnsweredAsAnUnacceptedRequest() throws Exception {
    byte[] req = new TimeStampReq(new MessageImprint(AlgorithmID.sha1, new byte[20])).getEncoded();
    // The length is the request plus one byte for the flag.
    Object[] reply = exchange(req.length + 1, TsaTcpIpConstants.POLL_REQ, req);
    assertEquals(TsaTcpIpConstants.FINAL_MSG_RESP, reply[0]);
    TimeStampResp resp = new TimeStampResp(DerCoder.decode((byte[]) reply[1]));
    // A poll gets the same failure string as a request that the server manager is told is invalid.
    assertEquals("001", resp.getPKIStatusInfo().getPKIFailureInfo().getFailureInfo());
  }

  @Test
  public void withTheHookRemovedTheClientGetsAnErrorReply() throws Exception {
    // The constructor binds the socket, so its port can be read right after the thread starts.
    TsaTcpIpServer server = new TsaTcpIpServer(0);
    server.setHook(manager_);
    // With no hook left, the server sends an error message, which the client raises as
    // TsaTcpIpFormatException.
    server.removeHook(manager_);
    Thread thread = new Thread(server::startServer);
    thread.setDaemon(true);
    thread.start();
    TimeStampReq req = new TimeStampReq(new MessageImprint(AlgorithmID.sha1, new byte[20]));
    try {
      new TsaTcpIpClient("localhost", server.server_socket_.getLocalPort()).sendAndReceiveData(req.getEncoded());
      fail("no error reply");
    }
    catch (TsaTcpIpFormatException expected) {
      assertTrue(expected.getMessage().startsWith("At the moment Time Stamping Service is not available."));
    }
  }

  @Test
  public void serverStopsWhenItsSocketFails() throws Exception {
    TsaTcpIpServer server = new TsaTcpIpServer(0);
    Thread thread = new Thread(server::startServer);
    thread.setDaemon(true);
    thread.start();
    // Closing the listening socket makes the accept loop fail, and the server thread should then
    // end.
    server.server_socket_.close();
    thread.join(5000);
    // The thread state is read before stopServer, so stopServer cannot affect the result.
    boolean stopped = !thread.isAlive();
    server.stopServer();
    assertTrue(stopped);
  }

  /** Sends one framed message; returns the reply's flag and message. */
  private static Object[] exchange(int length, byte flag, byte[] message) throws Exception {
    try (Socket socket = new Socket("localhost", port_)) {
      DataOutputStream out = new DataOutputStream(socket.getOutputStream());
      out.writeInt(length);
      out.writeByte(flag);
      out.write(message);
      out.flush();
      DataInputStream in = new DataInputStream(socket.getInputStream());
      // The reply length counts the flag byte, so the message is one byte shorter.
      byte[] reply = new byte[in.readInt() - 1];
      byte reply_flag = in.readByte();
      // readFully blocks until the whole message has arrived.
      in.readFully(reply);
      return new Object[] {reply_flag, reply};
    }
  }
}
