package iaik.tsa.time;

import be.ac.luc.vdbergh.ntp.NtpConnection;

import iaik.tsa.utils.Reporter;
import iaik.tsa.utils.TsaProperties;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Random;
import java.util.Vector;

/**
 * This class is responsible for checking the local time against
 * time servers.
 * <br><br>
 * The responsibility of this class is on one side the administration of
 * time servers i.e. the tracking of the actual state of the time servers. On
 * the other side the calculation of the time difference between the
 * internal clock and the time servers.
 */

public class TimeServerAdministration
{
  /**
   * The timeout which is to be used while connecting to the Time Servers
   */
  protected int time_out_ = TsaProperties.DEFAULT_TIME_OUT;

  /**
   * Index past the leading '!' mark of a message line.
   */
  protected static final int SKIP_FIRST_LETTER = 1;




  /////////////////////////TIME SERVER ADMINISTRATION///////////////////////////








  /**
   * Sets the timeout for the TimeServer Conection.
   *
   * @param time_out   sets the connection time out of the Time Server
   * @see NtpConnection
   * @exception IllegalArgumentException if the time out is smaller or equal 0
   */

  public void setTimeOut(int time_out)
                    throws IllegalArgumentException
  {
    // Applied only when processUrl creates a connection. Servers are read in the constructor, so a
    // later change does not reach connections already stored.
    if (time_out <= 0)
    {
      throw (new IllegalArgumentException("time_out must be > 0"));
    }

    time_out_ = time_out;
  }




  /**
   * Sets the number of timeservers to test each time.
   *
   * @param server_to_test number of time servers to test while checking the time server
   * @exception IllegalArgumentException if the number of test time servers is < 0
   */

  public void setServerToTest(int server_to_test)
                        throws IllegalArgumentException
    {
      // Zero is allowed. The constructor then reads no file, and checkAgainstRandomTimeServers
      // tests nothing.
      if (server_to_test < 0)
        { throw(new IllegalArgumentException("server_to_test must be >=  0")); }

      server_to_test_ = server_to_test;
    }



  /**
   * Sets the number of allowed errors for time servers.
   *
   * @param errors maximum number of failed time server checks allowed
   * @exception IllegalArgumentException if the maximum number of errors is < 0
   */
  public void setMaxTimeServerErrors(int errors)
                        throws IllegalArgumentException
  {
    // Compared with "greater than", so 0 makes any single failed test fail the whole check.
    if (errors < 0)
    { throw(new IllegalArgumentException("max_time_server_errors must be >=  0")); }

    max_time_server_errors_ = errors;
  }

  /**
   * Sets the maximum time difference allowed between the local machine
   * clock and the time register in the Time Servers
   *
   * @param max_time_difference   maximum difference between local and remote machine
   *                              measured in miliseconds
   */
  public void setMaxTimeDifference (long max_time_difference)
                       throws IllegalArgumentException
  {
    // Zero is allowed. processUrl accepts only offsets strictly below the limit, so 0 rejects
    // every server. The check uses "greater than", so the exact limit still passes there.
    if (max_time_difference < 0 )
    { throw (new IllegalArgumentException("MaxTimeDifference must be >= 0")); }

    max_time_difference_ = max_time_difference;
  }


  ///////////////INITIALIZATION AND PRIVATE FILLING OF LINK TABLE//////////////

  protected static final char PRINTTOSCREEN_MARK = '!' ;
  /**
   * Marks are only recognised as the first character of a line.
   */
  protected static final char COMMENT_MARK = '#' ;


  /**
   * Reads the URL String from the file with name file_name and stores them
   * in the URL table.Note that the comments are marked with a # and messages
   * are marked with !.
   */

  protected void readTimeServerFile(String file_name) throws IOException
    {
      Reporter.printScreen("Test time servers",
			   Reporter.WRITE_TO_DISC,
			   Reporter.WRITE_DATE,
			   Reporter.FULL_DEBUG);

      BufferedReader br=null;
      String line = "";
      try
	{ 
	  br = new BufferedReader(new FileReader(file_name));
	  while( (line = br.readLine()) != null )
	    {
	      // Also keeps charAt(0) from throwing on empty lines.
	      if (line.length() == 0) { continue; }
	      
	      switch (line.charAt(0))
		{
		case PRINTTOSCREEN_MARK:
		  {
		    // Logged without the '!' mark.
		    Reporter.printScreen(line.substring(SKIP_FIRST_LETTER),
					 Reporter.WRITE_TO_DISC,
					 Reporter.WRITE_DATE,
					 Reporter.FULL_DEBUG);
		    break;
		  }
		case COMMENT_MARK: { break; }
		// Any other line is a host name, passed untrimmed. The server is contacted while the file
		// is being read.
		default: 
		  { processUrl(line); break; } 
		}
	    }
	  br.close();
	}
      catch (IOException e)
	{
	  // If closing fails, the close exception is thrown in place of the read error.
	  try { if (br != null) { br.close(); } }
	  catch (IOException ie) { throw ie; }
	  throw e;
	}
    }

