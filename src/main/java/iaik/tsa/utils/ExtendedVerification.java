package iaik.tsa.utils;

import iaik.tsa.TsaException;

/**
 * This is the default extended verification interface to be used in the extended
 * verification.
 */

public interface ExtendedVerification
{
  /**
   * 
   * @param data the data needed for verification
   * @throws TsaException thrown if the data in 'data' is not verified to be valid
   */
  public void verify(Object data) throws TsaException;
}
