package com.garlevel.dmsapi;

import java.io.Serializable;
import java.util.Locale;
import java.util.Vector;

/**
 * This Class is used to retrieve the XML List. It has methods hasMoreElements()
 * and skip() to iterate through the list. You can retrieve the Data for a
 * particular Tag by passing the Tag to getVal function.
 * 
 * <br>
 * DMSXmlResponse object has a method to returns the DMSXmlList.
 * 
 */
public class DMSXmlList implements Serializable
{

	static final long serialVersionUID = 1L;
    Vector<String>   vctXMLList = null;
	int    nCurrentPos             = 0;

	/**
	 * Splits strXML into one entry per loop element, each kept with its own start and end tags.
	 * Indexes are found in a lower-case copy and then applied to the original text, so tags match
	 * regardless of case while entries keep their case. An empty string gives an empty list.
	 */
	DMSXmlList(String strXML, String strLoopTag) {
        vctXMLList = new Vector<String>();
        
        if (!"".equals(strXML))	{
		    int nElementStart = 0, nElementEnd = 0;
            String strStartTag = "<" + strLoopTag.toLowerCase(Locale.ENGLISH) + ">";
            String strEndTag = "</" + strLoopTag.toLowerCase(Locale.ENGLISH) + ">";            
            String strXMLLowerCase = strXML.toLowerCase(Locale.ENGLISH);

            while (nElementStart < strXML.length())				
	        {     
                nElementStart = strXMLLowerCase.indexOf(strStartTag,nElementStart);
                if (nElementStart == -1) return;

                nElementEnd = strXMLLowerCase.indexOf(strEndTag, nElementStart);
                if (nElementEnd == -1) return;

                // 3 plus the tag length spans the closing tag: for "Item", "</item>" is 7
                // characters. Scanning resumes right after it and stops at the first start or end
                // tag that has no match.
                vctXMLList.add( strXML.substring(nElementStart, nElementEnd + 3 + strLoopTag.length()) );
                nElementStart = nElementEnd + strLoopTag.length() + 3;			
            }
        }
    }

    /**
     * Reinitializes the list. Next call to the list will return the first
     * element of the list
     */
	public void reInitialize() {
		// On an empty list the position is left as it is.
		if (vctXMLList.size() > 0)
			nCurrentPos = 0;
	}

    /**
     * Reinitializes depending on the parameter passed i.e isAscending = true
     * to iterate from the first element, else from the last element.
     * 
     * @param isAscending
     *            boolean
     */
    public void reInitialize(boolean isAscending) {
        if(isAscending)
            reInitialize();
        else
            reInitializeDesc();        
    }
    
    /**
     * Reinitializes the list from the last element
     */
    public void reInitializeDesc(){
        if(vctXMLList.size() > -1)
            nCurrentPos = vctXMLList.size() - 1;               
    }
    
    /**
     * Retrieves the Lower-Level Entities(i.e Inner Nested elements) of the
     * current tag. Inner Nested element should be a list and they should have
     * same Tag name. If the list is a N Level or not a list then the behavior is
     * undefined. Returns the List of the Nested entities
     * 
     * @param strContainerTag -
     *            Tag which contains Nested elements
     * @param strLoopTag -
     *            Tag which contains only one Element
     * @return DMSXmlList - DMSXmlList of the Nested elements
     */
    public DMSXmlList createList(String strContainerTag, String strLoopTag)	{
        // createList reads the current entry, so the position must be valid. 2 plus the tag length
        // skips the container's opening tag, for example 6 for "<List>".
        String  strXML = vctXMLList.get(nCurrentPos);
        int  nElementStart = strXML.toLowerCase(Locale.ENGLISH).indexOf("<" + strContainerTag.toLowerCase(Locale.ENGLISH) + ">");
                
        if (nElementStart == -1)
            return new DMSXmlList("",strLoopTag );
        
        nElementStart = nElementStart + 2 + strContainerTag.length();
        
        int nElementEnd = strXML.toLowerCase(Locale.ENGLISH).indexOf("</" + strContainerTag.toLowerCase(Locale.ENGLISH) + ">", nElementStart);       
                
        return new DMSXmlList(strXML.substring(nElementStart,nElementEnd),strLoopTag);          
    }
    
