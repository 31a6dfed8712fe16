/*
 * A TsaException subtype declared by client send methods; both constructors only forward to the
 * superclass.
 */
package iaik.tsa.connections;

import iaik.tsa.TsaException;

public class TsaFormatException extends TsaException {

  public TsaFormatException(String message) {
    super(message);
  }

  public TsaFormatException() {
    super();
  }
}
