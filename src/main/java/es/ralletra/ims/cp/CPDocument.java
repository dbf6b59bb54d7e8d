/*
 * Holds a content package whose root is a Manifest and handles its XML input and output. Loading
 * hands this document to CPParser. prepare4XMLOutput checks and builds the root tree and attaches
 * it to the JDOM document, and store2XMLFile writes the tree plus a copy of the schema file.
 * store2XMLFile writes m_root as it stands, so prepare4XMLOutput must run first to give the
 * elements their names, attributes and children.
 */
package es.ralletra.ims.cp;

import es.ralletra.ims.IMSDocument;
import es.ralletra.ims.ParsingException;
import es.ralletra.ims.PreparingOutputException;
import es.ralletra.ims.cp.parser.CPParser;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;

import org.jdom.Comment;
import org.jdom.IllegalAddException;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class CPDocument extends IMSDocument implements Serializable, Cloneable
{    
    /**
     * Leaves the root null, so prepare4XMLOutput throws until setRoot is called.
     */
    public CPDocument()
    {
    }
    
    public CPDocument(Manifest root)
    {
        setRoot(root);
    }
    
    public void copyXSDFile(String path) throws IOException
    {      
        FileWriter fw = null;
        BufferedWriter bw = null;
        try
        {
            // path is joined to the file name with no separator added, so a path of out/ gives
            // out/imscp_v1p1.xsd; an existing file is overwritten.
            fw = new FileWriter(new File(path + "imscp_v1p1.xsd"));
            bw = new BufferedWriter(fw);
            
            bw.write(_LIBGlobal.getXMLSchemaContent());
            
            bw.close();   
            fw.close();
        }
        catch(IOException ioe)
        {
            throw ioe;
        }
        finally
        {
            // Closing again after a successful close does nothing.
            if (bw != null) bw.close();
            if (fw != null) fw.close();
        }
    }
    
    public void loadFromXMLFile(File f) throws ParsingException
    {
        try
        {
            CPParser cpp = new CPParser();
            cpp.parseFile(f, this);
        }
        catch(ParsingException pe)
        {
            throw pe;
        }
    }
    
    public void prepare4XMLOutput() throws PreparingOutputException
    {
        if (m_root == null)
        {
            throw new PreparingOutputException("Root element is null, it's mandatory", CLASS_NAME, "preparing4XMLOutput");
        }
        if (_LIBGlobal.DEBUG_MODE)
        {
            assert m_root != null;
        }
        
        try
        {
            m_root.prepare4XMLOutput();
            m_root.addNamespaceDeclaration(_LIBGlobal.XML_SCHEMA_INSTANCE_NAMESPACE);
            m_root.setAttribute("schemaLocation", getSchemaLocation(), _LIBGlobal.XML_SCHEMA_INSTANCE_NAMESPACE);
            
            // Attaching the prepared root makes it the root of getJDOMDocument; if it already
            // belongs to another document, JDOM throws IllegalAddException, which is rewrapped
            // below.
            m_doc.setRootElement(m_root);
        }
        catch(PreparingOutputException poe)
        {
        	poe.addPointInRouteToException(CLASS_NAME, "preparing4XMLOutput");
        	throw poe;
        }
        catch(IllegalAddException e)
        {
            PreparingOutputException poe = new PreparingOutputException(e.getMessage(), CLASS_NAME, "preparing4XMLOutput");
            poe.addPointInRouteToException(CLASS_NAME, "preparing4XMLOutput");
            throw poe;
        }
    }
    
    public String getSchemaLocation()
    {
        // Pairs the namespace name with the schema file name, separated by a space as
        // schemaLocation requires; the file name matches the one copyXSDFile writes.
        return "http://www.imsglobal.org/xsd/imscp_v1p1 imscp_v1p1.xsd";
    }
    
    public void store2XMLFile(File f) throws IOException
    {   
        FileOutputStream fos = null;
        try
        {
            fos = new FileOutputStream(f);
            XMLOutputter xout = new XMLOutputter();
            Format oFormat = Format.getPrettyFormat();
            oFormat.setEncoding("ISO-8859-1");
            xout.setFormat(oFormat);
            
            if (_LIBGlobal.DEBUG_MODE)
            {
                assert m_root != null;
            }
            
            // The declaration is written by hand because only the root element is output below,
            // and XMLOutputter writes no declaration for a lone element.
            String decl = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>";
            
            fos.write(decl.getBytes());
            fos.write(_LIBGlobal.LINE_SEPARATOR.getBytes());
            
            if (getComment() != null)
            {
                xout.output(new Comment(getComment()), fos);
                fos.write(_LIBGlobal.LINE_SEPARATOR.getBytes());
            }

            xout.output(m_root, fos);
            
            fos.close();
            // Nulling the stream keeps the finally block from closing it again; the schema copy
            // then goes beside the written file, and a failure there surfaces after the XML is
            // already complete.
            fos = null;
            
            copyXSDFile(_LIBGlobal.getPathMinusFile(f));
        }
        catch(IOException ioe)
        {
            throw ioe;
        }
        finally
        {
            if (fos != null) fos.close();
        }
    }
    
    public static final String CLASS_NAME = "CPDocument";
}
