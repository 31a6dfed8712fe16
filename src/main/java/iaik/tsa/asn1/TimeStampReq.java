package iaik.tsa.asn1;

import iaik.asn1.ASN;
import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.BOOLEAN;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.tsa.utils.Reporter;
import iaik.x509.X509ExtensionException;
import iaik.x509.X509Extensions;

import java.math.BigInteger;

/**
 * <p>
 * TimeStampReq implementation, defined in RFC-3161.
 * </p>
 * <p>
 * <pre>
 * TimeStampReq ::= SEQUENCE  {
 *      version            INTEGER  { v1(1) },
 *      messageImprint     MessageImprint,
 *        -- a hash algorithm OID and the hash value of the data to be
 *        -- time-stamped.
 *      reqPolicy          TSAPolicyId               OPTIONAL,
 *      nonce              INTEGER                   OPTIONAL,
 *      certReq            BOOLEAN                   DEFAULT FALSE,
 *      extensions         [0] IMPLICIT Extensions   OPTIONAL   }
 * </pre>
 * </p>
 */
public class TimeStampReq implements ASN1Type {

  // member variables

  protected MessageImprint message_imprint_;
  /**
   * Null means the optional reqPolicy is left out of the encoding.
   */
  protected ObjectID req_policy_;
  protected BigInteger nonce_;
  protected boolean cert_req_;
  protected X509Extensions extensions_;
  /**
   * Starts at 1, the only version the parser accepts.
   */
  protected int version_ = PROTOCOL_VERSION;
  protected static final int EXTENSIONS_TAG = 0;
  protected static final boolean EXTENSIONS_IMPLICITLY_TAGGED = true;

  // constants
  protected static final int MESSAGE_IMPRINT_POS = 1;
  protected static final int VERSION_POS = 0;
  /**
   * Version, messageImprint, reqPolicy, nonce, certReq and extensions give at most six components.
   */
  protected static final int NUMBER_OF_MAX_COMPONENTS = 6;
  /**
   * Version and messageImprint are the two mandatory components.
   */
  protected static final int NUMBER_OF_MIN_COMPONENTS = 2;
  public static final int PROTOCOL_VERSION = 1;
  

  /**
   * Get TSAPolicyID contained in the request, null if none is provided.
   * 
   * @return the policy ID of the request
   */
  public ObjectID getTSAPolicyID() {
    return req_policy_;
  }

  /**
   * Get Nonce contained in the request, null if none is provided.
   * 
   * @return nonce contained in the request
   */
  public BigInteger getNonce() {
    return nonce_;
  }

  public MessageImprint getMessageImprint() {
    return message_imprint_;
  }

  /**
   * Get X509Extensions contained in the request, null if none is provided
   */
  public X509Extensions getExtensions() {
    return extensions_;
  }

  /**
   * Get if a certificate is required.
   * 
   * @return true if a TimeStampToken with a certificate is requested
   */
  public boolean getCertReq() {
    return cert_req_;
  }

  /**
   * Return the ASN.1 encoded TimeStampReq.
   * 
   * @return encoded TimeStampReq.
   */
  public byte[] getEncoded() {
    // Throws if message_imprint_ is null, as generateASN1Object dereferences it.
    return DerCoder.encode(generateASN1Object());
  }

  /**
   * Get the protocol version, Currently 1.
   * 
   * @return version of this protocol, 1 (PROTOCOL_VERSION)
   */
  public int getVersion() {
    return version_;
  }

  /**
   * Creates ASN.1 object.
   * <PRE>
   * TimeStampReq ::= SEQUENCE  {
   *   version         INTEGER  { v1(1) },
   *   messageImprint  MessageImprint,
   *   reqPolicy       TSAPolicyId OPTIONAL,
   *   nonce           INTEGER OPTIONAL,
   *   certReq         BOOLEAN DEFAULT FALSE,
   *   extensions      [0] IMPLICIT Extensions OPTIONAL}
   * </PRE>
   */
  protected SEQUENCE generateASN1Object() {
    // Components are added in the order the ASN.1 definition requires, and optional ones are
    // skipped when unset.
    SEQUENCE time_stamp_req = new SEQUENCE();

    // version
    time_stamp_req.addComponent(new INTEGER(version_));

    // messageImprint
    time_stamp_req.addComponent(message_imprint_.toASN1Object());

    // reqPolicy
    if (req_policy_ != null) {
      time_stamp_req.addComponent(req_policy_);
    }

    // nonce
    if (nonce_ != null) {
      time_stamp_req.addComponent(new INTEGER(nonce_));
    }

    // certReq
    if (cert_req_) {
      // certReq is written only when true, because DER requires a DEFAULT FALSE value to be
      // omitted.
      time_stamp_req.addComponent(new BOOLEAN(cert_req_));
    }

    // extensions      [0] IMPLICIT Extensions OPTIONAL}
    if (extensions_ != null) {
      try {
        // The extensions are wrapped in context tag [0] with implicit tagging, so their SEQUENCE
        // tag is replaced by [0].
        time_stamp_req.addComponent(new CON_SPEC(EXTENSIONS_TAG, extensions_.toASN1Object(),
                                                  EXTENSIONS_IMPLICITLY_TAGGED));
      }
      catch (X509ExtensionException e) {
        // An extension encoding failure is rethrown unchecked, so this method declares no checked
        // exception.
        throw new InternalError("Exception occured where no exception has been thrown!");
      }

    }
    return time_stamp_req;

  }

