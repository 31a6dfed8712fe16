package iaik.tsa.asn1;

import iaik.asn1.ASN;
import iaik.asn1.ASN1;
import iaik.asn1.ASN1Object;
import iaik.asn1.ASN1Type;
import iaik.asn1.CodingException;
import iaik.asn1.DerCoder;
import iaik.asn1.SEQUENCE;
import iaik.asn1.UTF8String;
import iaik.tsa.utils.Reporter;

import java.util.Vector;

/**
 * <p>
 * Internal class: The class implements the PKIFreeText structure defined in RFC3161:
 * 
 * <pre>
 *   PKIFreeText ::= SEQUENCE SIZE (1..MAX) OF UTF8String
 * </pre>
 * 
 * </p>
 */
public class PKIFreeText implements ASN1Type{

	/**
	 * Strings in SEQUENCE order: index i corresponds to component i.
	 */
	Vector texts;
	
	/**
	 * SIZE (1..MAX): an empty SEQUENCE is invalid.
	 */
	protected static final int NUMBER_OF_MIN_COMPONENTS = 1;

	/**
	 * Creates a new PKIFreeText object. It contains at least one string.
	 * 
	 * @param text the text added to PKIFreeText.
	 * @exception IllegalArgumentException if <code>text</code> does not represent a String.
	 */
	public PKIFreeText(String text) throws IllegalArgumentException{
		// instanceof is false for null, so a null text is rejected.
		if(text instanceof String){
			texts = new Vector();
			texts.addElement(text);
		}else{
		  throw new IllegalArgumentException("Text must be set");    
		}
	}

	/**
	 * Creates a new PKIFreeText object from an ASN.1 PKIFreeText.
	 * @param fromObj the PKIFreeText ASN.1 object.
	 */
	public PKIFreeText(ASN1Object fromObj) throws CodingException{
		// Created before parsing so that resetClassState can clear it when parsing fails.
		texts = new Vector();
		try {
			parsePKIFreeTextData(fromObj);
		} catch(CodingException exc){
			resetClassState();
			throw exc;
		}
	}
	
	/**
	 * Creates a new empty PKIFreeText object.
	 */
	protected PKIFreeText(){
	}
	
	/**
	 * Returns a <code>String</code> representation of the PKIFreeText.
	 */
	public String toString(){
		StringBuffer s = new StringBuffer();
		s.append("\nPKIFreeText\n");
		for(int i=0; i < texts.size(); i++){
		  s.append("[" + String.valueOf(i) + "] " + (String)texts.elementAt(i) + "\n");
		}
		s.append("ASN.1: \n");
		try{
		  ASN1 asn = new ASN1(generateASN1Object());
		  s.append(asn.toString());
		
		} catch (CodingException exc) { 
		  Reporter.printScreen(exc.toString(), Reporter.WRITE_TO_DISC, Reporter.WRITE_DATE, Reporter.FULL_DEBUG); 
		}
		return s.toString();
	}

	/**
	 * Returns the {@link iaik.asn1.ASN1Object} of the PKIFreeText. This returns a copy
	 * of the internal ASN.1 object which reflect the value of the PKIFreeText.
	 * 
	 * @return the ASN.1 object.
	 * 
	 * @see iaik.asn1.ASN1Type
	 */
	public ASN1Object toASN1Object(){
		return generateASN1Object();
	}

	/**
	 * Sets the text at the given index.
	 * 
	 * @param text the text.
	 * @param index the index.
	 *
	 * @exception ArrayIndexOutOfBoundsException if the index is out of range.
	 */
	public void setStringAt(String text, int index) throws ArrayIndexOutOfBoundsException{
		// This only replaces an existing entry; the index must be at least 0 and below getSize().
		texts.setElementAt(text, index);
	}
	
	/**
	 * Resets the state of the internal variables to the initial state.
	 */
	protected void resetClassState(){
	  texts.removeAllElements();
	}
	
	/**
	 * Transforms the supplied ASN.1 PKIFreeText object back to the internal
	 * representation and stores it.
	 * @param fromObj the ASN.1 PKIFreeText object that is stored in this object.
	 * @exception CodingException if the supplied object cannot be parsed to a PKIFreeText.
	 */
	protected void parsePKIFreeTextData(ASN1Object fromObj) throws CodingException{
	  if( !fromObj.isA(ASN.SEQUENCE) ){
	    throw new CodingException("No PKIFreeText!");
	  }
	    
	  SEQUENCE sequ = (SEQUENCE)fromObj;
	  int countElems = sequ.countComponents();
	  
	  if (countElems < NUMBER_OF_MIN_COMPONENTS) {
	    throw new CodingException("To few elements.");
	  }
	  
		ASN1Object freeText = null;
		for (int i = 0; i < countElems; i++) {
		  freeText = sequ.getComponentAt(i);
		  // Every component must be a UTF8String; the first other type aborts, and the strings
		  // added so far are dropped by the caller's reset.
		  if( !freeText.isA(ASN.UTF8String)){
		    throw new CodingException("No UTF8String in PKIFreeText!");
		  }
		  texts.addElement((String)((UTF8String)freeText).getValue());
		}    
	}

	/**
	 * Returns the String at the given index.
	 * 
	 * @param index the index.
	 * @return the String.
	 * @exception ArrayIndexOutOfBoundsException if the index is out of range.
	 */
	public String getStringAt(int index) throws ArrayIndexOutOfBoundsException{
		return (String)texts.elementAt(index);
	}
	
	/**
	 * Gets the number of strings in PKIFreeText.
	 * 
	 * @return the number of strings is returned.
	 */
	public int getSize(){
	  return texts.size();
	}
	
	/**
	 * Returns the encoded PKIFreeText.
	 * @return the encoded PKIFreeText
	 */
	public byte[] getEncoded(){
	  return DerCoder.encode(generateASN1Object());
	}
	
	/**
	 * Generates the ASN.1 object.
	 */
	protected SEQUENCE generateASN1Object(){
	  SEQUENCE sequ = new SEQUENCE();
	  // Components are written in Vector order, so the indices stay the same after a round trip.
	  for(int i = 0; i< texts.size(); i++){
	  	sequ.addComponent(new UTF8String((String)texts.elementAt(i)));  
	  }
	  return sequ;
	}
	
	/**
	 * Parses an {@link iaik.asn1.ASN1Object} and sets the new PKIFreeText member. 
	 * @param fromObj the object to set the PKIFreeText member.
	 * @exception CodingException if the supplied {@link iaik.asn1.ASN1Object} does
	 *            not represent a valid {@link PKIFreeText} object.
	 * @see iaik.asn1.ASN1Type
	 */
	public void decode(ASN1Object fromObj) throws CodingException{
	  try{
	    // Cleared first, because parsing appends to the existing Vector instead of replacing it.
	    resetClassState();
	    parsePKIFreeTextData(fromObj);
	  } catch(CodingException exc){
	    resetClassState();
	    throw exc;
	  }
	}

	/**
	 * Addes a new UTF String to the PKIFreeText.
	 * @param text the text to be added.
	 */
	public void AddString(String text) {
		// Appends after the existing strings; earlier indices are unchanged.
		texts.addElement(text);
	}

}
