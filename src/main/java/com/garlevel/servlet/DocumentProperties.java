/*
 * Package-private data holder with no methods. It declares the same fields with the same defaults
 * as DocumentProp: DMS connection settings, document identifiers, page range, content type,
 * request and response XML, and permission flags. Callers in the package fill and read the fields
 * directly.
 */
package com.garlevel.servlet;

import com.garlevel.dmsapi.DMSInputXml;
import com.garlevel.dmsapi.DMSXmlResponse;

import java.util.ResourceBundle;

class DocumentProperties{

    String strEncoding = null;
    String strUserDbId = null;
    String imgCabinetName = "";
    String jtsIpAdd = "";
    String option = null;
    String siteId = null;
    String volIndex = null;
    String imageId = null;
    String docId = null;
    String userId = null;
    String pageNo = null;
    String viewImage = null;
    String docExt = null;
    String docType = null;
    String docName = null;
    String versionNum = null;
    String strContentType = null;
    String option_Download = null;
    int jtsPort = 0;
    String startPageNo = null;
    String endPageNo = null;
    ResourceBundle rsb = null;
    String inputXml = "";
    String retXml = "";
    DMSInputXml ipXml = new DMSInputXml();
    DMSXmlResponse xmlResponse = null;
    boolean isJ2ee = false;
    
    boolean bCopy = false;
    boolean bModify = false;
    boolean bPrinting = false;
    boolean bScreenReader = false;
    boolean bWindowUI = false;
    boolean bAllow = false;
    /**
     * bAssembly starts true, while every other permission flag starts false.
     */
    boolean bAssembly = true;
    boolean bSecureDoc = false;
    
}
