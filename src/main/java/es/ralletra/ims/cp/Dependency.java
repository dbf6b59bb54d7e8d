/*
 * Models a dependency reference and turns itself into a dependency element in the CP namespace
 * when prepare4XMLOutput runs. The referenced identifier is mandatory. An optional external XML
 * file contributes its root element as extra child content. Failures from checking or adding
 * content leave as PreparingOutputException with this class added to their route.
 */
package es.ralletra.ims.cp;

import es.ralletra.ims.IMSElement;
import es.ralletra.ims.PreparingOutputException;

import java.io.File;
import java.io.Serializable;

import org.jdom.Document;
import org.jdom.IllegalAddException;

public class Dependency extends IMSElement implements Cloneable, Serializable
{
    public Dependency()
    {
        m_identRef = null;
        m_extFile = null;
    }
	
	public Dependency(String identRefValue)
    {
        m_identRef = identRefValue;
        m_extFile = null;
    }
	
	public final void setIdentifierRef(String identRefValue)
    {
        m_identRef = identRefValue;
    }
    
    public final String getIdentifierRef()
    {
        return m_identRef;
    }
    
    public final void setExternalFile(File fileObj)
    {
        m_extFile = fileObj;
    }
    
    /**
     * Returns the external file set earlier, or null.
     */
    public final File setExternalFile()
    {
        return m_extFile;
    }
	
	public void prepare4XMLOutput() throws PreparingOutputException
    {
        try
        {
            // The checks run before any name, namespace or attribute is set, so a rejected object
            // is left unchanged.
            verifyObjectStructure();
            
            setName("dependency");
            setNamespace(_LIBGlobal.CP_NAMESPACE);
                
            if (_LIBGlobal.DEBUG_MODE)
            {
                assert m_identRef != null;
            }
            
            setAttribute("identifierref", m_identRef);           
            
            if (m_extFile != null)
            {
            	// A null result from the parser adds nothing; otherwise the root is detached from
            	// its parsed document, because JDOM only adds elements that have no parent.
            	Document doc = _LIBGlobal.parseXMLFile(m_extFile);
            	
            	if (doc != null)
            	{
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
    	if (m_identRef == null)
        {
            throw new PreparingOutputException("The identifierref attribute is not set and it's mandatory", CLASS_NAME, "preparing4XMLOutput");
        }
        else
        {
            // Blank values are rejected too: a value of three spaces trims to an empty string and
            // fails here.
            if (m_identRef.trim().equals(""))
            {
                throw new PreparingOutputException("The identifierref attribute is set but it's empty", CLASS_NAME, "preparing4XMLOutput");
            }
        }
    }
	
	private String m_identRef;
    private File m_extFile;
    public static final String CLASS_NAME = "Dependency";
}
