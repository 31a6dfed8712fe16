/*
 * Writes timestamped lines to an action log and an error log, and raw bytes to one file per call.
 * All state is static and shared across callers. Every public writer first compares its level
 * against debug_level_ and returns early if the level is higher. The two text logs are opened
 * lazily in append mode by writeTextToDisk and writeErrorToDisk. The path setters check that the
 * path is a directory and store it with a trailing separator, so the fixed log names can be
 * appended directly.
 */
package iaik.tsa.utils;

import iaik.utils.Util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes action, error and binary logs.
 */

public class Reporter
{

  protected static String binary_log_path_ = "",error_log_path_ = "",action_log_path_ = "";
  protected static String DEFAULT_BINARY_CODING = "der";
  protected static SimpleDateFormat simple_date_format_ = null;

  /**
   * Opened lazily. A path setter closes the writer and resets it to null so the next write opens
   * the file in the new directory.
   */
  protected static BufferedWriter bw_action_ = null, bw_error_ = null;
  protected static int internet_adresses_counter_ = 0;
  protected static String internet_adresses_ = "" ;

  
  /**
   * Opens action_log_path_ + action_log_name_ in append mode on first use. Flushing after every
   * line means each entry reaches the file without the writer ever being closed.
   */
  protected static void writeTextToDisk(String info) throws IOException
  {
    if (bw_action_ == null)
      { bw_action_ = new BufferedWriter(new FileWriter(action_log_path_+action_log_name_,true)); }

    bw_action_.write(info);
    bw_action_.newLine();
    bw_action_.flush();
  }


  public static void  writeLog(String info, int debug_level,
                               String internet_adress)
    {
      // A message passes only if its level is at most debug_level_. For example, with debug_level_
      // 5, a FULL_DEBUG (10) call returns here, while NORMAL_DEBUG (5) and NO_DEBUG (0) calls are
      // written.
      if (debug_level_ < debug_level) { return; }

      StringBuffer message = null;
      // A non-empty address produces lines of the form "address | date info". Without one, the
      // line starts with the date.
      if (internet_adress == null || internet_adress.equals(""))
      { message = new StringBuffer(getTimeDate()); }
      else
      {
	message = new StringBuffer(internet_adress+" | ");
	message.append(getTimeDate());
      }
      
      message.append(" "+info);

      try{ writeTextToDisk(message.toString()); }
      catch(IOException ie)
      { System.err.println("Cannot write ActionLog file: "+ie.getMessage()); }
    }


  
  public static String writeFileToDisc(byte[] data, int debug_level)
    {
      // Returns an empty name when the level filters the data out. Otherwise the name is the
      // current wall-clock millis, placed under binary_log_path_.
      if ((debug_level_ < debug_level)) { return ""; }
      
      String filename = "";
      try
	{
	  filename = String.valueOf(new Date().getTime());
	  Util.saveToFile(data , binary_log_path_+filename);
	}
      catch( IOException e)
	{
	  printScreen("Couldn't write file to disk: "+e.toString(),WRITE_TO_DISC,WRITE_DATE,FULL_DEBUG);
	}

      return filename;
    }

  /**
   * Follows the same lazy, append-mode, flush-per-line pattern as writeTextToDisk, but for the
   * error log.
   */
  protected static void writeErrorToDisk(String info) throws IOException
  {
    if (bw_error_ == null)
      { bw_error_ = new BufferedWriter(new FileWriter(error_log_path_+error_log_name_,true)); }

    bw_error_.write(info);
    bw_error_.newLine();
    bw_error_.flush();
  }

  public static void setErrorLogFilePath(String error_log_file) throws IOException
  {
    File file = new File(error_log_file);
    if(file.isDirectory() == false) throw new IOException("Cannot write to this path: "+error_log_file);
  
    // Log names are appended after the file separator.
    error_log_path_ = file.getAbsolutePath()+File.separator;
    // Closing the old writer releases the file in the previous directory. The null reset makes
    // writeErrorToDisk reopen the log under the new path.
    if (bw_error_ != null) { bw_error_.close(); }
    bw_error_ = null;
  }



