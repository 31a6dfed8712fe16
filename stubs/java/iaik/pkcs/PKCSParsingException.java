/*
 * Stand-in for the outside class iaik.pkcs.PKCSParsingException (not the maker's code).
 */
package iaik.pkcs;

public class PKCSParsingException extends PKCSException {

  public PKCSParsingException(String message) {
    super(message);
  }
}
