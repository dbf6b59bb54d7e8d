package es.ralletra.ims.cp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Constants and helpers shared by the content packaging classes and their parser.
 */
public final class _LIBGlobal
{
    private _LIBGlobal()
    {
    }
    
    /**
     * Empties the list but keeps it; a list not created yet is left null.
     */
    public static final void deleteArrayList(ArrayList list)
    {
        if (list != null)
        {
            list.clear();
        }
    }
    
    /**
     * The folder of the file, ending with a separator; a file given without a folder is taken from
     * the working directory.
     */
    public static final String getPathMinusFile(File f)
    {
        // Without getAbsoluteFile, a bare name such as "imsmanifest.xml" has a null parent and
        // would give "null/". Run from /w, it gives "/w/".
        return f.getAbsoluteFile().getParent() + File.separator;
    }
    
    /**
     * The text of the schema bundled beside this class.
     */
    public static final String getXMLSchemaContent() throws IOException
    {
        // A relative name is looked up in this class's own package folder, es/ralletra/ims/cp.
        InputStream is = _LIBGlobal.class.getResourceAsStream("imscp_v1p1.xsd");
        
        // getResourceAsStream gives null rather than throwing when the resource is absent.
        if (is == null)
        {
            throw new IOException("The bundled schema imscp_v1p1.xsd is missing");
        }
        
        try
        {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            
            while ((n = is.read(buf)) != -1)
            {
                bos.write(buf, 0, n);
            }
            
            // The bytes are decoded as UTF-8 whatever the platform default is.
            return bos.toString("UTF-8");
        }
        finally
        {
            // The stream is closed even when reading fails.
            is.close();
        }
    }
    
    /**
     * Gives null when the file is missing or cannot be read as XML.
     */
    public static final Document parseXMLFile(File f)
    {
        try
        {
            return new SAXBuilder().build(f);
        }
        catch(JDOMException je)
        {
            return null;
        }
        catch(IOException ioe)
        {
            return null;
        }
    }
    
    /**
     * Writes the document to the file; a write error is only printed, as the parser prints a
     * malformed href.
     */
    public static final void Doc2File(Document doc, File f)
    {
        try
        {
            FileOutputStream fos = new FileOutputStream(f);
            
            try
            {
                // The pretty format re-indents the output and trims whitespace around text.
                new XMLOutputter(Format.getPrettyFormat()).output(doc, fos);
            }
            finally
            {
                // The stream is closed even when output fails, and the error then reaches the
                // print below.
                fos.close();
            }
        }
        catch(IOException ioe)
        {
            // The caller gets no signal that the write failed.
            System.out.println(ioe.getMessage());
        }
    }
    
    /**
     * Content packaging elements use this namespace with no prefix, and schemaLocation goes in the
     * xsi namespace below.
     */
    public static final Namespace CP_NAMESPACE = Namespace.getNamespace("http://www.imsglobal.org/xsd/imscp_v1p1");
    public static final Namespace XML_SCHEMA_INSTANCE_NAMESPACE = Namespace.getNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
    public static final boolean DEBUG_MODE = false;
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    public static final String CLASS_NAME = "_LIBGlobal";
}
