package iaik.tsa;

/**
 * Base class for all exceptions that can occur within TSAT according to RFC 3161
 * 
 *  
 */
public class TsaException extends Exception{

  /**
   * Creates a new <code>TsaException</code> object with a detail error
   * message.
   * 
   * @param s the error message.
   */
  public TsaException(String s){
    // Checked exception: callers must catch or declare it.
    super(s);
  }

  /**
   * Creates a new <code>TsaException</code> object.
   */
  public TsaException(){
    // No message is stored, so getMessage() returns null.
    super();
  }

}
