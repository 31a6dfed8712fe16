/*
 * Stand-in for the outside class iaik.cms.SignedDataStream (not the maker's code): holds the
 * certificates that the stand-in SignedData puts into the structure it has BouncyCastle make.
 */
package iaik.cms;

import iaik.x509.X509Certificate;

public class SignedDataStream {

  protected X509Certificate[] certificates_ = null;

  public void setCertificates(X509Certificate[] certificates) {
    certificates_ = certificates;
  }
}
