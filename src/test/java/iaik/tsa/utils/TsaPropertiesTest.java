/*
 * Loads TsaProperties from conf/tsa.properties and from temporary property files, then checks the
 * static fields it sets and the lines it appends to logs/action.log. All paths are relative to the
 * working directory, so the tests must run from the project root. Both tests change the shared
 * static fields of TsaProperties, and the second one reloads the shipped file at its end so the
 * fields hold that file's values again.
 */
package iaik.tsa.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import iaik.asn1.structures.AlgorithmID;
import iaik.tsa.TestTsa;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;

/**
 * Job 1: the shipped property file loads by a relative path and sets up the logs.
 */
public class TsaPropertiesTest {

  @Test
  public void shippedPropertiesLoadByRelativePathAndSetUpTheActionLog() throws Exception {
    // Each field is first set to a value the shipped file does not give, so the asserts below can
    // pass only if loadProperties overwrote it.
    TsaProperties.SERVER_POLICY_ID = "";
    TsaProperties.NEXT_TIME_CHECK = 0;
    TsaProperties.DEFAULT_ALGORITHM = AlgorithmID.md5;

    TsaProperties.loadProperties("conf/tsa.properties");

    assertEquals("1.2.3.4.1", TsaProperties.SERVER_POLICY_ID);
    assertEquals(60000, TsaProperties.NEXT_TIME_CHECK);
    assertEquals(AlgorithmID.sha1, TsaProperties.DEFAULT_ALGORITHM);
    assertEquals(1, TsaProperties.DEFAULT_SERVER_TO_TEST);
    assertEquals(5, TsaProperties.DEBUG_LEVEL);
    assertTrue(new File(TsaProperties.TIME_SERVER_LIST).isFile());
    String log = new String(Files.readAllBytes(new File("logs/action.log").toPath()));
    assertTrue(log.contains("Reporter initialized! Logfile directories: "));
  }

  @Test
  public void aMissingOrBadKeyKeepsItsValueAndTheRestIsLoaded() throws Exception {
    Properties properties = new Properties();
    try (FileInputStream in = new FileInputStream("conf/tsa.properties")) {
      properties.load(in);
    }
    // all four paths exist, so they are made absolute
    properties.setProperty("CERT_FILE_PATH", TestTsa.keyFile());
    // The first load from a full, valid copy sets every field, and the log length taken after it
    // marks where the lines written by the second load begin.
    TsaProperties.loadProperties(store(properties));
    File action_log = new File("logs/action.log");
    long logged = action_log.length();

    // A value that is not a number and two missing keys: the asserts below expect MAX_TIME_OUT,
    // NONCE_LENGTH and ACTION_LOG_PATH to keep what the first load set.
    properties.setProperty("MAX_TIME_OUT", "one minute");
    properties.remove("NONCE_LENGTH");
    properties.remove("ACTION_LOG_PATH");
    properties.setProperty("TIME_SERVER_LIST", new File("conf/timeservers.txt").getAbsolutePath());
    properties.setProperty("SERVER_POLICY_ID", "1.2.3.4.7");
    TsaProperties.loadProperties(store(properties));

    assertEquals(60000, TsaProperties.MAX_TIME_OUT);
    assertEquals(64, TsaProperties.NONCE_LENGTH);
    assertTrue(new File(TsaProperties.ACTION_LOG_PATH).isDirectory());
    assertTrue(new File(TsaProperties.TIME_SERVER_LIST).isFile());
    assertEquals("1.2.3.4.7", TsaProperties.SERVER_POLICY_ID);
    String log = new String(Files.readAllBytes(action_log.toPath())).substring((int) logged);
    assertTrue(log.contains("Reporter initialized! Logfile directories: "));
    TsaProperties.loadProperties("conf/tsa.properties");
  }

  private static String store(Properties properties) throws Exception {
    File property_file = File.createTempFile("tsa", ".properties");
    try (FileOutputStream out = new FileOutputStream(property_file)) {
      properties.store(out, null);
    }
    return property_file.getPath();
  }
}
