/*
 * Stand-in for the outside class be.ac.luc.vdbergh.ntp.NtpConnection (not that library's code): asks
 * one NTP server (UDP port 123) for its time, handed on to Apache Commons Net's NTPUDPClient.
 */
package be.ac.luc.vdbergh.ntp;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.time.Duration;
import java.util.Date;

import org.apache.commons.net.ntp.NTPUDPClient;

public class NtpConnection {

  protected InetAddress address_;
  protected NTPUDPClient client_ = new NTPUDPClient();

  public NtpConnection(InetAddress address) throws SocketException {
    address_ = address;
    client_.open();
  }

  public void setTimeout(int timeout) throws SocketException {
    client_.setSoTimeout(Duration.ofMillis(timeout));
  }

  /** The time the server sent its answer at. */
  public synchronized Date getTime() throws IOException {
    return client_.getTime(address_).getMessage().getTransmitTimeStamp().getDate();
  }
}
