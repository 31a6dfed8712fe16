package iaik.tsa.asn1;

import iaik.asn1.ASN;
import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.INTEGER;
import iaik.asn1.SEQUENCE;
import iaik.tsa.utils.Reporter;

import java.math.BigInteger;

/**
 * <p>
 * Internal class: The class implements the Accuracy structure defined in RFC3161:
 * 
 * <pre>
 *   Accuracy ::= SEQUENCE {
 *	 	seconds INTEGER OPTIONAL,
 * 		millis  [0] INTEGER  (1..999) OPTIONAL,
 * 		micros  [1] INTEGER  (1..999) OPTIONAL  }
 * </pre>
 * 
 * </p>
 */
public class Accuracy implements ASN1Type{

  protected int seconds_ = 0;
  protected int millis_;
  protected int micros_;

  /**
   * Context tags [0] for millis and [1] for micros, both implicit, as in the SEQUENCE above.
   */
  protected static final boolean MICROS_IMPLICITLY_TAGGED = true;
  protected static final boolean MILLIS_IMPLICITLY_TAGGED = true;
  protected static final int MICROS_TAG = 1;
  protected static final int MILLIS_TAG = 0;

  /**
   * Bounds are inclusive: 1 and 999 pass, while 0 and 1000 are rejected.
   */
  protected static final int MAX_MICROS = 999;
  protected static final int MIN_MICROS = 1;

  protected static final int MAX_MILLIS = 999;
  protected static final int MIN_MILLIS = 1;

  protected static final int MIN_SECONDS = 0;

  /**
   * Every component is optional, so a SEQUENCE holds between 0 and 3 of them.
   */
  protected static final int NUMBER_OF_MAX_COMPONENTS = 3;
  protected static final int NUMBER_OF_MIN_COMPONENTS = 0;

  /**
   * Marks a component of the Accuracy that is not set.
   */
  public static final int NOT_DEFINED = -1;

  /**
   * Creates a new Accuracy object from a supplied ASN.1 Accuracy.
   */
  public Accuracy(ASN1Object fromObj) throws CodingException{
    millis_ = NOT_DEFINED;
    micros_ = NOT_DEFINED;
    try{
      // On a parse failure the fields are set to NOT_DEFINED before the exception leaves.
      parseAccuracyData(fromObj);
    }catch(CodingException exc){
      resetClassState();
      throw exc;
    }
  }

  /**
   * Creates a new empty Accuracy object.
   */
  public Accuracy(){
    millis_ = NOT_DEFINED;
    micros_ = NOT_DEFINED;
  }

