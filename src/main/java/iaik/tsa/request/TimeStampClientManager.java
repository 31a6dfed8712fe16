package iaik.tsa.request;

import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.ObjectID;
import iaik.asn1.structures.AlgorithmID;
import iaik.security.provider.IAIK;
import iaik.tsa.Reminder;
import iaik.tsa.TsaException;
import iaik.tsa.TsaParseException;
import iaik.tsa.TsaTokenCompromiseException;
import iaik.tsa.TsaUnacceptedExtensionsException;
import iaik.tsa.TsaUnacceptedPolicyException;
import iaik.tsa.asn1.MessageImprint;
import iaik.tsa.asn1.TimeStampReq;
import iaik.tsa.asn1.TimeStampResp;
import iaik.tsa.connections.TsaClientConnection;
import iaik.tsa.connections.TsaFormatException;
import iaik.tsa.utils.ExtendedVerification;
import iaik.tsa.utils.Reporter;
import iaik.tsa.utils.TsaProperties;
import iaik.tsa.utils.TsaUtil;

import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.Random;

/**************************************************************
 * Class TimeStampClientManager. This class contains the operations
 * needed to create a time stamp request, send it over a given
 * connection and decode, verify and display the response.<p>
 * The following steps are needed to create a time stamp request:
 * <pre>
 * <code>
 * TimeStampClientManager client_manager = new TimeStampClientManager(); // create the manager
 * TimeStampReq time_stamp_req = null;
 * byte[] raw_data = {'a','b','c','d'}; // get the raw data
 * time_stamp_req = client_manager.generateTimeStampReq(raw_data);
 * client_manager.displayTimeStampReq(time_stamp_req); // display the time stamp request
 * </code>
 * </pre>
 *
 ***************************************************************
 */
public class TimeStampClientManager {
  /*************************************************************
   * Whether the IAIK provider has already been registered
   *************************************************************
   */
  protected static boolean iaik_provider_added = false;

  /*************************************************************
   * Internal stuff needed for time stamp request
   *************************************************************
   */
  protected Random rand_nonce_ = null;

  static {
    // Creating Reminder is required. Any Throwable ends the whole JVM with exit status 1, not only
    // this class.
    try {
      new Reminder();
    }
    catch (Throwable t) {
      t.printStackTrace();
      System.err.println("Class iaik.tsa.Reminder not found! going to exit.");
      System.exit(1);
    }
  }


