/*
 * Checks RFC 3161 time-stamp requests and responses, and prints them for testing.
 * verifyTimeStampResp is the entry point for responses. For a granted status it requires a
 * TimeStampToken whose SignedData encapsulates a TSTInfo, and passes that SignedData to
 * verifySignerInfos, which matches the single signer's ESSCertID against a carried certificate and
 * then verifies signatures through verifySignedDataAgainstCertificates. It then decodes the
 * TSTInfo and hands it to verifyTSTInfo for comparison with the request. An optional
 * ExtendedVerification adds checks for requests and TSTInfos, and when it is absent any TSTInfo
 * extensions are refused. The display methods walk the same structures, and the class keeps no
 * state.
 */
package iaik.tsa.utils;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;
import iaik.asn1.structures.GeneralName;
import iaik.cms.ContentInfo;
import iaik.cms.SignedData;
import iaik.cms.SignerInfo;
import iaik.smime.ess.ESSCertID;
import iaik.smime.ess.SigningCertificate;
import iaik.tsa.TsaException;
import iaik.tsa.TsaTokenCompromiseException;
import iaik.tsa.TsaUnacceptedExtensionsException;
import iaik.tsa.TsaUnacceptedPolicyException;
import iaik.tsa.asn1.Accuracy;
import iaik.tsa.asn1.MessageImprint;
import iaik.tsa.asn1.PKIFailureInfo;
import iaik.tsa.asn1.PKIFreeText;
import iaik.tsa.asn1.PKIStatus;
import iaik.tsa.asn1.PKIStatusInfo;
import iaik.tsa.asn1.TSTInfo;
import iaik.tsa.asn1.TimeStampReq;
import iaik.tsa.asn1.TimeStampResp;
import iaik.tsa.asn1.TimeStampToken;
import iaik.utils.Util;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;
import iaik.x509.X509Extensions;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;

/**
 * Holds only static methods; every check reports failure by throwing, and success is only logged
 * through Reporter.
 */
public class TsaUtil {

