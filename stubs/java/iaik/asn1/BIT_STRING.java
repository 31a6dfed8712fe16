/*
 * Stand-in for the outside class iaik.asn1.BIT_STRING (not the maker's code): the value is a text
 * of '0' and '1', character i being bit i; encoded by BouncyCastle.
 */
package iaik.asn1;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.DERBitString;

public class BIT_STRING extends ASN1Object {

  public BIT_STRING(String binary_string) {
    super(ASN.BIT_STRING, binary_string);
  }

  public String getBinaryString() {
    return (String) value_;
  }

  ASN1Primitive toBouncyCastle() {
    String bits = (String) value_;
    byte[] bytes = new byte[(bits.length() + 7) / 8];
    for (int i = 0; i < bits.length(); i++) {
      if (bits.charAt(i) == '1') {
        bytes[i / 8] |= 0x80 >> (i % 8);
      }
    }
    return new DERBitString(bytes, bytes.length * 8 - bits.length());
  }
}
