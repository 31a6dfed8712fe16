/*
 * Stand-in for the outside class iaik.cms.SignedData (not the maker's code). BouncyCastle's
 * CMSSignedDataGenerator makes the structure, signing the content, whenever it is read or encoded;
 * a decoded one is BouncyCastle's CMSSignedData, which also checks a signer's signature.
 */
package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.x509.X509CRL;
import iaik.x509.X509Certificate;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.util.ASN1Dump;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cert.X509CRLHolder;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedData;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder;

public class SignedData extends SignedDataStream implements Content {

  /** Mode in which the content is included in the structure. */
  protected static final int IMPLICIT = 1;

  protected byte[] content_;
  protected ObjectID content_type_;
  protected int mode_;
  protected List<SignerInfo> signer_infos_ = new ArrayList<SignerInfo>();
  protected CMSSignedData decoded_ = null;

  /** For ContentInfo, which decodes into it. */
  protected SignedData() {
  }

  public SignedData(byte[] content, ObjectID content_type, int mode) {
    content_ = content;
    content_type_ = content_type;
    mode_ = mode;
  }

  public void addSignerInfo(SignerInfo signer_info) throws NoSuchAlgorithmException {
    signer_info.digest_algorithm_.getMessageDigestInstance();
    signer_infos_.add(signer_info);
  }

  /** The structure: the decoded one, or one made and signed now from what was set. */
  protected CMSSignedData toCMSSignedData() {
    if (decoded_ != null) {
      return decoded_;
    }
    try {
      CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
      for (SignerInfo signer_info : signer_infos_) {
        generator.addSignerInfoGenerator(signer_info.toSignerInfoGenerator());
      }
      if (certificates_ != null) {
        for (X509Certificate certificate : certificates_) {
          generator.addCertificate(new X509CertificateHolder(certificate.getEncoded()));
        }
      }
      return generator.generate(new CMSProcessableByteArray(new ASN1ObjectIdentifier(content_type_.getID()), content_),
                                mode_ == IMPLICIT);
    }
    catch (Exception e) {
      throw new IllegalStateException("SignedData cannot be made: " + e, e);
    }
  }

  public ObjectID getContentType() {
    return ObjectID.pkcs7_signedData;
  }

  public ObjectID getEncapsulatedContentType() {
    return new ObjectID(toCMSSignedData().getSignedContentTypeOID());
  }

  /** The encapsulated content; null when it is not included. */
  public byte[] getContent() {
    CMSSignedData signed_data = toCMSSignedData();
    return signed_data.getSignedContent() == null ? null : (byte[]) signed_data.getSignedContent().getContent();
  }

  public SignerInfo[] getSignerInfos() {
    Collection<SignerInformation> signers = toCMSSignedData().getSignerInfos().getSigners();
    List<SignerInfo> signer_infos = new ArrayList<SignerInfo>();
    for (SignerInformation signer : signers) {
      signer_infos.add(new SignerInfo(signer));
    }
    return signer_infos.toArray(new SignerInfo[0]);
  }

  /** The certificates in the structure; null when there are none. */
  public X509Certificate[] getX509Certificates() {
    Collection<X509CertificateHolder> holders = toCMSSignedData().getCertificates().getMatches(null);
    if (holders.isEmpty()) {
      return null;
    }
    List<X509Certificate> certificates = new ArrayList<X509Certificate>();
    try {
      for (X509CertificateHolder holder : holders) {
        certificates.add(new X509Certificate(holder.getEncoded()));
      }
    }
    catch (Exception e) {
      throw new IllegalStateException("Certificate cannot be read: " + e);
    }
    return certificates.toArray(new X509Certificate[0]);
  }

  /** The revocation lists in the structure; null when there are none. */
  public X509CRL[] getCRLs() {
    Collection<X509CRLHolder> holders = toCMSSignedData().getCRLs().getMatches(null);
    if (holders.isEmpty()) {
      return null;
    }
    List<X509CRL> crls = new ArrayList<X509CRL>();
    try {
      for (X509CRLHolder holder : holders) {
        crls.add(new X509CRL(holder.getEncoded()));
      }
    }
    catch (Exception e) {
      throw new IllegalStateException("Revocation list cannot be read: " + e);
    }
    return crls.toArray(new X509CRL[0]);
  }

  public AlgorithmID[] getDigestAlgorithms() {
    List<AlgorithmID> algorithms = new ArrayList<AlgorithmID>();
    try {
      for (AlgorithmIdentifier identifier : toCMSSignedData().getDigestAlgorithmIDs()) {
        algorithms.add(new AlgorithmID(DerCoder.decode(identifier.getEncoded())));
      }
    }
    catch (IOException | CodingException e) {
      throw new IllegalStateException(e.getMessage());
    }
    return algorithms.toArray(new AlgorithmID[0]);
  }

  public int getVersion() {
    return toCMSSignedData().getVersion();
  }

  /**
   * Checks the signature of a signer with its certificate from this SignedData.
   *
   * @exception SignatureException if the certificate is missing or the signature does not verify.
   */
  public void verify(int signer_index) throws SignatureException {
    // This verify returns nothing, while IAIK-CMS's verify(int) returns the signer's certificate;
    // a caller here must find that certificate itself, for example among getX509Certificates.
    CMSSignedData signed_data = toCMSSignedData();
    SignerInformation signer = new ArrayList<SignerInformation>(signed_data.getSignerInfos().getSigners()).get(signer_index);
    @SuppressWarnings("unchecked")
    Collection<X509CertificateHolder> certificates = signed_data.getCertificates().getMatches(signer.getSID());
    if (certificates.isEmpty()) {
      throw new SignatureException("No certificate of the signer in the SignedData");
    }
    try {
      if (!signer.verify(new JcaSimpleSignerInfoVerifierBuilder().build(certificates.iterator().next()))) {
        throw new SignatureException("Signature does not verify");
      }
    }
    catch (SignatureException e) {
      throw e;
    }
    catch (Exception e) {
      throw new SignatureException("Signature does not verify: " + e.getMessage());
    }
  }

  public ASN1Object toASN1Object() throws CMSException {
    try {
      return DerCoder.decode(toCMSSignedData().toASN1Structure().getContent().toASN1Primitive()
                             .getEncoded(ASN1Encoding.DER));
    }
    catch (IllegalStateException | IOException | CodingException e) {
      throw new CMSException(e.getMessage());
    }
  }

  public void decode(ASN1Object obj) throws CMSParsingException {
    try {
      decoded_ = new CMSSignedData(new org.bouncycastle.asn1.cms.ContentInfo(CMSObjectIdentifiers.signedData,
          ASN1Primitive.fromByteArray(DerCoder.encode(obj))));
    }
    catch (Exception e) {
      throw new CMSParsingException("No SignedData: " + e.getMessage());
    }
  }

  public String toString(boolean detailed) {
    CMSSignedData signed_data = toCMSSignedData();
    if (detailed) {
      return ASN1Dump.dumpAsString(signed_data.toASN1Structure(), true);
    }
    return "SignedData, version " + signed_data.getVersion() + ", content type "
        + signed_data.getSignedContentTypeOID() + ", " + signed_data.getSignerInfos().size() + " signer(s)";
  }
}
