package iaik.tsa.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import iaik.tsa.TestTsa;
import iaik.tsa.utils.TsaProperties;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job 9: the time server list is checked by NTP, and time is given only while checks pass.
 */
public class TimeServerTest {

  /**
   * Runs once before the tests, since TimeServerAdministration below is built from
   * TsaProperties.TIME_SERVER_LIST, which loading sets.
   */
  @BeforeClass
  public static void loadProperties() {
    TestTsa.loadProperties();
  }

  @Test
  public void shippedListIsAcceptedAgainstTheLocalNtpServer() throws Exception {
    TimeServerAdministration administration = new TimeServerAdministration(TsaProperties.TIME_SERVER_LIST);
    // The shipped list holds exactly one server.
    assertEquals(1, administration.getNumberOfTimeServers());
    // Any exception thrown by the check fails this test.
    administration.checkAgainstRandomTimeServers();
  }

  @Test(expected = TsaTimeServerNotAvailableException.class)
  public void listWhoseHostsCannotBeReachedIsRefused() throws Exception {
    // The list has a comment line, a '!' line and one host in the reserved .invalid domain, which
    // never resolves.
    File list = File.createTempFile("timeservers", ".txt");
    Files.write(list.toPath(), "# comment\n!message\nno-such-host.invalid\n".getBytes());
    // The constructor itself must throw; no check call is needed.
    new TimeServerAdministration(list.getPath());
  }

  @Test
  public void timeIsRefusedAfterACheckSoonerThanNextTimeCheck() throws Exception {
    TimeManager time_manager = TestTsa.newTimeManager();
    // Fourteen digits followed by Z.
    assertTrue(time_manager.getGMTZuluTime().toString().matches("\\d{14}Z"));

    // A check sooner than NEXT_TIME_CHECK after the last one makes the manager refuse time.
    time_manager.checkTime();
    try {
      time_manager.getGMTZuluTime();
      fail("time given after a check sooner than NEXT_TIME_CHECK");
    }
    catch (TsaTimeNotAvailableException expected) {
    }

    // a gap of NEXT_TIME_CHECK or more gives time again
    time_manager.last_time_ = new Date().getTime() - TsaProperties.NEXT_TIME_CHECK;
    time_manager.checkTime();
    // time is given only once the clock is past the last check
    Thread.sleep(5);
    time_manager.getGMTZuluTime();
    // Not reached if an assertion above fails.
    time_manager.stopThread();
  }
}
