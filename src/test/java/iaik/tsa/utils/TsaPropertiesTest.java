package iaik.tsa.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import iaik.asn1.structures.AlgorithmID;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Job 1: the shipped property file loads by a relative path and sets up the logs.
 */
public class TsaPropertiesTest {

  @Test
  public void shippedPropertiesLoadByRelativePathAndSetUpTheActionLog() throws Exception {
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
}
