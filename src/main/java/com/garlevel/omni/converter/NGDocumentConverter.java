/*
 * Converts a .doc, .xls or .ppt file to PDF or HTML by driving an office process over a UNO socket
 * on the local machine. Convert bootstraps a local component context, resolves the remote service
 * manager and gets a Desktop component loader from it. It loads the source hidden and read-only,
 * then stores it through an export filter chosen from the file extension and the requested mode.
 * Output goes into strConvertedPath under the input's base name with ".pdf" or ".html", and the
 * loaded document is disposed whether or not storing succeeds.
 */
package com.garlevel.omni.converter;

import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.bridge.XUnoUrlResolver;
import com.sun.star.comp.helper.Bootstrap;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XFrame;
import com.sun.star.frame.XModel;
import com.sun.star.frame.XStorable;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;

public class NGDocumentConverter
{

    /**
     * These are the two mode codes Convert accepts; any other value is rejected before a
     * connection is attempted.
     */
    static final int PDF = 1;
    static final int HTML = 2;
    /**
     * A static field that each call overwrites, so concurrent calls share and replace the same
     * loader.
     */
    static XComponentLoader xcomponentloader = null;  
    
    /**
     * Convert does not call this; it builds its own connection string.
     */
    private String GetConnectionString() throws Exception
    {
        return "";
    }
    