	public String toString() {
        if(nCurrentPos >= 0 && nCurrentPos < vctXMLList.size())
            return vctXMLList.get(nCurrentPos);
        else
            return "";
    }
    
    /**
     * Returns true if the list has more elements depending on the parameter
     * passed i.e isAscending = true to iterate ascending, else descending.
     * 
     * @param isAscending
     *            boolean
     * @return boolean
     */
    public boolean hasMoreElements(boolean isAscending) {
        if(isAscending)
            return hasMoreElements();
        else
            return hasMoreElementsDesc();        
    }
    
    /**
     * Returns true if the list has more elements
     * 
     * @return boolean
     */
    public boolean hasMoreElements() {
        if (nCurrentPos < vctXMLList.size())
            return true;
        else
            return false;
    }

    /**
     * Returns true if the list has more elements, considering the elements to be
     * arranged in a descending order
     * 
     * @return boolean
     */
    public boolean hasMoreElementsDesc(){
        if(nCurrentPos > -1)
            return true;
        else
            return false;        
    }
    
    /**
     * Makes the list point to the next element
     */
	public void skip() {
		// Ascending iteration stops one past the last element, where hasMoreElements turns false.
		if ((vctXMLList.size() > 0) && (nCurrentPos < vctXMLList.size()))
			nCurrentPos++;
    }

    /**
     * Makes the list point to the next element depending on the parameter
     * passed i.e isAscending = true to move forward, else backward.
     * 
     * @param isAscending
     *            boolean
     */
    public void skip(boolean isAscending) {
        if (isAscending)
            skip();
        else
            skipDesc();
    }

    /**
     * Makes the list point to the previous element, for iterating in
     * descending order.
     */
    public void skipDesc(){
        // There is no lower bound here. hasMoreElementsDesc turns false once the position drops
        // below 0.
        if(vctXMLList.size() > 0)
            nCurrentPos--;        
    }
    
    /**
     * To retrive the value of the currently pointed element of the list
     * 
     * @param strTag String
     * @return String - value
     */
	public String getVal(String strTag) {
		// Call only while hasMoreElements is true; valid positions run from 0 to size - 1. The
		// value is the text between the first matching start tag and the first matching end tag.
		String strXML = vctXMLList.get(nCurrentPos);
		if ("".equals(strXML))
			return "";
		int nElementStart = strXML.toLowerCase(Locale.ENGLISH).indexOf("<" + strTag.toLowerCase(Locale.ENGLISH) + ">");
		if (nElementStart == -1)
			return "";
		int nElementEnd = strXML.toLowerCase(Locale.ENGLISH).indexOf("</" + strTag.toLowerCase(Locale.ENGLISH) + ">");
		if (nElementEnd == -1)
			return "";
		return strXML.substring(nElementStart + strTag.length() + 2, nElementEnd);
	}

    /**
     * To retrive the number of elements stored in the DMSXmlList
     * @return int - Size
     */
	public int getSize() {
		if (vctXMLList != null)
			return vctXMLList.size();
		else
			return 0;
	}
    
    /**
     * To add a collection of XML elements into the current object
     * @param list elements to add
     */
    public void addAll(Vector<String> list) {
        // A null argument is ignored.
        if(vctXMLList != null && list != null)
        	vctXMLList.addAll(list);    
    }
    
    /**
     * This function can be used to get the elements of the DMSXmlList as a vector and move through all data 
     * @return Vector<String> - elements of the list
     */
    public Vector<String> getVectorList() {
		// Returns the list's own vector, so changes made through it show up in getSize and in
		// iteration.
		return vctXMLList;
    }
}
