/*
 * Base for an IMS document. It owns a JDOM Document that is created empty at construction, a root
 * IMSElement and an optional comment, each reachable through getters and setters. The root is kept
 * apart from the JDOM Document. Subclasses decide how loading, preparing, storing and copying the
 * schema file work.
 */
package es.ralletra.ims;

import java.io.File;
import java.io.IOException;

import org.jdom.Document;

public abstract class IMSDocument
{
    protected Document m_doc;
    protected IMSElement m_root;
    protected String m_comment;  
    
    public IMSDocument()
    {
        m_doc = new Document();
        m_root = null;
        m_comment = null;
    }
    
    public final IMSElement getRoot()
    {
        return m_root;
    }
    
    public final void setRoot(IMSElement elem)
    {
        m_root = elem;
    }   
    
    public final String getComment()
    {
        return m_comment;
    }

    public final void setComment(String commentValue)
    {
        m_comment = commentValue;
    }
    
    public final Document getJDOMDocument()
    {
        return m_doc;
    }
    
    public abstract void copyXSDFile(String path) throws IOException;
    
    public abstract void store2XMLFile(File f) throws IOException;
    
    public abstract void loadFromXMLFile(File f) throws ParsingException;
    
    public abstract void prepare4XMLOutput() throws PreparingOutputException;
}
