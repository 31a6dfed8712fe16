package iaik.tsa.asn1;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;

import java.math.BigInteger;

/**
 * class PKIStatus
 * <pre>
 * PKIStatus ::= INTEGER {
 *  granted                (0),
 *  grantedWithMods        (1),
 *  rejection              (2),
 *  waiting                (3),
 *  revocationWarning      (4),
 *  revocationNotification (5)
 * }
 *
 * </pre>
 * @ingroup tsa
 * represents the PKIStatus field
 */
public class PKIStatus implements ASN1Type {

  /**
   *
   * contains the Status value contained in this AsnType
   */
  protected int status_;

  /**
   * maximal allowed status
   */
  protected static final int MAX_STATUS_STATE = 5;

  /**
   * minimal allowed status
   */
  protected static final int MIN_STATUS_STATE = 0;

  /**
   * the revocationNotification text
   */
  public static final String REVOCATION_NOTIFICATION_TEXT = "revocationNotification, notification that a revocation has occurred";

  /**
   * the revocationWarning text
   */
  public static final String REVOCATION_WARNING_TEXT = "revocationWarning, this message contains a warning that a revocation is imminent";

  /** waiting <BR>
  * a message indicative of the request being postponed. */
  public final static String WAITING_TEXT = "waiting";

  /**
   * rejection <BR>
    * the message indicative of the request having been
    * rejected. */
  public final static String REJECTION_TEXT = "rejection";

  /**
   * grantedWithMods <BR>
   * a Time Stamp Token, with modifications, is present. */
  public final static String GRANTED_WITH_MODS_TEXT = "granted with mods, when the PKIStatus contains the value one a Time Stamp Token, " +
    "with modifications, is present";

  /**
   * granted <BR>
   * a Time Stamp Token, as requested, is present. */
  public final static String GRANTED_TEXT = "granted, when the PKIStatus contains the value zero a Time Stamp Token, as requested, is present";

  /**
   * These are the INTEGER codes of the PKIStatus definition above and must stay within
   * MIN_STATUS_STATE and MAX_STATUS_STATE.
   */
  public final static int REVOCATION_NOTIFICATION = 5;
  public final static int REVOCATION_WARNING = 4;
  public final static int WAITING = 3;
  public final static int REJECTION = 2;
  public final static int GRANTED_WITH_MODS = 1;
  public final static int GRANTED = 0;


  /**
   * Returns a String-representation of this class.
   *
   * @return String
   */
  public String toString() {
    StringBuffer value = new StringBuffer();

    value.append("\nPKIStatus: "+String.valueOf(status_) + "\n");

    // The setters and parsers here keep status_ within 0..5, so every value set through this class
    // has a case.
    switch(status_) {
      case GRANTED: value.append(GRANTED_TEXT); break;
      case GRANTED_WITH_MODS: value.append(GRANTED_WITH_MODS_TEXT); break;
      case REJECTION: value.append(REJECTION_TEXT); break;
      case WAITING: value.append(WAITING_TEXT); break;
      case REVOCATION_WARNING: value.append(REVOCATION_WARNING_TEXT); break;
      case REVOCATION_NOTIFICATION: value.append(REVOCATION_NOTIFICATION_TEXT); break;
    }
    value.append("\n");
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


  /*
   * 3) other methods
   */

  /**
   * checks if set value is within bounds
   * @param a_status the status to be checked
   * @exception IllegalArgumentException if status to be checked is not within this
   * bounds
   */
  protected void testStatusBounds(int a_status) throws IllegalArgumentException {
    // Bounds are inclusive: 0 (granted) through 5 (revocationNotification) pass, while -1 and 6
    // fail.
    if(a_status < MIN_STATUS_STATE || a_status > MAX_STATUS_STATE)
      throw new IllegalArgumentException("Status must between " + String.valueOf(MIN_STATUS_STATE)
                                         + " and " + String.valueOf(MAX_STATUS_STATE));
  }

  /**
   * sets the status value
   * @param a_status the status code
   * @exception IllegalArgumentException when code is not within bounds
   */
  public void setStatus(int a_status) throws IllegalArgumentException {
    testStatusBounds(a_status);

    status_ = a_status;
  }

  /**
   * Gets this object to an initial state.
   */
  protected void resetClassState() {
    // REJECTION is the state every constructor starts from and the state left after a failed
    // decode.
    status_ = REJECTION;
  }

  /**
   * parses values from an ASN1Object
   * @param a_object ASN1Object to be parsed
   * @exception CodingException when ASN1Object cannot be parsed
   */
  protected void parsePKIStatusData(ASN1Object a_object) throws CodingException {
    int a_status;

    // first component must be an integer
    if(!a_object.isA(ASN.INTEGER)) {
      throw new CodingException("No PKIStatus!");
    }

    a_status = ((BigInteger)((INTEGER)a_object).getValue()).intValue();

    try {
      // Out-of-range values surface as CodingException rather than IllegalArgumentException, so
      // decode callers handle one exception type. For example, INTEGER 7 gives "Wrong status field
      // value: 7".
      testStatusBounds(a_status);
    } catch(IllegalArgumentException e) {
      throw new CodingException("Wrong status field value: " +
                                String.valueOf(a_status));
    }

    // parsing succeeded, set field value
    status_ = a_status;
  }


  /*
   * 1) get methods
   */

  /**
   * getter for status (contains the Status value contained in this AsnType)
   * @return the PKIStatus of this AsnType
   */
  public int getStatus() {
    return status_;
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



  /*
   * 3) other methods
   */

  /**
   * generates an base ASN.1 object (tag, length, value) for this AsnType
   * @return ASN1Object an ASN.1 object for this AsnType
   */
  protected INTEGER generateASN1Object() {
    // Only the code is encoded, as a bare INTEGER; the status texts never appear in the encoding.
    return new INTEGER(status_);
  }

  /**
   * Decodes this object from the (DER encoded) ASN1Object.
   * @param a_object the ASN1Object having the encoded form of this object.
   * @exception CodingException if object cannot be decoded.
   */
  public void decode(ASN1Object a_object) throws CodingException  {
    try {
      // The object is reset before parsing and again on failure, so a rejected input leaves the
      // status at REJECTION (2).
      resetClassState();

      parsePKIStatusData(a_object);
    } catch(CodingException e)  {
      resetClassState();
      throw e;
    }
  }

  /*
   * 1) constructors
   */

  /**
   * default constructor
   */
  protected PKIStatus() { status_ = REJECTION; }

  /**
   * constructor to parse an ASN.1 object
   * @param a_object the object to be parsed into an AsnType
   * @exception CodingException if object cannot be parsed
   */
  public PKIStatus(ASN1Object a_object) throws CodingException {
    // Starting from REJECTION makes a parse failure leave the same state as resetClassState.
    status_ = REJECTION;
    try {
      parsePKIStatusData(a_object);
    } catch(CodingException e)  {
      resetClassState();
      throw e;
    }
  }

  /**
   * constructor giving the PKIStatus
   * @param a_status the status to be stored
   * @exception IllegalArgumentException when status is not within bounds
   */
  public PKIStatus(int a_status) throws IllegalArgumentException {
    status_ = REJECTION;
    // The check runs before the assignment, so an out-of-range argument aborts construction and
    // status_ never takes that value.
    testStatusBounds(a_status);
    status_ = a_status;
  }

}
