/*
 * Stand-in for the outside class iaik.pkcs.pkcs12.KeyBag (not the maker's code): the private key of
 * a PKCS#12 file.
 */
package iaik.pkcs.pkcs12;

import java.security.PrivateKey;

public class KeyBag {

  protected PrivateKey private_key_;

  KeyBag(PrivateKey private_key) {
    private_key_ = private_key;
  }

  public PrivateKey getPrivateKey() {
    return private_key_;
  }
}
