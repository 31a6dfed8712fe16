/*
 * Stand-in for the outside class iaik.pkcs.pkcs12.CertificateBag (not the maker's code): a
 * certificate of a PKCS#12 file.
 */
package iaik.pkcs.pkcs12;

import iaik.x509.X509Certificate;

public class CertificateBag {

  protected X509Certificate certificate_;

  CertificateBag(X509Certificate certificate) {
    certificate_ = certificate;
  }

  public X509Certificate getCertificate() {
    return certificate_;
  }

  public static X509Certificate[] getCertificates(CertificateBag[] bags) {
    X509Certificate[] certificates = new X509Certificate[bags.length];
    for (int i = 0; i < bags.length; i++) {
      certificates[i] = bags[i].getCertificate();
    }
    return certificates;
  }
}
