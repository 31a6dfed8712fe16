package iaik.tsa;

import static org.junit.Assert.assertEquals;

import iaik.tsa.connections.tcpip.TsaTcpIpServer;
import iaik.tsa.response.TimeStampServerManager;
import iaik.tsa.time.TimeManager;
import iaik.tsa.time.TsaTimeNotAvailableException;
import iaik.tsa.utils.TsaProperties;
import iaik.tsa.utils.verifier.ServerVerification;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;

/**
 * Test helper: the shipped settings, a TSA key made with keytool, a time manager on the local NTP
 * server, and servers started in this JVM.
 */
public class TestTsa {

  /**
   * Used as the PKCS#12 store password and, through the server manager, as the key password.
   */
  public static final String PASSWORD = "changeit";

  private static String key_file_ = null;
  private static TimeManager time_manager_ = null;

  public static void loadProperties() {
    TsaProperties.loadProperties("conf/tsa.properties");
  }

  /** A PKCS#12 file with an RSA key and its self-signed time stamping certificate, made once a run. */
  public static synchronized String keyFile() throws Exception {
    // The key is made once per JVM. Synchronized so that parallel callers never start keytool
    // twice.
    if (key_file_ == null) {
      // relative, as the settings name their files
      File file = new File("target/test-tsa.p12");
      // keytool refuses to add an alias that already exists, so a store left from an earlier run
      // is removed.
      Files.deleteIfExists(file.toPath());
      Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
          "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD, "-alias", "tsa",
          "-keyalg", "RSA", "-keysize", "2048", "-validity", "365", "-dname", "CN=Test TSA",
          "-ext", "ExtendedKeyUsage:critical=timeStamping").inheritIO().start();
      // A failing keytool stops the test here instead of later on an unreadable key.
      assertEquals(0, keytool.waitFor());
      key_file_ = file.getPath();
    }
    return key_file_;
  }

  /** A time manager on the configured time server list, once it gives time. */
  public static TimeManager newTimeManager() throws Exception {
    TimeManager time_manager = new TimeManager(TsaProperties.TIME_SERVER_LIST);
    // Up to 101 tries 50 ms apart, about 5 s, before the last exception is passed on.
    for (int i = 0; ; i++) {
      try {
        time_manager.getGMTZuluTime();
        return time_manager;
      }
      catch (TsaTimeNotAvailableException e) {
        if (i == 100) {
          throw e;
        }
        Thread.sleep(50);
      }
    }
  }

  public static synchronized TimeStampServerManager serverManager() throws Exception {
    // One time manager is shared by every server manager this class makes.
    if (time_manager_ == null) {
      time_manager_ = newTimeManager();
    }
    return new TimeStampServerManager(keyFile(), PASSWORD, time_manager_, new ServerVerification());
  }

  /** Starts a TCP/IP server with this hook on a free port and returns the port. */
  public static int startTcpIpServer(TsaHook hook) throws Exception {
    int port;
    // Binding port 0 finds a free port. The socket is closed so the server can bind that port.
    try (ServerSocket free = new ServerSocket(0)) {
      port = free.getLocalPort();
    }
    TsaTcpIpServer server = new TsaTcpIpServer(port);
    server.setHook(hook);
    Thread thread = new Thread(server::startServer);
    // A daemon thread so the endless server loop never keeps the test JVM alive.
    thread.setDaemon(true);
    thread.start();
    return port;
  }
}
