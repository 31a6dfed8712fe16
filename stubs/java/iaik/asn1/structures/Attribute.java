/*
 * Stand-in for the outside class iaik.asn1.structures.Attribute (not the maker's code): an
 * attribute type with its values, as the stand-in SignerInfo signs them.
 */
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;

public class Attribute {

  protected ObjectID type_;
  protected ASN1Object[] values_;

  public Attribute(ObjectID type, ASN1Object[] values) {
    type_ = type;
    values_ = values;
  }

  public ObjectID getType() {
    return type_;
  }

  public ASN1Object[] getValue() {
    return values_;
  }
}
