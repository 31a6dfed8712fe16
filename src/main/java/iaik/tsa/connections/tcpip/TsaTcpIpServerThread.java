/*
 * Serves one accepted client connection: it reads one framed request (length, flag, payload),
 * checks the length and the flag, hands the payload to the hook, and writes back a frame with the
 * final-message or error flag before closing the connection. The constructor runs in the accepting
 * thread and applies the socket timeout; run does the exchange in its own thread. A bad length or
 * flag, or any exception from the hook, is turned into an ASCII error text sent with the error
 * flag. An IOException while reading or writing is only logged, and the connection is closed
 * without a reply.
 */
package iaik.tsa.connections.tcpip;

import iaik.tsa.TsaHook;
import iaik.tsa.utils.Reporter;
import iaik.tsa.utils.TsaProperties;
import iaik.utils.Util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

/**
 * A separate threat for each TSA client connection
 *
 */
public class TsaTcpIpServerThread implements Runnable, TsaTcpIpConstants {

  /**
   * The accepted socket, owned by this instance; run closes it on both the normal path and the
   * IOException path.
   */
  protected Socket client_socket_ = null;

  /**
   * Performs the actual request processing; its result is cast to byte[] in run.
   */
  protected TsaHook hook_ = null;

  protected byte messageFlag = -1;

  /**
   * The flag byte plus at least one payload byte.
   */
  static protected final int MIN_REQUEST_LENGTH = 2;
  /**
   * Computed once when the class loads, as a third of the free heap at that moment, capped to the
   * int range; for example, 300 MB free gives about 100 MB. It bounds the payload array allocated
   * in run.
   */
  static protected final int MAX_REQUEST_LENGTH = (int) Math.min(Runtime.getRuntime()
                                                  .freeMemory() / 3, Integer.MAX_VALUE);

  /**
   * Appended to every error text sent back; in the example, 0x29 = 41 is the flag byte plus 0x28 =
   * 40 payload bytes.
   */
  static protected final String CORRECT_FORMAT =
    " Correct format: [4 bytes length (network byte order)][1 byte flag][(length-1) bytes DER encoded TimeStampReq]"
    +
    " example: [0x00 0x00 0x00 0x29] [0x00] [xx 0x28 bytes xx]";

  /**
   * The "host:port" of the client, prefixed to every log line of this connection.
   */
  protected String client_id_string = null;

    /**
   * A separate threat for each TSA client connection, which is initialized on
   * the socket and TsaHook. TSA hook implements the specific application design in
   * the specific company scenario.
   *
   * @param client_socket a <code>java.net.Socket</code>.
   * @param timeout in milliseconds (not used; the configured maximum timeout
   *                is applied to the socket)
   * @param hook     a <code>TsaHook</code>
   * @exception java.net.SocketException
   */
  public TsaTcpIpServerThread(Socket client_socket, int timeout, TsaHook
                              hook) throws
      SocketException {

    client_socket_ = client_socket;
    // A stalled client later raises SocketTimeoutException in run, which is handled as an
    // IOException: logged and closed without a reply.
    client_socket_.setSoTimeout(TsaProperties.MAX_TIME_OUT);
    hook_ = hook;

    // The host name lookup happens here, in the accepting thread, before the worker thread starts.
    client_id_string = new StringBuffer(client_socket.getInetAddress().getHostName())
                              .append(":").append(client_socket.getPort()).toString();

    Reporter.printScreen(new StringBuffer("Client connection from ").append(
        client_id_string)
                         .toString(),
                         Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE,
                         Reporter.NO_DEBUG);

  }



