package iaik.tsa.asn1;

import iaik.asn1.ASN;
import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.OCTET_STRING;
import iaik.asn1.SEQUENCE;
import iaik.asn1.structures.AlgorithmID;
import iaik.tsa.utils.Reporter;
import iaik.utils.Util;

import java.util.Arrays;

/**
 * <p>
 * Internal class: The class implements the MessageImprint structure defined in RFC3161:
 * 
 * <pre>
 *   MessageImprint ::= SEQUENCE {
 *     hashAlgorithm AlgorithmIdentifier,
 *     hashedMessage OCTET STRING }
 * </pre>
 * 
 * MessageImprint is a mandatory part of the TimeStampReq and contained in TstInfo, included in the TimeStampToken represting the data to timestamp. 
 * An imprint is a hash value of the data to include in a timestamp. An X.509 AlgorithmID object is used to tell which algorithm is used to compute the 
 * imprint. This class does not provide any support for computing this hash values.
 * </p>
 */
public class MessageImprint implements ASN1Type{

  protected AlgorithmID hash_algorithm_ = null;
  protected byte[] hashed_message_ = null;

  /**
   * Positions follow the SEQUENCE order: hashAlgorithm first, then hashedMessage.
   */
  protected static final int HASH_MESSAGE_POS = 1;
  protected static final int HASH_ALGORITHM_POS = 0;
  protected static final int NUMBER_OF_COMPONENTS = 2;

  /**
   * Creates a new MessageImprint object from an X.509 AlgorithimID and a byte array containing the hash value. The references to the passed 
   * data are kept, so no deep copies are created. Note that at present no verification is performed whether hash algorithm and hashed_message 
   * fit together, so it depends on the application whether such kind of information is correctly passed. An exception is thrown if either hashAlgorithm  
   * or hashedMessage are a a null reference.
   * 
   * @param hashAlgorithm the algorithm used for calculating the hash value.
   * @param hashedMessage the hash value.
   * @exception IllegalArgumentException if any of the passed parameters is <code>null</code>.
   */
  public MessageImprint(AlgorithmID hashAlgorithm, byte[] hashedMessage)
		throws IllegalArgumentException{

	// instanceof is false for null, so this also rejects a null AlgorithmID.
	if( hashAlgorithm instanceof AlgorithmID && hashedMessage != null){ 
      hash_algorithm_ = hashAlgorithm;
      hashed_message_ = hashedMessage;
    }
    else{
      throw new IllegalArgumentException("AlgorithmID and hashedMessage must be set");    
    }

  }

  /**
   * Creates a new MessageImprint object from a supplied ASN.1 MessageImprint.
   */
  public MessageImprint(ASN1Object fromObj) throws CodingException{
    hashed_message_ = null;
    try{
      parseMessageImprintData(fromObj);
    }catch(CodingException exc){
      // Both fields are cleared, so no half-read imprint remains after the exception.
      resetClassState();
      throw exc;
    }
  }

  /**
   *  Creates an empty MessageImprint object. It is for decoding in <code>decode()</code>.
   */
  protected MessageImprint(){
    // Both fields stay null until decode sets them; toString, equals and getEncoded need both to
    // be set.
    hashed_message_ = null;
  }

