/*
 * Models a file reference. In prepare4XMLOutput it becomes a file element in the CP namespace,
 * with an href attribute, an optional prepared Metadata child and, optionally, the root of an
 * external XML file, in that order. The only check is that the URI is not null; there is no
 * emptiness test.
 */
package es.ralletra.ims.cp;

import es.ralletra.ims.IMSElement;
import es.ralletra.ims.PreparingOutputException;

import java.io.File;
import java.io.Serializable;
import java.net.URI;

import org.jdom.Document;
import org.jdom.IllegalAddException;

public class FileRef extends IMSElement implements Cloneable, Serializable
{
    public FileRef()
    {
        m_hrefURI = null;
        m_metadata = null;
        m_extFile = null;
    }
	
	public FileRef(URI hrefURI)
    {
        m_hrefURI = hrefURI;
        m_metadata = null;
        m_extFile = null;
    }
	
	public final void setHrefURI(URI uriObj)
    {
        m_hrefURI = uriObj;
    }
    
    public final URI getHrefURI()
    {
        return m_hrefURI;
    }
    
    public final void setMetadata(Metadata mdObj)
    {
        m_metadata = mdObj;
    }
    
    public final Metadata getMetadata()
    {
        return m_metadata;
    }
    
    public final void setExternalFile(File fileObj)
    {
        m_extFile = fileObj;
    }
    
    /**
     * Returns the external file, or null.
     */
    public final File setExternalFile()
    {
        return m_extFile;
    }
	
	public void prepare4XMLOutput() throws PreparingOutputException
    {
        try
        {
            verifyObjectStructure();
            
            setName("file");
            setNamespace(_LIBGlobal.CP_NAMESPACE);
            
            if (_LIBGlobal.DEBUG_MODE)
            {
                assert m_hrefURI != null;
            }
            
            // The href is the URI's string form, so URI("images/a.png") gives href="images/a.png".
            setAttribute("href", m_hrefURI.toString());           
            
            if (m_metadata != null)
            {
                // Metadata is prepared before it is added, so it already carries its own name and
                // content; adding the same Metadata object under a second parent makes JDOM throw
                // IllegalAddException.
                m_metadata.prepare4XMLOutput();
                addContent(m_metadata);
            }
            
            if (m_extFile != null)
            {
            	Document doc = _LIBGlobal.parseXMLFile(m_extFile);
            	
            	if (doc != null)
            	{
            		// Detaching frees the root from its parsed document so JDOM accepts it as a
            		// child here; a null document adds nothing.
            		addContent(doc.detachRootElement());
            	}            		
            }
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
    
    protected void verifyObjectStructure() throws PreparingOutputException
    {
    	// An empty URI still passes and yields an empty href.
    	if (m_hrefURI == null)
        {
            throw new PreparingOutputException("The href attribute is not set and it's mandatory", CLASS_NAME, "preparing4XMLOutput");
        }
    }
	
	private URI m_hrefURI;
    private Metadata m_metadata;
    private File m_extFile;
    public static final String CLASS_NAME = "FileRef";
}
