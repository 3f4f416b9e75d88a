package com.garlevel.MailViewer.checkmessages;

import com.garlevel.MailViewer.util.MessageHeaders;
import com.garlevel.MailViewer.util.UtilityFunctions;
import com.garlevel.eworkstyle.supportbeans.EWNGLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.StringTokenizer;

import netscape.messaging.mime.MIMEBasicPart;
import netscape.messaging.mime.MIMEException;
import netscape.messaging.mime.MIMEMessage;
import netscape.messaging.mime.MIMEMessagePart;
import netscape.messaging.mime.MIMEMultiPart;
import netscape.messaging.mime.MIMEParser;

public class NewMessageParserRecurs 
{
    private String sMsgFile;			// Message File to parse
    private String sOutDir; 			// Attachments are to be written in this dir
    /**
     * False until the main .nmsg file has been started; while false, the next basic part becomes
     * the message body, and after that basic parts become alternative content or attachments.
     * Reset on entering an embedded rfc822 message.
     */
    private boolean msgHeaderRead=false;
	/**
	 * Set once the outermost message's headers are read, so embedded messages leave the msgHdrs
	 * fields as they are.
	 */
	private boolean topHeadersRead=false;
    /**
     * Header markup of the latest MIMEMessage visited, written at the head of the main file.
     */
    private String sXMLHeaders="";
    private static final int sBuffSize=10240;
    private int messageCount=1;
	/**
	 * One copy buffer of sBuffSize bytes, reused by every write loop in showObject.
	 */
	private byte [] bytData;
	/**
	 * Holds the exception text when a multipart loop stops on a MIMEException.
	 */
	private String errStatus="";
	/**
	 * Name part of the message path, used in every main output file name.
	 */
	private String mainFile="";
    /**
     * Caller's header holder; may be null, and then header values go only into the markup.
     */
    private MessageHeaders msgHdrs=null;
	/**
	 * True while the second and later children of a multipart/alternative are visited, so the next
	 * basic part is appended as Htmlcontent instead of saved as an attachment.
	 */
	private boolean boolAltenative=false;
	private String fileSep = System.getProperty("file.separator");

    /**
     * Constructor
     * @param msgFileToParse: Message file to parse
     * @param outDir: Output Directory. Attachments are written in this dir 
     */
    public NewMessageParserRecurs(String msgFileToParse,String outDir)
    {
        sMsgFile = msgFileToParse;
        sOutDir = outDir;
		// Output names are appended straight to sOutDir, so it must end with a separator: "out"
		// becomes "out/" where the separator is '/'.
		if(!sOutDir.endsWith(fileSep)){
			sOutDir = sOutDir+fileSep;
		}

		// With no separator in the path, lastIndexOf gives -1 and substring(0) keeps the whole
		// path as the name.
		int index = sMsgFile.lastIndexOf(fileSep);
        mainFile  = sMsgFile.substring(index+1);

		//Setting Disc Buffer Size
		bytData = new byte[sBuffSize];
    }

    /**
     * Parses the whole file and returns showObject's status for the top-level message: "1" on
     * success, otherwise "0", "0::reason", "FAILURE", the parser's message or a "Parser:file not
     * found::" text. The given holder is kept in msgHdrs for header copying.
     */
    public String parseEntireMessageFile(MessageHeaders msgHdr) 
	{
		
		MIMEParser p = new MIMEParser();
        msgHdrs = msgHdr;
        MIMEMessage msg = null;
		FileInputStream input=null;
	  try{
            input = new FileInputStream(sMsgFile);
          try{
                msg = p.parseEntireMessage(input);
            }catch(MIMEException mime){
			
				EWNGLogger.debug("",mime,"");
				String errMsg = mime.getMessage();

				// Matched on the exact message text; any other parser error is returned as its raw
				// message.
				if(errMsg.equals("Error: Unsupported Partial SubType")){
					errMsg = handlePartialSubType();
					
					return errMsg;
				}
				return mime.getMessage();
			}
            // The top-level message is numbered "1"; a single-part body becomes "1.0" and the
            // children of a multipart body become "1.0", "1.1", and so on.
            String sRetVal = showObject(msg,"1");
            input.close();
            return sRetVal;
        }catch(FileNotFoundException ex){
            EWNGLogger.debug("",ex,"");
            return "Parser:file not found::"+ex.getMessage();
        }catch(IOException e){
           	EWNGLogger.debug("",e,"");
            return "0::"+e.getMessage();
        }finally{
			// Runs on every path, including the early returns from the MIME catch, so the stream
			// is closed either way.
			try{
                if(input!=null){
			
					input.close();
				}
			}catch(IOException e){
				EWNGLogger.debug("",e,"");
			}
		}
    }

