/*
 * Stand-in for the outside class iaik.asn1.structures.GeneralName (not the maker's code): a
 * GeneralName read, written and shown by BouncyCastle.
 */
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1Primitive;

public class GeneralName {

  protected org.bouncycastle.asn1.x509.GeneralName name_;

  public GeneralName(ASN1Object obj) throws CodingException {
    try {
      name_ = org.bouncycastle.asn1.x509.GeneralName.getInstance(
          ASN1Primitive.fromByteArray(DerCoder.encode(obj)));
    }
    catch (IOException | RuntimeException e) {
      throw new CodingException("No GeneralName: " + e.getMessage());
    }
  }

  public ASN1Object toASN1Object() throws CodingException {
    try {
      return DerCoder.decode(name_.getEncoded());
    }
    catch (IOException e) {
      throw new CodingException(e.getMessage());
    }
  }

  public String toString() {
    return name_.toString();
  }
}
