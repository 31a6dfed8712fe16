package iaik.tsa;

/**
 * Indicates that a different TsaPolicy than the required TsaPolicy was used for timestamp generation.
 * 
 *  
 */
public class TsaUnacceptedPolicyException extends TsaException{

  /**
   * Creates a new <code>TsaUnacceptedPolicyException</code> object with a
   * detail error message.
   * 
   * @param s the error message.
   */
  public TsaUnacceptedPolicyException(String s){
    // A TsaException subtype, so a catch of TsaException also receives this one.
    super(s);
  }

  /**
   * Creates a new <code>TsaUnacceptedPolicyException</code> object.
   */
  public TsaUnacceptedPolicyException(){
    super();
  }

}
