/*
 * Stand-in for the outside class iaik.asn1.GeneralizedTime (not the maker's code): the value is the
 * time text as given, e.g. 20261212120000Z; encoded by BouncyCastle.
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERGeneralizedTime;

public class GeneralizedTime extends ASN1Object {

  public GeneralizedTime(String value) {
    super(ASN.GeneralizedTime, value);
  }

  ASN1Primitive toBouncyCastle() {
    return new DERGeneralizedTime((String) value_);
  }
}
