/*
 * Stand-in for the outside class iaik.x509.X509Extensions (not the maker's code): X.509 Extensions
 * read and written by BouncyCastle.
 */
package iaik.x509;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;

import java.io.IOException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.util.encoders.Hex;

public class X509Extensions {

  protected Extensions extensions_;

  public X509Extensions(ASN1Object obj) throws X509ExtensionException {
    try {
      extensions_ = Extensions.getInstance(ASN1Primitive.fromByteArray(DerCoder.encode(obj)));
    }
    catch (IOException | RuntimeException e) {
      throw new X509ExtensionException("No Extensions: " + e.getMessage());
    }
  }

  public ASN1Object toASN1Object() throws X509ExtensionException {
    try {
      return DerCoder.decode(extensions_.getEncoded());
    }
    catch (IOException | CodingException e) {
      throw new X509ExtensionException(e.getMessage());
    }
  }

  public String toString() {
    StringBuffer sb = new StringBuffer();
    for (ASN1ObjectIdentifier oid : extensions_.getExtensionOIDs()) {
      Extension extension = extensions_.getExtension(oid);
      sb.append(oid.getId()).append(extension.isCritical() ? " (critical): " : ": ")
        .append(Hex.toHexString(extension.getExtnValue().getOctets())).append("\n");
    }
    return sb.toString();
  }
}
