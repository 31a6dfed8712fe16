/*
 * Stand-in for the outside class iaik.asn1.structures.AlgorithmID (not the maker's code): an
 * AlgorithmIdentifier read and written by BouncyCastle. Its name is the one the "IAIK" stand-in
 * provider serves a digest under; an unknown identifier parses, and has no digest.
 */
package iaik.asn1.structures;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

public class AlgorithmID {

  public static final AlgorithmID sha1 = new AlgorithmID("1.3.14.3.2.26", "SHA-1");
  public static final AlgorithmID md5 = new AlgorithmID("1.2.840.113549.2.5", "MD5");

  protected AlgorithmIdentifier algorithm_;
  protected String name_;

  private AlgorithmID(String id, String name) {
    algorithm_ = new AlgorithmIdentifier(new ASN1ObjectIdentifier(id), DERNull.INSTANCE);
    name_ = name;
  }

  public AlgorithmID(ASN1Object obj) throws CodingException {
    try {
      algorithm_ = AlgorithmIdentifier.getInstance(ASN1Primitive.fromByteArray(DerCoder.encode(obj)));
    }
    catch (IOException | RuntimeException e) {
      throw new CodingException("No AlgorithmIdentifier: " + e.getMessage());
    }
    name_ = algorithm_.getAlgorithm().getId();
    // In this stub only sha1 and md5 get a name, and any other identifier, such as SHA-256, keeps
    // its dotted number as name, which getMessageDigestInstance then looks up; IAIK-JCE names the
    // many algorithms it defines, such as sha256.
    for (AlgorithmID known : new AlgorithmID[] {sha1, md5}) {
      if (equals(known)) {
        name_ = known.name_;
      }
    }
  }

  public String getName() {
    return name_;
  }

  public MessageDigest getMessageDigestInstance() throws NoSuchAlgorithmException {
    try {
      return MessageDigest.getInstance(name_, "IAIK");
    }
    catch (NoSuchProviderException e) {
      throw new NoSuchAlgorithmException(e.getMessage());
    }
  }

  public ASN1Object toASN1Object() {
    try {
      return DerCoder.decode(algorithm_.getEncoded());
    }
    catch (IOException | CodingException e) {
      throw new IllegalStateException(e.getMessage());
    }
  }

  public boolean equals(Object obj) {
    return obj instanceof AlgorithmID
        && algorithm_.getAlgorithm().equals(((AlgorithmID) obj).algorithm_.getAlgorithm());
  }

  public int hashCode() {
    return algorithm_.getAlgorithm().hashCode();
  }

  public String toString() {
    return name_;
  }
}
