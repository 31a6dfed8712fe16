package iaik.tsa.time;

import iaik.tsa.utils.Reporter;
import iaik.tsa.utils.TsaProperties;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * This class is responsible for extracting the accurate time and providing
 * it in the correct format.Objects of this class are to be used as single objects!
 * <br><br>
 * The responsibility of a TimeManager is:
 * <ul>
 * <li>providing time in a correct way
 * <li>checking regulary whether time can be trusted
 * </ul>
 * The first responsibility requires that this class guaranties that time
 * information is only provided by the TimeManager as long as it can be trusted.
 <b>This class starts a thread checking the actual time</b>
 */

public class TimeManager implements Runnable
{

  /**
   * Administration of the time servers used to check the local clock.
   */
  protected TimeServerAdministration time_server_administration_;

  /**
   * Only used inside synchronized getGMTZuluTime, so calls to format never overlap.
   */
  protected SimpleDateFormat time_format_ = null;

  protected volatile boolean run_thread_ = false;

  /**
   * Wall-clock millis of the last successful check. It stays 0 until the first one, and failed
   * checks leave it unchanged. Written by the checker thread, read by request threads.
   */
  protected volatile long last_time_ = 0;

  /**
   * False until the first successful check. It is only read or changed through the synchronized
   * accessors.
   */
  private boolean timeEnabled = false;



  /////////////////METHODS TO CHECK THE CURRENT TIME AT REGULAR INTERVALS//////

  public void stopThread() { disableTime(); run_thread_=false; }

  public void run()
    {
      run_thread_ = true;
      while (run_thread_)
	{
	  // The first check runs before the first sleep, so time can be enabled as soon as the thread
	  // starts. An interrupt is only logged and the loop continues; stopping relies on
	  // run_thread_, which takes effect after the current sleep.
	  try { checkTime(); Thread.sleep(TsaProperties.NEXT_TIME_CHECK); }
	  catch(InterruptedException e)
	    { Reporter.printScreen(e.toString(),Reporter.WRITE_TO_DISC,Reporter.WRITE_DATE,Reporter.FULL_DEBUG); }
	}
    }

  /**
   * This method returns true if there is accurate time.
   */

  private synchronized boolean isTimeEnabled() { return timeEnabled; }

  /**
   * Returns time as a UTC time string.Note that this implies that it checks
   * before the accurancy of the time!
   * Therefore it can throw errors.
   */

  public synchronized StringBuffer getGMTZuluTime()
                                throws TsaTimeNotAvailableException
  {
    Reporter.printScreen("Checking if trusted time is available!",
			 Reporter.WRITE_TO_DISC,
			 Reporter.WRITE_DATE,
			 Reporter.FULL_DEBUG);
    // Refused until a check has passed, and again after any failed check.
    if(isTimeEnabled() == false)
    { 
      throw new TsaTimeNotAvailableException("Time source is not available.");
    }

    Reporter.printScreen("Creating the actual time in the specified format!",
			 Reporter.WRITE_TO_DISC,
			 Reporter.WRITE_DATE,
			 Reporter.FULL_DEBUG);
    Date actual_date = new Date();

    Reporter.printScreen("Checking time ordering!",
			 Reporter.WRITE_TO_DISC,
			 Reporter.WRITE_DATE,
			 Reporter.FULL_DEBUG);
    // Refuses a clock that is not past the last successful check. For example, with a check at
    // 1000 and the clock set back to 900, no time is issued.
    if( last_time_ >= actual_date.getTime() )
    {
      throw new TsaTimeNotAvailableException("Time ordering false.");
    }

    // Formatted in DEFAULT_TIME_ZONE, set in the constructor.
    return time_format_.format(actual_date , new StringBuffer(), new FieldPosition(0)); 
  }

  /**
   * Enables the time check.
   * This method is synchronized!
   */