  /**
   * Sets up a connection to the url given and tries to read the time from
   * the time server .
   * Then checks the time difference as of the actual system time
   * and adds the difference to time sum_.
   */

  protected void processUrl(String url)
    {
      NtpConnection time_server = null;
      try
	{
	  Reporter.printScreen("Creating test ntp connection to: "+url,
			       Reporter.WRITE_TO_DISC,
			       Reporter.WRITE_DATE,
			       Reporter.FULL_DEBUG);
	  // Only name lookup and socket creation reach the outer catches. Every failure is logged and
	  // the server is skipped; this method throws no checked exception.
	  time_server = new NtpConnection(InetAddress.getByName(url));
			
	  time_server.setTimeout(time_out_);
			
	  try
	    {
	      long actual_time = time_server.getTime().getTime();
	      // Local time is taken after the reply, so the offset includes the round-trip delay.
	      long my_actual_time = new Date().getTime();
				
	      // The offset is local minus server. Local 10500, server 10000 and limit 1000 give +500,
	      // which is accepted and added to time_sum_.
	      if (Math.abs(my_actual_time-actual_time) < max_time_difference_)
		{
		  time_sum_ +=  my_actual_time - actual_time;
		  Reporter.printScreen(url,
				       Reporter.WRITE_TO_DISC,
				       Reporter.WRITE_DATE,
				       Reporter.NORMAL_DEBUG);
				
		  Reporter.printScreen("Current difference: "+(my_actual_time-actual_time),
				       Reporter.WRITE_TO_DISC,
				       Reporter.WRITE_DATE,
				       Reporter.FULL_DEBUG);
		  // Only accepted servers are kept, so the constructor's average covers only them.
		  time_server_.addElement(time_server);
		}
	      else
		{
		  Reporter.printScreen(url+" rejected.",
				       Reporter.WRITE_TO_DISC,
				       Reporter.WRITE_DATE,
				       Reporter.NORMAL_DEBUG);
				
		  Reporter.printScreen("Current difference: "+(my_actual_time-actual_time),
				       Reporter.WRITE_TO_DISC,
				       Reporter.WRITE_DATE,
				       Reporter.FULL_DEBUG);
		}
	    }
	  catch(Exception ie)
	    {
	      Reporter.printScreen(url+" timeout: "+ie.toString(),
				   Reporter.WRITE_TO_DISC,
				   Reporter.WRITE_DATE,
				   Reporter.NORMAL_DEBUG);
	    }
	}
      catch (UnknownHostException ie)
	{
	  Reporter.printScreen(url+" not found: "+ie.toString(),
			       Reporter.WRITE_TO_DISC,
			       Reporter.WRITE_DATE,
			       Reporter.NORMAL_DEBUG);
	}
      catch (SocketException ie)
	{
	  Reporter.printScreen("Socket not found: "+ie.toString(),
			       Reporter.WRITE_TO_DISC,
			       Reporter.WRITE_DATE,
			       Reporter.NORMAL_DEBUG);
	}
    }

  /**
   * Returns the actual timeout used while connecting to the time
   * server(given in miliseconds).
   */
  public int getTimeOut() { return time_out_; }
 
  
  /**
   * Returns the time divergence between the internal clock and
   * the trusted time.
   */
  public long getTimeDivergenceCorrection() { return time_divergence_correction_; }
 
  /**
   * Returns the actual number of time servers to be tested each round.
   */
  public int getServerToTest() { return server_to_test_; }

  /**
   * Returns the actual number of time servers.
   */
  public long getNumberOfTimeServers() { return time_server_.size(); }


  /**
   * Returns the actual number of allowed errors for time servers.
   */
  public int getMaxTimeServerErrors() { return max_time_server_errors_; }

  /**
   * Returns the maximum time difference allowed between the local machine
   * and the time servers - expressed in miliseconds
   */
  public long getMaxTimeDifference() { return max_time_difference_; }




  /**
   * This method tests the number of randomly chosen time servers indicated
   * by server_to_test_ against the internal clock of the machine.A test
   * fails when the time server cannot be read or the corrected time
   * difference is greater than max_time_difference_.The method throws an
   * exception when more than max_time_server_errors_ tests fail.
   *
   * @exception TsaTimeCheckException if the time check goes wrong
   * @see #setMaxTimeDifference(long)
   * @see #setServerToTest(int)
   */

