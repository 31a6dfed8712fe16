package iaik.tsa;

/**
 * Indicates that an error occurred while parsing the supplied TimeStampRequest object.
 * 
 *  
 */
public class TsaParseException extends TsaException{

  /**
   * Creates a new <code>TsaParseException</code> object with a detail error
   * message.
   * 
   * @param s the error message.
   */
  public TsaParseException(String s){
    // Checked through TsaException, so callers catch it with the other TSA errors.
    super(s);
  }

  /**
   * Creates a new <code>TsaParseException</code> object.
   */
  public TsaParseException(){
    super();
  }

}
