/*
 * Models an item inside an organization tree and writes it as an item element in the CP namespace.
 * The title, nested item list, metadata and external file come from inherited fields.
 * prepare4XMLOutput writes the identifier attribute and the optional identifierref attribute, then
 * emits those inherited parts as children in that order. Nested items are prepared recursively, so
 * a failure deep in the tree gains a route point for each Item it passes through.
 */
package es.ralletra.ims.cp;

import es.ralletra.ims.IMSElement;
import es.ralletra.ims.PreparingOutputException;

import java.io.Serializable;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.IllegalAddException;

public class Item extends OrganizationElement implements Cloneable, Serializable
{
	/**
	 * Leaves the identifier null, so it must be set before prepare4XMLOutput.
	 */
	public Item()
	{
		m_identifier = null;
		m_identRef = null;
	}
	
	public Item(String identifValue)
	{
		m_identifier = identifValue;
		m_identRef = null;
	}
	
	public final void setIdentifier(String identifValue)
	{
		m_identifier = identifValue;
	}
	
	public final String getIdentifier()
	{
		return m_identifier;
	}
	
	public final void setIdentifierRef(String identRefValue)
	{
		m_identRef = identRefValue;
	}
	
	public final String getIdentifierRef()
	{
		return m_identRef;
	}
	
	public void prepare4XMLOutput() throws PreparingOutputException
    {
        try
        {
            verifyObjectStructure();
            
            setName("item");
            setNamespace(_LIBGlobal.CP_NAMESPACE);
                
            if (_LIBGlobal.DEBUG_MODE)
            {
                assert m_identifier != null;
            }
            
            setAttribute("identifier", m_identifier);
            
            // identifierref is optional and is left out of the output when null.
            if (m_identRef != null)
            {
                setAttribute("identifierref", m_identRef);
            }
            
            if (m_title != null)
            {
                // The title is written as a child element in the CP namespace with the text as its
                // content, not as an attribute.
                Element elem = new Element("title", _LIBGlobal.CP_NAMESPACE);
                elem.setText(m_title);
                addContent(elem);
            }
            
            if (m_itemList != null)
            {
                for (int i = 0; i < m_itemList.size(); i++)
                {
                    // Each list entry must be an IMSElement; any other object fails the cast with
                    // a ClassCastException, which the catches below do not handle.
                    IMSElement e = (IMSElement)m_itemList.get(i);
                    e.prepare4XMLOutput();
                    addContent(e);
                }
            }
            
            if (m_metadata != null)
            {
                m_metadata.prepare4XMLOutput();
                addContent(m_metadata);
            }
            
            if (m_extFile != null)
            {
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
    	if (m_identifier == null)
        {
            throw new PreparingOutputException("The identifier attribute is not set and it's mandatory", CLASS_NAME, "preparing4XMLOutput");
        }
        else
        {
            // An identifier made only of whitespace is treated as empty and rejected.
            if (m_identifier.trim().equals(""))
            {
                throw new PreparingOutputException("The identifier attribute is set but it's empty", CLASS_NAME, "preparing4XMLOutput");
            }
        }
    }

	private String m_identifier;
	private String m_identRef;
    public static final String CLASS_NAME = "Item";
}
