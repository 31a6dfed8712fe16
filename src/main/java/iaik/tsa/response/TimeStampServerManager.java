package iaik.tsa.response;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.Attribute;
import iaik.cms.CMSException;
import iaik.cms.IssuerAndSerialNumber;
import iaik.cms.SignedData;
import iaik.cms.SignerInfo;
import iaik.pkcs.pkcs12.CertificateBag;
import iaik.pkcs.pkcs12.PKCS12;
import iaik.security.provider.IAIK;
import iaik.smime.ess.SigningCertificate;
import iaik.tsa.Reminder;
import iaik.tsa.TsaCodingException;
import iaik.tsa.TsaException;
import iaik.tsa.TsaHook;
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
import iaik.tsa.time.TimeManager;
import iaik.tsa.time.TsaTimeNotAvailableException;
import iaik.tsa.utils.ExtendedVerification;
import iaik.tsa.utils.Reporter;
import iaik.tsa.utils.TsaProperties;
import iaik.tsa.utils.TsaUtil;
import iaik.x509.X509Certificate;

import java.io.FileInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.Date;

/**************************************************************
 * Class TimeStampServerManager.
 *
 * Processes raw time stamp requests and produces DER encoded
 * time stamp responses, signed with the private key and
 * certificates taken from a PKCS#12 file.
 *
 ***************************************************************
 */
public class TimeStampServerManager implements TsaHook {
  /*************************************************************
   * Some certificate stuff
   *************************************************************
   */
  protected PKCS12 pkcs12_;
  protected X509Certificate tsa_x509_certificate_;

  /*************************************************************
   * Policy information to be used.
   *************************************************************
   */
  protected ObjectID policy_info_;

  /*************************************************************
   * Time manager and verifier
   *************************************************************
   */
  protected TimeManager time_manager_;
  protected ExtendedVerification verifier_;

  /*************************************************************
   * Internal stuff needed for time stamp request
   *************************************************************
   */
  protected TimeStampReq time_stamp_req_;
  protected static int serial_number_counter_ = 0;
  protected static boolean iaik_provider_added = false;

  static {
    // Creating Reminder must succeed before the class is usable. Any failure, including a missing
    // class, ends the JVM with status 1.
    try {
      new Reminder();
    }
    catch (Throwable t) {
      t.printStackTrace();
      System.err.println("Class iaik.tsa.Reminder not found! going to exit.");
      System.exit(1);
    }
  }

