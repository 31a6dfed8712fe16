package iaik.tsa;

/**
 * Indicates that some extensions supplied in the TimeStampReq object are not
 * supported by the TSA. No TimeStampToken will be generated.
 * 
 *  
 */
public class TsaUnacceptedExtensionsException extends TsaException{

  /**
   * Creates a new <code>TsaUnacceptedExtensionsException</code> object with
   * a detail error message.
   * 
   * @param s the error message.
   */
  public TsaUnacceptedExtensionsException(String s){
    // A TsaException subtype; one catch of TsaException also covers this unaccepted-extensions
    // case.
    super(s);
  }

  /**
   * Creates a new <code>TsaUnacceptedExtensionsException</code> object.
   */
  public TsaUnacceptedExtensionsException(){
    super();
  }

};
