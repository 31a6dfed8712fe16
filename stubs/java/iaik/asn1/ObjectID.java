/*
 * Stand-in for the outside class iaik.asn1.ObjectID (not the maker's code): an OBJECT IDENTIFIER,
 * equal to another by its dotted number; checked and encoded by BouncyCastle.
 */
package iaik.asn1;

import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;

public class ObjectID extends ASN1Object {

  /** Names given with a number, so that the same number read back has its name. */
  private static final Map<String, String> names_ = new HashMap<String, String>();

  public static final ObjectID pkcs7_signedData = new ObjectID("1.2.840.113549.1.7.2", "signedData");
  public static final ObjectID contentType = new ObjectID("1.2.840.113549.1.9.3", "contentType");
  public static final ObjectID tstInfo = new ObjectID("1.2.840.113549.1.9.16.1.4", "id-ct-TSTInfo");
  public static final ObjectID signingCertificate = new ObjectID("1.2.840.113549.1.9.16.2.12",
                                                                 "signingCertificate");

  protected String name_;

  /**
   * @exception IllegalArgumentException if the text is no dotted object identifier.
   */
  public ObjectID(String id) {
    super(ASN.ObjectID, new ASN1ObjectIdentifier(id).getId());
    synchronized (names_) {
      name_ = names_.containsKey(id) ? names_.get(id) : id;
    }
  }

  public ObjectID(String id, String name) {
    this(id);
    name_ = name;
    synchronized (names_) {
      names_.put(id, name);
    }
  }

  public String getID() {
    return (String) value_;
  }

  public String getName() {
    return name_;
  }

  public boolean equals(Object obj) {
    return obj instanceof ObjectID && getID().equals(((ObjectID) obj).getID());
  }

  public int hashCode() {
    return getID().hashCode();
  }

  public String toString() {
    return name_.equals(getID()) ? getID() : name_ + " (" + getID() + ")";
  }

  ASN1Primitive toBouncyCastle() {
    return new ASN1ObjectIdentifier(getID());
  }
}
