/*
 * Stand-in for the outside class iaik.asn1.BOOLEAN (not the maker's code); encoded by BouncyCastle.
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Primitive;

public class BOOLEAN extends ASN1Object {

  public BOOLEAN(boolean value) {
    super(ASN.BOOLEAN, Boolean.valueOf(value));
  }

  ASN1Primitive toBouncyCastle() {
    return ASN1Boolean.getInstance(((Boolean) value_).booleanValue());
  }
}
