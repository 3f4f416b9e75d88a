/*
 * Returns the SVG markup of one or more stamp images as a JSON array. initializeObject stores the
 * request, session bean and session, and adds any comma-separated OptionalParameters to
 * requiredParameters. generateOutputParameterlist then reads the JSONRequest attribute and splits
 * ImageElement.svgName on '#'. It loads each named file from the stamps/AllImages folder under the
 * ini configuration path and emits one {imagesrc, imagename} object per name, in request order.
 */
package Component.OmniDocsWeb.Stamp;

import Component.ComponentBase;

import org.json.JSONArray;
import org.json.JSONObject;

import com.garlevel.eworkstyle.supportbeans.EWContext;
import com.garlevel.eworkstyle.supportbeans.EWSessionBean;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class getImageSource extends ComponentBase
{ 
	
	public getImageSource()
	{
		
	}

	public void generateInputXml() throws Exception
	{
		
		
		
		
	}

	public String generateOutputParameterlist() throws Exception
	{  
		
		int width = 1000;
		int height = 500;
		BufferedImage img = null;
		File f = null;  
		String imgPath="";
		String imageString = null;
		JSONArray jsonArr = new JSONArray();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		StringTokenizer st;
		JSONObject jsonObject = new JSONObject(request.getAttribute("JSONRequest").toString());
		String imagename = jsonObject.getJSONObject("ImageElement").getString("svgName");
		st = new StringTokenizer(imagename, "#");
	      while(st.hasMoreTokens())
	      {
	    	  String imagesrc="";
	    	  imgPath = st.nextToken();
	    	  // Only the part after the last '/' is used, so "x/y/star.svg" looks up "star.svg".
	    	  if(imgPath.lastIndexOf("/") > -1)
	    	  {
	    		  imgPath = imgPath.substring(imgPath.lastIndexOf("/")+1);
	    	  }
	    	  String imagesDir=EWContext.getIniConfigurationPath()+"stamps"+File.separator+"AllImages";
	    	  String img1=imagesDir+File.separator+imgPath;
	    	  File inputFile = new File(img1);  
	    	  // Both paths are canonicalised, so a name that resolves outside AllImages is refused
	    	  // with FileNotFoundException before the file is opened; any such failure aborts the
	    	  // whole response.
	    	  String imagesDirPath = new File(imagesDir).getCanonicalPath() + File.separator;
	    	  if(!inputFile.getCanonicalPath().startsWith(imagesDirPath))
	    	  {
	    		  throw new FileNotFoundException(imgPath);
	    	  }
	    	  FileReader fr = new FileReader(inputFile);    //reads the file  
	    	  BufferedReader br = new BufferedReader(fr);  //creates a buffering character input stream  
	    	  String line = "";
	    	  line = br.readLine();
	    	  String svg ="";
	    	  while(line !=null){
	    		  
	    		  // Lines are joined without separators, so the returned markup has its line
	    		  // breaks removed.
	    		  svg = svg +line;
	    	  
	    	    line = br.readLine();
	    	  }
	    	  br.close();
	    	  JSONObject respObj = new JSONObject();
	    	  respObj.put("imagesrc", svg);
	    	  respObj.put("imagename",imgPath);
	    	  jsonArr.put(respObj);
	    	  svg="";
	       }
		return jsonArr.toString();
	}
	

	public void initializeObject(HttpServletRequest request,EWSessionBean sessionBean,HttpSession session) throws Exception
	{  
		this.request=request;
		this.sessionBean=sessionBean;
		this.session=session;
		String optionalParam=this.request.getParameter("OptionalParameters");
		// A null, empty or literal "null" value adds nothing to requiredParameters.
		if(optionalParam!=null && !optionalParam.equalsIgnoreCase("null") && !optionalParam.equals(""))
		{
			StringTokenizer tokenizer=new StringTokenizer(optionalParam,",");
			while(tokenizer.hasMoreElements())
			requiredParameters.add((String )tokenizer.nextElement());
		}
	}
	
}