  /**
   * Reads one request, passes it to the hook and sends the response back
   * to the client.
   */
  public void run() {
    DataOutputStream output = null;
    DataInputStream input = null;
    // Chooses ERROR_MSG_RESP instead of FINAL_MSG_RESP for the reply frame.
    boolean errorFlag = false;
    // true when the request carries the plain TSA message flag
    boolean tsaMessage = false;

    byte[] timeStampRequestBytes = null;

    byte[] timeStampResponseBytes = null;


    try {
      output = new DataOutputStream(client_socket_.getOutputStream());
      input = new DataInputStream(client_socket_.getInputStream());

      // Outside the inner try, so if the length cannot be read the outer catch closes the
      // connection without any reply.
      int tsaRequestBytesLength = input.readInt();
      Reporter.printScreen(new StringBuffer(client_id_string)
                                                                   .append(
          "| Time stamp request received: ")
                                                                   .append(tsaRequestBytesLength)
                                                                   .toString(),
          Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.NO_DEBUG);

      try {

        // The length is checked before the flag or payload is read; a rejected frame gets an error
        // reply while its remaining bytes stay unread.
        if (tsaRequestBytesLength < MIN_REQUEST_LENGTH ||
            tsaRequestBytesLength > MAX_REQUEST_LENGTH) {

          throw new TsaTcpIpFormatException(new StringBuffer("Length field error. TsaServer interpreted: ")
                                            .append(tsaRequestBytesLength)
                                            .toString());

        }

        // TSA_MSG sets tsaMessage, POLL_REQ is accepted with it left false, and the boolean is
        // passed to the hook; any other flag becomes a format error.
        int flag = input.readByte();
        Reporter.printScreen(new StringBuffer(client_id_string).append("| Flag:").append(flag).toString(), Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE,
                               Reporter.FULL_DEBUG);
        switch (flag) {
        case TSA_MSG:
          tsaMessage = true;
          break;
        case POLL_REQ:
          break;
        default:
          throw new TsaTcpIpFormatException(new StringBuffer("Flag field errror: Tsa Server interpreted: ")
                                            .append(flag)
                                            .toString());
        }

        // The payload is the length minus the flag byte, so it is at least one byte. readFully
        // blocks until every byte arrives, and its EOFException reaches the outer IOException
        // catch, not the format catch.
        timeStampRequestBytes = new byte[tsaRequestBytesLength - 1];
        input.readFully(timeStampRequestBytes);

        Reporter.printScreen(new StringBuffer(client_id_string).append("| ").append("Request is TSA TCP/IP conformable").toString(),
                             Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE,
                             Reporter.NORMAL_DEBUG);

        String requestFilePath = Reporter.writeFileToDisc(timeStampRequestBytes,
          Reporter.FULL_DEBUG);

        Reporter.printScreen(new StringBuffer(client_id_string).append("| ")
                                                                   .append(
          "File reference: ")
                                                                   .append(requestFilePath).toString(),
          Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);

        try {

          // The cast is inside the try, so a non-byte[] result fails the same way as a hook
          // exception: fixed text with the error flag.
          timeStampResponseBytes = (byte[])(hook_.execute(timeStampRequestBytes, tsaMessage));
        } catch (Exception ex) {
          Reporter.printScreen(new StringBuffer(client_id_string).append("| ")
                                                                       .append(
              ex.getMessage()).toString(), Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE,
              Reporter.NO_DEBUG);
          timeStampResponseBytes = Util.toASCIIBytes(
                "At the moment Time Stamping Service is not available."
              + TsaTcpIpServerThread.CORRECT_FORMAT);
          errorFlag = true;
        }
      }
      catch (TsaTcpIpFormatException tfe) {
        Reporter.printScreen(new StringBuffer(client_id_string).append("| ")
                                                                     .append(
            tfe.getMessage()).toString(), Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE,
            Reporter.NO_DEBUG);
        // String.valueOf turns a null message into "null" instead of failing while the text is
        // built.
        timeStampResponseBytes = Util.toASCIIBytes(new StringBuffer(String.valueOf(tfe.getMessage())).append(
            TsaTcpIpServerThread.CORRECT_FORMAT).toString());
        errorFlag = true;
      }

      // sending the response
      Reporter.printScreen(new StringBuffer(client_id_string).append("| ").append("Sending TSA response: ").append(timeStampResponseBytes.length +
          1).toString(), Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.NO_DEBUG);

      /* first part of the message is response length and flag(1 byte) */
      output.writeInt(timeStampResponseBytes.length + 1);

      /* definition of the message */
      if (errorFlag) {
        // Mirrors the client frame: the length written above counts this flag byte plus the
        // payload.
        output.writeByte(ERROR_MSG_RESP);
      } else  output.writeByte(FINAL_MSG_RESP);

      // Flushed before the streams are closed, so the whole frame is sent first.
      output.write(timeStampResponseBytes);
      output.flush();

      Reporter.printScreen(new StringBuffer(client_id_string).append("| ").append("TSA response sent.").toString(), Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE,
                           Reporter.NORMAL_DEBUG);

      // The response is logged only after it has been sent, so a logging failure cannot delay the
      // reply.
      String responseFilePath = Reporter.writeFileToDisc(timeStampResponseBytes,
          Reporter.FULL_DEBUG);

      Reporter.printScreen(new StringBuffer(client_id_string).append("| ").append("File reference: ").append(responseFilePath).toString(),
                           Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE,
                           Reporter.FULL_DEBUG);

      /* Terminating client connection */
      output.close();
      input.close();

      client_socket_.close();

      Reporter.printScreen(new StringBuffer(client_id_string).append("| ").append("Connection closed.").toString(), Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.NORMAL_DEBUG);

      // An empty undated log line separates this connection's entries from the next one's.
      Reporter.printScreen("", Reporter.WRITE_TO_DISC, Reporter.DONT_WRITE_DATE, Reporter.NO_DEBUG);

    } catch (IOException e) {
      Reporter.printScreen(new StringBuffer(client_id_string).append("| ").append(e.getMessage()).toString(), Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE,
                           Reporter.NO_DEBUG);
      // Releases the socket on the failure path as well; a failure while closing is only logged.
      try {
        output.close();
        input.close();

        client_socket_.close();
      }
      catch (IOException ioe) {

        Reporter.printScreen(new StringBuffer(client_id_string).append("| ").append(ioe.getMessage()).append(
            " | Connection to client not closed!").toString(), Reporter.WRITE_TO_DISC,
                             Reporter.WRITE_DATE, Reporter.NO_DEBUG);
      }
    }
  }

}
