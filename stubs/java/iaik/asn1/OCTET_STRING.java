/*
 * Stand-in for the outside class iaik.asn1.OCTET_STRING (not the maker's code); encoded by
 * BouncyCastle.
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;

public class OCTET_STRING extends ASN1Object {

  public OCTET_STRING(byte[] value) {
    super(ASN.OCTET_STRING, value);
  }

  ASN1Primitive toBouncyCastle() {
    return new DEROctetString((byte[]) value_);
  }
}
