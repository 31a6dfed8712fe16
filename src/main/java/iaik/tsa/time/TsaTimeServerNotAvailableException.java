package iaik.tsa.time;

import iaik.tsa.TsaException;

/**
 * Handles the exception thrown when connection to selected time servers fails.
 */
public class TsaTimeServerNotAvailableException extends TsaException 
{
  /**
   * Thrown during construction when setup cannot provide checked time.
   */
  public TsaTimeServerNotAvailableException(String message) { super(message); }
  public TsaTimeServerNotAvailableException() { super(); }
}
