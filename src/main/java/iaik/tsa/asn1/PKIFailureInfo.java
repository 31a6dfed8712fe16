package iaik.tsa.asn1;

import iaik.asn1.ASN;
import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.BIT_STRING;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;

/**
 * <p>
 * Internal class: The class implements the PKIFailureInfo structure defined in RFC3161:
 * 
 * <pre>
 *   PKIFailureInfo ::= BIT STRING
 * </pre>
 * 
 * </p>
 * 
 */
public class PKIFailureInfo implements ASN1Type{

    /**
     * Kept as text of '0' and '1' characters; the index of a character is the bit number used by
     * the _POS constants.
     */
    protected String failure_info_ = INITIAL_STATE;

    /**
     * "0" contains no '1', so testFailureInfoBounds would reject it and toString prints no
     * description for it.
     */
    protected static final String INITIAL_STATE = "0";

    public static final String SYSTEM_FAILURE_TEXT = "the request cannot be handled due to system failure";

    public static final String ADD_INFO_NOT_AVAILABLE_TEXT = "the additional information requested could not be understood or is not available";

    public final static String UNACCEPTED_EXTENSION_TEXT = "the requested extension is not supported by the TSA";

    public final static String UNACCEPTED_POLICY_TEXT = "the requested TSA policy is not supported by the TSA";

    public static final String TIME_NOT_AVAILABLE_TEXT = "the TSA's time source is not available";

    public static final String BAD_DATA_FORMAT_TEXT = "the data submitted has the wrong format";

    public static final String BAD_REQUEST_TEXT = "transaction not permitted or supported";

    public static final String BAD_ALG_TEXT = "unrecognized or unsupported Algorithm Identifier";

    /**
     * Each constant has its only '1' at the matching _POS index; for example, BAD_DATA_FORMAT
     * "000001" has it at index 5.
     */
    public static final String SYSTEM_FAILURE = "00000000000000000000000001";

    public static final String ADD_INFO_NOT_AVAILABLE = "000000000000000001";

    public final static String UNACCEPTED_EXTENSION = "00000000000000001";

    public final static String UNACCEPTED_POLICY = "0000000000000001";

    public static final String TIME_NOT_AVAILABLE = "000000000000001";

    public static final String BAD_DATA_FORMAT = "000001";

    public static final String BAD_REQUEST = "001";

    public static final String BAD_ALG = "1";

    /**
     * Only these eight bit numbers are accepted as the first set bit.
     */
    public static final int SYSTEM_FAILURE_POS = 25;

    public static final int ADD_INFO_NOT_AVAILABLE_POS = 17;

    public final static int UNACCEPTED_EXTENSION_POS = 16;

    public final static int UNACCEPTED_POLICY_POS = 15;

    public static final int TIME_NOT_AVAILABLE_POS = 14;

    public static final int BAD_DATA_FORMAT_POS = 5;

    public static final int BAD_REQUEST_POS = 2;

    public static final int BAD_ALG_POS = 0;

    /**
     * Creates a new PKIFailureInfo object. If the supplied value not in the range of legal values, an <code>IllegalArgumentExc</code>
     * is thrown.
     * 
     * @param failureInfo the failure info.
     * @exception IllegalArgumentException if the supplied failure info is not in the allowed range.
     * 
     */
    public PKIFailureInfo(String failureInfo) throws IllegalArgumentException{

        // The check comes before the assignment, so a rejected value is never stored.
        testFailureInfoBounds(failureInfo);
        failure_info_ = failureInfo;
    }

    /**
     * Creates a new PKIFailureInfo object from a supplied ASN.1 PKIFailureInfo.
     * 
     */
    public PKIFailureInfo(ASN1Object fromObj) throws CodingException{
        try{
            parsePKIFailureInfoData(fromObj);
        }catch(CodingException exc){
            resetClassState();
            throw exc;
        }
    }

    /**
     * Creates a new empty PKIFailureInfo object.
     *  
     */
    protected PKIFailureInfo(){
    }

    /**
     * Returns a <code>String</code> representation of the PKIFailureInfo.
     * 
     * @return the string representation of the PKIFailureInfo
     * 
     */
    public String toString(){
        StringBuffer s = new StringBuffer();
        s.append("\nPKIFailureInfo: " + String.valueOf(failure_info_) + "\n");

        // Only the first '1' selects the description; later set bits add nothing to the text.
        int i = failure_info_.indexOf('1');
        if(i == BAD_ALG_POS){
            s.append(BAD_ALG_TEXT);
        }else if(i == BAD_REQUEST_POS){
            s.append(BAD_REQUEST_TEXT);
        }else if(i == BAD_DATA_FORMAT_POS){
            s.append(BAD_DATA_FORMAT_TEXT);
        }else if(i == TIME_NOT_AVAILABLE_POS){
            s.append(TIME_NOT_AVAILABLE_TEXT);
        }else if(i == UNACCEPTED_POLICY_POS){
            s.append(UNACCEPTED_POLICY_TEXT);
        }else if(i == UNACCEPTED_EXTENSION_POS){
            s.append(UNACCEPTED_EXTENSION_TEXT);
        }else if(i == ADD_INFO_NOT_AVAILABLE_POS){
            s.append(ADD_INFO_NOT_AVAILABLE_TEXT);
        }else if(i == SYSTEM_FAILURE_POS){
            s.append(SYSTEM_FAILURE_TEXT);
        }
        s.append("\n");
        return s.toString();
    }