  /**
   * Returns a <code>String</code> representation of the Accuracy.
   */
  public String toString(){
    StringBuffer s = new StringBuffer();
    s.append("\nAcuraccy\n");
    s.append("Seconds: " + String.valueOf(seconds_) + "\n");
    s.append("Millis: " + String.valueOf(millis_) + "\n");
    s.append("Micros: " + String.valueOf(micros_) + "\n");
    s.append("ASN.1: \n");
    try{
      ASN1 accuracyData = new ASN1(generateASN1Object());
      s.append(accuracyData.toString());
    }catch(CodingException exc){
      // An encoding failure is only reported, and the text built so far is still returned.
      Reporter.printScreen(exc.toString(), Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    }
    return s.toString();
  }

  /**
   * Returns the {@link iaik.asn1.ASN1Object} of the accuraccy. This returns a copy of the internal ASN.1 object which reflect the value of the Accuracy.
   * 
   * @return the ASN.1 object.
   * 
   * @see iaik.asn1.ASN1Type
   */
  public ASN1Object toASN1Object(){
    return generateASN1Object();
  }

  /**
   * Changes the seconds of the Accuracy.
   * 
   * @param seconds the seconds that define the accuracy.
   * @exception IllegalArgumentException if seconds is negative.
   */
  public void setSeconds(int seconds) throws IllegalArgumentException{
    // The check runs before the assignment, so a rejected value leaves the field unchanged.
    checkRangeOfSeconds(seconds);
    this.seconds_ = seconds;
  }

  /**
   * Changes the millis of the Accuracy. It replaces the existing millis.
   * 
   * @param millis the milliseconds that define the accuracy.
   * @exception IllegalArgumentException if the milliseconds are not in the correct range.
   */
  public void setMillis(int millis) throws IllegalArgumentException{
    checkRangeOfMillis(millis);
    this.millis_ = millis;
  }

  /**
   * Changes the microseconds of the Accuracy. It replaces the existing microseconds.
   * 
   * @param micros the microseconds that define the accuracy.
   * @exception IllegalArgumentException if the microseconds are not in the correct range.
   */
  public void setMicros(int micros) throws IllegalArgumentException{
    checkRangeOfMicros(micros);
    this.micros_ = micros;
  }

  /**
   * Resets the state of the internal variables to the initial state.
   */
  protected void resetClassState(){
    // NOT_DEFINED (-1) marks each component as absent.
    seconds_ = NOT_DEFINED;
    millis_ = NOT_DEFINED;
    micros_ = NOT_DEFINED;
  }

  /**
   * Transforms the supplied ASN.1 Accuracy object to the internal representation 
   * and stores it.
   * 
   * @param fromObj the ASN.1 Accuracy object that is stored in this object.
   * @exception CodingException if the supplied object cannot be parsed to an Accuracy.
   */
  protected void parseAccuracyData(ASN1Object fromObj) throws CodingException{
    if( !fromObj.isA(ASN.SEQUENCE)){
      throw new CodingException("No Accuracy!");
    }
    SEQUENCE sequ = (SEQUENCE)fromObj;
    int countElems = sequ.countComponents();
    // check for correct number of elements
    if(countElems < NUMBER_OF_MIN_COMPONENTS){
      throw new CodingException("Too few elements.");
    }
    if(countElems > NUMBER_OF_MAX_COMPONENTS){
      throw new CodingException("Too many elements.");
    }
    // parse the first INTEGER element if present
    int i = 0;
    // An empty SEQUENCE is valid, because every component is optional.
    if(i == countElems){
      return;
    }

    ASN1Object current = sequ.getComponentAt(i);

    // Seconds is the only untagged component; if the first element is not an INTEGER, the same
    // element is tried as millis.
    if(current.isA(ASN.INTEGER)){
      BigInteger bigIntegerSeconds = (BigInteger)((INTEGER)current).getValue();
      // intValue keeps only the low 32 bits, so 2^32 + 5 becomes 5 before the range check.
      int newSeconds = bigIntegerSeconds.intValue();
      try{
        checkRangeOfSeconds(newSeconds);
      }catch(IllegalArgumentException exc){
        throw new CodingException("Wrong seconds format");
      }
      seconds_ = newSeconds;

      i++;
      if(i == countElems){
        return;
      }
    }

    // parse the accuracy-millis if present
    current = sequ.getComponentAt(i);

    // An implicit tag hides the inner type, so the content is forced to INTEGER before it is read
    // and cast.
    if(current.isA(ASN.CON_SPEC)){
      CON_SPEC conSpec = (CON_SPEC)current;
      if(conSpec.isImplicitlyTagged()){
        if(MILLIS_IMPLICITLY_TAGGED){
          conSpec.forceImplicitlyTagged(ASN.INTEGER);
        }
      }
      ASN type = conSpec.getAsnType();
      int tag = type.getTag();

      // A context tag other than 0 is not millis; since millis is optional, the element is left
      // for the micros step.
      if(tag == MILLIS_TAG){
        BigInteger bigIntegerMillis = (BigInteger)((INTEGER)conSpec.getValue()).getValue();
        int newMillis = bigIntegerMillis.intValue();
        try{
          checkRangeOfMillis(newMillis);
        }catch(IllegalArgumentException exc){
          throw new CodingException("Wrong millis format");
        }
        millis_ = newMillis;

        i++;
        if(i == countElems){
          return;
        }
      }
    }

    // parse the micros if present
    current = sequ.getComponentAt(i);
    if(current.isA(ASN.CON_SPEC)){
      CON_SPEC conSpec = (CON_SPEC)current;
      if(conSpec.isImplicitlyTagged()){
        if(MICROS_IMPLICITLY_TAGGED){
          conSpec.forceImplicitlyTagged(ASN.INTEGER);
        }
      }
      ASN type = conSpec.getAsnType();
      int tag = type.getTag();

      // After millis only tag 1 may follow; any other context tag is rejected.
      if(tag == MICROS_TAG){
        BigInteger bigIntegerMicros = (BigInteger)((INTEGER)conSpec.getValue()).getValue();
        int newMicros = bigIntegerMicros.intValue();
        try{
          checkRangeOfMicros(newMicros);
        }catch(IllegalArgumentException exc){
          throw new CodingException("Wrong micros format");
        }
        micros_ = newMicros;

        i++;
      }else{
        throw new CodingException("Wrong millis tag " + type.getTag());
      }
    }

    // components left over that are none of seconds, millis or micros
    if(i != countElems){
      throw new CodingException("No Accuracy!");
    }
  }

  /**
   * Returns the current seconds.
   * 
   * @return the current seconds.
   */
  public int getSeconds(){
    return seconds_;
  }

  /**
   * Returns the current milliseconds. If no milliseconds are defined, {@link #NOT_DEFINED}'s returned.
   * 
   * @return the current milliseconds or {@link #NOT_DEFINED} if no milliseconds are used.
   */
  public int getMillis(){
    return millis_;
  }

  /**
   * Returns the current microseconds. If no microseconds are defined, {@link #NOT_DEFINED}'s returned.
   * 
   * @return the current microseconds or {@link #NOT_DEFINED} if no microseconds are used.
   */
  public int getMicros(){
    return micros_;
  }

  /**
   * Returns the DER encoded Accuracy.
   * 
   * @return the encoded Accuracy.
   */
  public byte[] getEncoded(){
    return DerCoder.encode(generateASN1Object());
  }

  /**
   * Generates the ASN.1 object.
   */
  protected SEQUENCE generateASN1Object(){
    // Only the components in their range are written.
    SEQUENCE sequ = new SEQUENCE();
    if(seconds_ >= MIN_SECONDS){
      sequ.addComponent(new INTEGER(seconds_));
    }
    if(millis_ >= MIN_MILLIS){
      sequ.addComponent(new CON_SPEC(MILLIS_TAG, new INTEGER(millis_), MILLIS_IMPLICITLY_TAGGED));
    }
    if(micros_ >= MIN_MICROS){
      sequ.addComponent(new CON_SPEC(MICROS_TAG, new INTEGER(micros_), MICROS_IMPLICITLY_TAGGED));
    }
    return sequ;
  }

  /**
   * Parses an {@link iaik.asn1.ASN1Object} and sets the new Accuracy member.
   * 
   * @param fromObj the object to set the Accuracy member.
   * @exception CodingException if the supplied {@link iaik.asn1.ASN1Object} does not represent a valid {@link Accuracy} object.
   * @see iaik.asn1.ASN1Type
   */
  public void decode(ASN1Object fromObj) throws CodingException{
    try{
      // Cleared first, so values from an earlier decode do not survive when the new SEQUENCE omits
      // a component.
      resetClassState();
      parseAccuracyData(fromObj);
    }catch(CodingException exc){
      // Cleared again on failure, because parsing may already have overwritten some fields.
      resetClassState();
      throw exc;
    }
  }

  /**
   * Checks, whether the supplied seconds are in the correct range. If this is not the case, <code>IllegalArgumentException</code> is thrown.
   * 
   * @param seconds the value to check.
   * @exception IllegalArgumentException if the supplied value is out of the valid range. 
   */
  protected void checkRangeOfSeconds(int seconds) throws IllegalArgumentException{
    // Zero is allowed and there is no upper bound.
    if(seconds < MIN_SECONDS){
      throw new IllegalArgumentException("Seconds >= " + String.valueOf(MIN_SECONDS));
    }

  }

  /**
   * Checks, whether the supplied milliseconds are in the correct range. If this is not the case, <code>IllegalArgumentException</code> is thrown.
   * 
   * @param millis the value to check.
   * @exception IllegalArgumentException if the supplied value is out of the valid range. 
   */
  protected void checkRangeOfMillis(int millis) throws IllegalArgumentException{
    // Inclusive range: 1 and 999 pass, 0 and 1000 throw.
    if((millis < MIN_MILLIS) || (millis > MAX_MILLIS)){
      throw new IllegalArgumentException("Millis " + String.valueOf(MIN_MILLIS) + ".."
          + String.valueOf(MAX_MILLIS));
    }

  }

  /**
   * Checks, whether the supplied microseconds are in the correct range. If this is not the case, <code>IllegalArgumentException</code> is thrown.
   * 
   * @param micros the value to check.
   * @exception IllegalArgumentException if the supplied value is out of the valid range. 
   */
  protected void checkRangeOfMicros(int micros) throws IllegalArgumentException{
    if((micros < MIN_MICROS) || (micros > MAX_MICROS)){
      throw new IllegalArgumentException("Micros " + String.valueOf(MIN_MICROS) + ".."
          + String.valueOf(MAX_MICROS));
    }

  }

}