  /*************************************************************
   * Verifies whether a given time stamp response complies with the
   * corresponding time stamp request. An exception is thrown
   * if the verification fails.
   *
   *       The data is as follows:
   *       --------------------------------------------
   *       @param ts_resp the time stamp response.
   *       @param ts_req the corresponding request.
   *       @param extended_verification_ an extended verification.
   *       @exception  TsaUnacceptedExtensionsException if an unsupported extension is present in the TSTInfo.
   *       @exception  TsaUnacceptedPolicyException if an unsupported policy was used.
   *       @exception  TsaTokenCompromiseException if the TimeStampResp is compromised.
   *       @exception  TsaException if an unknown error occours.
   *
   *************************************************************
   */
  public void verifyTimeStampResp(TimeStampResp ts_resp,
                                  TimeStampReq ts_req,
                                  ExtendedVerification extended_verification_)
      throws TsaUnacceptedExtensionsException, TsaUnacceptedPolicyException,
            TsaTokenCompromiseException, TsaException {
    Reporter.printScreen("Verifying the time stamp response!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    TsaUtil.verifyTimeStampResp(ts_resp, ts_req, extended_verification_);
  }

  /********************************************************************************
   * Signs a given time stamp request. Sends the encoded request over the
   * given connection and returns a byte array filled with the response of the server.
   *
   *      The data is as follows:
   *      --------------------------------------------
   *      @param ts_req the time stamp request.
   *      @param connection the connection used to send the request.
   *      @return byte[] the server response.
   *      @exception TsaFormatException error during format of response.
   *      @exception IOException if an IO error occoures.
   *      @see iaik.tsa.connections
   *
   *********************************************************************************
   */
  public byte[] signTimeStampReq(TimeStampReq ts_req, TsaClientConnection connection)
      throws TsaFormatException, IOException {
    // The request is DER encoded and sent as-is. Despite the method name, nothing is signed on the
    // client side. The raw reply is returned undecoded.
    byte[] response = connection.sendAndReceiveData(ts_req.getEncoded());
    System.out.println("Time stamp response received!");
    return response;
  }

  /*****************************************************************************
   * Returns a message imprint (message digest) of the given raw data.
   *
   *      The data is as follows:
   *      -------------------------
   *      @param algorithm_id_ the algorithm id used to create the message digest.
   *      @param raw_data_ the data for which the message digest will be created.
   *      @return MessageImprint the actual message imprint.
   *      @exception NoSuchProviderException if an error occours during getting the IAIK provider.
   *      @exception NoSuchAlgorithmException if the system does not support the algorithm required.
   *
   ******************************************************************************
   */
  protected MessageImprint getMessageImprint(AlgorithmID algorithm_id_, byte[] raw_data_)
      throws NoSuchProviderException, NoSuchAlgorithmException {
    Reporter.printScreen("Creating the message digest!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    // The digest name comes from the AlgorithmID, and the configured provider is requested
    // explicitly. A missing provider raises NoSuchProviderException instead of falling back to
    // another provider.
    MessageDigest message_digest = MessageDigest.getInstance(algorithm_id_.getName(), TsaProperties.DEFAULT_PROVIDER);

    Reporter.printScreen("Creating the hashed message!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    byte[] hashed_message = message_digest.digest(raw_data_);

    Reporter.printScreen("Creating a new message imprint!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    // The imprint keeps the algorithm together with the hash, so the server can recompute the same
    // digest.
    return new MessageImprint(algorithm_id_, hashed_message);
  }

  /******************************************************************************
   * Generates a <code>TimeStampReq</code> with the method arguments provided
   * as well as the algorithm identifier, nonce and the requested policy identifier.
   *
   *       The data is as follows:
   *       -------------------------
   *       @param raw_data the raw data for which a <code>TimeStampReq</code> will be generated.
   *       @return TimeStampReq the time stamp request generated.
   *
   *******************************************************************************
   */
  public TimeStampReq generateTimeStampReq(byte[] raw_data) {
    TimeStampReq time_stamp_req = null;
    Reporter.printScreen("Generating time stamp request!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    try {
      // Both lookup failures mean the configured provider or algorithm is unusable. They become an
      // InternalError rather than a checked exception for callers.
      time_stamp_req = new TimeStampReq(getMessageImprint(TsaProperties.DEFAULT_ALGORITHM, raw_data));
    }
    catch (NoSuchAlgorithmException nsae) {
      throw new InternalError("The IAIK provider library is not installed correctly");
    }
    catch (NoSuchProviderException nspe) {
      throw new InternalError("The IAIK provider library is not installed correctly");
    }

    Reporter.printScreen("Generating the nonce!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    // A new SecureRandom is created for each request. rand_nonce_ keeps only the most recent one.
    rand_nonce_ = new SecureRandom();

    Reporter.printScreen("Adding the nonce to the time stamp request!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    // The nonce is uniform over 0 to 2^NONCE_LENGTH - 1 and is never negative. For example, with
    // NONCE_LENGTH 64 it fits in 8 bytes.
    time_stamp_req.setNonce(new BigInteger(TsaProperties.NONCE_LENGTH, rand_nonce_));

    Reporter.printScreen("Set the certificate request field to: " + TsaProperties.CERT_REQUEST, Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    time_stamp_req.setCertReq(TsaProperties.CERT_REQUEST);

    // A policy is requested only when it is enabled and a non-empty identifier is set. Otherwise
    // the field is left out and the server applies its own policy.
    if ( (TsaProperties.REQ_POLICY == true) && (TsaProperties.REQ_POLICY_ID != null) && (!TsaProperties.REQ_POLICY_ID.equals(""))) {
      // ObjectID parses the configured dotted string. A malformed value fails here while the
      // request is being built.
      time_stamp_req.setTSAPolicyID(new ObjectID(TsaProperties.REQ_POLICY_ID));
      Reporter.printScreen("Set the policy request field to: " + TsaProperties.REQ_POLICY_ID, Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    }

    Reporter.printScreen("Time stamp request generated!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);

    System.out.println("Time stamp request generated!");
    return time_stamp_req;
  }

  /*********************************************************************************
   * Displays the <code>TimeStampResp</code> and its children in detail.
   *
   *      The data is as follows:
   *      ------------------------------
   *      @param tsr the time stamp response to be displayed.
   *      @exception TsaTokenCompromiseException if the time stamp token is broken.
   *
   **********************************************************************************
   */
  public void displayTimeStampResp(TimeStampResp tsr) throws TsaTokenCompromiseException {
    Reporter.printScreen("Displaying the time stamp response!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    TsaUtil.displayTimeStampResp(tsr);
  }

  /*********************************************************************************
   * Display the actual <code>TimeStampReq</code> in detail,
   *
   *      The data is as follows:
   *      --------------------------
   *      @param ts_req the time stamp request to be displayed.
   *
   **********************************************************************************
   */
  public void displayTimeStampReq(TimeStampReq ts_req) {
    Reporter.printScreen("Displaying the time stamp request!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    TsaUtil.displayTimeStampReq(ts_req);
  }

  /**************************************************************************************
   * Decode the given data (in DER) to receive the original TimeStampResp.
   *
   *       The data is as follows:
   *       --------------------------------------------
   *       @param tsr_raw_data the data to be decoded as TSP response.
   *       @return TimeStampResp the decoded time stamp response.
   *       @exception TsaParseException if an error occours during parsing.
   *
   ****************************************************************************************
   */
  public TimeStampResp decodeTimeStampResp(byte[] tsr_raw_data) throws TsaParseException {
    TimeStampResp ts_resp = null;
    Reporter.printScreen("Decode the time stamp response!", Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
    try {
      // The whole byte array is decoded as one DER object and then mapped onto the response
      // structure.
      ts_resp = new TimeStampResp(DerCoder.decode(tsr_raw_data));
    }
    catch (CodingException ce) {
      Reporter.printScreen(ce.toString(), Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
      throw new TsaParseException(ce.toString());
    }
    return ts_resp;
  }

  /****************************************************************
   * Constructor for TimeStampClientManager.
   *
   ****************************************************************
   */
  public TimeStampClientManager() {
    // The static flag ensures the provider is added once per class. It is not guarded across
    // threads.
    if (!iaik_provider_added) {
      IAIK.addAsProvider(TsaProperties.SHOW_EXTENDED_MESSAGE);
      iaik_provider_added = true;
    }

    System.out.println("");
    System.out.println("IAIK Time Stamping Client (C) 2002");
    System.out.println("");
  }
}
