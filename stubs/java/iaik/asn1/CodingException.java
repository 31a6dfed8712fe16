/*
 * Stand-in for the outside class iaik.asn1.CodingException (not the maker's code): an ASN.1 value
 * that cannot be encoded or decoded.
 */
package iaik.asn1;

public class CodingException extends Exception {

  public CodingException(String message) {
    super(message);
  }
}
