/*
 * Stand-in for the outside class iaik.pkcs.pkcs12.PKCS12 (not the maker's code): a PKCS#12 file
 * read by the JDK's "PKCS12" KeyStore. The certificate bags hold the chain of the first private
 * key, the key's own certificate last.
 */
package iaik.pkcs.pkcs12;

import iaik.pkcs.PKCSException;
import iaik.pkcs.PKCSParsingException;
import iaik.x509.X509Certificate;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.util.Collections;

public class PKCS12 {

  protected byte[] encoded_;
  protected KeyBag key_bag_ = null;
  protected CertificateBag[] certificate_bags_ = null;

  public PKCS12(InputStream in) throws IOException {
    try {
      encoded_ = in.readAllBytes();
    }
    finally {
      in.close();
    }
  }

  /**
   * @exception PKCSException if the file cannot be read with this password or holds no key.
   */
  public void decrypt(char[] password) throws PKCSException {
    try {
      KeyStore key_store = KeyStore.getInstance("PKCS12");
      key_store.load(new ByteArrayInputStream(encoded_), password);
      for (String alias : Collections.list(key_store.aliases())) {
        if (key_store.isKeyEntry(alias)) {
          key_bag_ = new KeyBag((PrivateKey) key_store.getKey(alias, password));
          Certificate[] chain = key_store.getCertificateChain(alias);
          certificate_bags_ = new CertificateBag[chain.length];
          for (int i = 0; i < chain.length; i++) {
            certificate_bags_[chain.length - 1 - i] = new CertificateBag(new X509Certificate(chain[i].getEncoded()));
          }
          return;
        }
      }
    }
    catch (Exception e) {
      throw new PKCSException("PKCS#12 file cannot be read: " + e);
    }
    throw new PKCSParsingException("No private key in the PKCS#12 file");
  }

  public CertificateBag[] getCertificateBags() {
    return certificate_bags_;
  }

  public KeyBag getKeyBag() {
    return key_bag_;
  }
}