  /**
   * Debug constants
   */
  public static final int FULL_DEBUG = 10;

  public final static int NORMAL_DEBUG = 5;

  public final static int NO_DEBUG = 0;

  /**
   * At the default NO_DEBUG, only calls made with level 0 produce output.
   */
  protected static int debug_level_ = NO_DEBUG;

  public static void setDebugLevel(int debug_level) { debug_level_ = debug_level; }


  public static void setBinaryLogFilePath(String binary_log_file) throws IOException
  {
    File file = new File(binary_log_file);
    if(file.isDirectory() == false) throw new IOException("Cannot write to this path: "+binary_log_file);

    // No writer is reset here, because writeFileToDisc builds its path anew on each call.
    binary_log_path_ = file.getAbsolutePath()+File.separator;
  }

  public static void setActionLogFilePath(String action_log_file) throws IOException
  {
    File file = new File(action_log_file);
    if(file.isDirectory() == false) throw new IOException("Cannot write to this path: "+action_log_file);

    action_log_path_ = file.getAbsolutePath()+File.separator;
    if (bw_action_ != null) { bw_action_.close(); }
    bw_action_ = null;
  }

  public static final int STRING_BUFFER_SIZE = 500;

  protected static String binary_log_name_ = "binary.der";
  protected static String action_log_name_ = "action.log";
  protected static String error_log_name_ = "error.log";

  public static final String LOCAL_HOST = "127.0.0.1";

  public static final boolean DONT_WRITE_DATE = false;

  public static final boolean WRITE_DATE = true;


  public static final boolean DONT_WRITE_TO_DISC = false;

  public static final boolean WRITE_TO_DISC = true;

  /**
   * Writes debug info to the action log if the debug level allows it.
   */
  public static void printScreen(String debug_info, boolean to_disc,
			                           boolean write_date, int debug_level)
  {
    if(debug_level_ < debug_level) { return; }

    StringBuffer print = null;

    // The date is prepended with no separator, unlike writeLog, which inserts a space. When
    // to_disc is false, nothing is written.
    if (write_date)
    { print = new StringBuffer(getTimeDate());  print.append(debug_info); }
    else print = new StringBuffer(debug_info);

    if (to_disc)
    {
      try{ writeTextToDisk(print.toString()); }
      catch (IOException ie)
      { System.err.println("Cannot write ActionLog file: "+ie.getMessage()); }
    }
  }



  public static void printError(String error_info, int debug_level)
    {
      if( debug_level_ < debug_level) { return; }
      StringBuffer eInfo = new StringBuffer(getTimeDate());
      eInfo.append(error_info);

      try { writeErrorToDisk(eInfo.toString()); }
      catch (IOException ie)
	{
	  // A failed error-log write is reported to the action log instead, but only at FULL_DEBUG.
	  printScreen("Couldn't write error file: "+ie.toString(),WRITE_TO_DISC, WRITE_DATE,FULL_DEBUG);
	}
      // The error is also mirrored to the action log when debug_level_ is at least FULL_DEBUG.
      // eInfo already starts with a date, so the mirrored line carries two dates.
      printScreen(eInfo.toString(),WRITE_TO_DISC, WRITE_DATE,FULL_DEBUG);
    }

    
    /**
     * Returns the current time and date as a formatted string
     * @return current date/time as a string
     */
  protected static String getTimeDate()
    {
      Date actual_time_ = new Date();
      // The formatter is created on the first call and reused for all later timestamps.
      if (simple_date_format_ == null) simple_date_format_ = new SimpleDateFormat(TsaProperties.TIME_DATE_FORMAT);
      return simple_date_format_.format(actual_time_);
    }

  protected Reporter() {}
}
