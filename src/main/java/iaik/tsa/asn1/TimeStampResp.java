package iaik.tsa.asn1;

import iaik.asn1.ASN;
import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.SEQUENCE;
import iaik.cms.CMSException;
import iaik.tsa.utils.Reporter;

/**
 * <p>TimeStampResp implementation, defined in RFC-3161.<br>
 * <p>
 * <pre>
 * TimeStampResp ::= SEQUENCE  {
 *      status           PKIStatusInfo,
 *      timeStampToken   ContentInfo  OPTIONAL  }
 * </pre>
 */
public class TimeStampResp implements ASN1Type
{

    protected PKIStatusInfo status_ = null;
    protected TimeStampToken time_stamp_token_ = null;

    // constants
    protected static final int PKI_STATUS_INFO_POS = 0;
    /**
     * Only status and the optional timeStampToken may appear.
     */
    protected static final int NUMBER_OF_MAX_COMPONENTS = 2;
    /**
     * status is mandatory.
     */
    protected static final int NUMBER_OF_MIN_COMPONENTS = 1;


    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("\nTimeStampResp\n");
        // Throws if status_ is null.
        sb.append("PKIStatusInfo: ").append(status_.toString()).append("\n");
        if (time_stamp_token_ instanceof TimeStampToken) {
            // The token is printed through the ContentInfo representation it inherits.
            sb.append("TimeStampToken: ").append(time_stamp_token_.toString()).append("\n");
        }
        sb.append("ASN.1: \n");
        try {
            sb.append((new ASN1(generateASN1Object())).toString());
        } catch (CodingException | CMSException e) {
            Reporter.printScreen(e.toString(), Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG);
        }
        return sb.toString();
    }

    /** Get the TimeStampResp ASN.1 object */
    public ASN1Object toASN1Object()
    {
        try {
            return generateASN1Object();
        } catch (CMSException e) {
            throw new InternalError("TimeStampToken cannot be encoded: " + e.toString());
        }
    }

    /** Set the PKIStatusInfo field in the TimeStampResp, must be set
     * @param status PKIStatusInfo
     * @exception IllegalArgumentException if the PKIStatusInfo field is not set
     */
    public void setPKIStatusInfo(PKIStatusInfo status) throws IllegalArgumentException
    {
        if (status instanceof PKIStatusInfo) {
            status_ = status;
        }
        else {
            throw new IllegalArgumentException("PKIStatusInfo must be set");
        }
    }

    /** Sets the TimeStampToken in the TimeStampResp
     * @param time_stamp_token TimeStampToken
     */
    public void setTimeStampToken(TimeStampToken time_stamp_token)
            throws IllegalArgumentException
    {
        if (time_stamp_token instanceof TimeStampToken) {
            time_stamp_token_ = time_stamp_token;
        }
        else {
            throw new IllegalArgumentException("TimeStampToken must be set");
        }
    }

    protected void resetClassState()
    {
        status_ = null;
        time_stamp_token_ = null;
    }


    /** Parses a TimeStampResp:
     * <pre>
     *   TimeStampResp ::= SEQUENCE  {
     *      status                  PKIStatusInfo,
     *      timeStampToken          ContentInfo  OPTIONAL  }
     * </pre>
     */
    protected void parseTimeStampRespData(ASN1Object data)
            throws CodingException
    {
        if (!data.isA(ASN.SEQUENCE)) {
            throw new CodingException("No TimeStampResp!");
        }

        SEQUENCE tsresp_seq = (SEQUENCE) data;

        // check number of elements
        if (tsresp_seq.countComponents() < NUMBER_OF_MIN_COMPONENTS) {
            throw new CodingException("Too few elements.");
        }
        if (tsresp_seq.countComponents() > NUMBER_OF_MAX_COMPONENTS) {
            throw new CodingException("Too many elements.");
        }

        // The status is always at index 0, and its parse errors propagate unchanged.
        status_ = new PKIStatusInfo(tsresp_seq.getComponentAt(PKI_STATUS_INFO_POS));

        // pos of the next element to be processed
        int pos = 1;

        // A response with only a status, e.g. a rejection, ends here without a token.
        if (pos == tsresp_seq.countComponents()) {
            return;
        }

        // TimeStampToken OPTIONAL
        if (tsresp_seq.getComponentAt(pos).isA(ASN.SEQUENCE)) {
            try {
                time_stamp_token_ = new TimeStampToken(tsresp_seq.getComponentAt(pos));
                pos++;
            }
            catch (CMSException e) {
                // CMS failures are converted so callers handle a single exception type.
                throw new CodingException(e.getMessage());
            }

        }

        // The same message is used whenever components remain unconsumed.
        if (pos != tsresp_seq.countComponents()) {
            throw new CodingException("No TimeStampResp!");
        }

    }

    /** Returns the TimeStampToken contained in this TimeStampResp, null if not present */
    public TimeStampToken getTimeStampToken()
    {
        return time_stamp_token_;
    }

    /** Returns the PKIStatusInfo */
    public PKIStatusInfo getPKIStatusInfo()
    {
        return status_;
    }

    public byte[] getEncoded() throws CMSException
    {
        return DerCoder.encode(generateASN1Object());
    }

    /** Generates the TimeStampResp:
     * <pre>
     *  TimeStampResp ::= SEQUENCE  {
     *    status          PKIStatusInfo,
     *    timeStampToken  ContentInfo  OPTIONAL  }

     * </pre>
     */
    protected SEQUENCE generateASN1Object() throws CMSException
    {
        SEQUENCE time_stamp_resp = new SEQUENCE();

        // PKIStatusInfo status
        time_stamp_resp.addComponent(status_.toASN1Object());

        //  ContentInfo timeStampToken OPTIONAL
        if (time_stamp_token_ != null) {
            try {
                time_stamp_resp.addComponent(time_stamp_token_.toASN1Object());
            } catch (CMSException e) {
                // If the token fails to encode, the trace is printed and the error passed on: a
                // response with the status only would claim a token it does not hold.
                e.printStackTrace();
                throw e;
            }
        }

        return time_stamp_resp;

    }

    public void decode(ASN1Object object) throws CodingException
    {
        try {
            resetClassState();
            parseTimeStampRespData(object);
        }
        catch (CodingException e) {
            resetClassState();
            // The error is also printed to standard output before being rethrown.
            System.out.println(e.toString());
            throw e;
        }
    }

    /**
     * TimeStampResp constructor
     * @param status sets a mandatory PKIStatusInfo
     * @exception IllegalArgumentException if the PKIStatusInfo field is not set
     */
    public TimeStampResp(PKIStatusInfo status) throws IllegalArgumentException
    {
        if (status instanceof PKIStatusInfo) {
            status_ = status;
        }
        else {
            throw new IllegalArgumentException("PKIStatusInfo must be set");
        }
    }


    /** Constructor for RESP */
    public TimeStampResp(ASN1Object resp) throws CodingException
    {
        try {
            // State is reset so a failed parse leaves no partial fields.
            resetClassState();
            parseTimeStampRespData(resp);
        }
        catch (CodingException e) {
            resetClassState();
            throw e;
        }
    }


    protected TimeStampResp()
    {
    }
}
