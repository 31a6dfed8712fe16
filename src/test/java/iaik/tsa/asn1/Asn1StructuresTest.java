/*
 * Round-trips the RFC 3161 structures through DER. Each is built in code, encoded, decoded with
 * DerCoder, and then its fields and its re-encoded bytes are compared with the original. The
 * malformed-input test builds SEQUENCEs by hand that break one structural rule each. It expects
 * every parsing constructor to throw CodingException, which assertRefused checks through the Parse
 * lambda.
 */
package iaik.tsa.asn1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import iaik.asn1.BIT_STRING;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.GeneralName;

import java.math.BigInteger;

import org.junit.Test;

/**
 * Job 13: the RFC 3161 structures encode and decode, and their parsers refuse malformed input.
 */
public class Asn1StructuresTest {

  /**
   * Twenty bytes, the length of a SHA-1 digest, to match AlgorithmID.sha1 in imprint().
   */
  private static final byte[] HASH = new byte[20];
  /**
   * The tests only compare this OID after decoding.
   */
  private static final ObjectID POLICY = new ObjectID("1.2.3.4.1");

  /**
   * A new imprint is made on each call, so comparing imprint() with a decoded imprint depends on
   * MessageImprint equality by value.
   */
  private static MessageImprint imprint() {
    return new MessageImprint(AlgorithmID.sha1, HASH);
  }

  @Test
  public void timeStampReqSurvivesEncodeAndDecode() throws Exception {
    TimeStampReq req = new TimeStampReq(imprint());
    req.setTSAPolicyID(POLICY);
    // This nonce has 30 digits, past the 19-digit range of a long, so the INTEGER must carry more
    // than 8 bytes.
    req.setNonce(new BigInteger("123456789012345678901234567890"));
    req.setCertReq(true);

    TimeStampReq decoded = new TimeStampReq(DerCoder.decode(req.getEncoded()));

    assertEquals(imprint(), decoded.getMessageImprint());
    assertEquals(POLICY, decoded.getTSAPolicyID());
    assertEquals(req.getNonce(), decoded.getNonce());
    assertTrue(decoded.getCertReq());
    // Equal bytes after re-encoding show that decoding kept every field and that the DER encoding
    // is unique.
    assertArrayEquals(req.getEncoded(), decoded.getEncoded());
  }

  @Test
  public void rejectionTimeStampRespSurvivesEncodeAndDecode() throws Exception {
    PKIStatusInfo status = new PKIStatusInfo(new PKIStatus(PKIStatus.REJECTION));
    status.setPKIFreeText(new PKIFreeText("bad data format"));
    status.setPKIFailureInfo(new PKIFailureInfo(PKIFailureInfo.BAD_DATA_FORMAT));

    // This is a rejection that carries only a status info, so the decoded response must have no
    // token.
    TimeStampResp decoded = new TimeStampResp(DerCoder.decode(new TimeStampResp(status).getEncoded()));

    assertEquals(PKIStatus.REJECTION, decoded.getPKIStatusInfo().getPKIStatus().getStatus());
    assertEquals("bad data format", decoded.getPKIStatusInfo().getPKIFreeText().getStringAt(0));
    assertEquals(PKIFailureInfo.BAD_DATA_FORMAT, decoded.getPKIStatusInfo().getPKIFailureInfo().getFailureInfo());
    assertEquals(null, decoded.getTimeStampToken());
  }

  @Test
  public void tstInfoSurvivesEncodeAndDecodeAlsoInsideATimeStampToken() throws Exception {
    // The serial 16352463510000 is above the int range (about 2.1e9) but fits a long. The genTime
    // string is compared verbatim after decoding.
    TSTInfo tst = new TSTInfo(POLICY, imprint(), new BigInteger("16352463510000"), "20261212120000Z");
    Accuracy accuracy = new Accuracy();
    accuracy.setSeconds(10);
    accuracy.setMillis(1);
    // Millis 1 and micros 999 are at the two ends of the 1..999 range that RFC 3161 allows; the
    // malformed-input test shows millis 0 is refused.
    accuracy.setMicros(999);
    tst.setAccuracy(accuracy);
    tst.setOrdering(true);
    tst.setNonce(BigInteger.valueOf(42));
    // The GeneralName is built with Bouncy Castle and carried into the IAIK type through its DER
    // encoding.
    tst.setTsa(new GeneralName(DerCoder.decode(new org.bouncycastle.asn1.x509.GeneralName(
        org.bouncycastle.asn1.x509.GeneralName.dNSName, "tsa.example").getEncoded())));

    TSTInfo decoded = new TSTInfo(DerCoder.decode(tst.getEncoded()));
    assertEquals(POLICY, decoded.getTSAPolicyID());
    assertEquals(imprint(), decoded.getMessageImprint());
    assertEquals(new BigInteger("16352463510000"), decoded.getSerialNumber());
    assertEquals("20261212120000Z", decoded.getGenTime());
    assertEquals(10, decoded.getAccuracy().getSeconds());
    assertEquals(1, decoded.getAccuracy().getMillis());
    assertEquals(999, decoded.getAccuracy().getMicros());
    assertTrue(decoded.getOrdering());
    assertEquals(BigInteger.valueOf(42), decoded.getNonce());
    // The TSA names are compared through their string forms.
    assertEquals(tst.getTsa().toString(), decoded.getTsa().toString());
    assertArrayEquals(tst.getEncoded(), decoded.getEncoded());

    // a token whose content is the TSTInfo itself is read back through the registered content type
    TimeStampToken token = new TimeStampToken(DerCoder.decode(DerCoder.encode(new TimeStampToken(tst).toASN1Object())));
    assertArrayEquals(tst.getEncoded(), token.getTSTInfo().getEncoded());
  }

