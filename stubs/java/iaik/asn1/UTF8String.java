/*
 * Stand-in for the outside class iaik.asn1.UTF8String (not the maker's code); encoded by
 * BouncyCastle.
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERUTF8String;

public class UTF8String extends ASN1Object {

  public UTF8String(String value) {
    super(ASN.UTF8String, value);
  }

  ASN1Primitive toBouncyCastle() {
    return new DERUTF8String((String) value_);
  }
}
