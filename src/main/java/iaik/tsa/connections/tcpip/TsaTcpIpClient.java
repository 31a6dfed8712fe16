/*
 * Sends one request over a new TCP connection and returns the server's reply, using a frame made
 * of a 4-byte big-endian length that counts the flag byte plus the payload, then one flag byte,
 * then the payload. The constructor only stores the host and port, and each call to
 * sendAndReceiveData opens, uses and (on success) closes its own socket. The reply frame is read
 * the same way: a final-message flag returns the payload, an error flag turns the payload into the
 * text of a TsaTcpIpFormatException, and any other flag is rejected. readMessage reads the payload
 * so that a short read from the stream is not mistaken for the end of the data.
 */
package iaik.tsa.connections.tcpip;

import iaik.tsa.connections.TsaClientConnection;
import iaik.tsa.utils.Reporter;
import iaik.tsa.utils.TsaProperties;
import iaik.utils.Util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

/**
 * This class is used for sending TimeSTampReq and receiving TSAResponse
 * over the TCP/IP connection according the TSA specification.
 *
 *
 */
public class TsaTcpIpClient
  implements TsaTcpIpConstants, TsaClientConnection {


  /**
   * Host name or IP address handed to the Socket constructor on every call; it is set only by the
   * constructor.
   */
  protected String url_ = null; // server url or domain name
  protected int port_; // port at which server is listening for
                                  // connections


  /**
   * TSARequest is converted into togenized TCP/IP message and send it over the TCP/IP
   * connetion. Respone is expected to be received over the same connection.
   *
   * @param request to be socket transport format and send to the TSP.
   * @return response of the TSP.
   * @exception TsaTcpIpFormatException, IOException
   */

  public byte[] sendAndReceiveData(byte[] request)
      throws TsaTcpIpFormatException, IOException {


    // One socket per call, so nothing is shared between calls except url_ and port_.
    Socket socket = new Socket(url_, port_);
    // A readInt or read blocked longer than the configured timeout raises SocketTimeoutException,
    // which leaves this method as an IOException.
    socket.setSoTimeout(TsaProperties.MAX_TIME_OUT);
    DataInputStream input = new DataInputStream(socket.getInputStream());
    DataOutputStream output = new DataOutputStream(socket.getOutputStream());
    // The "host:port" label prefixed to every log line uses the resolved name of the remote
    // address and the configured port.
    String hostName_port_ = new StringBuffer(socket.getInetAddress()
                              .getHostName()).append(":").append(this.port_)
                              .toString();

    Reporter.printScreen(new StringBuffer("Client connected to Server: ")
                         .append(hostName_port_).toString(),
                         Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE,
                         Reporter.NORMAL_DEBUG);

    Reporter.printScreen(new StringBuffer(hostName_port_)
                         .append(" | Sending request! ").toString(),
                         Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE,
                         Reporter.NORMAL_DEBUG);

    /* first part of the message is request_lenght and flag(1 byte) */
    output.writeInt(request.length + 1);

    /* just zero flag used */
    output.writeByte(TsaTcpIpConstants.TSA_MSG);

    /* sending message */
    output.write(request);
    // The frame's length counts the flag byte, so a 40-byte request goes out as 0x00000029, flag
    // 0x00, then 40 bytes; flush pushes it all out before the blocking read below.
    output.flush();

    Reporter.printScreen(new StringBuffer(hostName_port_)
                         .append(" | Request sent: ")
                         .append(request.length + 1).toString(),
                         Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE,
                         Reporter.NO_DEBUG);

    String fileRefName = Reporter.writeFileToDisc(request,
                                                  Reporter.NORMAL_DEBUG);

    Reporter.printScreen(new StringBuffer(hostName_port_)
                         .append(" | File reference: ")
                         .append(fileRefName).toString(),
                         Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE,
                         Reporter.FULL_DEBUG);

    Reporter.printScreen(new StringBuffer(hostName_port_)
                         .append(" | Waiting for response! ")
                         .toString(), Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE,
                         Reporter.NORMAL_DEBUG);

    // Blocks until four bytes arrive; the value includes the flag byte, and an early close by the
    // server gives EOFException.
    int tsa_response_length = input.readInt();
    Reporter.printScreen(new StringBuffer(hostName_port_)
                         .append(" | Response received: ")
                         .append(tsa_response_length).toString(),
                         Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE,
                         Reporter.NO_DEBUG);

    // The length must at least cover the flag byte; zero or a value read as negative is rejected
    // before anything else is read.
    if (tsa_response_length < 1) {
      throw new TsaTcpIpFormatException(new StringBuffer("Length field error. Client interpreted: ")
                                        .append(tsa_response_length)
                                        .toString());
    }

    byte message[] = null;
    int tsa_response_flag = input.readByte();

    switch (tsa_response_flag) {
      case TsaTcpIpConstants.FINAL_MSG_RESP:

        // The payload is the declared length minus the flag byte, so a length of 1 yields an empty
        // array.
        message = readMessage(input, tsa_response_length - 1);

        String fileName = Reporter.writeFileToDisc(message,
                                                   Reporter.NORMAL_DEBUG);

        Reporter.printScreen(new StringBuffer(hostName_port_)
                             .append(" | Final message received ")
                             .toString(), Reporter.WRITE_TO_DISC,
                             Reporter.WRITE_DATE, Reporter.NORMAL_DEBUG);

        Reporter.printScreen(new StringBuffer(hostName_port_)
                             .append(" | File reference: ")
                             .append(fileName).toString(),
                             Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE,
                             Reporter.FULL_DEBUG);

        // Streams and socket are closed only on this success path, before the payload is returned.
        input.close();
        output.close();
        socket.close();

        Reporter.printScreen(new StringBuffer(hostName_port_)
                             .append(" | Connection Closed ")
                             .toString(), Reporter.WRITE_TO_DISC,
                             Reporter.WRITE_DATE, Reporter.NORMAL_DEBUG);

        return message;

      case TsaTcpIpConstants.ERROR_MSG_RESP:

        message = readMessage(input, tsa_response_length - 1);

        fileName = Reporter.writeFileToDisc(message,
                                                   Reporter.NORMAL_DEBUG);

        Reporter.printScreen(new StringBuffer(hostName_port_)
                             .append(" | Error message received ")
                             .toString(), Reporter.WRITE_TO_DISC,
                             Reporter.WRITE_DATE, Reporter.NORMAL_DEBUG);

        Reporter.printScreen(new StringBuffer(hostName_port_)
                             .append(" | File reference: ")
                             .append(fileName).toString(),
                             Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE,
                             Reporter.FULL_DEBUG);

        // The server's error payload, read as ASCII text, becomes the exception message, so the
        // caller never gets a return value for an error reply.
        throw new TsaTcpIpFormatException(Util.toASCIIString(message));

      default:
        // Flags such as POLL_RESP or PARTIAL_MSG_RESP end here without their payload being read.
        throw new TsaTcpIpFormatException("Not supported response format");
    }

  }


  /**
   * Reads exactly length bytes, because a single read may return fewer than asked; -1 before the
   * count is reached means the stream ended early and raises EOFException.
   */
  private static byte[] readMessage(DataInputStream input, int length)
      throws IOException {
    // The buffer and chunk are capped at 8192 bytes, so a large declared length is not allocated
    // up front; for example, 20000 bytes are read in pieces of at most 8192, 8192 and 3616. A
    // length of 0 skips the loop and returns an empty array.
    int chunkSize = Math.min(length, 8192);
    ByteArrayOutputStream buffer = new ByteArrayOutputStream(chunkSize);
    byte[] chunk = new byte[chunkSize];
    int remaining = length;
    while (remaining > 0) {
      int read = input.read(chunk, 0, Math.min(remaining, chunk.length));
      if (read < 0) {
        throw new EOFException();
      }
      buffer.write(chunk, 0, read);
      remaining -= read;
    }
    return buffer.toByteArray();
  }



  /**
   * TSP client connects to TSP server using specified url and port.
   *
   * @param url a <code>String</code> contains host name or ip address of the
   *            server
   * @param port an <code>int</code>
   */

  public TsaTcpIpClient(String url, int port) { // using server url (host name or IP address) and port
    // No connection is made here; the socket is opened only in sendAndReceiveData.
    url_ = url;
    port_ = port;

  }
}