  private synchronized void enableTime()
    {
      if (timeEnabled == false)
	{
	  timeEnabled = true;
	  Reporter.printScreen("TsaTime enabled",
			       Reporter.WRITE_TO_DISC,
			       Reporter.WRITE_DATE,
			       Reporter.NO_DEBUG);
	}
    }


  /**
   * Disables the time check.
   * This method is synchronized!
   */
  private synchronized void disableTime()
  {
    if (timeEnabled == true)
    {
      timeEnabled = false;
      Reporter.printScreen("TsaTime disabled",
			   Reporter.WRITE_TO_DISC,
			   Reporter.WRITE_DATE,
			   Reporter.NO_DEBUG);
    }
  }

  /**
   * This methods checks the current time against timeservers.
   * If there is a failure the time is disabled. This method calls the
   * checkAgainstRandomTimeServers() method of the TimeServerAdministration class
   */

  protected void checkTime()
    {
      try
	{
	  // Throws TsaTimeCheckException when too many servers disagree; that case is handled below by
	  // disabling.
	  time_server_administration_.checkAgainstRandomTimeServers();
	  long actual_time = new Date().getTime();
	  // run sleeps NEXT_TIME_CHECK between checks, so a shorter gap means the clock moved back or
	  // jumped. With NEXT_TIME_CHECK 60000 and last_time_ 1000000, a check at 1050000 disables
	  // time. An equal gap passes. Against the initial 0 the first check passes.
	  if (last_time_ + TsaProperties.NEXT_TIME_CHECK > actual_time)
	    { disableTime(); }
	  else
	  {
	    enableTime();
	    last_time_ = actual_time;
	  }
	}
      catch(TsaTimeCheckException e)
	{ disableTime(); }
    }

  

  ////////////////////////INITIALIZATION/////////////////////////////////////

  /**
   * Constructor
   */
  public TimeManager(String file_name)
    throws TsaTimeServerNotAvailableException
    {
      int i;
      
      Reporter.printScreen("Get time zone id's!",
			   Reporter.WRITE_TO_DISC,
			   Reporter.WRITE_DATE,
			   Reporter.FULL_DEBUG);
      // TimeZone.getTimeZone falls back to GMT for an unknown id, so the id is verified here to
      // make a misconfigured zone fail instead.
      String[] gmt_time_zones = TimeZone.getAvailableIDs();
      
      Reporter.printScreen("Compare available with required time zone!",
			   Reporter.WRITE_TO_DISC,
			   Reporter.WRITE_DATE,
			   Reporter.FULL_DEBUG);
      boolean gmt_time_available = false;
      for (i=0; i< gmt_time_zones.length; i++)
	{
	  if (gmt_time_zones[i].compareTo(TsaProperties.DEFAULT_TIME_ZONE)==0)
	    {
	      Reporter.printScreen("Required time zone available!",
				   Reporter.WRITE_TO_DISC,
				   Reporter.WRITE_DATE,
				   Reporter.FULL_DEBUG);
	      gmt_time_available = true;
	      break;
	    }
	}
      if ( gmt_time_available==false )
	{ throw new TsaTimeServerNotAvailableException("GMT Time is not available."); }
      
      
      Reporter.printScreen("Creating the time server administrator!",
			   Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
      // May throw before any thread exists, so a failed construction leaves no checker running.
      time_server_administration_ = new TimeServerAdministration(file_name);
      
      Reporter.printScreen("Creating time format!",Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
      time_format_ = new SimpleDateFormat(TsaProperties.TSA_TIME_FORMAT);
      time_format_.setTimeZone(TimeZone.getTimeZone(TsaProperties.DEFAULT_TIME_ZONE));
      
      // Started last, because run uses time_server_administration_ at once.
      Reporter.printScreen("Creating a thread for time checking!",
			   Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
      (new Thread(this)).start();
    }

  /**
   * Starts no thread and leaves time_server_administration_ and time_format_ null. A subclass must
   * set them before run or getGMTZuluTime.
   */
  protected TimeManager() {}

}
