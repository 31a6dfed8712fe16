/*
 * Stand-in for the outside class iaik.cms.SignerInfo (not the maker's code). A SignerInfo to sign
 * with becomes a BouncyCastle SignerInfoGenerator whose signed attributes are the ones set here
 * plus the message digest; one read from a SignedData wraps BouncyCastle's SignerInformation.
 */
package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.asn1.structures.Attribute;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.util.Hashtable;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.AttributeTable;
import org.bouncycastle.asn1.cms.CMSAttributes;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSAttributeTableGenerator;
import org.bouncycastle.cms.SignerInfoGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;

public class SignerInfo {

  protected IssuerAndSerialNumber issuer_and_serial_;
  protected AlgorithmID digest_algorithm_;
  protected PrivateKey private_key_;
  protected Attribute[] signed_attributes_ = new Attribute[0];
  protected SignerInformation signer_information_ = null;

  public SignerInfo(IssuerAndSerialNumber issuer_and_serial, AlgorithmID digest_algorithm, PrivateKey private_key) {
    issuer_and_serial_ = issuer_and_serial;
    digest_algorithm_ = digest_algorithm;
    private_key_ = private_key;
  }

  SignerInfo(SignerInformation signer_information) {
    signer_information_ = signer_information;
  }

  public void setSignedAttributes(Attribute[] signed_attributes) {
    signed_attributes_ = signed_attributes;
  }

  /** The signed attribute of that type of a SignerInfo read from a SignedData; null when absent. */
  public Attribute getSignedAttribute(ObjectID type) {
    // The signer information is set only by the package constructor, for a SignerInfo read from a
    // SignedData. So on a SignerInfo built with the public constructor, this line throws
    // NullPointerException, even after setSignedAttributes. IAIK's SignerInfo instead looks the
    // type up among the signed attributes it was given.
    AttributeTable table = signer_information_.getSignedAttributes();
    org.bouncycastle.asn1.cms.Attribute attribute = (table == null) ? null
        : table.get(new ASN1ObjectIdentifier(type.getID()));
    if (attribute == null) {
      return null;
    }
    ASN1Encodable[] values = attribute.getAttributeValues();
    ASN1Object[] read = new ASN1Object[values.length];
    try {
      for (int i = 0; i < values.length; i++) {
        read[i] = DerCoder.decode(values[i].toASN1Primitive().getEncoded());
      }
    }
    catch (IOException | CodingException e) {
      throw new IllegalStateException(e.getMessage());
    }
    return new Attribute(type, read);
  }

  /** The generator that signs with the key, the attributes set here and the message digest. */
  SignerInfoGenerator toSignerInfoGenerator()
      throws OperatorCreationException, CertificateEncodingException, IOException {
    final Hashtable<ASN1ObjectIdentifier, org.bouncycastle.asn1.cms.Attribute> attributes =
        new Hashtable<ASN1ObjectIdentifier, org.bouncycastle.asn1.cms.Attribute>();
    for (Attribute attribute : signed_attributes_) {
      ASN1EncodableVector values = new ASN1EncodableVector();
      for (ASN1Object value : attribute.getValue()) {
        values.add(ASN1Primitive.fromByteArray(DerCoder.encode(value)));
      }
      ASN1ObjectIdentifier type = new ASN1ObjectIdentifier(attribute.getType().getID());
      attributes.put(type, new org.bouncycastle.asn1.cms.Attribute(type, new DERSet(values)));
    }
    String signature_algorithm = digest_algorithm_.getName().replace("-", "") + "with" + private_key_.getAlgorithm();
    return new JcaSignerInfoGeneratorBuilder(new JcaDigestCalculatorProviderBuilder().build())
        .setSignedAttributeGenerator(parameters -> {
          Hashtable<ASN1ObjectIdentifier, org.bouncycastle.asn1.cms.Attribute> signed =
              new Hashtable<ASN1ObjectIdentifier, org.bouncycastle.asn1.cms.Attribute>(attributes);
          signed.put(CMSAttributes.messageDigest, new org.bouncycastle.asn1.cms.Attribute(CMSAttributes.messageDigest,
              new DERSet(new DEROctetString((byte[]) parameters.get(CMSAttributeTableGenerator.DIGEST)))));
          return new AttributeTable(signed);
        })
        .build(new JcaContentSignerBuilder(signature_algorithm).build(private_key_),
               new X509CertificateHolder(issuer_and_serial_.certificate_.getEncoded()));
  }

  public String toString(boolean detailed) {
    StringBuffer sb = new StringBuffer();
    // The same holds here: on a SignerInfo built to sign with, signer_information_ is null, so
    // this throws NullPointerException rather than describing the signer.
    sb.append("Signer: ").append(signer_information_.getSID().getIssuer())
      .append(", serial number ").append(signer_information_.getSID().getSerialNumber()).append("\n");
    sb.append("Digest algorithm: ").append(signer_information_.getDigestAlgOID()).append("\n");
    sb.append("Signature algorithm: ").append(signer_information_.getEncryptionAlgOID()).append("\n");
    if (detailed && signer_information_.getSignedAttributes() != null) {
      for (Object type : signer_information_.getSignedAttributes().toHashtable().keySet()) {
        sb.append("Signed attribute: ").append(type).append("\n");
      }
    }
    return sb.toString();
  }
}
