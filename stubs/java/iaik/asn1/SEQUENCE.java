/*
 * Stand-in for the outside class iaik.asn1.SEQUENCE (not the maker's code): an ordered list of
 * components; encoded by BouncyCastle.
 */
package iaik.asn1;

import java.util.ArrayList;
import java.util.List;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERSequence;

public class SEQUENCE extends ASN1Object {

  public SEQUENCE() {
    super(ASN.SEQUENCE, new ArrayList<ASN1Object>());
  }

  @SuppressWarnings("unchecked")
  protected List<ASN1Object> components() {
    return (List<ASN1Object>) value_;
  }

  public void addComponent(ASN1Object component) {
    components().add(component);
  }

  public int countComponents() {
    return components().size();
  }

  public ASN1Object getComponentAt(int index) {
    return components().get(index);
  }

  ASN1Primitive toBouncyCastle() {
    ASN1EncodableVector vector = new ASN1EncodableVector();
    for (ASN1Object component : components()) {
      vector.add(component.toBouncyCastle());
    }
    return new DERSequence(vector);
  }
}
