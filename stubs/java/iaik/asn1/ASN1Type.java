/*
 * Stand-in for the outside interface iaik.asn1.ASN1Type (not the maker's code): a structure that
 * turns itself into an ASN1Object and reads itself back from one.
 */
package iaik.asn1;

public interface ASN1Type {

  public ASN1Object toASN1Object();

  public void decode(ASN1Object obj) throws CodingException;
}
