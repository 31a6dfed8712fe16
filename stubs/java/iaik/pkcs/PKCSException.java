/*
 * Stand-in for the outside class iaik.pkcs.PKCSException (not the maker's code): a PKCS structure
 * that cannot be read, such as a PKCS#12 file with the wrong password.
 */
package iaik.pkcs;

public class PKCSException extends Exception {

  public PKCSException(String message) {
    super(message);
  }
}
