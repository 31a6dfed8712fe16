/*
 * Stand-in for the outside class iaik.x509.X509ExtensionException (not the maker's code):
 * extensions that cannot be read or written.
 */
package iaik.x509;

public class X509ExtensionException extends Exception {

  public X509ExtensionException(String message) {
    super(message);
  }
}
