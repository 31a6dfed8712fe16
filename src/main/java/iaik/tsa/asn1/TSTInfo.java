package iaik.tsa.asn1;

import iaik.asn1.ASN;
import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.BOOLEAN;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.GeneralizedTime;
import iaik.asn1.INTEGER;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.GeneralName;
import iaik.cms.CMSParsingException;
import iaik.cms.Content;
import iaik.tsa.utils.Reporter;
import iaik.tsa.utils.TsaProperties;
import iaik.x509.X509ExtensionException;
import iaik.x509.X509Extensions;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * class TSTInfo
 * <pre>
 * TSTInfo ::= SEQUENCE  {
 *  version                       INTEGER  { v1(1) },
 *  policy                        TSAPolicyId,
 *  message_imprint               MessageImprint,
 *    -- MUST have the same value as the similar field in
 *    -- TimeStampReq
 *  serial_number                 INTEGER,
 *  -- Time-Stamping users MUST be ready to accommodate integers
 *  -- up to 160 bits.
 *  gen_time                      GeneralizedTime,
 *  accuracy                      Accuracy                 OPTIONAL,
 *  ordering                      BOOLEAN                  DEFAULT FALSE,
 *  nonce                         INTEGER                  OPTIONAL,
 *    -- MUST be present if and only if same value appears
 *    -- in TimeStampReq
 *  tsa                           [0] GeneralName          OPTIONAL,
 *
 *  extensions                    [1] IMPLICIT Extensions  OPTIONAL
 * }
 *
 * </pre>
   *
   * @ingroup tsa
 * represents the TSTInfo field
 */
public class TSTInfo implements Content {

  //
  // class fields
  //

  /**
   * field id_ct_TSTInfo<BR>
   * specifies the content-type OID for a timestamp
   */
  public static ObjectID id_ct_TSTInfo = new ObjectID("1.2.840.113549.1.9.16.1.4",
                                                      "id-ct-TSTInfo");

  //
  // object fields
  //

  /**
   * contains the version contained in this AsnType
   */
  protected int version_ = TsaProperties.PROTOCOL_VERSION;

  /**
   * contains the policy contained in this AsnType
   */
  protected ObjectID policy_;

  /**
   * contains the message imprint contained in this AsnType
   */
  protected MessageImprint message_imprint_;

  /**
   * contains the serial number contained in this AsnType
   */
  protected BigInteger serial_number_;

  /**
   * contains the generalized time contained in this AsnType
   */
  protected String gen_time_;

  /**
   * contains the accuracy contained in this AsnType
   */
  protected Accuracy accuracy_;

  /**
    * contains the ordering contained in this AsnType
    */
   protected boolean ordering_;

  /**
   * contains the nonce contained in this AsnType
   */
  protected BigInteger nonce_;

  /**
   * contains the TSA value contained in this AsnType (optional)
   */
  protected GeneralName tsa_;

  /**
   * field defining if the extensions are implicitly tagged
   */
  protected static final boolean EXTENSIONS_IMPLICITLY_TAGGED = true;

  /**
   * field defining the extension CON_SPEC tag
   */
  protected static final int EXTENSIONS_TAG = 1;

  /**
   * contains the Extensions (optional, defined in X.509) contained in this AsnType
   */
  protected X509Extensions extensions_;

  /**
   * field defining if the TSA is implicitly tagged
   */
  protected static final boolean TSA_IMPLICITLY_TAGGED = false;

  /**
   * field defining the TSA CON_SPEC tag
   */
  protected static final int TSA_TAG = 0;

  /**
   * field storing if nonce value is set
   */
  protected boolean is_nonce_set_;

  /**
   * position of field genTime within Sequence
   */
  protected static final int GEN_TIME_POS = 4;

  /**
   * position of field serialNumber within Sequence
   */
  protected static final int SERIAL_NUMBER_POS = 3;

  /**
   * position of field messageImprint within Sequence
   */
  protected static final int MESSAGE_IMPRINT_POS = 2;

  /**
   * position of field policy within Sequence
   */
  protected static final int POLICY_POS = 1;

  /**
   * position of field version within Sequence
   */
  protected static final int VERSION_POS = 0;

  /**
   * maximal number of components
   */
  protected static final int NUMBER_OF_MAX_COMPONENTS = 10;