    /**
     * Dispatches on the runtime type of o and returns a status string. A message builds header
     * markup and recurses into its body, a basic part writes its data, a multipart recurses into
     * each child, and a message part recurses only for rfc822. Null gives "0", an unmatched type
     * gives "1", and the results of child calls inside multipart loops are not checked.
     */
    private String showObject(Object o, String multiPartNo)
    {
		InputStream in=null;
		
		if (o == null) 
		{
			return "0";
		
		}

		if (o instanceof MIMEMessage)
        {
			MIMEMessage m = (MIMEMessage)o;
			
			try{
				String sHeader = m.getHeader("From");
				if(sHeader==null){
					// Plain assignment, so each message visited, embedded ones included, starts a
					// fresh header string. Values are escaped for the markup but passed raw to
					// msgHdrs.
					sXMLHeaders = "<From>Not Specified</From>";
					sHeader ="Not Specified";
				}else{
					sXMLHeaders = "<From>"+escapeXml(sHeader)+"</From>";
				}
				if(msgHdrs!=null && !topHeadersRead)
					msgHdrs.setFromFieldValue(sHeader);

				sHeader = m.getHeader("To");
				if(sHeader==null){
					sXMLHeaders += "<To>Not Specified</To>";
					sHeader ="Not Specified";
				}else{
					sXMLHeaders += "<To>"+escapeXml(sHeader)+"</To>";
				}
				if(msgHdrs!=null && !topHeadersRead)
					msgHdrs.setToFieldValue(sHeader);

				sHeader = m.getHeader("Subject");
				// An empty or all-whitespace subject both become "Not Specified"; otherwise the
				// trimmed value is stored.
				if(sHeader==null ||"".equals(sHeader)){
					sXMLHeaders += "<Subject>Not Specified</Subject>";
					sHeader ="Not Specified";
				}else{
					sHeader = sHeader.trim();
					if("".equals(sHeader)){
						sXMLHeaders += "<Subject>Not Specified</Subject>";
						sHeader ="Not Specified";
					}else{
						sXMLHeaders += "<Subject>"+escapeXml(sHeader)+"</Subject>";
					}
				}
				if(msgHdrs!=null && !topHeadersRead)
					msgHdrs.setSubjectFieldValue(sHeader);

				sHeader = m.getHeader("Date");
				if(sHeader==null){
					sXMLHeaders += "<Date>Not Specified</Date>";
					sHeader ="Not Specified";
				}else{
					sXMLHeaders += "<Date>"+escapeXml(sHeader)+"</Date>";
				}
				
								
				// The date for msgHdrs comes from the text after the last ';' of the Received
				// header, not from Date. Without Received or without ';', the current local time
				// is used, as day/month/year hour:minute:second with no zero padding.
				if(msgHdrs!=null && !topHeadersRead){
					
					sHeader = m.getHeader("Received");	
					
					String dateString ="";
					if(sHeader==null)
					{
						
						Calendar rightNow = Calendar.getInstance();
						dateString = Integer.toString(rightNow.get(Calendar.DATE))+"/"+ Integer.toString(rightNow.get(Calendar.MONTH) + 1)+"/"+Integer.toString(rightNow.get(Calendar.YEAR))+" "+Integer.toString(rightNow.get(Calendar.HOUR_OF_DAY))+":"+Integer.toString(rightNow.get(Calendar.MINUTE))+":"+Integer.toString(rightNow.get(Calendar.SECOND));					
					}
					else{
					
						//extract date which is after the last String ";"
						int iIndex = sHeader.lastIndexOf(";");
						if(iIndex==-1)
						{
							Calendar rightNow = Calendar.getInstance();
							dateString = Integer.toString(rightNow.get(Calendar.DATE))+"/"+ Integer.toString(rightNow.get(Calendar.MONTH) + 1)+"/"+Integer.toString(rightNow.get(Calendar.YEAR))+" "+Integer.toString(rightNow.get(Calendar.HOUR_OF_DAY))+":"+Integer.toString(rightNow.get(Calendar.MINUTE))+":"+Integer.toString(rightNow.get(Calendar.SECOND));
							
						}
						else
						{
							String rfc822Date = sHeader.substring(iIndex+1).trim();
							dateString = getConvertedDate(rfc822Date);
						}
					}			
					msgHdrs.setDateFieldValue(dateString);
					
				}

								

				sHeader = m.getHeader("Cc");
				// A missing Cc gives a single space in the markup and an empty string in msgHdrs,
				// unlike the other headers.
				if(sHeader==null){
					sXMLHeaders += "<Cc>"+" "+"</Cc>";
					sHeader ="";
				}else{
					sXMLHeaders += "<Cc>"+escapeXml(sHeader)+"</Cc>";
				}
				if(msgHdrs!=null && !topHeadersRead)
					msgHdrs.setCcFieldValue(sHeader);
							
				// Set after all five fields so they come from the same message; later messages
				// skip every msgHdrs write above.
				topHeadersRead = true;
				Object objType = m.getBody(false);
				String retVal = "";
				if(objType instanceof MIMEBasicPart){
					retVal = showObject(objType,multiPartNo+".0");
				}
				else{
					retVal = showObject(objType,multiPartNo);
				}
				return retVal;
			}catch(MIMEException e){
				EWNGLogger.debug("",e,"");
				return "0::"+e.getMessage();
			}
		}//end o instanceof MIMEMessage
		else if (o instanceof MIMEBasicPart)
		{
 			
			try{
				// Get the InputStream for the data part
				MIMEBasicPart m = (MIMEBasicPart)o;
				in = m.getBodyData();
				// A part without body data returns "0" without creating a file.
				if (in == null)
				{
					 return "0";
		
				}
				// Each copy loop stops after dataLen bytes or at end of stream, whichever comes
				// first.
				int dataLen = m.getMessageDataLen();
				// The first basic part starts the main file: header markup, then the raw body
				// bytes inside a Message element.
				if(!msgHeaderRead){
					try{
						// Set before the file is opened, so the body counts as taken even if
						// writing fails.
						msgHeaderRead=true;
						RandomAccessFile XMLfile = new RandomAccessFile(sOutDir+multiPartNo+"_"+"Main_"+mainFile+".nmsg","rw");
						XMLfile.writeBytes(sXMLHeaders);
						XMLfile.writeBytes("<Message>");
						int bytesRead=0,bytesWritten=0;
						while(bytesWritten!=dataLen){
							bytesRead = in.read(bytData);
							if(bytesRead==-1) break;
							XMLfile.write(bytData,0,bytesRead);
							bytesWritten+= bytesRead;
						}
						XMLfile.writeBytes("</Message>");
						XMLfile.close();
					}catch(IllegalArgumentException ex)
					{
						EWNGLogger.debug("",ex,"");
		
					}catch(IOException ex){
						EWNGLogger.debug("",ex,"");
					}
				}else{
					// Every alternative child is visited with the same number, so this opens the
					// same "<partNo>_Main_" file the first child created.
					if(boolAltenative){
						RandomAccessFile XMLfile = new RandomAccessFile(sOutDir+multiPartNo+"_"+"Main_"+mainFile+".nmsg","rw");
						// The pointer is 0 just after opening, so this seeks to the file length
						// and appends.
						XMLfile.seek(XMLfile.getFilePointer()+XMLfile.length());
						XMLfile.writeBytes("<Htmlcontent>");
						int bytesRead=0,bytesWritten=0;
						while(bytesWritten!=dataLen){
							bytesRead = in.read(bytData);
							if(bytesRead==-1) break;
							XMLfile.write(bytData,0,bytesRead);
							bytesWritten+= bytesRead;
						}
						XMLfile.writeBytes("</Htmlcontent>");
						XMLfile.close();
						// Cleared so only this one part is treated as alternative content; the
						// alternative loop sets it again before each later child.
						boolAltenative=false;
					}else{
						boolean nameFound=false;
						String attachFileName="";
						// The name is taken from a "name" parameter of Content-Type, else from a
						// "filename" parameter of Content-Disposition.
						String contentTypeParam = m.getContentTypeParams();
						if(contentTypeParam == null){
							contentTypeParam = m.getContentDispParams(); 
							if(contentTypeParam != null){
								int index = contentTypeParam.indexOf("filename");
								if(index != -1){
									// Adding 9 skips "filename=": filename="a.pdf" yields "a.pdf"
									// in quotes, and the quote strip below removes the first and
									// last characters to give a.pdf.
									attachFileName =contentTypeParam.substring(index+9, contentTypeParam.length());	
									if(attachFileName.startsWith("\"")) //and ends with "\""
										attachFileName =attachFileName.substring(1, attachFileName.length()-1);
									nameFound = true;
								}//end if
							}
						}else{
							int index = contentTypeParam.indexOf("name");
							if(index == -1){ //try to get filename
								contentTypeParam = m.getContentDispParams(); 
								if(contentTypeParam != null){
									int index1 = contentTypeParam.indexOf("filename");
									if(index1 != -1){
										attachFileName =contentTypeParam.substring(index1+9, contentTypeParam.length());	
										if(attachFileName.startsWith("\"")) //and ends with "\""
											attachFileName =attachFileName.substring(1, attachFileName.length()-1);
										nameFound = true;
									}//end if
								}//end if
							}else{ //if name param present
								// Adding 5 skips "name=", with the same quote stripping.
								attachFileName =contentTypeParam.substring(contentTypeParam.indexOf("name")+5, contentTypeParam.length());
								if(attachFileName.startsWith("\"")) //and ends with "\""
									attachFileName =attachFileName.substring(1, attachFileName.length()-1);
								nameFound = true;
							}//end else
						}//end else
	
						// Without a name, the first "UntitledN" from N=1 that does not exist in
						// the output directory is used; the check is made without the part-number
						// prefix or an extension. An extension is added only if the content-type
						// lookup returns one.
						if(!nameFound){
							File checkFile; //variable for checking whether file is present or not
							int j=1; //for naming document
							while(true){
								attachFileName = "Untitled"+j; //starting part of name
								//check whether file exists if not break from while loop
								checkFile = new File(sOutDir+attachFileName);
								if(checkFile.exists()){ //if yes then increment the count
									j++;
								}
								else{	 //else exit
									break;
								}
							}//endwhile
							//now set the extension to the file based on its content type
	
							String cntType = m.getContentType();
							String cntSubType = m.getContentSubType();
							String docExt = UtilityFunctions.getDocExtForContentType(cntType+"/"+cntSubType );
							if(docExt != null) //if extension found.
								attachFileName+="."+docExt ; // append the extension to name
						}//end if !nameFound
						// Keeps only the text after the last '/' or '\', so a name such as
						// "dir/x.txt" is written as "x.txt" inside sOutDir.
						attachFileName = getBaseFileName(attachFileName);
						try{
							// Attachment files are named "<partNo>_<name>", for example
							// "1.2_a.pdf".
							RandomAccessFile attachFile = new RandomAccessFile(sOutDir+multiPartNo+"_"+attachFileName,"rw");
							int bytesRead=0,bytesWritten=0;
							while(bytesWritten!=dataLen){
								bytesRead = in.read(bytData);
								if(bytesRead==-1) break;
								attachFile.write(bytData,0,bytesRead);
								bytesWritten+= bytesRead;
							}
							attachFile.close();
						}catch(IllegalArgumentException ex)
						{
							EWNGLogger.debug("",ex,"");
			
						}catch(IOException ex){
							EWNGLogger.debug("",ex,"");
						}
	
					}//end if else boolAlternative
				}//end if else msgHeaderRead
				// Write errors above are caught and only logged, so this point is still reached
				// and "1" returned.
				in.close(); //close the input stream
				return "1";
			}catch(MIMEException e){
				EWNGLogger.debug("",e,"");
				//put a blank entry in the xml file
				if(!msgHeaderRead){
					try{
						msgHeaderRead = true;
						RandomAccessFile XMLfile = new RandomAccessFile(sOutDir+multiPartNo+"_"+"Main_"+mainFile+".nmsg","rw");
						XMLfile.writeBytes(sXMLHeaders);
						XMLfile.writeBytes("<Message>");
						XMLfile.writeBytes("</Message>");
						XMLfile.close();
					}catch(IllegalArgumentException ex){
						EWNGLogger.debug("",ex,"");
					}catch(IOException ex){
						EWNGLogger.debug("",ex,"");
					}
				}
				return "0::"+e.getMessage();
			}catch(IOException ex){
				EWNGLogger.debug("",ex);
				return "0::"+ex.getMessage();
			}
		}//end o instanceof MIMEBasicPart
		else if(o instanceof MIMEMultiPart)
		{
			MIMEMultiPart m = (MIMEMultiPart)o;
			// With no children, the headers plus an empty Message are written directly under this
			// multipart's number, and msgHeaderRead is set.
			int count = m.getBodyPartCount();
			if (count > 0)
			{
				if("alternative".equals(m.getContentSubType())){
					boolAltenative = false;
					for(int i=0;i<count;i++){
						if(i>0)
							boolAltenative=true;
						try{
							Object part = m.getBodyPart(i,false);
							showObject(part,multiPartNo+".0");
						}catch(MIMEException ex){
							EWNGLogger.debug("",ex,"");
							errStatus = ex.getMessage();
							// A MIMEException on any child ends the loop; files written for
							// earlier children stay in place.
							return "FAILURE";
						}//end catch
					}//end for loop
				}else{
					// Child i gets the number parent.i, for example "1.0", "1.1" and "1.2" for a
					// three-part mixed body; the first basic part becomes the body and the others
					// become attachments.
					boolAltenative = false;
					for (int i=0; i<count; i++) 
					{
						try{
							Object part = m.getBodyPart(i,false);
							showObject(part,multiPartNo+"."+i);
						}catch(MIMEException e){
							EWNGLogger.debug("",e,"");
							errStatus = e.getMessage();
							return "FAILURE";
						} 
					}//end for
				}//end else
			}//end if count >0
			else{
				RandomAccessFile XMLfile=null;
				sXMLHeaders+="<Message> </Message>";
				msgHeaderRead = true;
				try{
					XMLfile = new RandomAccessFile( sOutDir+multiPartNo+"_"+"Main_"+mainFile+".nmsg","rw" );
					XMLfile.writeBytes(sXMLHeaders);
					XMLfile.close();
				}catch(IOException ex){
					EWNGLogger.debug("",ex,"");
					return "0::"+ex.getMessage();
				}
			}//end else count >0
		return "1";
		}//end o instanceof MIMEMultiPart
		else if(o instanceof MIMEMessagePart)
		{
			MIMEMessagePart m = (MIMEMessagePart)o;
			try{
				MIMEMessage part;
				String contType = m.getContentType();
				String contSubType = m.getContentSubType();
				String contentType = contType+"/"+contSubType;
				// Only message/rfc822 is followed; other message subtypes are skipped and count as
				// success. The embedded message keeps this part's number, so its body becomes for
				// example "1.1.0", and clearing msgHeaderRead lets that body start its own main
				// file.
				if("message/rfc822".equalsIgnoreCase(contentType)){
					part = m.getMessage(false);
					msgHeaderRead = false;
					return showObject(part,multiPartNo);
				}
				else{
					return "1";
				}
			}catch(MIMEException e){
				EWNGLogger.debug("",e,"");
				return "0::"+e.getMessage();
			}
		}//end o instanceof MIMEMessagePart
		return "1";
	}//end showObject

