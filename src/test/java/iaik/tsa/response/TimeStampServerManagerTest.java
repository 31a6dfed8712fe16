/*
 * Drives a server manager directly with encoded requests and decodes each answer. It checks the
 * fields of a granted token, that each answer keeps its own nonce when many requests run at once,
 * and that each kind of bad request gets a rejection with its own failure string, free text and no
 * token. One case uses a second manager whose time manager is stopped.
 */
package iaik.tsa.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.cms.SignedData;
import iaik.tsa.TestTsa;
import iaik.tsa.asn1.MessageImprint;
import iaik.tsa.asn1.PKIStatus;
import iaik.tsa.asn1.PKIStatusInfo;
import iaik.tsa.asn1.TSTInfo;
import iaik.tsa.asn1.TimeStampReq;
import iaik.tsa.asn1.TimeStampResp;
import iaik.tsa.time.TimeManager;
import iaik.tsa.utils.TsaProperties;
import iaik.tsa.utils.verifier.ServerVerification;
import iaik.x509.X509Extensions;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs 7 and 8: a granted answer, and each rejection with its failure bit.
 */
public class TimeStampServerManagerTest {

  private static TimeStampServerManager manager_;

  @BeforeClass
  public static void createManager() throws Exception {
    TestTsa.loadProperties();
    manager_ = TestTsa.serverManager();
  }

  private static TimeStampReq request() {
    // Nonce 4711 lets the granted test check that the nonce is echoed; the concurrency test
    // overwrites it.
    TimeStampReq req = new TimeStampReq(new MessageImprint(AlgorithmID.sha1, new byte[20]));
    req.setNonce(BigInteger.valueOf(4711));
    return req;
  }

  private static TimeStampResp answer(TimeStampServerManager manager, byte[] request, boolean valid) throws Exception {
    return new TimeStampResp(DerCoder.decode((byte[]) manager.execute(request, valid)));
  }

  @Test
  public void grantedAnswerCarriesASignedTstInfoAndTheCertificateOnlyWhenRequested() throws Exception {
    TimeStampReq req = request();
    req.setCertReq(true);
    TimeStampResp resp = answer(manager_, req.getEncoded(), true);

    assertEquals(PKIStatus.GRANTED, resp.getPKIStatusInfo().getPKIStatus().getStatus());
    SignedData signed_data = (SignedData) resp.getTimeStampToken().getContent();
    // Exactly one certificate is expected when certReq is set.
    assertEquals(1, signed_data.getX509Certificates().length);
    // This verifies the signature of the first signer.
    signed_data.verify(0);
    TSTInfo tst_info = resp.getTimeStampToken().getTSTInfo();
    assertEquals(new ObjectID(TsaProperties.SERVER_POLICY_ID), tst_info.getTSAPolicyID());
    assertEquals(req.getMessageImprint(), tst_info.getMessageImprint());
    assertEquals(BigInteger.valueOf(4711), tst_info.getNonce());
    // Accuracy seconds come from the settings.
    assertEquals(TsaProperties.ACCURACY_SECONDS, tst_info.getAccuracy().getSeconds());
    // genTime has 14 digits and Z, with no fraction of a second.
    assertTrue(tst_info.getGenTime().matches("\\d{14}Z"));

    // A request without certReq gets a token with no certificates.
    resp = answer(manager_, request().getEncoded(), true);
    assertNull(((SignedData) resp.getTimeStampToken().getContent()).getX509Certificates());
  }

  @Test
  public void concurrentRequestsEachGetTheirOwnNonce() throws Exception {
    ExecutorService clients = Executors.newFixedThreadPool(4);
    List<Future<BigInteger>> nonces = new ArrayList<Future<BigInteger>>();
    // 100 requests on four threads, each carrying nonce i, must each return i, so the shared
    // manager must not mix answers.
    for (int i = 0; i < 100; i++) {
      TimeStampReq req = request();
      req.setNonce(BigInteger.valueOf(i));
      nonces.add(clients.submit(() -> answer(manager_, req.getEncoded(), true).getTimeStampToken().getTSTInfo().getNonce()));
    }
    for (int i = 0; i < 100; i++) {
      assertEquals(BigInteger.valueOf(i), nonces.get(i).get());
    }
    clients.shutdown();
  }

  @Test
  public void eachRejectionCarriesItsFailureBit() throws Exception {
    // Input that is not DER and a short hash both get the same failure string.
    assertRejected(answer(manager_, "no DER".getBytes(), true), "000001");

    // A SHA-256 imprint is refused under the shipped settings.
    TimeStampReq sha256 = new TimeStampReq(new MessageImprint(new AlgorithmID(DerCoder.decode(
        new AlgorithmIdentifier(NISTObjectIdentifiers.id_sha256).getEncoded())), new byte[32]));
    assertRejected(answer(manager_, sha256.getEncoded(), true), "1");

    // 16 bytes is shorter than the 20 that SHA-1 needs.
    TimeStampReq short_hash = new TimeStampReq(new MessageImprint(AlgorithmID.sha1, new byte[16]));
    assertRejected(answer(manager_, short_hash.getEncoded(), true), "000001");

    TimeStampReq other_policy = request();
    // A policy that is not the server's is refused.
    other_policy.setTSAPolicyID(new ObjectID("1.2.3.4.99"));
    assertRejected(answer(manager_, other_policy.getEncoded(), true), "0000000000000001");

    // An extension is refused even though it is not critical.
    TimeStampReq extension = request();
    extension.setExtensions(new X509Extensions(DerCoder.decode(new Extensions(
        new Extension(new ASN1ObjectIdentifier("1.2.3.4.5"), false, new byte[] {5, 0})).getEncoded())));
    assertRejected(answer(manager_, extension.getEncoded(), true), "00000000000000001");

    // With the flag false, a well-formed request is still rejected.
    assertRejected(answer(manager_, request().getEncoded(), false), "001");

    TimeManager stopped = TestTsa.newTimeManager();
    // A stopped time manager cannot give time, so the second manager has to reject.
    stopped.stopThread();
    TimeStampServerManager without_time = new TimeStampServerManager(TestTsa.keyFile(), TestTsa.PASSWORD, stopped,
                                                                     new ServerVerification());
    assertRejected(answer(without_time, request().getEncoded(), true), "000000000000001");
  }

  private static void assertRejected(TimeStampResp resp, String failure_info) {
    PKIStatusInfo status = resp.getPKIStatusInfo();
    assertEquals(PKIStatus.REJECTION, status.getPKIStatus().getStatus());
    assertEquals(failure_info, status.getPKIFailureInfo().getFailureInfo());
    // Each rejection must explain itself in free text.
    assertTrue(status.getPKIFreeText().getSize() > 0);
    assertNull(resp.getTimeStampToken());
  }
}