  /**
   * Checks the time stamp response against the RFC 3161.
   *
   * @param tstResp - the time stamp response
   * @param tstReq - the time stamp request belonging to the response
   * @param verification - an extended verification for additional checks
   * @throws TsaUnacceptedExtensionsException -
   * @throws TsaUnacceptedPolicyException -
   * @throws TsaTokenCompromiseException -
   * @throws TsaException -
   */
  public static void verifyTimeStampResp(TimeStampResp tstResp, TimeStampReq tstReq, ExtendedVerification verification) throws 
      TsaUnacceptedExtensionsException, TsaUnacceptedPolicyException, TsaTokenCompromiseException, TsaException {

    // Given the declared parameter type, this test fails only for null, so a missing request is
    // rejected with IllegalArgumentException before the response is read.
    if (!(tstReq instanceof TimeStampReq)) {
      throw new IllegalArgumentException("Methode needs a TimeStampReq to verify.");
    }
    TSTInfo tstInfo;
    // The status decides which branch runs: GRANTED and GRANTED_WITH_MODS must carry a token, and
    // every other status must not.
    PKIStatusInfo pKIStatusInfo = tstResp.getPKIStatusInfo();

    if (pKIStatusInfo.getPKIStatus().getStatus() == PKIStatus.GRANTED 
        || pKIStatusInfo.getPKIStatus().getStatus() == PKIStatus.GRANTED_WITH_MODS) {

      ContentInfo contentInfo = tstResp.getTimeStampToken();

      // Fails both for a null token and for a ContentInfo that is not a TimeStampToken.
      if (!(contentInfo instanceof TimeStampToken)) {
        throw new TsaTokenCompromiseException("There is no TimeStampToken");
      }

      // check that the token carries SignedData
      if (!ObjectID.pkcs7_signedData.equals(contentInfo.getContentType())) {
        throw new TsaTokenCompromiseException("There is no SignedData");
      }

      // The cast relies on the content type having been checked as signedData just above; the
      // encapsulated content must then be of type id_ct_TSTInfo.
      SignedData signedData = (SignedData) contentInfo.getContent();
      if (!(TSTInfo.id_ct_TSTInfo.equals(signedData.getEncapsulatedContentType()))) {
        throw new TsaTokenCompromiseException("There is no TSTInfo. ID is wrong");
      }

      // check for ESSCertID
      try {
        // The request's certReq flag becomes verifyCert, so a requester who asked for the
        // certificate forces the certificate match, hash check and signature check; an unknown
        // algorithm is reported as token compromise.
        verifySignerInfos(signedData, tstReq.getCertReq());
      } catch (NoSuchAlgorithmException e) {
        throw new TsaTokenCompromiseException("Certificate cannot be verified: " + e.getMessage());
      }

      // verify the TSTInfo
      try {
        // The encapsulated content bytes are DER-decoded and parsed into a TSTInfo; any exception
        // from decoding or parsing is wrapped, so callers only see Tsa exceptions here.
        tstInfo = new TSTInfo(DerCoder.decode(signedData.getContent()));
      } catch (Exception ex) {
        throw new TsaTokenCompromiseException("Cannot reconstruct TSTInfo: " + ex.getMessage());
      }
      // Runs only after verifySignerInfos has returned, so the TSTInfo is compared with the
      // request only once the signer structure has been accepted.
      verifyTSTInfo(tstInfo, tstReq, verification);
    } else { // Failure might happen 
      // For rejection statuses a token is forbidden and a PKIFailureInfo is mandatory; both tests
      // treat null as absent.
      if (tstResp.getTimeStampToken() instanceof TimeStampToken) {
        throw new TsaTokenCompromiseException("Time stamp token MUST NOT be present!");
      }
      if (!(pKIStatusInfo.getPKIFailureInfo() instanceof PKIFailureInfo)) {
        throw new TsaTokenCompromiseException("PKIFailureInfo must be provided if the PKIStatus is not GRANTED!");
      }
    }
    // Reached only when no check above threw.
    Reporter.printScreen("Time stamp response verified!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
  }

  /**
   * Checks the time stamp request against the RFC 3161.
   *
   * @param tstReq - the time stamp request
   * @param verification - an extended verification for additional checks
   *
   * @throws NoSuchAlgorithmException -
   * @throws NoSuchProviderException -
   * @throws TsaUnacceptedExtensionsException -
   * @throws TsaUnacceptedPolicyException -
   * @throws TsaTokenCompromiseException -
   * @throws TsaException -
   */
  public static void verifyTimeStampReq(TimeStampReq tstReq, ExtendedVerification verification) throws NoSuchAlgorithmException, NoSuchProviderException, 
      TsaUnacceptedExtensionsException, TsaUnacceptedPolicyException, TsaTokenCompromiseException, TsaException {

    // check for correct hash value length
    MessageImprint messageImprint = tstReq.getMessageImprint();
    AlgorithmID algorithmID = messageImprint.getHashAlgorithm();

    // verify the hash length
    MessageDigest digest = algorithmID.getMessageDigestInstance();

    // check version correctness
    if (tstReq.getVersion() != TimeStampReq.PROTOCOL_VERSION) {
      // The digest instance is created before this test, so an unknown hash algorithm raises
      // NoSuchAlgorithmException before a wrong version is reported.
      throw new TsaException("Version field indicated wrong version number, must be 1");
    }

    // digest() on an instance that has seen no input returns the digest of empty input, whose
    // length is the algorithm's output size; for example SHA-256 gives 32 bytes, so a 20-byte
    // hashed message would be rejected.
    if (digest.digest().length != messageImprint.getHashedMessage().length) {
      throw new TsaTokenCompromiseException("Hash value length is not consistent with the hash algorithm");
    }
    
    // additional check if verification is enabled
    if (verification instanceof ExtendedVerification) {
      // Runs only for a non-null verification, after the version and hash length checks have
      // passed.
      verification.verify(tstReq);
    }
    
    Reporter.printScreen("Time stamp request verified!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
  }

  /**
   * Verifies the {@link TSTInfo} against the corresponding {@link TimeStampReq},
   * RFC 3161 and the {@link ExtendedVerification}.
   *
   * @param tstInfo - the {@link TSTInfo}
   * @param tstReq - the {@link TimeStampReq}
   * @param verification - an extended verification for additional checks
   * @throws TsaUnacceptedExtensionsException -
   * @throws TsaUnacceptedPolicyException -
   * @throws TsaTokenCompromiseException -
   * @throws TsaException -
   */
  protected static void verifyTSTInfo(TSTInfo tstInfo, TimeStampReq tstReq, ExtendedVerification verification) 
      throws TsaUnacceptedExtensionsException, TsaUnacceptedPolicyException, TsaTokenCompromiseException, TsaException {

    // MessageImprint.equals decides whether algorithm and hash match; any difference means the
    // token was not issued for this request.
    if (!tstInfo.getMessageImprint().equals(tstReq.getMessageImprint())) {
      throw new TsaTokenCompromiseException("Response has wrong MessageImprint");
    }

    // The nonce is checked only if the request carried one; the TSTInfo must then carry a
    // numerically equal nonce, for example request 42 with response 42 passes, while a missing
    // nonce or 43 fails.
    if (tstReq.getNonce() instanceof BigInteger
        && (tstInfo.getNonce() == null || tstReq.getNonce().compareTo(tstInfo.getNonce()) != 0)) {
      throw new TsaTokenCompromiseException("Nonce " + tstReq.getNonce().toString() + " != " + tstInfo.getNonce());
    }
    
    // if no extended verification is specified
    if (!(verification instanceof ExtendedVerification)) {
      // A requested policy must be echoed exactly; when the request names no policy, any policy in
      // the TSTInfo is accepted.
      if ((tstReq.getTSAPolicyID() instanceof ObjectID) && (!tstInfo.getTSAPolicyID().equals(tstReq.getTSAPolicyID()))) {
        throw new TsaUnacceptedPolicyException("TimeStampResp includes a unacceptable policy");
      }
      // Without an extended verifier, the mere presence of any extensions in the TSTInfo is
      // refused.
      if (tstInfo.getExtensions() instanceof X509Extensions) {
        throw new TsaUnacceptedExtensionsException("TimeStampResp includes unacceptable extensions");
      }
    } else {
      // Same policy rule as the branch above, applied before the TSTInfo is handed to the
      // verifier, which then judges extensions and any further fields.
      if ((tstReq.getTSAPolicyID() instanceof ObjectID) && (!tstInfo.getTSAPolicyID().equals(tstReq.getTSAPolicyID()))) {
        throw new TsaUnacceptedPolicyException("TimeStampResp includes a unacceptable policy");
      }
      verification.verify(tstInfo);
    }
    Reporter.printScreen("TSTInfo verified!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
  }

  /**
   * Verifies the contained {@link SignerInfo signer informations} against the 
   * corresponding {@link SignedData}, RFC 3161. Additionally checks the
   * signer certificate against the ESSCertID and verifies the signature if
   * the parameter is <code>true</code> or the SignedData carries certificates.
   *
   * @param signedData - the {@link SignedData}
   * @param verifyCert - if <code>true</code> the signer certificate must be
   * present, and it and the signature are checked
   * @throws NoSuchAlgorithmException -
   * @throws TsaTokenCompromiseException -
   */
  protected static void verifySignerInfos(SignedData signedData, boolean verifyCert) 
      throws NoSuchAlgorithmException, TsaTokenCompromiseException {

    // Exactly one signer info is accepted; zero or several are refused.
    SignerInfo[] signerInfos = signedData.getSignerInfos();
    if (signerInfos.length != 1) {
      throw new TsaTokenCompromiseException("The number of signers is unequal 1.");
    }
    // The signer's signed attributes must include signingCertificate; a null result means the
    // attribute is absent.
    Attribute signedAttribute = signerInfos[0].getSignedAttribute(ObjectID.signingCertificate);
    if (!(signedAttribute instanceof Attribute)) {
      throw new TsaTokenCompromiseException("Cannot find a ESSCertID signed attribute.");
    }

    // The attribute must hold exactly one value, which is parsed as a SigningCertificate; a parse
    // failure becomes a TsaTokenCompromiseException carrying the decoder's message.
    ASN1Object[] attrValues = signedAttribute.getValue();
    if (attrValues.length != 1) {
      throw new TsaTokenCompromiseException("ESSCertID has more than one hashed certificates.");
    }
    // and get the signingCertificate from that attribute
    SigningCertificate signingCertificate = null;
    try {
      signingCertificate = new SigningCertificate(attrValues[0]);
    } catch (CodingException ex) {
      throw new TsaTokenCompromiseException(ex.getMessage());
    }
    ESSCertID[] essCertIDs = signingCertificate.getESSCertIDs();

    // A null ESSCertID array and an array whose length is not 1 are both refused, so only
    // essCertIDs[0] is used below.
    if (!(essCertIDs instanceof ESSCertID[])) {
      throw new TsaTokenCompromiseException("There is no ESSCertID in the SignerInfo");
    }
    if (essCertIDs.length != 1) {
      throw new TsaTokenCompromiseException("The number of ESSCertIDs is unequal 1.");
    }

    // the received certificates
    X509Certificate[] certificates = signedData.getX509Certificates();
    // if the certificate was requested or is sent all the same
    if (verifyCert || certificates instanceof X509Certificate[]) {
      // at least check if the ESSCertID equals the certificate received
      X509Certificate signerCert = null;

      // check the received certificates
      if (!(certificates instanceof X509Certificate[])) {
        // Reached only when verifyCert is true and the SignedData carries no certificates.
        throw new TsaTokenCompromiseException("Certificate was not responsed but requested.");
      }

      // Linear search for the first carried certificate that the ESSCertID identifies; later
      // matches are ignored.
      for (int i = 0; i < certificates.length; i++) {
        if (essCertIDs[0].identifiesCert(certificates[i])) {
          signerCert = certificates[i];
          break;
        }
      }

      // signerCert is still null only if no carried certificate matched.
      if (!(signerCert instanceof X509Certificate)) {
        throw new TsaTokenCompromiseException("Certificate issuer and serial number does not match ESScertID issuer and serial number");
      }

      // finally check the hash
      // compute the thumb print
      byte[] hashValue = null;
      // A fresh ESSCertID recomputes the hash from the DER encoding of signerCert, so the value
      // compared below comes from the certificate itself and not from the attribute.
      try {
        ESSCertID myEssCertID = new ESSCertID();
        myEssCertID.calculateCertHash(signerCert.getEncoded());
        hashValue = myEssCertID.getCertHash();
      } catch (Exception ex) {
        // Any failure while encoding or hashing becomes an InternalError, an Error rather than a
        // TsaTokenCompromiseException, so callers that catch Tsa exceptions do not see it.
        throw new InternalError("The IAIK provider is not correct installed. " + ex.getMessage());
      }

      // Byte-wise comparison of the recomputed hash with the hash stored in the ESSCertID; a
      // length or content difference rejects the token.
      if (!compareByteArrays(hashValue, essCertIDs[0].getCertHash())) {
        throw new TsaTokenCompromiseException("Certificate hash does not match hash from ESSCertID");
      }      
      // Signatures are checked only on this path, that is only when a certificate was requested or
      // sent; otherwise only the attribute structure has been checked.
      verifySignedDataAgainstCertificates(signedData);
    }  
    Reporter.printScreen("Signer infos verified!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
  }

  /**
   * Verifies the {@link SignedData signed data} against the contained certificates.
   * 
   * @param signedData {@link SignedData}
   * @throws TsaTokenCompromiseException - if the signature cannot be verified
   */
  protected static void verifySignedDataAgainstCertificates(SignedData signedData) throws TsaTokenCompromiseException {

    SignerInfo[] signerInfos = signedData.getSignerInfos();

    // Every signer info is verified in turn; when called from verifySignerInfos there is exactly
    // one.
    for (int i = 0; i < signerInfos.length; i++) {
      try {
        // Only SignatureException is caught and mapped; its detail goes only to the report, while
        // the thrown exception carries a generic message.
        signedData.verify(i);
        // printing
        Reporter.printScreen("Certificate verified!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
      } catch (SignatureException ex) {
        Reporter.printScreen("Certificate not verified: " + ex.toString(),Reporter.WRITE_TO_DISC,Reporter.WRITE_DATE,Reporter.FULL_DEBUG);
        throw new TsaTokenCompromiseException("Signature error.");
      }
    }
  }

  /**
   * Prints the {@link TimeStampToken} for testing.
   *
   * @param tstResp - the {@link TimeStampResp} containing the token
   * @throws TsaTokenCompromiseException -
   */
  protected static void displayTimeStampToken(TimeStampResp tstResp) throws TsaTokenCompromiseException {
    Reporter.printScreen("----------------------------------------- Start of Timestamp token ----------------------------------------", Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
    Reporter.printScreen("  TimeStampToken:", Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
    // Assumes a token is present whose content is SignedData; a null token fails on the next line
    // and other content fails the cast.
    ContentInfo timeStampToken = tstResp.getTimeStampToken();
    Reporter.printScreen("    ContentType: " + timeStampToken.getContentType().getID() + " | " + timeStampToken.getContentType().getName(),
            Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
    SignedData signedData = (SignedData) timeStampToken.getContent();
    Reporter.printScreen("    Content", Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
    Reporter.printScreen("      CMSVersion: " + signedData.getVersion(), Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
    // Optional lists (digest algorithms, certificates, CRLs, signer infos) are printed only when
    // non-null, each entry preceded by an "i / n" header counting from 1, e.g. "1 / 2" and "2 / 2"
    // for two certificates.
    AlgorithmID[] algos = signedData.getDigestAlgorithms();
    if (algos instanceof AlgorithmID[]) {
      Reporter.printScreen("      DigestAlgorithmIdentifier: ", Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
      for (int i = 0; i < algos.length; i++) {
        Reporter.printScreen("        " + algos[i].getName(), Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
      }
    }
    Reporter.printScreen("      EncapsulatedContentInfo: " + signedData.getEncapsulatedContentType().getID() + " | " + signedData.getEncapsulatedContentType().getName(),
            Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
    X509Certificate[] certificates = signedData.getX509Certificates();
    if (certificates instanceof X509Certificate[]) {
      Reporter.printScreen("----------------------------------------- Start of certificates ----------------------------------------", Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
      Reporter.printScreen("      Certificates:", Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
      for (int i = 0; i < certificates.length; i++) {
        Reporter.printScreen("----------------------------------------- " + (i + 1) + " / " + certificates.length
                + " certificates ----------------------------------------", Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
        // TsaProperties.DETAILED_DISPLAY is passed as the detail flag of toString, here and for
        // CRLs and signer infos.
        Reporter.printScreen("          " + certificates[i].toString(TsaProperties.DETAILED_DISPLAY),
                Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
      }
      Reporter.printScreen("----------------------------------------- End of certificates ----------------------------------------", Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
    }
    X509CRL[] crls = signedData.getCRLs();
    if (crls instanceof X509CRL[]) {
      Reporter.printScreen("----------------------------------------- Start of crl's ----------------------------------------", Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
      Reporter.printScreen("        Certificate revocation list:", Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
      for (int i = 0; i < crls.length; i++) {
        Reporter.printScreen("----------------------------------------- " + (i + 1) + " / " + crls.length
                + " crl's ----------------------------------------", Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
        Reporter.printScreen("          " + crls[i].toString(TsaProperties.DETAILED_DISPLAY),
                Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
      }
      Reporter.printScreen("----------------------------------------- End of crl's ----------------------------------------", Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
    }
    SignerInfo[] info = signedData.getSignerInfos();
    if (info instanceof SignerInfo[]) {
      Reporter.printScreen("----------------------------------------- Start of signer infos ----------------------------------------", Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
      Reporter.printScreen("Signer infos:", Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
      for (int i = 0; i < info.length; i++) {
        Reporter.printScreen("----------------------------------------- " + (i + 1) + " / " + info.length
                + " signer infos ----------------------------------------", Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
        Reporter.printScreen(info[i].toString(TsaProperties.DETAILED_DISPLAY),
                Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
      }
      Reporter.printScreen("----------------------------------------- End of signer infos ----------------------------------------", Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
    }
    TSTInfo tstInfo = null;
    try {
      // The TSTInfo is decoded again from the encapsulated bytes as in verifyTimeStampResp, but
      // only CodingException is wrapped here.
      tstInfo = new TSTInfo(DerCoder.decode(signedData.getContent()));
    } catch (CodingException ex) {
      throw new TsaTokenCompromiseException("Can not reconstruct TSTInfo: " + ex.getMessage());
    }
    // Printed inside the token frame so its lines appear before the token's end marker.
    displayTSTInfo(tstInfo);
    Reporter.printScreen("----------------------------------------- End of Timestamp token ----------------------------------------", Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
  }

  /**
   * Prints the {@link TimeStampResp} for testing.
   *
   * @param tsResp - the {@link TimeStampResp}
   * @throws TsaTokenCompromiseException
   */
  public static void displayTimeStampResp(TimeStampResp tsResp) throws TsaTokenCompromiseException {
    Reporter.printScreen("----------------------------------------- Start of Timestamp response ----------------------------------------", Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
    Reporter.printScreen("TimeStampResp:", Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
    PKIStatusInfo statusInfo = tsResp.getPKIStatusInfo();
    // Prints the raw status number.
    Reporter.printScreen("PKIStatus: " + statusInfo.getPKIStatus().getStatus(), Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
    // Only GRANTED prints the token; GRANTED_WITH_MODS falls into the else branch, which prints
    // the failure info and free text when present.
    if (statusInfo.getPKIStatus().getStatus() == PKIStatus.GRANTED) {
      displayTimeStampToken(tsResp);
    } else {
      if (statusInfo.getPKIFailureInfo() instanceof PKIFailureInfo) {
        Reporter.printScreen(statusInfo.getPKIFailureInfo().toString(), Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
      }
      if (statusInfo.getPKIFreeText() instanceof PKIFreeText) {
        Reporter.printScreen("PKIFreeText: ", Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
        // Free-text strings are printed one per line, by index from 0 up to getSize() - 1.
        for (int i = 0; i < statusInfo.getPKIFreeText().getSize(); i++) {
          Reporter.printScreen(statusInfo.getPKIFreeText().getStringAt(i), Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
        }
      }
    }
    Reporter.printScreen("----------------------------------------- End of Timestamp response ----------------------------------------", Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
  }

  /**
   * Prints the {@link TimeStampReq} for testing.
   *
   * @param tsReq - the {@link TimeStampReq}
   */
  public static void displayTimeStampReq(TimeStampReq tsReq) {
    // Optional request fields (policy, nonce, extensions) are printed only when non-null, while
    // certReq is always printed; the final empty line separates this block from later output.
    Reporter.printScreen("TimeStampReq:", Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
    Reporter.printScreen("  Version: " + tsReq.getVersion(), Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
    Reporter.printScreen("  MessageImprint: ", Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
    Reporter.printScreen("    HashAlgorithm: " + tsReq.getMessageImprint().getHashAlgorithm(), Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
    // Util.toString renders the hash bytes as text so they can be logged.
    Reporter.printScreen("    HashedMessage: " + Util.toString(tsReq.getMessageImprint().getHashedMessage()), Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
    if (tsReq.getTSAPolicyID() instanceof ObjectID) {
      Reporter.printScreen("  TSAPolicyID: " + tsReq.getTSAPolicyID().toString(), Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
    }
    if (tsReq.getNonce() instanceof BigInteger) {
      Reporter.printScreen("  Nonce: " + tsReq.getNonce().toString(), Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
    }
    Reporter.printScreen("  CertReq: " + tsReq.getCertReq(), Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
    if (tsReq.getExtensions() instanceof X509Extensions) {
      Reporter.printScreen("  Extensions: " + tsReq.getExtensions().toString(), Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
    }
    Reporter.printScreen("", Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
  }

  /**
   * Prints the {@link TSTInfo} for testing.
   *
   * @param tstinfo - the {@link TSTInfo}
   */
  protected static void displayTSTInfo(TSTInfo tstinfo) {
    // Version, policy, imprint, generation time and ordering are printed unconditionally;
    // accuracy, nonce, TSA name and extensions only when present.
    Reporter.printScreen("        TSTInfo:", Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
    Reporter.printScreen("           Version: " + tstinfo.getVersion(), Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
    Reporter.printScreen("           TSAPolicyID: ", Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
    Reporter.printScreen("           " + tstinfo.getTSAPolicyID().toString(), Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
    Reporter.printScreen("           MessageImprint: ", Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
    Reporter.printScreen("             HashAlgorithm: " + tstinfo.getMessageImprint().getHashAlgorithm(), Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
    Reporter.printScreen("             HashedMessage: " + Util.toString(tstinfo.getMessageImprint().getHashedMessage()), Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
    Reporter.printScreen("           Stamped Time: " + tstinfo.getGenTime(), Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
    Accuracy accuracy = tstinfo.getAccuracy();
    if (accuracy instanceof Accuracy) {
      Reporter.printScreen("           Accuracy: ", Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
      // Each accuracy component is printed only when it differs from Accuracy.NOT_DEFINED; for
      // example an accuracy of 1 second with no millis or micros prints only the Seconds line.
      if (accuracy.getSeconds() != Accuracy.NOT_DEFINED) {
        Reporter.printScreen("             Seconds: " + accuracy.getSeconds(), Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
      }
      if (accuracy.getMillis() != Accuracy.NOT_DEFINED) {
        Reporter.printScreen("             Millis: " + accuracy.getMillis(), Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
      }
      if (accuracy.getMicros() != Accuracy.NOT_DEFINED) {
        Reporter.printScreen("             Micros: " + accuracy.getMicros(), Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
      }
    }
    Reporter.printScreen("           Ordering: " + tstinfo.getOrdering(), Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
    if (tstinfo.getNonce() instanceof BigInteger) {
      Reporter.printScreen("           Nonce: " + tstinfo.getNonce(), Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
    }
    // The TSA name is optional, so it is printed only when non-null.
    GeneralName tsa = tstinfo.getTsa();
    if (tsa instanceof GeneralName) {
      Reporter.printScreen("           TSA:" + tsa.toString(), Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
    }
    X509Extensions extensions = tstinfo.getExtensions();
    if (extensions instanceof X509Extensions) {
      Reporter.printScreen("           Extensions:" + extensions.toString(), Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);
    }
  }

  /**
   * Compares two byte arrays.
   *
   * @param array1 - first byte array
   * @param array2 - second byte array
   * @return {@link Boolean#TRUE TRUE} if both array are byte-by-byte equal,
   * {@link Boolean#FALSE FALSE} otherwise
   */
  protected static boolean compareByteArrays(byte[] array1, byte[] array2) {
    // The same reference, including both being null, counts as equal.
    if (array1 == array2) {
      return true;
    }
    // Exactly one null array is never equal to the other.
    if (array1 == null || array2 == null) {
      return false;
    }
    // Different lengths fail before any byte is read.
    if (array1.length != array2.length) {
      return false;
    }
    // Stops at the first differing byte; for example {1, 2, 3} and {1, 2, 4} return false at index
    // 2.
    for (int i = 0; i < array1.length; i++) {
      if (array1[i] != array2[i]) {
        return false;
      }
    }
    return true;
  }
}