	/**
	 * Replaces only '&', '<' and '>'; quotes pass through. Callers check for null before calling.
	 */
	private String escapeXml(String s)
	{
		StringBuffer sb = new StringBuffer();
		for(int i=0;i<s.length();i++){
			char c = s.charAt(i);
			if(c=='&') sb.append("&amp;");
			else if(c=='<') sb.append("&lt;");
			else if(c=='>') sb.append("&gt;");
			else sb.append(c);
		}
		return sb.toString();
	}

	/**
	 * With neither separator present, the maximum is -1 and the whole name is returned.
	 */
	private String getBaseFileName(String fileName)
	{
		int sepIndex = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
		return fileName.substring(sepIndex+1);
	}

	/**
	 * Reads header lines up to the first empty line into a table, copies the remaining bytes to
	 * "1.1_Message-Partial.dat", and then writes the main file from the table. An empty file,
	 * headers that reach the end of the file, or no body after the blank line each give a "0::"
	 * status; I/O errors give "0::" plus the message.
	 */
	private String handlePartialSubType()
	{
		Hashtable htHeaders = new Hashtable();
		try{
		
			RandomAccessFile raf = new RandomAccessFile(sMsgFile,"r");
			long fileLen = raf.length();
			if(fileLen==0){
				raf.close();

				return "0::Empty File";
			}
			long dataRead=0;
			String lineData = raf.readLine();
			dataRead = raf.getFilePointer();
			while(!"".equals(lineData) && dataRead<=fileLen)
			{
				// Checked before the line is stored, so a header line that ends exactly at end of
				// file reports a corrupt file.
				if(dataRead == fileLen){
					raf.close();
					return "0::corruptMessageFile";
				}
				storeHeader(lineData,htHeaders);
				lineData = raf.readLine();
				dataRead =raf.getFilePointer();
			}//end while
			// A blank line that is the last thing in the file leaves no body to copy.
			if(dataRead == fileLen){
				raf.close();
				return "0::Mising Message body";
			}
			//Now make the file for message body of partial message
			RandomAccessFile attachFile = new RandomAccessFile(sOutDir+"1.1_"+"Message-Partial.dat","rw");
			
			// The body is copied in chunks of 32368 bytes, with the last chunk sized to the
			// remainder: 70000 bytes go as 32368, 32368 and 5264.
			int fileBuffSize = 32368;
			byte[] dataBuff;
			long dataRemaining = fileLen-dataRead;
            while(dataRemaining!=0)
            {
                if(dataRemaining<fileBuffSize)
                {
                    dataBuff = new byte[(int)dataRemaining];
                    raf.readFully(dataBuff);
                    attachFile.write(dataBuff);
                    dataRemaining=0;
                }
                else
                {
		            dataBuff = new byte[fileBuffSize ];
                    raf.readFully(dataBuff);
                    attachFile.write(dataBuff);
                    dataRemaining-=fileBuffSize;
                }							
            }//end while

			raf.close();
			attachFile.close();
			lineData = saveMainMessageFile(htHeaders);
			return lineData;
		}catch(IOException ex){
			EWNGLogger.debug("",ex,"");
			return "0::"+ex.getMessage();
		}
	}

