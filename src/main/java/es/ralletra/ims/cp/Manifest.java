/*
 * Models a manifest and builds the manifest element of the CP document from it. Identifier,
 * organizations and resources are required and are checked before any output is built. Version,
 * metadata, nested sub-manifest elements and an external XML file are optional. prepare4XMLOutput
 * prepares each child before adding it, giving the child order metadata, organizations, resources,
 * sub-manifests, then external content.
 */
package es.ralletra.ims.cp;

import es.ralletra.ims.IMSElement;
import es.ralletra.ims.PreparingOutputException;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.jdom.Document;
import org.jdom.IllegalAddException;

public class Manifest extends IMSElement implements Cloneable, Serializable
{
    /**
     * Starts with no required parts set; identifier, organizations and resources must all be
     * supplied before prepare4XMLOutput.
     */
    public Manifest()
    {
        m_identifier = null;
        m_version = null;
        m_metadata = null;
        m_organizations = null;
        m_resources = null;
        m_subManifList = null;
        m_extFile = null;
    }
	
	public Manifest(String identifValue)
    {
        m_identifier = identifValue;
        m_version = null;
        m_metadata = null;
        m_organizations = null;
        m_resources = null;
        m_subManifList = null;
        m_extFile = null;
    }
	
	public final void setIdentifier(String identifValue)
    {
        m_identifier = identifValue;
    }
    
    public final String getIdentifier()
    {
        return m_identifier;
    }
    
    public final void setVersion(String versionValue)
    {
        m_version = versionValue;
    }
    
    public final String getVersion()
    {
        return m_version;
    }
    
    public final void setMetadata(Metadata mdObj)
    {
        m_metadata = mdObj;
    }
    
    public final Metadata getMetadata()
    {
        return m_metadata;
    }
    
    public final void setOrganizations(Organizations organizObj)
    {
        m_organizations = organizObj;
    }
    
    public final Organizations getOrganizations()
    {
        return m_organizations;
    }
    
    public final void setResources(Resources resourObj)
    {
        m_resources = resourObj;
    }
    
    public final Resources getResources()
    {
        return m_resources;
    }
    
    /**
     * The list is created on the first add with room for one entry, so it stays null until then,
     * and getSubManifestElements returns null for a manifest without sub-manifests.
     */
    public final void addSubManifestElement(IMSElement manifElem)
    {
        if (m_subManifList == null)
        {
            m_subManifList = new ArrayList(1);
        }
        
        m_subManifList.add(manifElem);
    }
    
    public final void deleteSubManifestElements()
    {
        _LIBGlobal.deleteArrayList(m_subManifList);
    }
    
    /**
     * Returns the list itself, not a copy, so changes made through it affect the next output.
     */
    public final ArrayList getSubManifestElements()
    {
        return m_subManifList;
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
            // Running the checks first means a missing organizations or resources element is
            // reported as PreparingOutputException before they are dereferenced below.
            verifyObjectStructure();
            
            setName("manifest");
            setNamespace(_LIBGlobal.CP_NAMESPACE);
            
            if (_LIBGlobal.DEBUG_MODE)
            {
                assert m_identifier != null;
            }
            
            setAttribute("identifier", m_identifier);
            
            if (m_version != null)
            {
                setAttribute("version", m_version);
            }
            
            if (m_metadata != null)
            {
                m_metadata.prepare4XMLOutput();
                addContent(m_metadata);
            }
            
            if (_LIBGlobal.DEBUG_MODE)
            {
                assert m_organizations != null;
            }
            
            // Organizations and resources are added unconditionally, because the structure check
            // guarantees that both are non-null here.
            m_organizations.prepare4XMLOutput();
            addContent(m_organizations);
            
            if (_LIBGlobal.DEBUG_MODE)
            {
                assert m_resources != null;
            }
            
            m_resources.prepare4XMLOutput();
            addContent(m_resources);
            
            if (m_subManifList != null)
            {
                // Sub-manifests are prepared and added in insertion order; every entry must be an
                // IMSElement, or the cast throws a ClassCastException that escapes the catches
                // below.
                for (int i = 0; i < m_subManifList.size(); i++)
                {
                    IMSElement elem = (IMSElement)m_subManifList.get(i);
                    elem.prepare4XMLOutput();
                    addContent(elem);
                }
            }
            
            if (m_extFile != null)
            {
            	Document doc = _LIBGlobal.parseXMLFile(m_extFile);
            	
            	if (doc != null)
            	{
            		// The external root is detached from its parsed document so JDOM will accept
            		// it as a child; a null parse result adds nothing.
            		addContent(doc.detachRootElement());
            	}             		
            }
        }
        catch(PreparingOutputException poe)
        {
        	// A failure from any child prepared above also records the manifest here, after the
        	// route points the child added.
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
            // A whitespace-only identifier counts as empty, so "  " is rejected with the second
            // message.
            if (m_identifier.trim().equals(""))
            {
                throw new PreparingOutputException("The identifier attribute is set but it's empty", CLASS_NAME, "preparing4XMLOutput");
            }
        }
        
        if (m_organizations == null)
        {
            throw new PreparingOutputException("The organizations element is not set and it's mandatory", CLASS_NAME, "preparing4XMLOutput");
        }
        
        if (m_resources == null)
        {
            throw new PreparingOutputException("The resources element is not set and it's mandatory", CLASS_NAME, "preparing4XMLOutput");
        }    
    }
	
	private String m_identifier;
    private String m_version;
    private Metadata m_metadata;
    private Organizations m_organizations;
    private Resources m_resources;
    private ArrayList m_subManifList;
    private File m_extFile;
    public static final String CLASS_NAME = "Manifest";
}