  /*********************************************************************************************
   * Sign the given data, add tsa certificate chain and some signed attributes.
   * Both, <code>ContentType</code> and <code>SigningCertificate</code> will be
   * added as signed attributes.
   *
   *       The data is as follows:
   *       ---------------------------
   *       @param signed_data the data to be signed for the signing certificate.
   *
   **********************************************************************************************
   */
  protected void signAndCertificateData(SignedData signed_data) {
    Reporter.printScreen("Creating the IssuerAndSerialNumber!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    // The same issuer and serial are used both to identify the signer and in the ESS signing
    // certificate attribute. This binds the signature to tsa_x509_certificate_.
    IssuerAndSerialNumber issuer_and_serial = new IssuerAndSerialNumber(tsa_x509_certificate_);

    Reporter.printScreen("Creating the SignerInfo!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    // The private key comes from the PKCS#12 key bag. It is assumed to belong to
    // tsa_x509_certificate_, which is the last certificate bag.
    SignerInfo signer_info = new SignerInfo(issuer_and_serial, TsaProperties.DEFAULT_ALGORITHM,
                                            pkcs12_.getKeyBag().getPrivateKey());

    /*******************************************************************************
     * Creating ESS objects!
     *******************************************************************************
     */
    iaik.smime.ess.ESSCertID[] ess_cert_id = new iaik.smime.ess.ESSCertID[1];

    Reporter.printScreen("Creating the ESSCertID's!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    ess_cert_id[0] = new iaik.smime.ess.ESSCertID();

    Reporter.printScreen("Calculating the hash of the encoded certificate!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    try {
      // The hash covers the whole DER encoding of the TSA certificate. Changing which certificate
      // is used without recomputing this hash breaks the binding.
      ess_cert_id[0].calculateCertHash(tsa_x509_certificate_.getEncoded());
    }
    catch (java.security.NoSuchAlgorithmException nsae) {
      throw new InternalError("IAIK provider is not correct installed. Please check class paths! " + nsae.toString());
    }
    catch (java.security.cert.CertificateEncodingException cee) {
      throw new InternalError("Certificate problem! " + cee.toString());
    }

    Reporter.printScreen("Creating the ESSIssuerSerial!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    iaik.smime.ess.ESSIssuerSerial ess_issuer_serial = new iaik.smime.ess.ESSIssuerSerial(issuer_and_serial);

    Reporter.printScreen("Adding the ess ESSIssuerSerial to ESSCertID's", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    ess_cert_id[0].setIssuerSerial(ess_issuer_serial);

    Reporter.printScreen("Creating the signing certificate!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    SigningCertificate signing_certificate = new SigningCertificate(ess_cert_id);

    /*******************************************************************************
     * Adding signed attributes
     *******************************************************************************
     */
    Attribute[] signed_attributes = new Attribute[2];

    Reporter.printScreen("Creating signed attributes!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    // Both signed attributes are set together because setSignedAttributes replaces the whole list.
    // The content type attribute names the TSTInfo type that was used when building the
    // SignedData.
    signed_attributes[0] = new Attribute(ObjectID.contentType,
                                         new ASN1Object[] {ObjectID.tstInfo});
    signed_attributes[1] = new Attribute(ObjectID.signingCertificate,
                                         new ASN1Object[] {signing_certificate.toASN1Object()});

    Reporter.printScreen("Adding signed attributes to signed data!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    signer_info.setSignedAttributes(signed_attributes);

    Reporter.printScreen("Adding signer info to signed data!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    try {
      // The signer must be added before setting certificates and printing, so that the printed
      // structure holds the signature.
      signed_data.addSignerInfo(signer_info);
    }
    catch (java.security.NoSuchAlgorithmException nsae) {
      throw new InternalError("IAIK provider is not correct installed. Please check lib paths. " + nsae.toString());
    }

    /*******************************************************************************
     * Adding certificates if applicable
     *******************************************************************************
     */
    if (time_stamp_req_.getCertReq()) {
      Reporter.printScreen("Adding tsa certificates to signed data!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
      Reporter.printScreen(pkcs12_.getCertificateBags().length + " certificates added to signed data!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
      signed_data.setCertificates(CertificateBag.getCertificates(pkcs12_.getCertificateBags()));
    }

    Reporter.printScreen(signed_data.toString(true), Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
  }

  /***********************************************************************************
   * Get the <code>TimeStampReq</code> from the received raw data.
   *
   *       The data is as follows:
   *       ----------------------------
   *       @param tsr_raw_data the <code>TimeStampReq</code> to be parsed as ASN1 Object.
   *       @exception CodingException if a problem occours during parsing.
   *
   ************************************************************************************
   */
  protected void parseTimeStampReq(byte[] tsr_raw_data)
      throws CodingException {
    // time_stamp_req_ is replaced only if decoding succeeds. On a CodingException the previous
    // request stays in the field.
    time_stamp_req_ = new TimeStampReq(DerCoder.decode(tsr_raw_data));
  }

  /***************************************************************************************
   * Generates the time stamp of the given <code>TimeStampReq</code> which has to be
   * available in raw data format. Although, the raw data should not be a decoded
   * <code>ASN1Object</code>, if succeeded an <code>TimeStampResp</code> containing the
   * <code>TimeStampToken</code> will be created, encoded as byte array and returned.
   *
   *       The data is as follows:
   *       -------------------------
   *       @param tsr_raw_data the time stamp request as raw data.
   *       @param valid whether the request is accepted; otherwise a rejection response is created.
   *       @return byte[] the DER encoded <code>TimeStampResp</code> as ASN1 Object.
   *       @exception TsaCodingException if a problem occours during producing the response.
   *
   ****************************************************************************************
   */
  protected synchronized byte[] generateTimeStamp(byte[] tsr_raw_data, boolean valid) throws TsaCodingException {
    // The response starts as null and every branch below assigns it, either a granted response or
    // a rejection. Only a missing provider or an unexpected runtime error leaves this method
    // without a response.
    TimeStampResp time_stamp_resp = null;

    try {
      // When the caller has already refused the request, the raw bytes are never parsed. A fixed
      // rejection is built, so malformed input cannot reach the decoder on that path.
      if (valid) {
        Reporter.printScreen("Parsing time stamp request!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
        // This must run first because every later step reads time_stamp_req_. The field is per
        // instance, so calls on one manager take turns: one client's request cannot be overwritten.
        parseTimeStampReq(tsr_raw_data);

        Reporter.printScreen("Checking tsa policy id field!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
        // The policy is optional in the request. An absent policy is accepted and the server's own
        // policy_info_ is used. A policy that is present must equal the configured one exactly.
        if (time_stamp_req_.getTSAPolicyID() instanceof ObjectID) {
          if (! (policy_info_.equals(time_stamp_req_.getTSAPolicyID()))) {
            throw new TsaUnacceptedPolicyException("TimeStampReq includes a not supported policy");
          }
        }

        Reporter.printScreen("Verifing the time stamp request!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
        // Policy is checked before the general verification, so a request that fails both is
        // reported as a policy rejection.
        TsaUtil.verifyTimeStampReq(time_stamp_req_, verifier_);

        Reporter.printScreen("Creating an new time stamp token!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
        TimeStampToken time_stamp_token = createTimeStampToken();

        Reporter.printScreen("Creating the pki status!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
        // Only this branch attaches a token.
        PKIStatus pki_status = new PKIStatus(PKIStatus.GRANTED);

        Reporter.printScreen("Creating the pki status info!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
        PKIStatusInfo pki_status_info = new PKIStatusInfo(pki_status);

        Reporter.printScreen("Creating the time stamp response!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
        time_stamp_resp = new TimeStampResp(pki_status_info);

        Reporter.printScreen("Attaching the time stamp token to the response!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
        time_stamp_resp.setTimeStampToken(time_stamp_token);
      }
      else {
        PKIStatus pki_status = new PKIStatus(PKIStatus.REJECTION);
        PKIFailureInfo pki_failure_info = new PKIFailureInfo(PKIFailureInfo.BAD_REQUEST);
        PKIFreeText pki_free_text = new PKIFreeText("IAIK TSA server - unrecognized or unsupported Request!");
        PKIStatusInfo pki_status_info = new PKIStatusInfo(pki_status);
        pki_status_info.setPKIFailureInfo(pki_failure_info);
        pki_status_info.setPKIFreeText(pki_free_text);

        time_stamp_resp = new TimeStampResp(pki_status_info);
      }
    }

    catch (java.security.NoSuchProviderException nspe) {
      // A missing provider is treated as a setup fault, not a client error. It escapes as an Error
      // instead of being turned into a rejection response.
      throw new InternalError("IAIK provider is not correct installed. Please check lib paths. " + nspe.toString());
    }
    catch (java.security.NoSuchAlgorithmException nsae) {
      Reporter.printScreen(nsae.toString(), Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.NORMAL_DEBUG);

      PKIStatus pki_status = new PKIStatus(PKIStatus.REJECTION);
      PKIFailureInfo pki_failure_info = new PKIFailureInfo(PKIFailureInfo.BAD_ALG);
      PKIFreeText pki_free_text = new PKIFreeText("IAIK TSA server - unrecognized or unsupported Algorithm Identifier. Reason: " + nsae.toString() + " You can use: Md2,Md5,SHA,SHA-1,RipeMd128,RipeMd160");
      PKIStatusInfo pki_status_info = new PKIStatusInfo(pki_status);
      pki_status_info.setPKIFailureInfo(pki_failure_info);
      pki_status_info.setPKIFreeText(pki_free_text);

      time_stamp_resp = new TimeStampResp(pki_status_info);
    }
    catch (iaik.asn1.CodingException ce) {
      Reporter.printScreen(ce.toString(), Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.NO_DEBUG);

      PKIStatus pki_status = new PKIStatus(PKIStatus.REJECTION);
      // The token-compromise handler below reuses the same bit.
      PKIFailureInfo pki_failure_info = new PKIFailureInfo(PKIFailureInfo.BAD_DATA_FORMAT);
      PKIFreeText pki_free_text = new PKIFreeText("IAIK TSA server - bad data format. Reason: " + ce.toString());
      PKIStatusInfo pki_status_info = new PKIStatusInfo(pki_status);
      pki_status_info.setPKIFailureInfo(pki_failure_info);
      pki_status_info.setPKIFreeText(pki_free_text);

      time_stamp_resp = new TimeStampResp(pki_status_info);
    }
    catch (TsaTimeNotAvailableException ttnae) {
      Reporter.printScreen(ttnae.toString(), Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.NO_DEBUG);

      PKIStatus pki_status = new PKIStatus(PKIStatus.REJECTION);
      PKIFailureInfo pki_failure_info = new PKIFailureInfo(PKIFailureInfo.TIME_NOT_AVAILABLE);
      PKIFreeText pki_free_text = new PKIFreeText("IAIK TSA server - Time source is not available.");
      PKIStatusInfo pki_status_info = new PKIStatusInfo(pki_status);
      pki_status_info.setPKIFailureInfo(pki_failure_info);
      pki_status_info.setPKIFreeText(pki_free_text);

      time_stamp_resp = new TimeStampResp(pki_status_info);
    }
    catch (TsaUnacceptedPolicyException tupe) {
      Reporter.printScreen(tupe.toString(), Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.NO_DEBUG);

      PKIStatus pki_status = new PKIStatus(PKIStatus.REJECTION);
      PKIFailureInfo pki_failure_info = new PKIFailureInfo(PKIFailureInfo.UNACCEPTED_POLICY);
      PKIFreeText pki_free_text = new PKIFreeText("IAIK TSA server - not supported policy");
      PKIStatusInfo pki_status_info = new PKIStatusInfo(pki_status);
      pki_status_info.setPKIFailureInfo(pki_failure_info);
      pki_status_info.setPKIFreeText(pki_free_text);

      time_stamp_resp = new TimeStampResp(pki_status_info);
    }
    catch (TsaUnacceptedExtensionsException tuee) {
      Reporter.printScreen(tuee.toString(), Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.NO_DEBUG);

      PKIStatus pki_status = new PKIStatus(PKIStatus.REJECTION);
      PKIFailureInfo pki_failure_info = new PKIFailureInfo(PKIFailureInfo.UNACCEPTED_EXTENSION);
      PKIFreeText pki_free_text = new PKIFreeText("IAIK TSA server - not supported extension");
      PKIStatusInfo pki_status_info = new PKIStatusInfo(pki_status);
      pki_status_info.setPKIFailureInfo(pki_failure_info);
      pki_status_info.setPKIFreeText(pki_free_text);

      time_stamp_resp = new TimeStampResp(pki_status_info);
    }
    catch (TsaTokenCompromiseException ttce) {
      Reporter.printScreen(ttce.toString(), Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.NO_DEBUG);

      PKIStatus pki_status = new PKIStatus(PKIStatus.REJECTION);
      PKIFailureInfo pki_failure_info = new PKIFailureInfo(PKIFailureInfo.BAD_DATA_FORMAT);
      PKIFreeText pki_free_text = new PKIFreeText("IAIK TSA server - bad data format. Reason: " + ttce.toString());
      PKIStatusInfo pki_status_info = new PKIStatusInfo(pki_status);
      pki_status_info.setPKIFailureInfo(pki_failure_info);
      pki_status_info.setPKIFreeText(pki_free_text);

      time_stamp_resp = new TimeStampResp(pki_status_info);
    }
    catch (TsaException te) {
      Reporter.printScreen(te.toString(), Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);

      PKIStatus pki_status = new PKIStatus(PKIStatus.REJECTION);
      PKIFailureInfo pki_failure_info = new PKIFailureInfo(PKIFailureInfo.BAD_REQUEST);
      PKIFreeText pki_free_text = new PKIFreeText("IAIK TSA server - transaction not permitted or supported");
      PKIStatusInfo pki_status_info = new PKIStatusInfo(pki_status);
      pki_status_info.setPKIFailureInfo(pki_failure_info);
      pki_status_info.setPKIFreeText(pki_free_text);

      time_stamp_resp = new TimeStampResp(pki_status_info);
    }
    byte[] tsr_encoded = null;
    Reporter.printScreen("Encoding the response in DER!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    try {
      tsr_encoded = time_stamp_resp.getEncoded();
    }
    catch (CMSException cmse) {
      throw new TsaCodingException(cmse.toString());
    }

    // The encoded response is decoded again as a self-check, and the decoded copy is thrown away.
    // Bytes that cannot be read back raise TsaCodingException instead of being returned.
    Reporter.printScreen("Trying to decode the response!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    try {
      new TimeStampResp(DerCoder.decode(tsr_encoded));
    }
    catch (CodingException ce) {
      throw new TsaCodingException(ce.toString());
    }
    Reporter.printScreen("Time stamp response created successfully!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    return tsr_encoded;
  }

  /*****************************************************************************************
   * Generate a new serial number. This number is needed to identify
   * each request accurately. It is used as main identifier for the TimeStampToken.
   *
   *       @return String the newly created serial number
   *
   ******************************************************************************************
   */
  protected static synchronized String generateSerialNumber() {
    // The serial number is the current time in milliseconds followed by the counter as text, not
    // added to it. For example, time 1000000000000 and counter 7 give "10000000000007". The
    // counter is static and grows across all instances, so the class is the lock.
    return (String.valueOf(new Date().getTime()) + serial_number_counter_++);
  }

  /****************************************************************************************
   * Processes a raw <code>TimeStampReq</code>. The input is a byte array filled with
   * the raw data of the request. No further format has to be added.
   *
   *       @param command_ the parameter, class depends on granted extensions. Must be of type byte[].
   *       @param valid_request whether the request is accepted.
   *       @return Object the DER encoded time stamp response.
   *       @exception IllegalArgumentException if an argument does not match.
   *       @exception TsaCodingException if the response could not be encoded.
   *
   *****************************************************************************************
   */
  public Object execute(Object command_, boolean valid_request) throws IllegalArgumentException, TsaCodingException {
    Reporter.printScreen("Processing the request!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    // execute only accepts a byte array, because that is what generateTimeStamp parses.
    if (command_ instanceof byte[]) {
      return generateTimeStamp( (byte[]) command_, valid_request);
    }
    else {
      throw new IllegalArgumentException("Parameter must be a byte array");
    }
  }

  /******************************************************************************
   * Generate the actual time stamp token.
   *
   *       @return TimeStampToken the time stamp token.
   *       @exception TsaTimeNotAvailableException if the time source is not available.
   *       @see TSTInfo
   *
   ********************************************************************************
   */
  protected TimeStampToken createTimeStampToken()
      throws TsaTimeNotAvailableException {
    /*******************************************************************************
     * Generate the TSTInfo
     *******************************************************************************
     */
    Reporter.printScreen("Generate the TSTInfo", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    TSTInfo tst_info = createTSTInfo();

    /*******************************************************************************
     * Create the signed data
     *******************************************************************************
     */
    Reporter.printScreen("Create the signed data!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    // The encoded TSTInfo is wrapped under the TSTInfo content type. It must be encoded before
    // signing, because later changes to tst_info are not in the signed bytes.
    SignedData sign_data = new SignedData(tst_info.getEncoded(), TSTInfo.id_ct_TSTInfo, 1);
    /*******************************************************************************
     * Sign the data and add the certificate's
     *******************************************************************************
     */
    Reporter.printScreen("Sign the data and add the certificate's!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    // This mutates sign_data in place by adding the signer, and the certificates if requested. The
    // token must be built only afterwards.
    signAndCertificateData(sign_data);

    return new TimeStampToken(sign_data);
  }

  /****************************************************************************
   * Generate the time stamp token info.
   *
   *       @return TSTInfo the <code>ASN1Object</code> containing the TSTInfo.
   *       @exception TsaTimeNotAvailableException if the time source is not available.
   *       @see TSTInfo
   *
   *****************************************************************************
   */
  protected TSTInfo createTSTInfo() throws TsaTimeNotAvailableException {
    /*******************************************************************************
     * Getting the message imprint, serial number, gmt time and creating TSTInfo
     *******************************************************************************
     */
    Reporter.printScreen("Fetching the message imprint of the request!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    MessageImprint message_imprint = time_stamp_req_.getMessageImprint();

    Reporter.printScreen("Creating the serial number!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    // This parses the decimal string from generateSerialNumber, so the serial is always a
    // non-negative integer.
    BigInteger serial_number = new BigInteger(generateSerialNumber());

    Reporter.printScreen("Creating the actual zulu time!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    // The time source may throw TsaTimeNotAvailableException. That becomes a rejection in
    // generateTimeStamp, and in that case no token is created.
    String generalized_time = time_manager_.getGMTZuluTime().toString();

    Reporter.printScreen("Creating the TSTInfo object!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    TSTInfo tst_info = new TSTInfo(policy_info_, message_imprint, serial_number, generalized_time);

    /*******************************************************************************
     * Adding Accuracy
     *******************************************************************************
     */
    Reporter.printScreen("Creating the Accuracy!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    Accuracy accuracy = new Accuracy();
    accuracy.setSeconds(TsaProperties.ACCURACY_SECONDS);
    accuracy.setMicros(TsaProperties.ACCURACY_MICROS);
    accuracy.setMillis(TsaProperties.ACCURACY_MILLIS);

    Reporter.printScreen("Adding the Accuracy to the TSTInfo!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    tst_info.setAccuracy(accuracy);

    Reporter.printScreen("Setting the ordering to false of the TSTInfo!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    // Ordering is false, so tokens from this server may not be compared by time alone.
    tst_info.setOrdering(false);

    Reporter.printScreen("Adding the nonce to the TSTInfo!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    // The nonce is copied only when the request carried one. A client that sent a nonce expects to
    // find the same value in the token.
    if (time_stamp_req_.getNonce() instanceof BigInteger) {
      tst_info.setNonce(time_stamp_req_.getNonce());
    }
    return tst_info;
  }

  /**************************************************************************************
   * Constructor for TimeStampServerManager.
   *
   *       The data is as follows:
   *       -----------------------------
   *       @param path_to_pkcs12_file the pkcs12 file to be used to get private key and certchain.
   *       @param password the password used to decrypt the pkcs12 file
   *       @param time_manager the time manager used as time source.
   *       @param verifier the verifier which will be used to verify the request
   *       @exception IOException if an IO exception occours or the certificate file is not usable.
   *       @exception InternalError if an internal error occours.
   *       @exception IllegalArgumentException if the time manager or the verifier is not initialized.
   *
   ****************************************************************************************
   */
  public TimeStampServerManager(String path_to_pkcs12_file, String password, TimeManager time_manager, ExtendedVerification verifier)
      throws InternalError, IllegalArgumentException, IOException {

    // All fields are cleared first. If a later step throws, the constructor aborts and no instance
    // exists.
    time_manager_ = null;
    pkcs12_ = null;
    tsa_x509_certificate_ = null;
    policy_info_ = null;
    verifier_ = null;

    // The provider is registered at most once per class. The static flag is shared by every server
    // manager.
    if (! (iaik_provider_added)) {
      IAIK.addAsProvider(TsaProperties.SHOW_EXTENDED_MESSAGE);
      iaik_provider_added = true;
    }

    try {
      try (FileInputStream pkcs12_in = new FileInputStream(path_to_pkcs12_file)) {
        pkcs12_ = new PKCS12(pkcs12_in);
      }
      // A wrong password surfaces as a PKCSException and is rethrown as an IOException.
      pkcs12_.decrypt(password.toCharArray());
      CertificateBag[] cert_bags_ = pkcs12_.getCertificateBags();
      if (cert_bags_.length < 1) {
        throw new iaik.pkcs.PKCSParsingException("No certificate found");
      }
      // The last certificate bag is taken as the TSA's own certificate. The file's bag order
      // therefore decides which certificate signs.
      tsa_x509_certificate_ = cert_bags_[cert_bags_.length - 1].getCertificate();
      tsa_x509_certificate_.getEncoded(); // testing if certificate is correctly encoded and thus valid
      Reporter.printScreen("Checking certificate for validity!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
      try {
        // Validity is checked only once here, at construction time. Tokens signed later are not
        // re-checked against expiry.
        tsa_x509_certificate_.checkValidity();
      }
      catch (java.security.cert.CertificateExpiredException cee) {
        throw new IOException("Error within certificate file: " + cee.toString());
      }
      catch (java.security.cert.CertificateNotYetValidException cnyve) {
        throw new IOException("Error within certificate file: " + cnyve.toString());
      }
      /*************************************************************************
       * Extracting policy information
       **************************************************************************
       */
      Reporter.printScreen("Extracting policy information!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.NO_DEBUG);
      // A null or empty SERVER_POLICY_ID is refused, because every TSTInfo carries policy_info_
      // and policy checks compare against it.
      if ( (TsaProperties.SERVER_POLICY_ID == null) || (TsaProperties.SERVER_POLICY_ID.equals(""))) {
        throw new IOException("Policy id must be available - see tsa.properties!");
      }
      policy_info_ = new ObjectID(TsaProperties.SERVER_POLICY_ID);

    }
    catch (iaik.pkcs.PKCSException pkcse) {
      throw new IOException("Error within certificate file: " + pkcse.toString());
    }
    catch (java.security.cert.CertificateEncodingException cee) {
      throw new IOException("Error within certificate file: " + cee.toString());
    }

    Reporter.printScreen("Testing message digest function!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    try {
      // A dry run of the digest lookup makes a missing algorithm or provider fail at startup
      // rather than on the first request.
      MessageDigest.getInstance(TsaProperties.DEFAULT_ALGORITHM.getName(), TsaProperties.DEFAULT_PROVIDER);
    }
    catch (Exception e) {
      throw new InternalError("IAIK provider is not correct installed. Please check lib paths. " + e.toString());
    }

    Reporter.printScreen("Assigning time manager!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    // instanceof is false for null, so this rejects a null time manager.
    if (time_manager instanceof TimeManager) {
      time_manager_ = time_manager;
    }
    else {
      throw new IllegalArgumentException("Argument <time_manager> must be of class TimeManager and initialized!");
    }

    Reporter.printScreen("Assigning verifier!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    // The same null check is applied to the verifier.
    if (verifier instanceof ExtendedVerification) {
      verifier_ = verifier;
    }
    else {
      throw new IllegalArgumentException("Argument <verifier> must be of class ExtendedVerification and initialized!");
    }

    System.out.println("");
    System.out.println("IAIK Time Stamping Server (C) 2002");
    System.out.println("");
  }
}
