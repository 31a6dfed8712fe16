package iaik.tsa.asn1;

import iaik.asn1.ASN;
import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.SEQUENCE;
import iaik.tsa.utils.Reporter;

/**
 * class PKIStatusInfo
 * <pre>
 * PKIStatusInfo ::= SEQUENCE {
 *  status        PKIStatus,
 *  status_string PKIFreeText OPTIONAL,
 *  fail_info     PKIFailureInfo OPTIONAL
 *  }
 * </pre>
 * @ingroup tsa
 * represents the PKIStatusInfo field
 */
public class PKIStatusInfo implements ASN1Type {

  /**
   *
   * contains the status contained in this AsnType
   */
  protected PKIStatus status_;

  /**
   *
   * contains the status string contained in this AsnType
   */
  protected PKIFreeText status_string_;

  /**
   *
   * contains the failure info contained in this AsnType
   */
  protected PKIFailureInfo fail_info_;

  /**
   * position of field PKIStatus within Sequence
   */
  protected static final int PKI_STATUS_POS = 0;

  /**
   * maximal number of components
   */
  protected static final int NUMBER_OF_MAX_COMPONENTS = 3;

  /**
   * minimal number of components
   */
  protected static final int NUMBER_OF_MIN_COMPONENTS = 1;



  /**
   * Returns a String-representation of this class.
   *
   * @return String
   */
  public String toString() {
    StringBuffer value = new StringBuffer();

    value.append("\nPKIStatusInfo\n");
    value.append("PKIStatus: "+status_.toString() + "\n");
    if(status_string_ instanceof PKIFreeText) {
      value.append("PKIFreeText: "+status_string_.toString() + "\n");
    }
    if(fail_info_ instanceof PKIFailureInfo) {
      value.append("PKIFailureInfo: "+fail_info_.toString() + "\n");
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


  /*
   * 3) other methods
   */

  /**
   * sets the status info
   * @param a_status the status info to be set
   * @exception IllegalArgumentException when status info is not set
   */
  public void setPKIStatus(PKIStatus a_status) throws IllegalArgumentException {
    // instanceof is false for null, so a null argument is rejected with IllegalArgumentException;
    // the other setters and the status constructor behave the same way.
    if(a_status instanceof PKIStatus)
      status_ = a_status;
    else {
      throw new IllegalArgumentException("PKIStatus must be set");
    }
  }


  /**
   * sets the status string
   * @param a_status_string the status string to be set
   * @exception IllegalArgumentException when status string is not set
   */
  public void setPKIFreeText(PKIFreeText a_status_string) throws IllegalArgumentException {
    if(a_status_string instanceof PKIFreeText)
      status_string_ = a_status_string;
    else {
      throw new IllegalArgumentException("PKIFreeText must be set");
    }
  }

  /**
   * sets the fail info
   * @param a_fail_info the fail info to be set
   * @exception IllegalArgumentException when fail info is not set
   */
  public void setPKIFailureInfo(PKIFailureInfo a_fail_info) throws IllegalArgumentException {
    if(a_fail_info instanceof PKIFailureInfo)
      fail_info_ = a_fail_info;
    else {
      throw new IllegalArgumentException("PKIFailureInfo must be set");
    }
  }

  /**
   * Gets this object to an initial state.
   */
  protected void resetClassState() {
    status_ = null;
    status_string_ = null;
    fail_info_ = null;
  }

  /**
   * parses values from an ASN1Object
   * @param a_object ASN1Object to be parsed
   * @exception CodingException when ASN1Object cannot be parsed
   */
  protected void parsePKIStatusInfoData(ASN1Object a_object) throws CodingException {
    SEQUENCE a_seq;
    int current_pos = PKI_STATUS_POS;

    // ASN1Object must be Sequence
    if(!a_object.isA(ASN.SEQUENCE)) {
      throw new CodingException("No PKIStatusInfo!");
    }

    a_seq = (SEQUENCE)a_object;

    // check number of components
    if(a_seq.countComponents() < NUMBER_OF_MIN_COMPONENTS) {
      throw new CodingException("Too few elements.");
    }

    // Three components at most: status, free text and failure info, each present at most once.
    if(a_seq.countComponents() > NUMBER_OF_MAX_COMPONENTS) {
      throw new CodingException("Too many elements.");
    }

    // parse PKIStatus
    status_ = new PKIStatus(a_seq.getComponentAt(current_pos));
    // With only the status present, parsing stops here. The one-to-three component limit above
    // means the status is always at position 0.
    if(++current_pos == a_seq.countComponents())
      return;

    // parse PKIFreeText
    if(a_seq.getComponentAt(current_pos).isA(ASN.SEQUENCE)) {
      status_string_ = new PKIFreeText(a_seq.getComponentAt(current_pos));
      if(++current_pos == a_seq.countComponents())
        return;
    }

    // parse PKIFailureInfo
    if(a_seq.getComponentAt(current_pos).isA(ASN.BIT_STRING)) {
      fail_info_ = new PKIFailureInfo(a_seq.getComponentAt(current_pos));
      ++current_pos;
    }

    // components left over that are neither free text nor failure info
    if(current_pos != a_seq.countComponents()) {
      throw new CodingException("No PKIStatusInfo!");
    }

  }


  /*
   * 1) get methods
   */

  /**
   * getter for status info (contains the status info value contained in this AsnType)
   * @return the status info of this AsnType
   */
  public PKIStatus getPKIStatus() {
    return status_;
  }

  /**
   * getter for status string (contains the status string contained in this AsnType)
   * @return the status string of this AsnType
   */
  public PKIFreeText getPKIFreeText() {
    return status_string_;
  }

  /**
   * getter for fail info (contains the fail info contained in this AsnType)
   * @return PKIFailureInfo the fail info of this AsnType
   */
  public PKIFailureInfo getPKIFailureInfo() {
    return fail_info_;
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
  protected SEQUENCE generateASN1Object() {
    // 1) build SEQUENCE
    SEQUENCE seq = new SEQUENCE();

    // 1) add immediate fields: status
    seq.addComponent(status_.toASN1Object());

    // 2) add PKIFreeText (optional)
    if(status_string_ != null) {
      // Components are appended in definition order, and null optionals are omitted, so the
      // parser's type checks find them again.
      seq.addComponent(status_string_.toASN1Object());
    }


    // 3) add PKIFailureInfo (optional)
    if(fail_info_ != null) {
      seq.addComponent(fail_info_.toASN1Object());
    }

    return seq;
  }

  /**
   * Decodes this object from the (DER encoded) ASN1Object.
   * @param a_object the ASN1Object having the encoded form of this object.
   * @exception CodingException if object cannot be decoded.
   */
  public void decode(ASN1Object a_object) throws CodingException  {
    try {
      // State is cleared before parsing and again after a failed parse, so a bad input leaves all
      // three fields null, the status included.
      resetClassState();

      parsePKIStatusInfoData(a_object);
    } catch(CodingException e)  {
      resetClassState();
      throw e;
    }
  }

  /*
   * 1) constructor
   */

  /**
   * default constructor
   */
  protected PKIStatusInfo() {
    // The default constructor leaves status_ null. It must be set before toString, toASN1Object or
    // getEncoded, which all dereference it.
    status_string_ = null;
    fail_info_ = null;
  }

  /**
   * constructor giving the status info
   * @param a_status the status info to be stored
   * @exception IllegalArgumentException when status info is not set
   */
  public PKIStatusInfo(PKIStatus a_status) throws IllegalArgumentException {
    status_string_ = null;
    fail_info_ = null;

    if(a_status instanceof PKIStatus) {
      status_ = a_status;
    } else {
      throw new IllegalArgumentException("PKIStatus must be set");
    }
  }

  /**
   * constructor to parse an ASN.1 object
   * @param a_object the object to be parsed into an AsnType
   * @exception CodingException if object cannot be parsed
   */
  public PKIStatusInfo(ASN1Object a_object) throws CodingException {
    status_string_ = null;
    fail_info_ = null;
    try {
      parsePKIStatusInfoData(a_object);
    } catch(CodingException e)  {
      // On failure the already parsed status is cleared again, matching decode.
      resetClassState();
      throw e;
    }
  }

}
