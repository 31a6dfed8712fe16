package iaik.tsa.asn1;

import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.CodingException;
import iaik.asn1.ObjectID;
import iaik.cms.CMSParsingException;
import iaik.cms.Content;
import iaik.cms.ContentInfo;
import iaik.cms.SignedData;
import iaik.tsa.TsaCodingException;

/**
 * TimeStampToken for TSA.
 *
 * An asn1/TimeStampToken is a CMS/SignedData object signed over a fixed content type.
 * The encapsulated ContentInfo is denoted in this case as TSTInfo, and it is only a regular  
 * ContentInfo (without structural constrains provided by the SignedData).
 * <p>
 * <pre>
 *  TimeStampToken ::= ContentInfo
 *    -- contentType is id-signedData ([CMS])
 *    -- content is SignedData ([CMS])
 * </pre>
 */
public class TimeStampToken extends ContentInfo
{

    /**
     * Maps id_ct_TSTInfo to TSTInfo so ContentInfo parsing can build a TSTInfo for that type.
     */
    static {
        // registration of the id-ct-TSTInfo content type
        ContentInfo.register(TSTInfo.id_ct_TSTInfo, TSTInfo.class);
    }


  /**
  * Get the encapsulated TSTInfo
  * @return TSTInfo the TSTInfo encapsulated in this TimeStampToken
  * @exception TsaCodingException if the internal encoded TSTInfo could not be decoded
  */
  public TSTInfo getTSTInfo() throws TsaCodingException {
    // Stays null when the content is neither a TSTInfo nor a SignedData encapsulating one.
    TSTInfo ti = null;
    try {
        // the content itself is a TSTInfo
        if (getContentType().equals(ObjectID.tstInfo)) {
            ti = (TSTInfo)getContent(); 
        }
        
        // the content is a SignedData whose encapsulated content is a TSTInfo
        else if(getContentType().equals(ObjectID.pkcs7_signedData)) {
            SignedData sd = (SignedData)getContent();                
            if(sd.getEncapsulatedContentType().equals(ObjectID.tstInfo)) {
            	// decode the encapsulated content directly from the signed data
            	ASN1 tst_data = new ASN1(sd.getContent());
            	// The TSTInfo is decoded from the raw encapsulated bytes rather than from a
            	// registered content object.
            	ti = new TSTInfo(tst_data.toASN1Object());
            };
        }
        return(ti);
    } catch (CodingException ce) {
        throw new TsaCodingException("Error getting TSTInfo: "+ce.toString());
    }
  }
  
  // constructors
  
  public TimeStampToken(Content ts_signed_data) {
      super(ts_signed_data);
  }

  public TimeStampToken(ObjectID content_type) throws CMSParsingException {
    super(content_type);
  }

  /**
   * Parses an encoded ContentInfo; CMS parse errors propagate to the caller.
   */
  public TimeStampToken(ASN1Object content_info) throws CMSParsingException {
    super(content_info);
  }
 
}
