package iaik.tsa;

/**
 * Indicates that the private key used to sign the Tst is possibly compromised.
 * 
 *  
 */
public class TsaTokenCompromiseException extends TsaException{

  /**
   * Creates a new <code>TsaTokenCompromiseException</code> object with a detail
   * error message.
   * 
   * @param s the error message.
   */
  public TsaTokenCompromiseException(String s){
    // A TsaException subtype, so a catch of TsaException also receives this one.
    super(s);
  }

  /**
   * Creates a new <code>TsaTokenCompromiseException</code> object.
   */
  public TsaTokenCompromiseException(){
    super();
  }

};
