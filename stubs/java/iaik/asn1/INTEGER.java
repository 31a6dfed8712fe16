/*
 * Stand-in for the outside class iaik.asn1.INTEGER (not the maker's code); encoded by BouncyCastle.
 */
package iaik.asn1;

import java.math.BigInteger;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Primitive;

public class INTEGER extends ASN1Object {

  public INTEGER(int value) {
    this(BigInteger.valueOf(value));
  }

  public INTEGER(BigInteger value) {
    super(ASN.INTEGER, value);
  }

  ASN1Primitive toBouncyCastle() {
    return new ASN1Integer((BigInteger) value_);
  }
}
