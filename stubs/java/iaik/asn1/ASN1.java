/*
 * Stand-in for the outside class iaik.asn1.ASN1 (not the maker's code): an ASN.1 structure whose
 * toString is a readable dump, made by BouncyCastle's ASN1Dump.
 */
package iaik.asn1;

import org.bouncycastle.asn1.util.ASN1Dump;

public class ASN1 {

  protected ASN1Object object_;

  public ASN1(ASN1Object object) throws CodingException {
    if (object == null) {
      throw new CodingException("No ASN.1 object");
    }
    object_ = object;
  }

  public ASN1(byte[] encoded) throws CodingException {
    object_ = DerCoder.decode(encoded);
  }

  public ASN1Object toASN1Object() {
    return object_;
  }

  public String toString() {
    return ASN1Dump.dumpAsString(object_.toBouncyCastle());
  }
}
