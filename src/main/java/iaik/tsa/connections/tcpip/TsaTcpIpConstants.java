package iaik.tsa.connections.tcpip;

/**
 * This interface defines all necessary message flags used in the
 * communication according to the TSA specification.
 */

public abstract interface TsaTcpIpConstants {

  /* TSA error message response */
public static final byte ERROR_MSG_RESP    = (byte) 0x06;

  /* TSA final message response */
public static final byte FINAL_MSG_RESP    = (byte) 0x05;

  /* TSA partial response */
public static final byte PARTIAL_MSG_RESP = (byte) 0x04;

  /* TSA negative poll request */
public static final byte NEG_POLL_REQ      = (byte) 0x03;

  /* TSA poll request */
public static final byte POLL_REQ          = (byte) 0x02;

  /* TSA poll response */
public static final byte POLL_RESP         = (byte) 0x01;

  /* it is a TSA Message*/
public static final byte TSA_MSG           = (byte) 0x00;


  /* Port #318 used to communicate with Tsa */
public static final int SERVER_PORT = 318;


}