  public void checkAgainstRandomTimeServers() throws TsaTimeCheckException
  {
    int errors = 0;
    
    for (int i=0; i<server_to_test_; i++)
    {
      // nextInt()%size lies in (-size, size), and abs maps it to [0, size). Draws repeat, so one
      // server can be tested twice per round. The table must be non-empty.
      NtpConnection my_server = (NtpConnection)time_server_.elementAt(Math.abs(random_.nextInt()%time_server_.size()));
      
      long normal_time = 0;
      long my_connection_time = 0;
      
      try
      {
	Reporter.printScreen("Retrieving time from time server!",
			     Reporter.WRITE_TO_DISC,
			     Reporter.WRITE_DATE,
			     Reporter.FULL_DEBUG);
	// Server time is read before local time, the same order as in processUrl, so the stored
	// correction has the same meaning.
	normal_time = my_server.getTime().getTime();
	
	Reporter.printScreen("Retrieving actual local time!",
			     Reporter.WRITE_TO_DISC,
			     Reporter.WRITE_DATE,
			     Reporter.FULL_DEBUG);
	my_connection_time = new Date().getTime();
	
	Reporter.printScreen("Calculating time difference!",
			     Reporter.WRITE_TO_DISC,
			     Reporter.WRITE_DATE,
			     Reporter.FULL_DEBUG);
	// The average offset from construction is removed first. With correction +500 and a new offset
	// +700, the deviation is 200.
	if( Math.abs(my_connection_time - normal_time - time_divergence_correction_)
	    > max_time_difference_
	  )
	{ errors++; }
      }
      catch (Exception e) { errors++; }
    }
   
    // With max 1 and three tests, two failures throw.
    if( errors > max_time_server_errors_ )
    { throw new TsaTimeCheckException("Internal clock missmatch time server times"); }

  }


  //////////////////////////PRIVATE DATA////////////////////////////////////////
  /**
   * Time sum is the sum of the time difference observed during intial tests.
   */
  protected long time_sum_;

  /**
   * Average time difference to the time servers, calculated during
   * construction.
   */
  protected long time_divergence_correction_;

  /**
   * Random number generator used to select test time server before each test.
   */
  protected Random random_;

  /**
   * Table containing the connections to the accepted TimeServers.
   */
  protected Vector time_server_;

  /**
   * This maximum time difference in miliseconds between the local time
   * and the time server.
   */
  protected long max_time_difference_ = TsaProperties.DEFAULT_MAX_TIME_DIFFERENCE;

  /**
   * This variable indicates how many time servers are used each time a connection is tested
   */
  protected int server_to_test_ = TsaProperties.DEFAULT_SERVER_TO_TEST;

  /**
   * This is the number of serious errors allowed
   */
  protected int max_time_server_errors_ = TsaProperties.DEFAULT_MAX_TIME_SERVER_ERRORS;

  ////////////////////////////CONSTRUCTORS/////////////////////////////////////////


  /**
   * Constructor
   */
  public TimeServerAdministration (String file_name)
                                  throws TsaTimeServerNotAvailableException
    {
      // Limits are reset to the defaults, so the file is always read and filtered with them.
      // Setters only act after construction.
      max_time_difference_ = TsaProperties.DEFAULT_MAX_TIME_DIFFERENCE;
      server_to_test_ = TsaProperties.DEFAULT_SERVER_TO_TEST;
      max_time_server_errors_ = TsaProperties.DEFAULT_MAX_TIME_SERVER_ERRORS;

      time_sum_ = 0;
      // Placeholder until the average is computed. It remains when server_to_test_ is 0.
      time_divergence_correction_ = Long.MAX_VALUE;
      time_server_ = new Vector();
      random_ = new Random();

      // When 0, no file is read and the table stays empty.
      if (server_to_test_ > 0)
	{
	  Reporter.printScreen("Getting the available time servers!",
			       Reporter.WRITE_TO_DISC,
			       Reporter.WRITE_DATE,
			       Reporter.FULL_DEBUG);
	  try { readTimeServerFile(file_name); }
	  catch (IOException ie)
	    { throw new TsaTimeServerNotAvailableException(ie.getMessage()); }

	  Reporter.printScreen("Check the number of time servers available!",
			       Reporter.WRITE_TO_DISC,
			       Reporter.WRITE_DATE,
			       Reporter.FULL_DEBUG);

	  // Counts only servers accepted by processUrl.
	  if( time_server_.size() < server_to_test_ )
	    { throw new TsaTimeServerNotAvailableException("Too few time servers available"); }

	  Reporter.printScreen("Calculating the actual time divergence!",
			       Reporter.WRITE_TO_DISC,
			       Reporter.WRITE_DATE,
			       Reporter.FULL_DEBUG);

	  // Size is non-zero here because it is at least server_to_test_. Long division truncates, so
	  // sum 1001 over 2 servers gives 500.
	  time_divergence_correction_ = (time_sum_ / (time_server_.size()));
	  Reporter.printScreen("Time divergence: "+time_divergence_correction_,
			       Reporter.WRITE_TO_DISC,
			       Reporter.WRITE_DATE,
			       Reporter.NO_DEBUG);
	}
      else
	{
	  Reporter.printScreen("No time server checks made!",
			       Reporter.WRITE_TO_DISC,
			       Reporter.WRITE_DATE,
			       Reporter.NO_DEBUG);
	}
    }

  /**
   * Leaves time_server_ and random_ null. A subclass must set them before checking.
   */
  protected TimeServerAdministration () { time_divergence_correction_ = Long.MAX_VALUE; }

}