  @Test
  public void accuracyWritesOnlyTheComponentsThatAreSet() throws Exception {
    Accuracy seconds_only = new Accuracy();
    seconds_only.setSeconds(1);
    // With only seconds set, the encoding holds that one component, and decoding it gives the same
    // bytes back.
    Accuracy decoded = new Accuracy(DerCoder.decode(seconds_only.getEncoded()));
    assertEquals(1, decoded.getSeconds());
    assertArrayEquals(seconds_only.getEncoded(), decoded.getEncoded());

    // decoded from an empty SEQUENCE, no component is set
    decoded.decode(new SEQUENCE());
    // Decoding replaces the earlier state: the seconds set before are gone, so the re-encoded
    // SEQUENCE is empty.
    assertEquals(0, ((SEQUENCE) DerCoder.decode(decoded.getEncoded())).countComponents());
  }

  @Test
  public void malformedInputIsRefused() throws Exception {
    SEQUENCE wrong_version = new SEQUENCE();
    wrong_version.addComponent(new INTEGER(2));
    wrong_version.addComponent(imprint().toASN1Object());
    // A request whose version is 2 must be refused.
    assertRefused(() -> new TimeStampReq(wrong_version));

    // Five INTEGERs are added after a valid request's own components.
    SEQUENCE too_many = (SEQUENCE) new TimeStampReq(imprint()).toASN1Object();
    for (int i = 0; i < 5; i++) {
      too_many.addComponent(new INTEGER(i));
    }
    assertRefused(() -> new TimeStampReq(too_many));

    // bit 1 is no failure info that RFC 3161 defines
    assertRefused(() -> new PKIFailureInfo(new BIT_STRING("01")));
    // Status values 0..5 are the ones defined, so 6 is out of range.
    assertRefused(() -> new PKIStatus(new INTEGER(6)));

    SEQUENCE millis_zero = new SEQUENCE();
    // Tag [0] inside Accuracy is millis; value 0 is below the allowed range.
    millis_zero.addComponent(new CON_SPEC(0, new INTEGER(0), true));
    // Encoding and decoding first gives the parser the implicit tag exactly as it would read it
    // from the wire.
    assertRefused(() -> new Accuracy(DerCoder.decode(DerCoder.encode(millis_zero))));

    SEQUENCE resp_too_long = new SEQUENCE();
    for (int i = 0; i < 3; i++) {
      // Three status infos make a response longer than its status-plus-token form allows.
      resp_too_long.addComponent(new PKIStatusInfo(new PKIStatus(PKIStatus.GRANTED)).toASN1Object());
    }
    assertRefused(() -> new TimeStampResp(resp_too_long));

    SEQUENCE tst_too_short = new SEQUENCE();
    tst_too_short.addComponent(new INTEGER(1));
    // A single INTEGER is too few components for a TSTInfo.
    assertRefused(() -> new TSTInfo(tst_too_short));

    // A MessageImprint must be a SEQUENCE, not an INTEGER.
    assertRefused(() -> new MessageImprint(new INTEGER(1)));
  }

  /**
   * Unlike Supplier, this functional interface lets the lambdas throw the checked CodingException.
   */
  private interface Parse {
    Object run() throws CodingException;
  }

  /**
   * Only CodingException counts as a refusal; any other exception propagates and fails the test as
   * an error.
   */
  private static void assertRefused(Parse parse) {
    try {
      parse.run();
      fail("malformed input was accepted");
    }
    catch (CodingException expected) {
    }
  }
}
