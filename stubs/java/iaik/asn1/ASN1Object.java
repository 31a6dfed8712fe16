/*
 * Stand-in for the outside class iaik.asn1.ASN1Object (not the maker's code): the base of all ASN.1
 * values. DerCoder hands their encoding and decoding on to BouncyCastle; a type that has no class
 * of its own here (NULL, SET, the string and time types of certificates) is kept as the
 * BouncyCastle value it was read as.
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;

public class ASN1Object {

  protected ASN asn_type_;
  protected Object value_;

  ASN1Object(ASN asn_type, Object value) {
    asn_type_ = asn_type;
    value_ = value;
  }

  public boolean isA(ASN type) {
    return type == asn_type_ || (type.context_specific_ && asn_type_.context_specific_);
  }

  public ASN getAsnType() {
    return asn_type_;
  }

  public Object getValue() {
    return value_;
  }

  /** The BouncyCastle form of this value, for DerCoder. */
  ASN1Primitive toBouncyCastle() {
    return (ASN1Primitive) value_;
  }
}
