/*
 * Stand-in for the outside class iaik.cms.CMSException (not the maker's code): a CMS structure that
 * cannot be made.
 */
package iaik.cms;

public class CMSException extends Exception {

  public CMSException(String message) {
    super(message);
  }
}
