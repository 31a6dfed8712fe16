/*
 * Stand-in for the outside class iaik.asn1.ASN (not the maker's code): the ASN.1 type tags that the
 * stand-in coder gives the values it reads through BouncyCastle.
 */
package iaik.asn1;

public class ASN {

  public static final ASN BOOLEAN = new ASN(1, false);
  public static final ASN INTEGER = new ASN(2, false);
  public static final ASN BIT_STRING = new ASN(3, false);
  public static final ASN OCTET_STRING = new ASN(4, false);
  public static final ASN ObjectID = new ASN(6, false);
  public static final ASN UTF8String = new ASN(12, false);
  public static final ASN SEQUENCE = new ASN(16, false);
  public static final ASN GeneralizedTime = new ASN(24, false);
  /** Any context specific tag; a CON_SPEC value has its own ASN with its tag number. */
  public static final ASN CON_SPEC = new ASN(-1, true);

  protected int tag_;
  protected boolean context_specific_;

  ASN(int tag, boolean context_specific) {
    tag_ = tag;
    context_specific_ = context_specific;
  }

  /** The tag number; for a CON_SPEC its context tag. */
  public int getTag() {
    return tag_;
  }
}
