package es.ralletra.ims.cp;

import es.ralletra.ims.IMSElement;
import es.ralletra.ims.PreparingOutputException;

import java.io.Serializable;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.IllegalAddException;

/**
 * This class represents an IMS organization element. You can use element to define
 * an organization to an IMS Content Package
 */
public class Organization extends OrganizationElement implements Cloneable, Serializable {
    /** Name of the class. */
    public static final String CLASS_NAME = "Organization";

    /**
     * The identifier attribute must be supplied. The identifier attribute is used by resources to label /
     * achieve a reference to an organisation: the resource says which identifier it was "intended for".
     *
     * mandatory attribute
     */
    private String m_identifier = null;


    /**
     * This is the class constructor with no parameters.
     * Set default value to member variable.
     */
    public Organization() {
        super();
    }

    /**
     * This is the class constructor.
     * Set default value to member variable.
     *
     * @param identifValue The value to assign to the "identifier" attribute.
     */
    public Organization(final String identifValue) {
        super();

        // The identifier is stored as given; null or blank values are only rejected later by
        // verifyObjectStructure when output is prepared.
        m_identifier = identifValue;
    }

    /**
     * Set the "identifier" attribute for organization element.
     *
     * @param identifValue The value to assign to the "identifier" attribute.
     */
    public final void setIdentifier(final String identifValue) {
        m_identifier = identifValue;
    }

    /**
     * Get the "identifier" property value for organization element.
     *
     * @return The value assigned to the "identifier" attribute.
     */
    public final String getIdentifier() {
        return m_identifier;
    }

    /**  Following there are the methods required by IMSElement interface. */
    /**************************************************************************/

    /* Implementation of IMSElement methods *********************************** */
    /**************************************************************************/

    public void prepare4XMLOutput()
        throws PreparingOutputException {

        // Validation runs first, so a missing or blank identifier fails before this element is
        // renamed or given any children.
        try {
            //Check the correctness of object structure
            verifyObjectStructure();

            //Set tag name
            this.setName("organization");

            //Set namespace for the tag name
            this.setNamespace(_LIBGlobal.CP_NAMESPACE);

            //Set identifier attribute
            assert (!_LIBGlobal.DEBUG_MODE || (_LIBGlobal.DEBUG_MODE && (m_identifier != null)));
            // The preceding assert only checks anything when Java assertions are enabled and
            // DEBUG_MODE is true; verifyObjectStructure has already guaranteed a non-null value
            // here.
            this.setAttribute("identifier", m_identifier);

            //Add title element value, if present
            if(m_title != null) {
                // The title is optional in this code: a null title is simply omitted and an empty
                // one is written as an empty element.
                Element elem = new Element("title", _LIBGlobal.CP_NAMESPACE);
                elem.setText(m_title);
                this.addContent(elem);
            }

            //Add item element, if present
            if (m_itemList != null) {
                // Items are prepared and appended in list order, so the insertion order from
                // addItemElement is the document order. A failure in any item stops the loop and
                // leaves earlier items already attached.
                for (int i = 0; i < m_itemList.size(); i++) {
                    IMSElement e = (IMSElement)m_itemList.get(i);
                    e.prepare4XMLOutput();
                    this.addContent(e);
                }
            }

            //Add metadata element, if present
            if (m_metadata != null) {
                // Metadata is written after the items here, whereas Resource writes its metadata
                // before its file references.
                m_metadata.prepare4XMLOutput();
                this.addContent(m_metadata);
            }

            //Parse external file, if present
            if (m_extFile != null) {
                Document doc = _LIBGlobal.parseXMLFile(m_extFile);
                if (doc != null) {
                    this.addContent(doc.detachRootElement());
                }
            }

        } catch (PreparingOutputException poe) {
            // The route entry names "preparing4XMLOutput", which differs from the method name
            // prepare4XMLOutput; tools matching on route text see that string.
            poe.addPointInRouteToException(CLASS_NAME, "preparing4XMLOutput");
            throw poe;
        } catch (IllegalAddException e) {
            PreparingOutputException poe = new PreparingOutputException(e.getMessage(),CLASS_NAME,"preparing4XMLOutput");
            poe.addPointInRouteToException(CLASS_NAME, "preparing4XMLOutput");
            throw poe;
        }

    }

    /**************************************************************************/
    /**************************************************************************/

    protected void verifyObjectStructure()
        throws PreparingOutputException {

        //If "identifier" attribute is not set, I throw an exception
        if (m_identifier == null)
            throw new PreparingOutputException("The identifier attribute is not set and it's mandatory", CLASS_NAME, "preparing4XMLOutput");

        //If "identifier" attribute is set but it's empty, I throw an exception
        if (m_identifier.trim().equals(""))
            throw new PreparingOutputException("The identifier attribute is set but it's empty", CLASS_NAME, "preparing4XMLOutput");

    }

}