  /**
   * minimal number of components
   */
  protected static final int NUMBER_OF_MIN_COMPONENTS = 5;



  /**
   * Returns a String-representation of this class, with or without ASN.1.
   * @param with_asn1 true if with ASN.1 could be used
   * @return String
   */
  public String toString(boolean with_asn1) {
    // With false only the type name is returned, so no ASN.1 encoding is attempted.
    if(with_asn1)
      return toString();
    else
      return "TSTInfo";
  }

  /**
   * Returns a String-representation of this class with ASN.1
   *
   * @return String
   */
  public String toString() {
    StringBuffer value;

    value = new StringBuffer();
    value.append("\nTSTInfo\n");
    value.append("Version: "+String.valueOf(version_) + "\n");
    value.append("Policy: "+policy_.toString() + "\n");
    value.append("MessageImprint: "+message_imprint_.toString() + "\n");
    // longValue keeps only the low-order 64 bits, so a serial number of up to 160 bits is shown
    // truncated; the ASN.1 dump below holds the full value.
    value.append("SerialNumber (ow-order 64 bits): "+String.valueOf(serial_number_.longValue()) + "\n");
    value.append("GenTime: "+gen_time_ + "\n");
    if(accuracy_ instanceof Accuracy) {
      value.append("Accuracy: "+accuracy_.toString() + "\n");
    }
    value.append("Ordering: "+String.valueOf(ordering_) + "\n");
    // The nonce is printed only when flagged present, and like the serial number only its
    // low-order 64 bits are shown.
    if(is_nonce_set_)
        value.append("nonce (low-order 64 bits): "+String.valueOf(nonce_.longValue()) + "\n");
    if(tsa_ instanceof GeneralName) {
      value.append("tsa: "+tsa_.toString() + "\n");
    }
    if(extensions_ instanceof X509Extensions) {
      value.append("tsa: "+extensions_.toString() + "\n");
    }
    value.append("ASN.1: \n");
    try {
      value.append(new ASN1(generateASN1Object()).toString());
    } catch(CodingException e) {
      // An encoding failure is only reported, and the returned text then ends after "ASN.1:".
      Reporter.printScreen(e.toString(), Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    }
    return value.toString();
  }


  /*
   * 2) methods to implement interfaces
   */

  /**
   * Returns the ASN.1 representation of this object: an ASN.1 object.
   * @return the ASN.1 representation of this object.
   */
  public ASN1Object toASN1Object() {
    return generateASN1Object();
  }

  /**
   * Decodes this object from the (DER encoded) ASN1Object.
   * @param a_object the ASN1Object having the encoded form of this object.
   * @exception CMSParsingException if object cannot be decoded.
   */
  public void decode(ASN1Object a_object) throws CMSParsingException  {
    try {
      // State is cleared before parsing and again after a failure, so no half-parsed fields
      // remain. version_ is not touched by resetClassState and keeps its last value.
      resetClassState();

      parseTSTInfoData(a_object);
    } catch(CodingException e)  {
      resetClassState();
      // This method declares CMSParsingException, so the CodingException is rewrapped and only its
      // message is carried over.
      throw new CMSParsingException(e.getMessage());
    }
  }

  /**
   * Decodes the Content from the DER-encoded InputStream.
   * @param a_input InputStream with the content to decode.
   * @exception CMSParsingException if the content cannot be decoded.
   * @exception IOException if reading from the stream fails.
   */
  public void decode(InputStream a_input) throws CMSParsingException, IOException {
    try {
      resetClassState();

      parseTSTInfoData(DerCoder.decode(a_input));
    } catch(CodingException e)  {
      resetClassState();
      throw new CMSParsingException(e.getMessage());
    }
  }

  /**
   * getBlockSize<BR>
   * This method is only required if this content supports streaming in terms
   * of ASN1InputStream, and if this content contains omitable blocks.
   * This method returns the maximal block size, or 0 if no block size
   * is fixed. Returns by default 0.
   * @return int containing length of blocks.
   */
  public int getBlockSize() { return 0; }


  /*
   * 3) other methods
   */

  /**
   * sets the TSA value
   * @param a_tsa the TSA value to be set
   * @exception IllegalArgumentException when TSA value is not set
   */
  public void setTsa(GeneralName a_tsa) throws IllegalArgumentException {
    if(a_tsa instanceof GeneralName)
      tsa_ = a_tsa;
    else
      throw new IllegalArgumentException("General Name must be set!");
  }

  /**
   * sets the TSA policy-id
   * @param a_policy the TSA policy-id to be set
   * @exception IllegalArgumentException when TSA policy-id is not set
   */
  public void setTSAPolicyID(ObjectID a_policy) throws IllegalArgumentException {
    if(a_policy instanceof ObjectID)
      policy_ = a_policy;
    else
      throw new IllegalArgumentException("TSAPolicyID must be set!");
  }

  /**
   * sets the serial number
   * @param a_serial_number the serial number to be set
   * @exception IllegalArgumentException when serial number is not set
   */
  public void setSerialNumber(BigInteger a_serial_number) throws IllegalArgumentException {
    if(a_serial_number instanceof BigInteger)
      serial_number_ = a_serial_number;
    else
      throw new IllegalArgumentException("SerialNumber must be set!");
  }

/**
   * sets the ordering value
   * @param a_ordering the ordering value to be set
   */
  public void setOrdering(boolean a_ordering) {
    ordering_ = a_ordering;
  }

  /**
   * sets the nonce value
   * @param a_nonce the nonce value to be set
   * @exception IllegalArgumentException when nonce value is not set
   */
  public void setNonce(BigInteger a_nonce) throws IllegalArgumentException {
    // Setting a nonce also marks it present; only resetClassState clears the flag again.
    if(a_nonce instanceof BigInteger) {
      nonce_ = a_nonce;
      is_nonce_set_ = true;
    } else
      throw new IllegalArgumentException("Nonce must be set!");
  }

  /**
   * sets the message imprint
   * @param a_message_imprint the message imprint to be set
   * @exception IllegalArgumentException when message imprint is not set
   */
  public void setMessageImprint(MessageImprint a_message_imprint) throws IllegalArgumentException {
    if(a_message_imprint instanceof MessageImprint)
      message_imprint_ = a_message_imprint;
    else
      throw new IllegalArgumentException("MessageImprint must be set!");
  }

  /**
   * sets the generalized time value
   * @param a_gen_time the generalized time value to be set
   * @exception IllegalArgumentException when generalized time value is not set
   */
  public void setGenTime(String a_gen_time) throws IllegalArgumentException {
    if(a_gen_time instanceof String)
      gen_time_ = a_gen_time;
    else
      throw new IllegalArgumentException("GeneralizedTime must be set!");
  }

  /**
   * sets the extensions value
   * @param an_extensions_value the extensions value to be set
   * @exception IllegalArgumentException when extensions value is not set
   */
  public void setExtensions(X509Extensions an_extensions_value) throws IllegalArgumentException {
    if(an_extensions_value instanceof X509Extensions)
      extensions_ = an_extensions_value;
    else
      throw new IllegalArgumentException("Extensions must be set!");
  }

  /**
   * Block sizes are not supported; this does nothing.
   *
   * @param a_blocksize, int containing the maximum block size used.
   */
  public void setBlockSize(int a_blocksize) {}

  /**
   * sets the accuracy value
   * @param a_accuracy the accuracy value to be set
   * @exception IllegalArgumentException when accuracy value is not set
   */
  public void setAccuracy(Accuracy a_accuracy) throws IllegalArgumentException {
    if(a_accuracy instanceof Accuracy)
      accuracy_ = a_accuracy;
    else
      throw new IllegalArgumentException("Accuracy must be set!");
  }

  /**
   * Gets this object to an initial state.
   */
  protected void resetClassState() {
    policy_ = null;
    message_imprint_ = null;
    serial_number_ = null;
    gen_time_ = null;
    accuracy_ = null;
    ordering_ = false;
    nonce_ = null;
    tsa_ = null;
    extensions_ = null;
    is_nonce_set_ = false;
  }

  /**
   * parses values from an ASN1Object
   * @param a_object ASN1Object to be parsed
   * @exception CodingException when ASN1Object cannot be parsed
   */
  protected void parseTSTInfoData(ASN1Object a_object) throws CodingException {
    SEQUENCE a_seq;
    int current_pos = VERSION_POS;

    // ASN1Object must be Sequence
    if(!a_object.isA(ASN.SEQUENCE)) {
      throw new CodingException("No TSTInfo!");
    }

    a_seq = (SEQUENCE)a_object;

    // check number of components
    if(a_seq.countComponents() < NUMBER_OF_MIN_COMPONENTS) {
      throw new CodingException("Too few elements.");
    }

    // Ten is the five mandatory fields plus the five optional ones, each present at most once.
    if(a_seq.countComponents() > NUMBER_OF_MAX_COMPONENTS) {
      throw new CodingException("Too many elements.");
    }

    // check version
    if(a_seq.getComponentAt(current_pos).isA(ASN.INTEGER)) {
      // The version must equal TsaProperties.PROTOCOL_VERSION; any other value, or a first
      // component that is not an INTEGER, fails the parse.
      int version = ((BigInteger)((INTEGER)a_seq.getComponentAt(current_pos)).getValue()).intValue();

      // check version number
      if(TsaProperties.PROTOCOL_VERSION != version) {
        throw new CodingException("Version " +
                                  String.valueOf(a_seq.getComponentAt(current_pos)) +
                                  " not provided");
      }

      version_ = version;
  }else {
    throw new CodingException("No TSTInfo!");
  }
  try{
    // parse ObjectID
    if(!a_seq.getComponentAt(POLICY_POS).isA(ASN.ObjectID)) {
      throw new CodingException("No TSAPolicyID found!");
    }
    policy_ = (ObjectID)a_seq.getComponentAt(POLICY_POS);

    // parse message imprint
    message_imprint_ = new MessageImprint(a_seq.getComponentAt(MESSAGE_IMPRINT_POS));

    // parse serial number
    if(a_seq.getComponentAt(SERIAL_NUMBER_POS).isA(ASN.INTEGER)) {
      serial_number_ = (BigInteger)((INTEGER)a_seq.getComponentAt(SERIAL_NUMBER_POS)).getValue();
    } else {
      throw new CodingException("No serialNumber found!");
    }

    // parse genTime
    if(a_seq.getComponentAt(GEN_TIME_POS).isA(ASN.GeneralizedTime)) {
      // gen_time_ keeps the GeneralizedTime value as a String, which is handed back to
      // GeneralizedTime unchanged when encoding.
      gen_time_ = (String)((GeneralizedTime)a_seq.getComponentAt(GEN_TIME_POS)).getValue();
    } else {
      throw new CodingException("No genTime found!");
    }

    // Optional fields start right after the five mandatory ones at positions 0 to 4, and each is
    // recognised by its type, in definition order. Example: version, policy, imprint, serial,
    // genTime and nonce give six components. The accuracy and ordering checks fail, the nonce is
    // read, and current_pos reaches 6, which ends the parse.
    current_pos = GEN_TIME_POS + 1;
    // Exactly five components means no optional field is present; the count check above guarantees
    // at least five.
    if(current_pos == a_seq.countComponents())
      return;

    // parse accuracy

    if(a_seq.getComponentAt(current_pos).isA(ASN.SEQUENCE)) {
      accuracy_ = new Accuracy(a_seq.getComponentAt(current_pos));
      if(++current_pos == a_seq.countComponents())
        return;
    }

    // The BOOLEAN is read whatever its value, so an explicit FALSE is accepted even though the
    // encoder never writes one.
    if(a_seq.getComponentAt(current_pos).isA(ASN.BOOLEAN)) {
      ordering_ = ((Boolean)((BOOLEAN)a_seq.getComponentAt(current_pos)).getValue()).booleanValue();
      if(++current_pos == a_seq.countComponents())
        return;
    }

    // parse nonce
    if(a_seq.getComponentAt(current_pos).isA(ASN.INTEGER)) {
      nonce_ = (BigInteger)((INTEGER)a_seq.getComponentAt(current_pos)).getValue();
      // is_nonce_set_ records presence separately from nonce_, and the encoder writes the nonce
      // only when this flag is set.
      is_nonce_set_ = true;
      if(++current_pos == a_seq.countComponents())
        return;
    }

    // parse tsa
    if(a_seq.getComponentAt(current_pos).isA(ASN.CON_SPEC)) {
      CON_SPEC a_spec = (CON_SPEC)a_seq.getComponentAt(current_pos);

      // only tag [0] is the tsa; anything else is left for the extensions
      if(a_spec.getAsnType().getTag() == TSA_TAG) {
        a_object = (ASN1Object)a_spec.getValue();
        tsa_ = new GeneralName(a_object);

        if(++current_pos == a_seq.countComponents())
          return;
      }
    }

   // parse extensions
    if(a_seq.getComponentAt(current_pos).isA(ASN.CON_SPEC)) {
      CON_SPEC a_spec = (CON_SPEC)a_seq.getComponentAt(current_pos);

      // Implicit tagging replaces the SEQUENCE tag of Extensions with [1], so the value must be
      // declared a SEQUENCE before getValue can parse it.
      if(EXTENSIONS_IMPLICITLY_TAGGED) {
        // force implicitly tagging
        a_spec.forceImplicitlyTagged(ASN.SEQUENCE);
      }

      //check tag
      if(a_spec.getAsnType().getTag() != EXTENSIONS_TAG)
        throw new CodingException("Wrong extensions tag " +
                                  String.valueOf(a_spec.getAsnType().getTag()));


      a_object = (ASN1Object)a_spec.getValue();

      extensions_ = new X509Extensions(a_object);

      ++current_pos;
    }


      // components left over that are none of the optional fields
      if(current_pos != a_seq.countComponents()) {
        throw new CodingException("No TSTInfo!");
      }

      } catch(X509ExtensionException e) {
        throw new CodingException(e.getMessage());
      }
  }


  /*
   * 1) get methods
   */

  /**
   * getter for version (contains the version value contained in this AsnType)
   * @return the version of this AsnType
   */
  public int getVersion() {
    return version_;
  }

  /**
   * getter for tsa (contains the TSA value contained in this AsnType)
   * @return the TSA of this AsnType
   */
  public GeneralName getTsa() {
    return tsa_;
  }

  /**
   * getter for policy-id (contains the ObjectID value contained in this AsnType)
   * @return the policy-id of this AsnType
   */
  public ObjectID getTSAPolicyID() {
    return policy_;
  }

  /**
   * getter for serial number (contains the serial number contained in this AsnType)
   * @return the serial number of this AsnType
   */
  public BigInteger getSerialNumber() {
    return serial_number_;
  }

  /**
   * getter for ordering (contains the order-field value contained in this AsnType)
   * @return the order-field of this AsnType
   */
  public boolean getOrdering() {
    return ordering_;
  }

  /**
   * getter for nonce (contains the nonce value contained in this AsnType)
   * @return the nonce of this AsnType
   */
  public BigInteger getNonce() {
    return nonce_;
  }

  /**
   * getter for message imprint (contains the message imprint contained in this AsnType)
   * @return the message imprint of this AsnType
   */
  public MessageImprint getMessageImprint() {
    return message_imprint_;
  }

  /**
   * getter for generalized time (contains the generalized time value contained in this AsnType)
   * @return the generalized time of this AsnType
   */
  public String getGenTime() {
    return gen_time_;
  }

  /**
   * getter for extensions (contains the extension values contained in this AsnType)
   * @return the extensions of this AsnType
   */
  public X509Extensions getExtensions() {
    return extensions_;
  }


  /*
   * 2) methods to implement interfaces
   */

  /**
   * Returns this object in encoded form.
   * @return this object in encoded form.
   */
  public byte[] getEncoded() {
    return DerCoder.encode(generateASN1Object());
  }

  /**
   * Returns the content type of this content.
   * @return the content type of this content.
   */
  public ObjectID getContentType()  {
   return id_ct_TSTInfo;
  }


/**
   * Returns the accuracy of this time-stamp.
   * @return the accuracy of this time-stamp.
   */
  public Accuracy getAccuracy() {
    return accuracy_;
  }

  /*
   * 3) other methods
   */

  /**
   * generates an base ASN.1 object (tag, length, value) for this AsnType
   * @return ASN1Object an ASN.1 object for this AsnType
   */
  protected SEQUENCE generateASN1Object() {
    // 1) build SEQUENCE
    SEQUENCE seq = new SEQUENCE();

    // 1) add immediate fields: version, policy_id, message imprint, serial number, gen time
    seq.addComponent(new INTEGER(version_));
    // The mandatory fields are written without checks, so policy_, message_imprint_,
    // serial_number_ and gen_time_ must all be set. The public field constructor ensures this.
    seq.addComponent(policy_);
    seq.addComponent(message_imprint_.toASN1Object());
    seq.addComponent(new INTEGER(serial_number_));
    seq.addComponent(new GeneralizedTime(gen_time_));

    // add accuracy (optional)
    if(accuracy_ != null) {
      seq.addComponent(accuracy_.toASN1Object());
    }

    // add ordering field (optional)
    if(ordering_) {
      // ordering is DEFAULT FALSE, and DER omits a field equal to its default, so only true is
      // written. The parser leaves ordering_ false when the BOOLEAN is absent.
      seq.addComponent(new BOOLEAN(ordering_));
    }

    // add nonce (optional)
    if(is_nonce_set_) {
      // don't check if nonce is null
      seq.addComponent(new INTEGER(nonce_));
    }

    // add tsa (optional)
    try {
      if(tsa_ != null) {
        // The tsa is a GeneralName, which is an ASN.1 CHOICE, and a CHOICE can only be tagged
        // explicitly. That is why TSA_IMPLICITLY_TAGGED is false while the extensions use implicit
        // tagging.
        seq.addComponent(new CON_SPEC(TSA_TAG, tsa_.toASN1Object(), TSA_IMPLICITLY_TAGGED));
      }
    } catch(CodingException e) {
      e.printStackTrace();
      // Any CodingException while tagging the tsa becomes an InternalError, so getEncoded and
      // toASN1Object declare no checked exception.
      throw new InternalError("Exception where no exception can be");
    }


    // add extensions (optional)
    try {
      if(extensions_ != null) {
      seq.addComponent(new CON_SPEC(EXTENSIONS_TAG, extensions_.toASN1Object(), EXTENSIONS_IMPLICITLY_TAGGED));
      }
    } catch(X509ExtensionException e) {
      e.printStackTrace();
      throw new InternalError("Exception where no exception can be");
    }

    return seq;
  }


  /**
   * Constructs a new TSTInfo.
   * @param a_policy_id a_policy_id of this object.
   * @param a_message_imprint MessageImprint of this object.
   * @param a_serial_number serial number.
   * @param a_gen_time generalized time of this object.
   * @exception IllegalArgumentException when parameter are not within bounds
   */
  public TSTInfo(ObjectID a_policy_id, MessageImprint a_message_imprint, BigInteger a_serial_number, String a_gen_time) throws IllegalArgumentException {
    // Only the object fields are nulled; version_ keeps its initializer
    // TsaProperties.PROTOCOL_VERSION.
    policy_ = null;
    message_imprint_ = null;
    serial_number_ = null;
    gen_time_ = null;
    accuracy_ = null;
    ordering_ = false;
    nonce_ = null;
    tsa_ = null;
    extensions_ = null;
    is_nonce_set_ = false;

    // instanceof is false for null, so a single null argument rejects the whole call before any
    // field is assigned.
    if(a_policy_id instanceof ObjectID &&
      a_message_imprint instanceof MessageImprint &&
      a_serial_number instanceof BigInteger &&
      a_gen_time instanceof String) {
        policy_ = a_policy_id;
      message_imprint_ = a_message_imprint;
      serial_number_ = a_serial_number;
      gen_time_ = a_gen_time;
    } else {
      throw new IllegalArgumentException("All parameters must be set!");
    }
  }



  /**
   * constructor to parse an ASN.1 object
   * @param a_object the object to be parsed into an AsnType
   * @exception CodingException if object cannot be parsed
   */
  public TSTInfo(ASN1Object a_object) throws CodingException {
    policy_ = null;
    message_imprint_ = null;
    serial_number_ = null;
    gen_time_ = null;
    accuracy_ = null;
    ordering_ = false;
    nonce_ = null;
    tsa_ = null;
    extensions_ = null;
    is_nonce_set_ = false;
    // Unlike decode, this constructor passes the CodingException on unchanged after clearing the
    // fields.
    try {
      parseTSTInfoData(a_object);
    } catch(CodingException e)  {
      resetClassState();
      throw e;
    }
  }

  /**
   * default constructor
   */
  protected TSTInfo() {
    policy_ = null;
    message_imprint_ = null;
    serial_number_ = null;
    gen_time_ = null;
    accuracy_ = null;
    ordering_ = false;
    nonce_ = null;
    tsa_ = null;
    extensions_ = null;
    is_nonce_set_ = false;
  }

}
