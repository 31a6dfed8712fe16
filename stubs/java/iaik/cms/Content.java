/*
 * Stand-in for the outside interface iaik.cms.Content (not the maker's code): the content of a
 * ContentInfo, with the members the stand-in ContentInfo calls.
 */
package iaik.cms;

import iaik.asn1.ASN1Object;
import iaik.asn1.ObjectID;

public interface Content {

  public ObjectID getContentType();

  public ASN1Object toASN1Object() throws CMSException;

  public void decode(ASN1Object obj) throws CMSParsingException;
}
