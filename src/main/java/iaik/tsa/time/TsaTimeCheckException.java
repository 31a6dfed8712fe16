package iaik.tsa.time;

import iaik.tsa.TsaException;

/**
 * This class represents the exception which will be thrown when a 
 * time check fails during the tsa process.
 */

public class TsaTimeCheckException extends TsaException
{
  /**
   * Thrown by checkAgainstRandomTimeServers; TimeManager disables time on it.
   */
  public TsaTimeCheckException(String message) { super(message); }
  public TsaTimeCheckException() { super(); }
}