    /**
     * Returns the {@link iaik.asn1.ASN1Object} of the PKIFailureInfo.
     * 
     * @return the {@link iaik.asn1.ASN1Object}.
     * 
     * @see iaik.asn1.ASN1Type
     */
    public ASN1Object toASN1Object(){
        return generateASN1Object();
    }

    /**
     * Ensures, whether the supplied failure info is in the correct range. If this is not the case, <code>IllegalArgumentException</code> is
     * thrown.
     * 
     * @param failureInfo the value to check.
     * 
     * @exception IllegalArgumentException if the supplied value is out of the valid range.
     */
    protected void testFailureInfoBounds(String failureInfo) throws IllegalArgumentException{

        // Only the lowest set bit is checked: "1000001" passes as BAD_ALG even though bit 6 is
        // also set. A null argument throws NullPointerException here.
        int i = failureInfo.indexOf('1');
        if( !(i == BAD_ALG_POS || i == BAD_REQUEST_POS || i == BAD_DATA_FORMAT_POS
        || i == TIME_NOT_AVAILABLE_POS || i == UNACCEPTED_POLICY_POS
        || i == UNACCEPTED_EXTENSION_POS || i == ADD_INFO_NOT_AVAILABLE_POS
        || i == SYSTEM_FAILURE_POS)){
            throw new IllegalArgumentException("Illegale FailureInfo value.");
        } 
    }

    /**
     * Sets the new failure info. If the supplied value not in the range of legal values, an <code>IllegalArgumentExc</code> is thrown.
     * 
     * @param failureInfo the new failure info to set.
     * @exception IllegalArgumentException if the supplied failure info is not in the allowed range.
     * 
     */
    public void setFailureInfo(String failureInfo) throws IllegalArgumentException{

        // This is the same check the constructor and decoding apply, so all three paths accept the
        // same values.
        testFailureInfoBounds(failureInfo);
        failure_info_ = failureInfo;
    }

    /**
     * Resets the state of the internal variables to the initial state.
     *  
     */
    protected void resetClassState(){

        failure_info_ = INITIAL_STATE;

    }

    /**
     * Transforms the supplied ASN.1 PKIFailureInfo object back to the internal representation and stores it.
     * 
     * @param fromObj the ASN.1 PKIFailureInfo object that is stored in this object.
     * @exception CodingException if the supplied object cannot be parsed to a PKIFailureInfo.
     * @see iaik.asn1.ASN1Object
     */
    protected void parsePKIFailureInfoData(ASN1Object fromObj) throws CodingException{

        if( !fromObj.isA(ASN.BIT_STRING)){
            throw new CodingException("No PKIFailureInfo!");
        }

        try{
            // The field is overwritten before the bounds check, which is why decode resets it on
            // failure.
            failure_info_ = ((BIT_STRING)fromObj).getBinaryString();
        }catch(NumberFormatException exc){
            // Mapped to CodingException, so callers deal with one exception type when decoding.
            throw new CodingException("No BIT_STRING!");
        }

        try{
            // Decoded values must meet the same rule as setFailureInfo, so an unknown bit number
            // is refused.
            testFailureInfoBounds(failure_info_);
        }catch(IllegalArgumentException exc){
            throw new CodingException("Wrong failure info field value: " + String.valueOf(failure_info_));
        }

    }

    /**
     * Returns the failure info settings.
     * 
     * @return the failure info settings.
     *  
     */
    public String getFailureInfo(){
        return failure_info_;
    }

    /**
     * Returns the encoded PKIFailureInfo.
     * 
     * @return the encoded PKIFailureInfo
     */
    public byte[] getEncoded(){
        return DerCoder.encode(generateASN1Object());
    }

    /**
     * Generates the ASN.1 object.
     *  
     */
    protected BIT_STRING generateASN1Object(){
        return new BIT_STRING(failure_info_);
    }

    /**
     * Parses an {@link iaik.asn1.ASN1Object}and sets the new PKIFailureInfo member.
     * 
     * @param fromObj the object to set the PKIFailureInfo member.
     * @exception CodingException if the supplied {@link iaik.asn1.ASN1Object}does not represent a valid {@link PKIFailureInfo}object.
     *  
     */
    public void decode(ASN1Object fromObj) throws CodingException{
        try{
            // Reset first so the previous value never survives, and reset again on failure because
            // parsing may already have changed the field.
            resetClassState();
            parsePKIFailureInfoData(fromObj);
        }catch(CodingException exc){
            resetClassState();
            throw exc;
        }
    }

}
