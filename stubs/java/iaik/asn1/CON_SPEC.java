/*
 * Stand-in for the outside class iaik.asn1.CON_SPEC (not the maker's code): a context specific
 * tagged value. A decoded one keeps what BouncyCastle read, so that forceImplicitlyTagged can read
 * its contents again as an implicitly tagged value of a given type.
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DERTaggedObject;

public class CON_SPEC extends ASN1Object {

  protected boolean implicitly_tagged_;
  protected ASN1TaggedObject decoded_ = null;

  public CON_SPEC(int tag, ASN1Object value, boolean implicitly_tagged) {
    super(new ASN(tag, true), value);
    implicitly_tagged_ = implicitly_tagged;
  }

  /** A decoded tagged value: explicit when it holds one encoded value, else implicit. */
  CON_SPEC(ASN1TaggedObject decoded) {
    this(decoded.getTagNo(),
         decoded.isExplicit() ? DerCoder.fromBouncyCastle(decoded.getExplicitBaseObject()) : null,
         !decoded.isExplicit());
    decoded_ = decoded;
  }

  public boolean isImplicitlyTagged() {
    return implicitly_tagged_;
  }

  /** Reads the decoded contents again as an implicitly tagged value of the given type. */
  public void forceImplicitlyTagged(ASN type) {
    value_ = DerCoder.fromBouncyCastle(decoded_.getBaseUniversal(false, type.getTag()));
    implicitly_tagged_ = true;
  }

  ASN1Primitive toBouncyCastle() {
    if (decoded_ != null) {
      return decoded_.toASN1Primitive();
    }
    return new DERTaggedObject(!implicitly_tagged_, asn_type_.getTag(),
                               ((ASN1Object) value_).toBouncyCastle());
  }
}