	/**
	 * Splits the line at its first colon into a lowercased, trimmed name and an untouched value
	 * that keeps the space after the colon. Returns -1 for a line without a colon, -2 if the table
	 * throws NullPointerException, and 0 when stored. A repeated name replaces the earlier value,
	 * so the last Received line read is kept.
	 */
	private int storeHeader(String lineData,Hashtable htHeaders)
	{
		int indexOfColon = 0;
		indexOfColon=lineData.indexOf(":");
		if(indexOfColon==-1)
		{
			return -1;
		}
		String headerName = lineData.substring(0,indexOfColon).toLowerCase().trim();
		String headerValue = lineData.substring(indexOfColon+1);
		try{
			htHeaders.put(headerName,headerValue);
		}catch(NullPointerException ex){
			EWNGLogger.debug("",ex,"");
			return -2;
		}
		return 0;
	}

	private String saveMainMessageFile(Hashtable htHeaders) 
	{
		if(htHeaders.isEmpty()){
			return "0::Empty Headers";
		}

		String sXMLHeaders="";
		String sHeader="";
		if(htHeaders.containsKey("from")){
			sHeader = (String)htHeaders.get("from");
			sXMLHeaders = "<From>"+sHeader+"</From>";
			if(msgHdrs!=null)
				msgHdrs.setFromFieldValue(sHeader);
		}else{
			sXMLHeaders = "<From>Not Specified</From>";
			if(msgHdrs!=null)
				msgHdrs.setFromFieldValue("Not Specified");
		}

		if(htHeaders.containsKey("to")){
			sHeader = (String)htHeaders.get("to");
			sXMLHeaders += "<To>"+sHeader+"</To>";
			if(msgHdrs!=null)
				msgHdrs.setToFieldValue(sHeader);
		}else{
			sXMLHeaders += "<To>Not Specified</To>";
			if(msgHdrs!=null)
				msgHdrs.setToFieldValue("Not Specified");
		}

		if(htHeaders.containsKey("subject")){
			sHeader = (String)htHeaders.get("subject");
			sXMLHeaders += "<Subject>"+sHeader+"</Subject>";
			if(msgHdrs!=null)
				msgHdrs.setSubjectFieldValue(sHeader);
		}else{
			sXMLHeaders += "<Subject>Not Specified</Subject>";
			if(msgHdrs!=null)
				msgHdrs.setSubjectFieldValue("Not Specified");
		}

		
		

		// The Date header only affects the markup; the date for msgHdrs is derived from Received,
		// as in showObject.
		if(htHeaders.containsKey("date")){
			sHeader = (String)htHeaders.get("date");
			sXMLHeaders += "<Date>"+sHeader+"</Date>";
			if(msgHdrs!=null)
			{
				sHeader = (String)htHeaders.get("received");			
				String dateString ="";
				if(sHeader == null){
				
					Calendar rightNow = Calendar.getInstance();
					dateString = Integer.toString(rightNow.get(Calendar.DATE))+"/"+ Integer.toString(rightNow.get(Calendar.MONTH) + 1)+"/"+Integer.toString(rightNow.get(Calendar.YEAR))+" "+Integer.toString(rightNow.get(Calendar.HOUR_OF_DAY))+":"+Integer.toString(rightNow.get(Calendar.MINUTE))+":"+Integer.toString(rightNow.get(Calendar.SECOND));				
				}
				else{
	
					//extract date which is after the last String ";"
					int iIndex = sHeader.lastIndexOf(";");
					if(iIndex==-1)
					{
						Calendar rightNow = Calendar.getInstance();
						dateString = Integer.toString(rightNow.get(Calendar.DATE))+"/"+ Integer.toString(rightNow.get(Calendar.MONTH) + 1)+"/"+Integer.toString(rightNow.get(Calendar.YEAR))+" "+Integer.toString(rightNow.get(Calendar.HOUR_OF_DAY))+":"+Integer.toString(rightNow.get(Calendar.MINUTE))+":"+Integer.toString(rightNow.get(Calendar.SECOND));
						
					}
					else
					{
						String rfc822Date = sHeader.substring(iIndex+1).trim();
						dateString = getConvertedDate(rfc822Date);
					}
				}			
				msgHdrs.setDateFieldValue(dateString);
					


			}
		
		}else{
			sXMLHeaders += "<Date>Not Specified</Date>";


		// Repeats the Received-based date so msgHdrs gets a date whether or not a Date header
		// exists.
		if(msgHdrs!=null){
			sHeader = (String)htHeaders.get("received");	
			String dateString ="";
			if(sHeader==null)
			{
				
				Calendar rightNow = Calendar.getInstance();
				dateString = Integer.toString(rightNow.get(Calendar.DATE))+"/"+ Integer.toString(rightNow.get(Calendar.MONTH) + 1)+"/"+Integer.toString(rightNow.get(Calendar.YEAR))+" "+Integer.toString(rightNow.get(Calendar.HOUR_OF_DAY))+":"+Integer.toString(rightNow.get(Calendar.MINUTE))+":"+Integer.toString(rightNow.get(Calendar.SECOND));					
			}
			else{
			
				//extract date which is after the last String ";"
				int iIndex = sHeader.lastIndexOf(";");
				if(iIndex==-1)
				{
					Calendar rightNow = Calendar.getInstance();
					dateString = Integer.toString(rightNow.get(Calendar.DATE))+"/"+ Integer.toString(rightNow.get(Calendar.MONTH) + 1)+"/"+Integer.toString(rightNow.get(Calendar.YEAR))+" "+Integer.toString(rightNow.get(Calendar.HOUR_OF_DAY))+":"+Integer.toString(rightNow.get(Calendar.MINUTE))+":"+Integer.toString(rightNow.get(Calendar.SECOND));
					
				}
				else
				{
					String rfc822Date = sHeader.substring(iIndex+1).trim();
					dateString = getConvertedDate(rfc822Date);
				}
			}			
			msgHdrs.setDateFieldValue(dateString);
		}
		}
		if(htHeaders.containsKey("cc")){
			sHeader = (String)htHeaders.get("cc"); 
			sXMLHeaders += "<Cc>"+sHeader+"</Cc>";
			if(msgHdrs!=null)
				msgHdrs.setCcFieldValue(sHeader);
		}else{
			sXMLHeaders += "<Cc> </Cc>";
			if(msgHdrs!=null)
				msgHdrs.setCcFieldValue("");
		}

		sXMLHeaders+="<Message> </Message>";
			

		try{
			// The fixed "1.0_" prefix matches the name showObject gives a top-level single-part
			// body.
			RandomAccessFile XMLfile = new RandomAccessFile( sOutDir+"1.0_"+"Main_"+mainFile+".nmsg","rw" );
			XMLfile.writeBytes(sXMLHeaders);
			XMLfile.close();
		}catch(IOException ex){
			EWNGLogger.debug("",ex,"");
			return "0::"+ex.getMessage();
		}//end catch
	    return "1";
	}

