/*
 * Stand-in for the outside class iaik.asn1.DerCoder (not the maker's code): DER encoding and
 * decoding of ASN1Objects, handed on to BouncyCastle.
 */
package iaik.asn1;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Boolean;
import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1GeneralizedTime;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.ASN1UTF8String;
import org.bouncycastle.asn1.BERTags;

public class DerCoder {

  public static byte[] encode(ASN1Object obj) {
    try {
      return obj.toBouncyCastle().getEncoded(ASN1Encoding.DER);
    }
    catch (IOException e) {
      throw new IllegalArgumentException("Cannot DER encode: " + e.getMessage());
    }
  }

  public static ASN1Object decode(byte[] encoded) throws CodingException {
    try {
      return fromBouncyCastle(ASN1Primitive.fromByteArray(encoded));
    }
    catch (IOException | RuntimeException e) {
      throw new CodingException("Cannot decode: " + e.getMessage());
    }
  }

  public static ASN1Object decode(InputStream in) throws CodingException, IOException {
    ASN1Primitive read = new ASN1InputStream(in).readObject();
    if (read == null) {
      throw new CodingException("No ASN.1 object in the stream");
    }
    try {
      return fromBouncyCastle(read);
    }
    catch (RuntimeException e) {
      throw new CodingException("Cannot decode: " + e.getMessage());
    }
  }

  static ASN1Object fromBouncyCastle(ASN1Encodable encodable) {
    ASN1Primitive p = encodable.toASN1Primitive();
    if (p instanceof ASN1Integer) {
      return new INTEGER(((ASN1Integer) p).getValue());
    }
    if (p instanceof ASN1Boolean) {
      return new BOOLEAN(((ASN1Boolean) p).isTrue());
    }
    if (p instanceof ASN1OctetString) {
      return new OCTET_STRING(((ASN1OctetString) p).getOctets());
    }
    if (p instanceof ASN1UTF8String) {
      return new UTF8String(((ASN1UTF8String) p).getString());
    }
    if (p instanceof ASN1GeneralizedTime) {
      return new GeneralizedTime(((ASN1GeneralizedTime) p).getTimeString());
    }
    if (p instanceof ASN1ObjectIdentifier) {
      return new ObjectID(((ASN1ObjectIdentifier) p).getId());
    }
    if (p instanceof ASN1BitString) {
      ASN1BitString bit_string = (ASN1BitString) p;
      byte[] bytes = bit_string.getBytes();
      char[] bits = new char[bytes.length * 8 - bit_string.getPadBits()];
      Arrays.fill(bits, '0');
      for (int i = 0; i < bits.length; i++) {
        if ((bytes[i / 8] & (0x80 >> (i % 8))) != 0) {
          bits[i] = '1';
        }
      }
      return new BIT_STRING(new String(bits));
    }
    if (p instanceof ASN1Sequence) {
      SEQUENCE seq = new SEQUENCE();
      for (ASN1Encodable component : (ASN1Sequence) p) {
        seq.addComponent(fromBouncyCastle(component));
      }
      return seq;
    }
    if (p instanceof ASN1TaggedObject && ((ASN1TaggedObject) p).getTagClass() == BERTags.CONTEXT_SPECIFIC) {
      return new CON_SPEC((ASN1TaggedObject) p);
    }
    // A SET, NULL, PrintableString or other type without a class in this stub becomes a plain
    // ASN1Object with tag -1, so isA matches none of the ASN constants; IAIK-JCE decodes such
    // values into its own classes, such as SET and NULL, with their real tags.
    return new ASN1Object(new ASN(-1, false), p);
  }
}