  /**
   * Restores every field except version_ to its unset state, with certReq false.
   */
  protected void resetClassState() {
    message_imprint_ = null;
    req_policy_ = null;
    nonce_ = null;
    cert_req_ = false;
    extensions_ = null;
  }

  /**
   * <PRE>
   *   TimeStampReq ::= SEQUENCE  {
   *      version                  INTEGER  { v1(1) },
   *      messageImprint           MessageImprint,
   *      reqPolicy                TSAPolicyId              OPTIONAL,
   *      nonce                    INTEGER                  OPTIONAL,
   *      certReq                  BOOLEAN                  DEFAULT FALSE,
   *      extensions               [0] IMPLICIT Extensions  OPTIONAL  }

   * </PRE>
   */
  protected void parseTimeStampReqData(ASN1Object data) throws CodingException {
    if (!data.isA(ASN.SEQUENCE)) {
      throw new CodingException("Parsed TimeStampReq is not a SEQUENCE");
    }
    SEQUENCE tsreq_seq = (SEQUENCE) data;
    // check number of elements
    if (tsreq_seq.countComponents() < NUMBER_OF_MIN_COMPONENTS) {
      throw new CodingException(
              "Too few elements in TimeStampReq SEQUENCE. Minimum is " + NUMBER_OF_MIN_COMPONENTS + " elements.");
    }
    if (tsreq_seq.countComponents() > NUMBER_OF_MAX_COMPONENTS) {
      throw new CodingException(
              "Too many elements in TimeStampReq SEQUENCE. Maximum is " + NUMBER_OF_MAX_COMPONENTS + " elements.");
    }

    // version INTEGER
    if (tsreq_seq.getComponentAt(VERSION_POS).isA(ASN.INTEGER)) {
      // Only the low 32 bits of the INTEGER are compared; any other value, after truncation, is
      // rejected.
      int version = ((BigInteger) ((INTEGER) tsreq_seq.getComponentAt(VERSION_POS)).getValue()).intValue();
      if (version != PROTOCOL_VERSION) {
        throw new CodingException("TimeStampReq.Version " + tsreq_seq.getComponentAt(VERSION_POS) +
                                  " is not provided");
      }
      this.version_ = version;
    }
    else {
      throw new CodingException("TimeStampReq.Version not found.");
    }
    // pos is the index of the next component still to be consumed.
    int pos = MESSAGE_IMPRINT_POS;

    // MessageImprint MessageImprint
    message_imprint_ = new MessageImprint(tsreq_seq.getComponentAt(MESSAGE_IMPRINT_POS));
    pos++;
    // A sequence holding only version and messageImprint ends here with all optional fields unset.
    if (pos == tsreq_seq.countComponents()) {
      return;
    }

    // reqPolicy        TSAPolicyId  OPTIONAL
    if (tsreq_seq.getComponentAt(pos).isA(ASN.ObjectID)) {
      req_policy_ = (ObjectID) tsreq_seq.getComponentAt(pos);
      pos++;
      if (pos == tsreq_seq.countComponents()) {
        return;
      }
    }

    // nonce        INTEGER  OPTIONAL
    if (tsreq_seq.getComponentAt(pos).isA(ASN.INTEGER)) {
      nonce_ = (BigInteger) ((INTEGER) tsreq_seq.getComponentAt(pos)).getValue();
      pos++;
      if (pos == tsreq_seq.countComponents()) {
        return;
      }
    }
    

    // certReq        BOOLEAN   DEFAULT FALSE
    if (tsreq_seq.getComponentAt(pos).isA(ASN.BOOLEAN)) {
      // An explicitly encoded FALSE is accepted here, even though DER would omit it.
      cert_req_ = ((Boolean) ((BOOLEAN) tsreq_seq.getComponentAt(pos)).getValue()).booleanValue();
      pos++;
      if (pos == tsreq_seq.countComponents()) {
        return;
      }
    }
    

    // extensions      [0] IMPLICIT Extensions OPTIONAL
    if (tsreq_seq.getComponentAt(pos).isA(ASN.CON_SPEC)) {
      CON_SPEC con_spec = (CON_SPEC) tsreq_seq.getComponentAt(pos);
      // Implicit tagging hides the SEQUENCE type, so the underlying type must be declared before
      // the value is read.
      con_spec.forceImplicitlyTagged(ASN.SEQUENCE);
      // Any context tag other than [0] is rejected.
      if (con_spec.getAsnType().getTag() != EXTENSIONS_TAG) {
        throw new CodingException("TimeStampReq.Extension has wrong tag " + con_spec.getAsnType().getTag());
      }
      try {
        extensions_ = new X509Extensions((ASN1Object) con_spec.getValue());
      }
      catch (X509ExtensionException e) {
        throw new CodingException(e.getMessage());
      }
      pos++;
    }
   

    // Leftover components that match no known field make the whole request invalid.
    if (pos != tsreq_seq.countComponents()) {
      throw new CodingException("Parsed TimeStampReq has unknown elements.");
    }
  }