	/**
	 * Parses a date of the form "[day,] D Mon YYYY H:M[:S] [zone]" and returns it as
	 * day/month/year hour:minute:second. With a zone token, the time is moved to UTC and then
	 * shifted by the fixed offset below; for example "10:15:00 +0100" gives 9:15 UTC and then
	 * 14:45. Empty input, fewer than four tokens or a non-numeric field give the current time
	 * instead.
	 */
	private String getConvertedDate(String rfc822Date)
	{
		if(rfc822Date==null || "".equals(rfc822Date)){
			Calendar rightNow = Calendar.getInstance();
			return Integer.toString(rightNow.get(Calendar.DATE))+"/"+ Integer.toString(rightNow.get(Calendar.MONTH) + 1)+"/"+Integer.toString(rightNow.get(Calendar.YEAR))+" "+Integer.toString(rightNow.get(Calendar.HOUR_OF_DAY))+":"+Integer.toString(rightNow.get(Calendar.MINUTE))+":"+Integer.toString(rightNow.get(Calendar.SECOND));
		}
		String sDateWOday="";
		int dayIndex = rfc822Date.indexOf(",");
		if(dayIndex!=-1)
			sDateWOday = rfc822Date.substring(dayIndex+1).trim();
		else
			sDateWOday = rfc822Date;

		if(!"".equals(sDateWOday)){
			// Split on spaces only; after a comma, the day-name part is already removed.
			StringTokenizer st = new StringTokenizer(sDateWOday," ");
			int noOfTokens = st.countTokens();
			if(noOfTokens<4){
				Calendar rightNow = Calendar.getInstance();
				return Integer.toString(rightNow.get(Calendar.DATE))+"/"+ Integer.toString(rightNow.get(Calendar.MONTH) + 1)+"/"+Integer.toString(rightNow.get(Calendar.YEAR))+" "+Integer.toString(rightNow.get(Calendar.HOUR_OF_DAY))+":"+Integer.toString(rightNow.get(Calendar.MINUTE))+":"+Integer.toString(rightNow.get(Calendar.SECOND));
			}
			
			try{
			int iDate = Integer.parseInt(st.nextToken());
			int iMonth =getIntMonth(st.nextToken());
			int iYear = Integer.parseInt(st.nextToken());
			int iHour=0, iMinute=0, iSecond=0;
			// Splits the time on ':' into hour, minute and second; any fields that are missing
			// stay 0.
			StringTokenizer st1 = new StringTokenizer(st.nextToken(),":");
			int cnt=0;
			while(st1.hasMoreTokens()){
				if(cnt==0){
					iHour = Integer.parseInt(st1.nextToken());
					cnt++;
					continue;
				}
				else if(cnt==1){
					iMinute = Integer.parseInt(st1.nextToken());
					cnt++;
					continue;
				}
				else if(cnt==2){
					iSecond = Integer.parseInt(st1.nextToken());
					cnt++;
				}
			}//endwhile
	
			// The month is 0-based, as returned by getIntMonth; the calendar is lenient by
			// default, so out-of-range values roll over into the next unit.
			GregorianCalendar gc = new GregorianCalendar(iYear,iMonth,iDate,iHour,iMinute,iSecond);
			// The zone is read only when a fifth token exists; without it, the time is returned
			// unshifted.
			if(noOfTokens>4){
				String sZone = st.nextToken();
				int iSec = getTimeInSeconds(sZone);
				if(iSec!=0){
					gc.add(Calendar.SECOND,iSec);
				}
				//19800 seconds = +5 hrs 30 minutes
				gc.add(Calendar.SECOND,19800);
				return Integer.toString(gc.get(Calendar.DATE))+"/"+ Integer.toString(gc.get(Calendar.MONTH) + 1)+"/"+Integer.toString(gc.get(Calendar.YEAR))+" "+Integer.toString(gc.get(Calendar.HOUR_OF_DAY))+":"+Integer.toString(gc.get(Calendar.MINUTE))+":"+Integer.toString(gc.get(Calendar.SECOND));
			}
			return Integer.toString(gc.get(Calendar.DATE))+"/"+ Integer.toString(gc.get(Calendar.MONTH) + 1)+"/"+Integer.toString(gc.get(Calendar.YEAR))+" "+Integer.toString(gc.get(Calendar.HOUR_OF_DAY))+":"+Integer.toString(gc.get(Calendar.MINUTE))+":"+Integer.toString(gc.get(Calendar.SECOND));
			}catch(NumberFormatException ex){
				EWNGLogger.debug("",ex,"");
			}
		}
		Calendar rightNow = Calendar.getInstance();
		return Integer.toString(rightNow.get(Calendar.DATE))+"/"+ Integer.toString(rightNow.get(Calendar.MONTH) + 1)+"/"+Integer.toString(rightNow.get(Calendar.YEAR))+" "+Integer.toString(rightNow.get(Calendar.HOUR_OF_DAY))+":"+Integer.toString(rightNow.get(Calendar.MINUTE))+":"+Integer.toString(rightNow.get(Calendar.SECOND));
	}

