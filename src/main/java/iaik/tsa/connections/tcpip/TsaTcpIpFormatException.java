package iaik.tsa.connections.tcpip;

import iaik.tsa.connections.TsaFormatException;

/**
 * This class is thrown when an error occures within TCP/IP connections.
 *
 *
 */

public class TsaTcpIpFormatException extends TsaFormatException {

  /**
   * Creates an instance of TsaTcpIpFormatException with the specified detail message
   *
   * @param message the detail message
   *
   */
  public TsaTcpIpFormatException(String message) {
    // The client also uses this message to carry the server's error text, decoded as ASCII.
    super(message);
  }



  /**
   * Creates an instance of TsaTcpIpFormatException without detail message.
   *
   */
  public TsaTcpIpFormatException() {
    super();
  }
}