  /** Set the certReq Field, default is false. */
  public void setCertReq(boolean cert_req) {
    cert_req_ = cert_req;
  }

  /**
   * Set the reqPolicy field in the TimeStampReq, default is null.
   * 
   * @param policy ID of the requested TSAPolicyId
   */
  public void setTSAPolicyID(ObjectID policy) {
    // instanceof is false for null, so a null policy is rejected.
    if (policy instanceof ObjectID) {
      req_policy_ = policy;
    }
    else {
      throw new IllegalArgumentException("Request policy must be set!");
    }
  }

  /** Set the nonce field in the TimeStampReq, default is null */
  public void setNonce(BigInteger nonce) {
    // Null is rejected; there is no way to clear a nonce once set.
    if (nonce instanceof BigInteger) {
      nonce_ = nonce;
    }
    else {
      throw new IllegalArgumentException("Nonce must be set!");
    }
  }

  /**
   * Sets the MessageImprint field in the TimeStampReq, must be set
   * 
   * @param message_imprint MessageImprint
   */
  public void setMessageImprint(MessageImprint message_imprint) throws IllegalArgumentException {
    if (message_imprint instanceof MessageImprint) {
      message_imprint_ = message_imprint;
    }
    else {
      throw new IllegalArgumentException("MessageImprint must be set!");
    }
  }

  /** Set the Extensions field in the TimeStampReq, default is null */
  public void setExtensions(X509Extensions extensions) {
    if (extensions instanceof X509Extensions) {
      extensions_ = extensions;
    }
    else {
      throw new IllegalArgumentException("Extensions must be set!");
    }
  }

  

  /**
   * State is reset before parsing and again on failure, so a failed decode leaves no partially
   * filled fields.
   */
  public void decode(ASN1Object object) throws CodingException {
    try {
      resetClassState();
      parseTimeStampReqData(object);
    }
    catch (CodingException e) {
      resetClassState();
      throw e;
    }
  }

  public ASN1Object toASN1Object() {
    return generateASN1Object();
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    sb.append("\nTimeStampReq\n");
    sb.append("Version: ").append(String.valueOf(version_)).append("\n");
    // Requires a message imprint; it is null after a failed decode or with the protected
    // constructor.
    sb.append("Message Imprint: ").append(message_imprint_.toString()).append("\n");
    if (req_policy_ instanceof ObjectID) {
      sb.append("RegPolicy: ").append(req_policy_.toString()).append("\n");
    }
    if (nonce_ instanceof BigInteger) {
      // Only the low 64 bits are shown, e.g. a nonce of 2^64 + 5 prints as 5.
      sb.append("nonce (low-order 64 bits): ").append(String.valueOf(nonce_.longValue())).append("\n");
    }
    if (cert_req_) {
      sb.append("certReq: ").append(String.valueOf(cert_req_)).append("\n");
    }
    if (extensions_ instanceof X509Extensions) {
      sb.append("Extensions: ").append(extensions_.toString()).append("\n");
    }
    sb.append("ASN.1: \n");
    try {
      sb.append((new ASN1(generateASN1Object())).toString());
    }
    catch (CodingException e) {
      // On an encoding failure the error is reported and the ASN.1 section stays empty.
      Reporter.printScreen(e.toString(), Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    }
    return sb.toString();
  }

  public TimeStampReq(MessageImprint message_imprint) throws IllegalArgumentException {
    if (message_imprint != null) {
      message_imprint_ = message_imprint;
    }
    else {
      throw new IllegalArgumentException("MessageImprint must be set");
    }
  }

  /**
   * A failed parse clears any fields set before the error, then rethrows.
   */
  public TimeStampReq(ASN1Object tsr) throws CodingException {
    try {
      parseTimeStampReqData(tsr);
    }
    catch (CodingException e) {
      resetClassState();
      throw e;
    }
  }

  /**
   * Leaves the message imprint null; it must be set before encoding.
   */
  protected TimeStampReq() {

  }
}
