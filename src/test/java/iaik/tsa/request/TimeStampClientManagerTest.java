/*
 * Feeds the client manager answers made directly by a server manager, with no transport, then
 * verifies them against matching and non-matching requests. A changed nonce, one flipped signature
 * byte, and a missing but requested certificate must each raise TsaTokenCompromiseException with
 * its own message prefix. Bytes that are not DER must fail to decode.
 */
package iaik.tsa.request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import iaik.asn1.DerCoder;
import iaik.tsa.TestTsa;
import iaik.tsa.TsaParseException;
import iaik.tsa.TsaTokenCompromiseException;
import iaik.tsa.asn1.TimeStampReq;
import iaik.tsa.asn1.TimeStampResp;
import iaik.tsa.response.TimeStampServerManager;
import iaik.tsa.utils.TsaProperties;
import iaik.tsa.utils.verifier.ClientVerification;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 6: verification refuses an answer that does not belong to the request or is not intact.
 */
public class TimeStampClientManagerTest {

  private static TimeStampServerManager server_;
  private static TimeStampClientManager client_;

  @BeforeClass
  public static void createManagers() throws Exception {
    TestTsa.loadProperties();
    server_ = TestTsa.serverManager();
    client_ = new TimeStampClientManager();
  }

  /**
   * The flag true makes the server manager return the encoded answer for these bytes.
   */
  private static byte[] answer(TimeStampReq req) throws Exception {
    return (byte[]) server_.execute(req.getEncoded(), true);
  }

  @Test
  public void verificationRefusesAnswersThatDoNotMatchOrAreAltered() throws Exception {
    TsaProperties.CERT_REQUEST = true;
    TimeStampReq req = client_.generateTimeStampReq("data".getBytes());
    byte[] encoded = answer(req);
    // The untouched answer verifies, so each refusal below comes from the one change made.
    client_.verifyTimeStampResp(client_.decodeTimeStampResp(encoded), req, new ClientVerification());

    // the same data asked again has another nonce
    assertRefused(client_.decodeTimeStampResp(encoded), client_.generateTimeStampReq("data".getBytes()),
                  "Nonce");

    // the last byte of the answer is the last byte of the signature
    byte[] altered = encoded.clone();
    // Flipping the lowest bit of the last byte alters the signature and nothing else.
    altered[altered.length - 1] ^= 1;
    assertRefused(client_.decodeTimeStampResp(altered), req, "Signature error.");
    // the signature is checked with the certificates sent also when none was requested
    TimeStampReq not_requested = new TimeStampReq(DerCoder.decode(req.getEncoded()));
    not_requested.setCertReq(false);
    assertRefused(client_.decodeTimeStampResp(altered), not_requested, "Signature error.");

    TsaProperties.CERT_REQUEST = false;
    TimeStampReq without_cert = client_.generateTimeStampReq("data".getBytes());
    TimeStampResp resp = client_.decodeTimeStampResp(answer(without_cert));
    TimeStampReq with_cert = new TimeStampReq(DerCoder.decode(without_cert.getEncoded()));
    with_cert.setCertReq(true);
    // The answer was made without a certificate, so a request claiming to want one does not match
    // it.
    assertRefused(resp, with_cert, "Certificate was not responsed but requested.");
    // This restores the shipped CERT_REQUEST.
    TestTsa.loadProperties();
  }

  @Test(expected = TsaParseException.class)
  public void answerThatIsNoDerIsRefused() throws Exception {
    client_.decodeTimeStampResp("no DER".getBytes());
  }

  private static void assertRefused(TimeStampResp resp, TimeStampReq req, String reason) throws Exception {
    try {
      client_.verifyTimeStampResp(resp, req, new ClientVerification());
      fail("answer verified: " + reason);
    }
    catch (TsaTokenCompromiseException expected) {
      // Only the prefix is compared, since the messages may carry more text after it.
      assertEquals(reason, expected.getMessage().substring(0, reason.length()));
    }
  }
}
