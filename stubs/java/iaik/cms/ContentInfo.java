/*
 * Stand-in for the outside class iaik.cms.ContentInfo (not the maker's code): ContentInfo ::=
 * SEQUENCE { contentType, [0] EXPLICIT content OPTIONAL }. A decoded content is built as the
 * Content class registered for its type: SignedData, and whatever register adds.
 */
package iaik.cms;

import iaik.asn1.ASN;
import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.CON_SPEC;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.asn1.SEQUENCE;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class ContentInfo {

  private static final Map<ObjectID, Class<?>> registered_ = new HashMap<ObjectID, Class<?>>();

  static {
    // Only SignedData is registered in this stub, so decoding a ContentInfo of any other type,
    // such as id-data, throws CMSParsingException unless register was called for it; IAIK-CMS
    // registers its own content types, among them Data, EnvelopedData and DigestedData.
    register(ObjectID.pkcs7_signedData, SignedData.class);
  }

  protected ObjectID content_type_;
  protected Content content_ = null;

  public static void register(ObjectID content_type, Class<?> content_class) {
    synchronized (registered_) {
      registered_.put(content_type, content_class);
    }
  }

  public ContentInfo(Content content) {
    content_ = content;
    content_type_ = content.getContentType();
  }

  public ContentInfo(ObjectID content_type) {
    content_type_ = content_type;
  }

  public ContentInfo(ASN1Object obj) throws CMSParsingException {
    if (!obj.isA(ASN.SEQUENCE) || ((SEQUENCE) obj).countComponents() < 1
        || ((SEQUENCE) obj).countComponents() > 2 || !((SEQUENCE) obj).getComponentAt(0).isA(ASN.ObjectID)) {
      throw new CMSParsingException("No ContentInfo!");
    }
    SEQUENCE seq = (SEQUENCE) obj;
    content_type_ = (ObjectID) seq.getComponentAt(0);
    if (seq.countComponents() == 1) {
      return;
    }
    ASN1Object tagged = seq.getComponentAt(1);
    if (!tagged.isA(ASN.CON_SPEC) || tagged.getAsnType().getTag() != 0 || ((CON_SPEC) tagged).isImplicitlyTagged()) {
      throw new CMSParsingException("ContentInfo content is not [0] EXPLICIT");
    }
    Class<?> content_class;
    synchronized (registered_) {
      content_class = registered_.get(content_type_);
    }
    if (content_class == null) {
      throw new CMSParsingException("No content class registered for " + content_type_);
    }
    try {
      Constructor<?> constructor = content_class.getDeclaredConstructor();
      constructor.setAccessible(true);
      content_ = (Content) constructor.newInstance();
    }
    catch (ReflectiveOperationException e) {
      throw new CMSParsingException("Cannot create " + content_class.getName() + ": " + e);
    }
    content_.decode((ASN1Object) tagged.getValue());
  }

  public ObjectID getContentType() {
    return content_type_;
  }

  public Content getContent() {
    return content_;
  }

  public ASN1Object toASN1Object() throws CMSException {
    SEQUENCE seq = new SEQUENCE();
    seq.addComponent(content_type_);
    if (content_ != null) {
      seq.addComponent(new CON_SPEC(0, content_.toASN1Object(), false));
    }
    return seq;
  }

  public String toString() {
    try {
      return new ASN1(toASN1Object()).toString();
    }
    catch (CMSException | CodingException e) {
      return "ContentInfo " + content_type_ + ": " + e.getMessage();
    }
  }
}