  /**
   * Returns a <code>String</code> representation of the MessageImprint (ASN.1).
   */
  public String toString(){
    StringBuffer s = new StringBuffer();
    s.append("\nMessage Imprint\n");
    s.append("Hash Algorithm: " + hash_algorithm_.toString() + "\n");
    s.append("Hashed Message: " + Util.toString(hashed_message_) + "\n");

    try{
      ASN1 mImprint = new ASN1(generateASN1Object());
      s.append(mImprint.toString());
    }catch(CodingException exc){
      Reporter.printScreen(exc.toString(), Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    }
    return s.toString();
  }

  /**
   * Returns the {@link iaik.asn1.ASN1Object} of the MessageImprint.
   * 
   * @return the {@link iaik.asn1.ASN1Object}.
   * 
   * @see iaik.asn1.ASN1Type
   */
  public ASN1Object toASN1Object(){
    return generateASN1Object();
  }

  /**
   * Resets the state of the internal variables to the initial state.
   */
  protected void resetClassState(){
    hash_algorithm_ = null;
    hashed_message_ = null;
  }

  /**
   * Transforms the supplied ASN.1 MessageImprint object back to the internal representation 
   * and stores it.
   * 
   * @param fromObj the ASN.1 MessageImprint object that is stored in this object.
   * @exception CodingException if the supplied object cannot be parsed to a MessageImprint.
   */
  protected void parseMessageImprintData(ASN1Object fromObj) throws CodingException{
    if( !fromObj.isA(ASN.SEQUENCE)){
      throw new CodingException("Parsed MessageImprint is not a SEQUENCE");
    }
    SEQUENCE sequ = (SEQUENCE)fromObj;
    int countElems = sequ.countComponents();
    // Exactly two components, because neither field is optional.
    if(countElems != NUMBER_OF_COMPONENTS){
      throw new CodingException("Wrong number of elements in MessageImprint SEQUENCE. Found "
          + sequ.countComponents() + " elements.");
    }
    // The algorithm is read before the OCTET STRING check, so an error in it is raised first.
    hash_algorithm_ = new AlgorithmID(sequ.getComponentAt(HASH_ALGORITHM_POS));

    // Anything but an OCTET STRING is refused, so the cast below cannot fail.
    if( !sequ.getComponentAt(HASH_MESSAGE_POS).isA(ASN.OCTET_STRING)){
      throw new CodingException("MessageImprint.hashedMessage is not a OCTET_STRING");
    }
    hashed_message_ = (byte[]) (sequ.getComponentAt(HASH_MESSAGE_POS).getValue());
  }

  /**
   * Gets the hashedMessage.
   * 
   * @return the hashedMessage.
   */
  public byte[] getHashedMessage(){
    return hashed_message_;
  }

  /**
   * Gets the hashAlgorithm.
   * 
   * @return the hashAlgorithm.
   */
  public AlgorithmID getHashAlgorithm(){
    return hash_algorithm_;
  }

  /**
   * Converts the MessageImprint object to a sequence of octets.
   * 
   * @return the DER encoded MessageImprint.
   */
  public byte[] getEncoded(){
    return DerCoder.encode(generateASN1Object());
  }

  /**
   * Generates the ASN.1 object.
   */
  protected SEQUENCE generateASN1Object(){
    SEQUENCE sequ = new SEQUENCE();
    sequ.addComponent(hash_algorithm_.toASN1Object());
    sequ.addComponent(new OCTET_STRING(hashed_message_));
    return sequ;
  }

  /**
   * Two messageImprints are equal if their hash algorithms and hashed messages are equal.
   * 
   * @param obj the object to compare with.
   * @return true, if both objects have the same hash algorithm and hashed message.
   */
  public boolean equals(Object obj){
    // obvious tests
    if(obj == null){
      return false;
    }

    if(obj == this){
      return true;
    }

    if( !(obj instanceof MessageImprint)){
      return false;
    }

    MessageImprint mImprintObj = (MessageImprint)obj;
    // Algorithms are compared with AlgorithmID.equals, and the hashes byte by byte.
    if( !hash_algorithm_.equals(mImprintObj.hash_algorithm_)){
      return false;
    }

    // Lengths are compared first, so the loop never reads past the shorter array.
    if(hashed_message_.length != mImprintObj.hashed_message_.length){
      return false;
    }
    for(int i = 0; i < hashed_message_.length; i++){
      if(hashed_message_[i] != mImprintObj.hashed_message_[i]){
        return false;
      }
    }

    // no other differences, it is the same
    return true;
  }

  /**
   * Equal messageImprints have equal hashed messages and so the same hash code.
   */
  public int hashCode(){
    return Arrays.hashCode(hashed_message_);
  }

  /**
   * Parses an {@link iaik.asn1.ASN1Object} and sets the new MessageImprint member.
   * 
   * @param fromObj the object to set the MessageImprint member.
   * @exception CodingException if the supplied {@link iaik.asn1.ASN1Object} does not represent a valid {@link MessageImprint} object.
   * @see iaik.asn1.ASN1Type
   */
  public void decode(ASN1Object fromObj) throws CodingException{
    try{
      // Both fields are assigned during parsing, so a successful decode replaces the whole
      // previous value.
      parseMessageImprintData(fromObj);
    }catch(CodingException exc){
      // hash_algorithm_ may already be set when the OCTET STRING check fails, hence the reset.
      resetClassState();
      throw exc;
    }
  }

}
