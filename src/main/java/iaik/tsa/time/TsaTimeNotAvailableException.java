package iaik.tsa.time;

import iaik.tsa.TsaException;

/**
 * Thrown when no trusted time is available.
 */

public class TsaTimeNotAvailableException extends TsaException 
{
  /**
   * Thrown when time is disabled or not past the last check.
   */
  public TsaTimeNotAvailableException(String message) { super(message); }
  public TsaTimeNotAvailableException() { super(); }
}
