/*
 * Builds a time stamp request over the bytes of a file, sends it to a TSA over HTTP or TCP/IP,
 * prints the request and the decoded response, verifies the response against the request, and then
 * prints its status and the token's time and serial number. The connection type is picked from the
 * third argument. Properties are loaded first because the request manager reads its settings from
 * them. A decode or verify failure ends the process before anything from the response is used.
 */
package iaik.tsa.request;

import iaik.tsa.TsaException;
import iaik.tsa.TsaParseException;
import iaik.tsa.asn1.PKIStatusInfo;
import iaik.tsa.asn1.TSTInfo;
import iaik.tsa.asn1.TimeStampReq;
import iaik.tsa.asn1.TimeStampResp;
import iaik.tsa.connections.TsaClientConnection;
import iaik.tsa.connections.http.TsaHttpClient;
import iaik.tsa.connections.tcpip.TsaTcpIpClient;
import iaik.tsa.utils.TsaProperties;
import iaik.tsa.utils.verifier.ClientVerification;

import java.nio.file.Files;
import java.nio.file.Paths;

/**************************************************************
 * Example: stamps a file against a running TSA server and
 * verifies the answer. Request and response are written to the
 * action log.
 * <pre>
 * TimeStampClientExample &lt;property file&gt; &lt;file&gt; &lt;http://host:port/path | host:port&gt;
 * </pre>
 * Exits with 1 when the response cannot be decoded or does not verify.
 ***************************************************************
 */
public class TimeStampClientExample {

  public static void main(String[] args) throws Exception {
    TsaProperties.loadProperties(args[0]);
    byte[] data = Files.readAllBytes(Paths.get(args[1]));
    TsaClientConnection connection;
    // Any address starting with "http" goes to the HTTP client as a whole URL; all others are read
    // as host:port.
    if (args[2].startsWith("http")) {
      connection = new TsaHttpClient(args[2]);
    }
    else {
      // Splitting at the last colon keeps colons inside the host, so "::1:318" gives host "::1"
      // and port 318.
      int colon = args[2].lastIndexOf(':');
      connection = new TsaTcpIpClient(args[2].substring(0, colon), Integer.parseInt(args[2].substring(colon + 1)));
    }

    TimeStampClientManager client_manager = new TimeStampClientManager();
    TimeStampReq time_stamp_req = client_manager.generateTimeStampReq(data);
    client_manager.displayTimeStampReq(time_stamp_req);
    // The null start is needed because the compiler does not know that System.exit in the catch
    // block ends the method.
    TimeStampResp time_stamp_resp = null;
    try {
      // The request goes out over the chosen connection and the raw answer bytes are decoded;
      // bytes that are not DER raise TsaParseException.
      time_stamp_resp = client_manager.decodeTimeStampResp(client_manager.signTimeStampReq(time_stamp_req, connection));
    }
    catch (TsaParseException e) {
      System.out.println("The response cannot be decoded: " + e);
      System.exit(1);
    }
    client_manager.displayTimeStampResp(time_stamp_resp);
    try {
      // This checks the answer against this request, for example that the nonce matches and the
      // signature holds.
      client_manager.verifyTimeStampResp(time_stamp_resp, time_stamp_req, new ClientVerification());
    }
    catch (TsaException e) {
      System.out.println("The response does not verify: " + e);
      System.exit(1);
    }

    // The status is printed for both granted and rejected answers.
    PKIStatusInfo status = time_stamp_resp.getPKIStatusInfo();
    System.out.println("Status: " + status.getPKIStatus().getStatus());
    // A rejected answer has no token, so only then is the status text used.
    if (time_stamp_resp.getTimeStampToken() != null) {
      TSTInfo tst_info = time_stamp_resp.getTimeStampToken().getTSTInfo();
      System.out.println("Time: " + tst_info.getGenTime());
      System.out.println("Serial number: " + tst_info.getSerialNumber());
    }
    else if (status.getPKIFreeText() != null) {
      // Only the first free-text string is printed.
      System.out.println("Reason: " + status.getPKIFreeText().getStringAt(0));
    }
  }
}