    public static int Convert(String strPath, int nConversionMode, String strConvertedPath)throws Exception
    {
        try
        {
            // Support only supported conversion mode
            if( ( NGDocumentConverter.PDF != nConversionMode )
                &&
                ( NGDocumentConverter.HTML != nConversionMode ) )
				throw new Exception("Conversion Mode: " + nConversionMode + " is not supported.");

            NGDocumentConverter oDocConverter = new NGDocumentConverter();
            
            // Connection string of the local office instance
            String sConnectionString="uno:socket,host=127.0.0.1,port=8100;urp;StarOffice.ServiceManager";

            // Create the local component context
            XComponentContext xComponentContext = Bootstrap.createInitialComponentContext(null);
            if( null == xComponentContext )
                throw new Exception( "Component context couldn't be created." );

            // Get the local service manager
            XMultiComponentFactory xMultiComponentFactory = xComponentContext.getServiceManager();
            if( null == xMultiComponentFactory )
                throw new Exception( "Service Manager proxy couldn't be obtained." );

            //Get the UNO URL Resolver
            Object objectUrlResolver = xMultiComponentFactory.createInstanceWithContext("com.sun.star.bridge.UnoUrlResolver", xComponentContext);
            if( null == objectUrlResolver )
                throw new Exception( "Could not instantiate URL resolver.");

			XUnoUrlResolver xurlresolver = UnoRuntime.queryInterface(com.sun.star.bridge.XUnoUrlResolver.class,objectUrlResolver);
			if( null == xurlresolver )
                throw new Exception( "Could not create URL resolver." );

            // Resolve the instance
            Object objectInitial = xurlresolver.resolve(sConnectionString);

            // Query for the XMultiComponentFactory interface
            xMultiComponentFactory = UnoRuntime.queryInterface(com.sun.star.lang.XMultiComponentFactory.class,objectInitial);

            // Get the XPropertySet interface
            XPropertySet xpropertysetMultiComponentFactory = UnoRuntime.queryInterface(com.sun.star.beans.XPropertySet.class,xMultiComponentFactory);

            // Get the default context from the office server
            Object objectDefaultContext  = xpropertysetMultiComponentFactory.getPropertyValue("DefaultContext");
  
            // Query for the interface XComponentContext
            xComponentContext = UnoRuntime.queryInterface(com.sun.star.uno.XComponentContext.class,objectDefaultContext);

            // The Desktop is created through the remote factory with the remote default context,
            // so loading and export run inside the office process.
            xcomponentloader = UnoRuntime.queryInterface(XComponentLoader.class,xMultiComponentFactory.createInstanceWithContext("com.sun.star.frame.Desktop", xComponentContext));

            // Support only supported document types
            String strExt = "";
            int nPos = 0;
            // The extension is the text after the last '.', so "C:\app\File\1234_ab.doc" gives
            // "doc"; a path with no dot at all is rejected.
            nPos = strPath.lastIndexOf(".");
            if( nPos == -1 )
                throw new Exception( "Document type not supported." );
            strExt = strPath.substring(nPos+1);

            // Convert the path to a URL
            String strURL = "file:///" + strPath.replace( '\\', '/' );

            // Load the documnet to be converted (hidden)
            PropertyValue loadProp[] = new PropertyValue[2];
            // Hidden keeps the office from opening a window, and ReadOnly loads the source without
            // editing it.
            loadProp[0] = new PropertyValue();
            loadProp[0].Name = "ReadOnly";
            loadProp[0].Value = new Boolean( true );
            loadProp[1] = new PropertyValue();
            loadProp[1].Name = "Hidden";
            loadProp[1].Value = new Boolean( true );
            Object objectDocumentToStore = xcomponentloader.loadComponentFromURL( strURL, "_blank", 0, loadProp );
            if( null == objectDocumentToStore )
                throw new Exception( "Document couldn't be loaded." );
            try
            {

            //Get the an instance of XStorable
            XStorable xstorable = UnoRuntime.queryInterface(
                XStorable.class, objectDocumentToStore );
            if( null == xstorable )
                throw new Exception( "Could not create instace of XStorable." );

            // Build the store properties
            PropertyValue convertProp[] = null;
            // PDF needs a third slot for CompressionMode; HTML uses only Overwrite and FilterName.
            if( NGDocumentConverter.PDF == nConversionMode )
                convertProp = new PropertyValue[3];
            else
                convertProp = new PropertyValue[2];

            // Always overwrite
            convertProp[0] = new PropertyValue();
            convertProp[0].Name = "Overwrite";
            convertProp[0].Value = new Boolean( true );

            // Set file type based on document type
            convertProp[1] = new PropertyValue();
            convertProp[1].Name = "FilterName";
            // Only doc, xls and ppt match, ignoring case; other extensions throw after the
            // document has been loaded, and the finally block still disposes it.
            if( strExt.compareToIgnoreCase("doc") == 0 )
            {
                if( NGDocumentConverter.PDF == nConversionMode )
                    convertProp[1].Value = "writer_pdf_Export";
                else
                    convertProp[1].Value = "HTML (StarWriter)";
            }
            else if( strExt.compareToIgnoreCase("xls") == 0 )
            {
                if( NGDocumentConverter.PDF == nConversionMode )
                    convertProp[1].Value = "calc_pdf_Export";
                else
                    convertProp[1].Value = "HTML (StarCalc)";
            }
            else if( strExt.compareToIgnoreCase("ppt") == 0 )
            {
                if( NGDocumentConverter.PDF == nConversionMode )
                    convertProp[1].Value = "impress_pdf_Export";
                else
                    convertProp[1].Value = "impress_html_Export";
            }
            else
                throw new Exception( "Document Type: " + strExt + " is not supported." );

            // Set Compression mode for pdf
            if( NGDocumentConverter.PDF == nConversionMode )
            {
                convertProp[2] = new PropertyValue();
                convertProp[2].Name = "CompressionMode";
                convertProp[2].Value = "1";
            }

            // Get the model
            XModel xModel = UnoRuntime.queryInterface(XModel.class, objectDocumentToStore );
            // Get the frame of the current controller
            XFrame xFrame = xModel.getCurrentController().getFrame();
            // Activate the frame (hidden)
            xFrame.activate();

            // Convert the address
            strURL = "file:///" + strConvertedPath.replace( '\\', '/' );

            // Get output file name
            String strFileName = oDocConverter.FileNameFromPath( strPath );

            // Build the save path for the output document
            String strOutExtension = ( NGDocumentConverter.PDF == nConversionMode )?".pdf":".html";
            StringBuilder strOutFilePath =new StringBuilder();
            strOutFilePath.append(strURL);
            strOutFilePath.append("/");
            strOutFilePath.append(strFileName);
            strOutFilePath.append(strOutExtension);

            // Finally store the converted document
            xstorable.storeToURL(strOutFilePath.toString(), convertProp);
            }
            finally
            {
            // Dispose the component
            XComponent xcomponent = UnoRuntime.queryInterface( XComponent.class, objectDocumentToStore );
            // Runs in finally, so the loaded document is closed even when filter selection or
            // storing throws.
            xcomponent.dispose();
            }

			// Success always returns 1; failures surface only as exceptions.
			return 1;
        }
        catch ( Exception exception )
        {
            // The exception is rethrown unchanged to the caller.
            throw exception;
        }
        
    }

    /**
     * Normalises backslashes, drops the directory and cuts at the last dot, so "C:\a\b.x.doc"
     * gives "b.x"; Convert calls it only after finding a dot in the path.
     */
    private String FileNameFromPath( String strFilePath )
    {
        String strPathFrontSlash = strFilePath.replace('\\', '/').trim();        
        int iLastSeparator = strPathFrontSlash.lastIndexOf("/");
        String strFileName = strPathFrontSlash.substring(iLastSeparator+1, strPathFrontSlash.length());
        int iDotPos = strFileName.lastIndexOf(".");
        return strFileName.substring( 0, iDotPos );
    }
}
