package iaik.tsa;

/**
 * Indicates that coding restrictions regarding to RFC 3161 are violated.
 * 
 *  
 */
public class TsaCodingException extends TsaException{

  /**
   * Creates a new <code>TsaCodingException</code> object with a detail
   * error message.
   * 
   * @param s the error message.
   */
  public TsaCodingException(String s){
    // The message goes to TsaException unchanged and getMessage() returns it.
    super(s);
  }
  
  /**
   * Creates a new <code>TsaCodingException</code> object
   */
  public TsaCodingException(){
    // Without a message, getMessage() returns null.
    super();
  }

}