	/**
	 * Returns the seconds to add to reach UTC: "+0530" gives -19800 and "-0400" gives 14400. Names
	 * are first mapped through getTimeZoneOffset, and GMT, UT or an unmapped name give 0.
	 * Non-digit text throws NumberFormatException, which getConvertedDate catches.
	 */
	private int getTimeInSeconds(String sZone)
	{
		int iHour=0, iMinute=0;
		
		if(sZone.startsWith("+") || sZone.startsWith("-")){
			iHour = Integer.parseInt(sZone.substring(1,3));
			iHour = iHour *60 * 60; //calculating in seconds
			iMinute = Integer.parseInt(sZone.substring(3));
			iMinute = iMinute *60;
			if(sZone.startsWith("+"))
				return -(iHour+iMinute);
			else
				return (iHour+iMinute);
		}
		
		String sTimeOffset = getTimeZoneOffset(sZone);
		if(sTimeOffset==null){
			return 0;
		}
		return getTimeInSeconds(sTimeOffset);
	}

	/**
	 * Maps the listed zone names to "±HHMM" strings; GMT, UT and any other name give null.
	 */
	private String getTimeZoneOffset(String sZone)
	{
		if("GMT".equals(sZone) || "UT".equals(sZone)){
			return null;
		}
		if("EDT".equals(sZone)){
			return "-0400";
		}
		if("EST".equals(sZone) || "CDT".equals(sZone)){
			return "-0500";
		}
		if("CST".equals(sZone) || "MDT".equals(sZone)){
			return "-0600";
		}
		if("MST".equals(sZone) || "PDT".equals(sZone)){
			return "-0700";
		}
		if("PST".equals(sZone)){
			return "-0800";
		}
		return null;
	}

	/**
	 * Maps a three-letter English month abbreviation, in any case, to a 0-based Calendar month; an
	 * unknown name gives 0, the same as January.
	 */
	private int getIntMonth(String sMonth)
	{
		sMonth = sMonth.toLowerCase();
		if("jan".equals(sMonth))
			return 0;
		else if("feb".equals(sMonth))
			return 1;
		else if("mar".equals(sMonth))
			return 2;
		else if("apr".equals(sMonth))
			return 3;
		else if("may".equals(sMonth))
			return 4;
		else if("jun".equals(sMonth))
			return 5;
		else if("jul".equals(sMonth))
			return 6;
		else if("aug".equals(sMonth))
			return 7;
		else if("sep".equals(sMonth))
			return 8;
		else if("oct".equals(sMonth))
			return 9;
		else if("nov".equals(sMonth))
			return 10;
		else if("dec".equals(sMonth))
			return 11;
		return 0;
	}

} //end class
