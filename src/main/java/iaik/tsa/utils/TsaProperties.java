package iaik.tsa.utils;

import iaik.asn1.structures.AlgorithmID;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class TsaProperties {

	/**
	 * Flag, indicating whether this properties are already initialized with 
	 * properties loaded from a file or not.
	 */
	protected boolean initialized = false;
    //---------------------------------------------------------------------
    // client properties
    //---------------------------------------------------------------------        
    /** Format to display the time date */
    public static String TIME_DATE_FORMAT;    
    /** nonce length */
    public static int NONCE_LENGTH;
    /** requested policy identifier */
    public static String REQ_POLICY_ID;
    /** request policy */
    public static boolean REQ_POLICY;
    /** true to request TSA certificate, false otherwise */
    public static boolean CERT_REQUEST;
    /** true to display all response fields */
    public static boolean DETAILED_DISPLAY;    
    /** Format of the TSA time, yyyyMMddHHmmss'Z' */
    public static String TSA_TIME_FORMAT;
    /** the accuracy value for microseconds */
    public static int ACCURACY_MICROS;
    /** the accuracy value for milliseconds */
    public static int ACCURACY_MILLIS;
    /** the accuracy value for seconds */
    public static int ACCURACY_SECONDS;
    /** defines when next check is done */
    public static int NEXT_TIME_CHECK;
    /** default time zone used for all tests */
    public static String DEFAULT_TIME_ZONE;
    /** default maximum allowed time difference */
    public static int DEFAULT_MAX_TIME_DIFFERENCE;
    /** default time out for all connect timeouts */
    public static int DEFAULT_TIME_OUT;
    /** default number of server errors allowed */
    public static int DEFAULT_MAX_TIME_SERVER_ERRORS;
    /** default server to test */
    public static int DEFAULT_SERVER_TO_TEST;
    /** address of the TCP server */
    public static String REDIRECT_TO_TCP_SERVER;
    /** certificate password */
    public static String CERT_PASS;
    /** default path to the binary log files */
    public static String BINARY_LOG_PATH;    
    /** default path to the certificate file */
    public static String CERT_FILE_PATH;     
    /** default time server list path */
    public static String TIME_SERVER_LIST;    
    /** default path to the action log files */
    public static String ACTION_LOG_PATH;
    /** server policy identifier */
    public static String SERVER_POLICY_ID;
    /** debug level for logging stuff */
    public static int DEBUG_LEVEL;
    /** TSA Protocol Version */
    public static int PROTOCOL_VERSION;
    /** maximum length of requested data */
    public static int MAX_INPUT_DATA;
    /** maximum time out - default timeout 60 seconds */
    public static int MAX_TIME_OUT;
    /** default hash algorithm */
    public static AlgorithmID DEFAULT_ALGORITHM;
    /** name of the default security provider */
    public static String DEFAULT_PROVIDER;
    /** show extended messages */
    public static boolean SHOW_EXTENDED_MESSAGE;
    
    /** private static reference to the loaded properties */
	private static Properties properties = null;
	
	static {
		// Built-in defaults, used until loadProperties succeeds and overwritten field by field by
		// applyProperties.
		SHOW_EXTENDED_MESSAGE = false;
		DEFAULT_PROVIDER = "IAIK";
		DEFAULT_ALGORITHM = AlgorithmID.sha1;
		// Timeouts and time values are in milliseconds: 60000 here is 60 seconds.
		MAX_TIME_OUT = 60000;
		MAX_INPUT_DATA = 100000;
		PROTOCOL_VERSION = 1;
		DEBUG_LEVEL = 5;
		SERVER_POLICY_ID = "";
		ACTION_LOG_PATH = "C:/";
		BINARY_LOG_PATH = "C:/";
		CERT_FILE_PATH = "C:/";
		TIME_SERVER_LIST = "C:/";
		CERT_PASS = "";
		REDIRECT_TO_TCP_SERVER = "";
		DEFAULT_SERVER_TO_TEST = 0;
		DEFAULT_MAX_TIME_SERVER_ERRORS = 10;
		DEFAULT_TIME_OUT = 1000;
		DEFAULT_MAX_TIME_DIFFERENCE = 2000;
		DEFAULT_TIME_ZONE = "UTC";
		NEXT_TIME_CHECK = 1000;
		ACCURACY_SECONDS = 10;
		ACCURACY_MILLIS = 1;
		ACCURACY_MICROS = 1;
		TSA_TIME_FORMAT = "yyyyMMddHHmmss'Z'";
		DETAILED_DISPLAY = false;
		CERT_REQUEST = false;
		REQ_POLICY = false;
		REQ_POLICY_ID = "";
		NONCE_LENGTH = 64;
		TIME_DATE_FORMAT = "[dd.MM.yyyy|HH:mm:ss] ";
	}
	
	/**
	 * Testmethod, used to show if the given paths might be true absolute or not.
	 * If there is one false path, method returns false.
	 * 
	 * @return true if everything is o.k., false otherwhise
	 */
	protected static boolean testAbsolutePath() {
		if ( ! (new File(ACTION_LOG_PATH)).isDirectory() ) return false;
		if ( ! (new File(BINARY_LOG_PATH)).isDirectory() ) return false;
		if ( ! (new File(TIME_SERVER_LIST)).isFile() ) return false;
		if ( ! (new File(CERT_FILE_PATH)).isFile() ) return false;
		return true;
	}
	
	/**
	 * Copies the values of the loaded properties into the class fields.
	 */
	private static void applyProperties(){
		// Boolean.parseBoolean is true only for "true" in any case; a missing key or any other text
		// gives false rather than an error.
		SHOW_EXTENDED_MESSAGE = Boolean.parseBoolean(properties.getProperty("SHOW_EXTENDED_MESSAGE"));
		// String properties are copied as returned, so a missing key sets the field to null,
		// replacing the static default; the paths and the date format, which loading itself uses,
		// keep their value.
		DEFAULT_PROVIDER = properties.getProperty("DEFAULT_PROVIDER");
		String value = properties.getProperty("DEFAULT_ALGORITHM");
		// Any value starting with "SHA" (case-sensitive) selects SHA-1; only "MD5" in any case
		// selects MD5; a missing or unknown value also falls back to SHA-1.
		if ( (value != null) && (value.startsWith("SHA")) ) {
			DEFAULT_ALGORITHM = AlgorithmID.sha1;
		} else if ( (value != null) && (value.equalsIgnoreCase("MD5")) ) {
			DEFAULT_ALGORITHM = AlgorithmID.md5;
		} else {
			DEFAULT_ALGORITHM = AlgorithmID.sha1;
		}
		// A missing key or non-numeric text keeps the field's value.
		MAX_TIME_OUT = getIntProperty("MAX_TIME_OUT", MAX_TIME_OUT);
		PROTOCOL_VERSION = getIntProperty("PROTOCOL_VERSION", PROTOCOL_VERSION);
		DEBUG_LEVEL = getIntProperty("DEBUG_LEVEL", DEBUG_LEVEL);
		SERVER_POLICY_ID = properties.getProperty("SERVER_POLICY_ID");
		ACTION_LOG_PATH = properties.getProperty("ACTION_LOG_PATH", ACTION_LOG_PATH);
		BINARY_LOG_PATH = properties.getProperty("BINARY_LOG_PATH", BINARY_LOG_PATH);
		CERT_FILE_PATH = properties.getProperty("CERT_FILE_PATH", CERT_FILE_PATH);
		TIME_SERVER_LIST = properties.getProperty("TIME_SERVER_LIST", TIME_SERVER_LIST);
		CERT_PASS = properties.getProperty("CERT_PASS");
		REDIRECT_TO_TCP_SERVER = properties.getProperty("REDIRECT_TO_TCP_SERVER");
		DEFAULT_SERVER_TO_TEST = getIntProperty("DEFAULT_SERVER_TO_TEST", DEFAULT_SERVER_TO_TEST);
		DEFAULT_MAX_TIME_SERVER_ERRORS = getIntProperty("DEFAULT_MAX_TIME_SERVER_ERRORS", DEFAULT_MAX_TIME_SERVER_ERRORS);
		DEFAULT_TIME_OUT = getIntProperty("DEFAULT_TIME_OUT", DEFAULT_TIME_OUT);
		DEFAULT_MAX_TIME_DIFFERENCE = getIntProperty("DEFAULT_MAX_TIME_DIFFERENCE", DEFAULT_MAX_TIME_DIFFERENCE);
		DEFAULT_TIME_ZONE = properties.getProperty("DEFAULT_TIME_ZONE");
		NEXT_TIME_CHECK = getIntProperty("NEXT_TIME_CHECK", NEXT_TIME_CHECK);
		ACCURACY_SECONDS = getIntProperty("ACCURACY_SECONDS", ACCURACY_SECONDS);
		ACCURACY_MILLIS = getIntProperty("ACCURACY_MILLIS", ACCURACY_MILLIS);
		ACCURACY_MICROS = getIntProperty("ACCURACY_MICROS", ACCURACY_MICROS);
		TSA_TIME_FORMAT = properties.getProperty("TSA_TIME_FORMAT");
		DETAILED_DISPLAY = Boolean.parseBoolean(properties.getProperty("DETAILED_DISPLAY"));
		NONCE_LENGTH = getIntProperty("NONCE_LENGTH", NONCE_LENGTH);
		CERT_REQUEST = Boolean.parseBoolean(properties.getProperty("CERT_REQUEST"));
		REQ_POLICY = Boolean.parseBoolean(properties.getProperty("REQ_POLICY"));
		REQ_POLICY_ID = properties.getProperty("REQ_POLICY_ID");
		TIME_DATE_FORMAT = properties.getProperty("TIME_DATE_FORMAT", TIME_DATE_FORMAT);
	}
	
	/**
	 * Returns the number the loaded properties hold for <code>key</code>, or <code>value</code>
	 * if the key is missing or its text is not a number.
	 */
	private static int getIntProperty(String key, int value) {
		try {
			return Integer.parseInt(properties.getProperty(key));
		} catch (NumberFormatException e) {
			return value;
		}
	}
	
	/**
	 * Method transforms the <code>path</code> (which might be a relative path)
	 * setting directly before '<code>\</code>' or '<code>./</code>' or 
	 * whatever, to an absolute path. If the path is already absolute, the
	 * returned value will be the same as the given <code>path</code>.
	 * Example: <code>./config</code>, <code>myConfigs/</code> becomes 
	 * <code>C:\\home\\my\\path\\config</code>, 
	 * <code>C:\\home\\my\\path\\myConfigs\\</code>.
	 * 
	 * @param path a valid path - can be relative or absolute
	 * @return an absolute path
	 */
	protected static String normalizePath(String path){
		File file = new File(path);
		if (file.isAbsolute()){
			return path;
		}
		// a pseudo absolute path
		File pseudo = new File("");
		String out = "";
		// The base is the working directory plus the separator; e.g. a working directory "C:\work"
		// gives "C:\work\".
		String tempPath = (new StringBuffer(pseudo.getAbsolutePath())).append(File.separator).toString();
		// A "./" path yields the joined path with no trailing separator, e.g. "./config" becomes
		// "C:\work\config".
		if (path.startsWith("./")){
			File file1 = new File((new StringBuffer(tempPath)).append(path.substring(2, 
											path.length())).toString());
			out = file1.getAbsolutePath();
		} else {
			File file2 = new File((new StringBuffer(tempPath)).append(path).toString());
			// Any other relative path is treated as a directory and gets a trailing separator,
			// e.g. "myConfigs" becomes "C:\work\myConfigs\".
			out = (new StringBuffer(file2.getAbsolutePath())).append(File.separator).toString();
		}
		return out;
	}
	
	/**
	 * This method is used to load properties out of a properties file and
	 * setting the class field parameter to these properties.
	 * 
	 * @param path The Path where the resources to load are placed (properties).
	 */
	public static void loadProperties(String path)
	{
		// A fresh Properties object replaces any earlier one, so nothing from a previous load
		// survives into this one.
		properties = new Properties();
        try {
            FileInputStream in = new FileInputStream(normalizePath(path));
            try {
                properties.load(in);
            } finally {
                in.close();
            }
            applyProperties();
            // Paths are made absolute only when all four already exist as seen from the working
            // directory: both log paths must be directories and both list and certificate paths
            // must be files. If any check fails, the raw configured strings are kept and handed to
            // the Reporter unchanged.
            if (testAbsolutePath()) {
                getPathInformation();
            }

            // initialize reporter
            Reporter.setActionLogFilePath(ACTION_LOG_PATH);
            Reporter.setBinaryLogFilePath(BINARY_LOG_PATH);
            Reporter.setDebugLevel(DEBUG_LEVEL);
            Reporter.printScreen(
            		"Reporter initialized! Logfile directories: " + ACTION_LOG_PATH, 
            		Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.NO_DEBUG);
        } catch (IOException e) {
            Reporter.printScreen("Couldn't load property file - using default " +
                        "property set!\nReason: " + e.toString(), 
                        Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.NO_DEBUG);
        }
	}
	
	/**
	 * Method is used to append the specific path information to all
	 * possible relative paths.
	 * Absolute paths and paths containing '<code>:</code>' are taken as absolute.
	 */
	protected static void getPathInformation() {
		// project path
		File file = new File("");
		String projectPath = "";;
		// Ensures projectPath ends with exactly one separator so a relative name can be appended
		// directly, e.g. "C:\work" plus "logs" gives "C:\work\logs".
		if (file.toString().endsWith(File.separator)) {
			projectPath = file.getAbsolutePath();
		} else {
			projectPath = (new StringBuffer(file.getAbsolutePath())).append(File.separator)
					.toString();
		}
		// setting up ACTION_LOG_PATH
		if (ACTION_LOG_PATH.startsWith("./")) {
			File file1 = new File( (new StringBuffer(projectPath)).append(
					ACTION_LOG_PATH.substring(2, ACTION_LOG_PATH.length()))
					.toString());
			ACTION_LOG_PATH = file1.getAbsolutePath();
		} else {
			// An absolute value or one containing ':' is taken as already absolute and only gets a
			// trailing separator; e.g. "D:\logs" becomes "D:\logs\".
			if (ACTION_LOG_PATH.indexOf(":") > -1 || new File(ACTION_LOG_PATH).isAbsolute()) {
				File file1 = new File(ACTION_LOG_PATH);
				ACTION_LOG_PATH = (new StringBuffer(file1.getAbsolutePath())).append(
						File.separator).toString();
			} else {
				File file1 = new File( (new StringBuffer(projectPath)).append(
						ACTION_LOG_PATH).toString());
				ACTION_LOG_PATH = (new StringBuffer(file1.getAbsolutePath())).append(
						File.separator).toString();
			}
		}
		// setting up BINARY_LOG_PATH
		if (BINARY_LOG_PATH.startsWith("./")) {
			File file1 = new File( (new StringBuffer(projectPath)).append(
					BINARY_LOG_PATH.substring(2, BINARY_LOG_PATH.length()))
					.toString());
			BINARY_LOG_PATH = file1.getAbsolutePath();
		} else {
			if (BINARY_LOG_PATH.indexOf(":") > -1 || new File(BINARY_LOG_PATH).isAbsolute()) {
				File file1 = new File(BINARY_LOG_PATH);
				BINARY_LOG_PATH = (new StringBuffer(file1.getAbsolutePath())).append(
						File.separator).toString();
			} else {
				File file1 = new File( (new StringBuffer(projectPath)).append(
									BINARY_LOG_PATH).toString());
				BINARY_LOG_PATH = (new StringBuffer(file1.getAbsolutePath())).append(
						File.separator).toString();
			}
		}
		// setting up TIME_SERVER_LIST
		if (TIME_SERVER_LIST.startsWith("./")) {
			File file1 = new File( (new StringBuffer(projectPath)).append(
					TIME_SERVER_LIST.substring(2, TIME_SERVER_LIST.length()))
					.toString());
			TIME_SERVER_LIST = file1.getAbsolutePath();
		} else {
			if (TIME_SERVER_LIST.indexOf(":") > -1 || new File(TIME_SERVER_LIST).isAbsolute()) {
				File file1 = new File(TIME_SERVER_LIST);
				TIME_SERVER_LIST = (new StringBuffer(file1.getAbsolutePath()))
						.append(File.separator).toString();
			} else {
				File file1 = new File( (new StringBuffer(projectPath)).append(
						TIME_SERVER_LIST).toString());
				TIME_SERVER_LIST = file1.getAbsolutePath();
			}
		}
		// setting up CERT_FILE_PATH
		if (CERT_FILE_PATH.startsWith("./")) {
			File file1 = new File( (new StringBuffer(projectPath)).append(
					CERT_FILE_PATH.substring(2, CERT_FILE_PATH.length()))
					.toString());
			CERT_FILE_PATH = file1.getAbsolutePath();
		} else {
			if (CERT_FILE_PATH.indexOf(":") > -1 || new File(CERT_FILE_PATH).isAbsolute()) {
				File file1 = new File(CERT_FILE_PATH);
				CERT_FILE_PATH = (new StringBuffer(file1.getAbsolutePath()))
						.append(File.separator).toString();
			} else {
				File file1 = new File( (new StringBuffer(projectPath)).append(
					CERT_FILE_PATH).toString());
				CERT_FILE_PATH = file1.getAbsolutePath();
			}
		}
	}
	
	/**
	 * Only static members are used, so instances are not normally needed; the protected
	 * constructor still lets subclasses be created.
	 */
	protected TsaProperties() {}
}
