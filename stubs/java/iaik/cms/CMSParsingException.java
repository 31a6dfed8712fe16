/*
 * Stand-in for the outside class iaik.cms.CMSParsingException (not the maker's code): a CMS
 * structure that cannot be read.
 */
package iaik.cms;

public class CMSParsingException extends CMSException {

  public CMSParsingException(String message) {
    super(message);
  }
}
