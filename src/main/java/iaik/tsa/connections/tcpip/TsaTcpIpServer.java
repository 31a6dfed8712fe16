package iaik.tsa.connections.tcpip;

import iaik.tsa.connections.TsaServerConnection;
import iaik.tsa.response.TimeStampServerManager;
import iaik.tsa.time.TimeManager;
import iaik.tsa.utils.Reporter;
import iaik.tsa.utils.TsaProperties;
import iaik.tsa.utils.verifier.ServerVerification;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * TCP/IP server that accepts TSA client connections and handles each one
 * in a separate thread.
 */

public class TsaTcpIpServer extends TsaServerConnection
  implements TsaTcpIpConstants {

  /**
   * Defaults to 318. The int constructor replaces it before initializeServer binds the socket.
   */
  protected int port_ = SERVER_PORT;
  protected ServerSocket server_socket_;
  protected boolean server_running_ = false;


  /**
   * This only clears the flag. The loop sees the change after the blocked accept returns, which
   * happens on the next connection or on an IOException.
   */
  public void stopServer() {
    server_running_ = false;
  }


  public void startServer() {

    /* actual server loop */

    server_running_ = true;
    while (server_running_) {

      /* starting new threads and execution */
      try {
        /* waiting for a connection */
        receiveAndSendData();
      }
      catch (IOException e) {
        Reporter.printScreen(new StringBuffer("Server is closing socket due an exception: ")
                             .append(e.toString()).toString(),
                             Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.NO_DEBUG);
        // the socket is closed: no connection can be accepted any more
        server_running_ = false;
      }
    }

  }


  public void receiveAndSendData() throws IOException {

    try {

      Reporter.printScreen(new StringBuffer("Server is listening on port ")
                           .append(server_socket_.getLocalPort()).toString(),
                           Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.NO_DEBUG);

      // Each connection is handled on its own thread, so accept is called again without waiting
      // for that client. All threads share the same hook_.
      TsaTcpIpServerThread threadInstance = new TsaTcpIpServerThread(server_socket_.accept(),
                                            TsaProperties.MAX_TIME_OUT, this.hook_);
      Thread newThread = new Thread(threadInstance);
      newThread.start();

    } catch (IOException ioe) {

      // Any IOException, including a SocketException from the thread constructor, closes the
      // listening socket. Rethrowing it ends the loop in startServer.
      server_socket_.close();
      throw ioe;
    }
    catch (Exception e) {
      Reporter.printScreen(new StringBuffer("Server is closing socket due an exception: ")
                           .append(e.toString()).toString(),
                           Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.NO_DEBUG);
    }
  }



  protected void initializeServer() throws IOException {
    Reporter.printScreen("Server initialization sequence started.",
                         Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.NO_DEBUG);

    // Binding happens in the constructor, so a port already in use makes construction fail.
    server_socket_ = new ServerSocket(port_);
  }


  /**
   * TSP server initializes comunication to the stream socket using port number.
   *
   * @param port a <code>int</code> number of port where server is listening
   *             for the connections
   */
  public TsaTcpIpServer(int port) throws IOException { // initialize server on a specific port number

    // Must be assigned before initializeServer, which binds to port_.
    port_ = port;
    initializeServer();
  }

  public TsaTcpIpServer() throws IOException {
    initializeServer();
  }


  /**
   * Starts a TSA server: loads the property file given first and answers requests with a
   * <code>TimeStampServerManager</code> on the port given second (318 when none).
   */
  public static void main(String[] args) throws Exception {
    // args[0] is required. Properties are loaded first because the timeout, certificate and time
    // server settings used below are read from TsaProperties.
    TsaProperties.loadProperties(args[0]);
    TsaTcpIpServer server = new TsaTcpIpServer(args.length > 1 ? Integer.parseInt(args[1]) : SERVER_PORT);
    // The hook must be set before startServer, because each thread receives hook_ when its
    // connection is accepted.
    server.setHook(new TimeStampServerManager(TsaProperties.CERT_FILE_PATH, TsaProperties.CERT_PASS,
        new TimeManager(TsaProperties.TIME_SERVER_LIST), new ServerVerification()));
    server.startServer();
  }
}
