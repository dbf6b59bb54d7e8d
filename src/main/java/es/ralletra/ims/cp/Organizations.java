package es.ralletra.ims.cp;

import es.ralletra.ims.IMSElement;
import es.ralletra.ims.PreparingOutputException;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.jdom.Document;
import org.jdom.IllegalAddException;

/**
 * This class represents an IMS organizations element. If specifies a default organization
 * and a series of organization elements. You can use the organizatins element to define
 * an organization to an IMS Content Package
 */
public class Organizations extends IMSElement implements Cloneable, Serializable {
    /** Name of the class. */
    public static final String CLASS_NAME = "Organizations";

    /**
     * The identifier code of the default organization element.
     */
    private String m_default = null;

    /**
     * List of Organization elements.
     */
    private ArrayList m_organizList = null;


    /**
     * File containing one or more organization elements, either to be added, or to replace all
     * organizations in the manifest
     */
    private File m_extFile = null;


    /**
     * Set the default organization identifier.
     *
     * @param defOrgIdValue The identifier code of the default organization.
     */
    public final void setDefaultOrganizationId(final String defOrgIdValue) {
        m_default = defOrgIdValue;
    }

    /**
     * Get the default organization identifier.
     *
     * @return The defualt organization element identifier attribute.
     */
    public final String getDefaultOrganizationId() {
        return m_default;
    }

    /**
     * Add an object organization element.
     *
     * @param organizElem The Organization object element.
     */
    public final void addOrganizationElement(final IMSElement organizElem) {
        // Lazily created, so getOrganizationElements returns null, not an empty list, before the
        // first add.
        if (m_organizList == null)
            m_organizList = new ArrayList(1);

        m_organizList.add(organizElem);
    }

    /**
     * Remove all the organization objects from the list
     */
    public final void deleteOrganizationElements() {
        _LIBGlobal.deleteArrayList(m_organizList);
    }

    /**
     * Get the organization elements list
     *
     * @return The list of organization objects.
     */
    public final ArrayList getOrganizationElements() {
        return m_organizList;
    }


    /**
     * Set the external files associated to this organizations element.
     *
     * @param pFileObj The File object associated to organizations element.
     */
    public final void setExternalFile(final File pFileObj) {
        m_extFile = pFileObj;
    }

    /**
     * Get the external files associated to this organizations element.
     *
     * @return The File object associated to this organizations element.
     */
    public final File setExternalFile() {
        // Despite its name, this takes no argument and returns the external file; it is the
        // getter.
        return m_extFile;
    }



    /**  Following there are the methods required by IMSElement interface. */
    /**************************************************************************/

    /* Implementation of IMSElement methods *********************************** */
    /**************************************************************************/

    public void prepare4XMLOutput()
        throws PreparingOutputException {

        // Validation comes first so a missing default with organizations present fails before any
        // child is prepared or attached.
        try {
            //Check the correctness of object structure
            verifyObjectStructure();

            //Set tag name
            this.setName("organizations");

            //Set namespace for the tag name
            this.setNamespace(_LIBGlobal.CP_NAMESPACE);

            //Set default organizatin identifier attribute
            if (m_default != null)
                this.setAttribute("default", m_default);

            //Add organization objecs, if present
            if (m_organizList != null) {
                // Each organization is prepared, then added, in list order; an exception in one
                // leaves earlier ones attached to this element.
                for (int i = 0; i < m_organizList.size(); i++) {
                    IMSElement elem = (IMSElement)m_organizList.get(i);
                    elem.prepare4XMLOutput();
                    this.addContent(elem);
                }
            }

            //Parse external file, if present
            if (m_extFile != null) {
                // Organizations from an external file are appended after those in the list; a null
                // parse result is ignored.
                Document doc = _LIBGlobal.parseXMLFile(m_extFile);
                if (doc != null) {
                    this.addContent(doc.detachRootElement());
                }
            }


        } catch (PreparingOutputException poe) {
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

        //If the organization list is not empty, verify that default attribute is set
        if ((m_organizList != null) && (m_organizList.isEmpty() == false)) {
            // The default identifier is only required when at least one organization is listed.
            // With a null or empty list, no default is needed and none is written if unset. The
            // value is not checked against the identifiers of the listed organizations.
            if (m_default == null)
                throw new PreparingOutputException("The default attribute is not set and it's mandatory", CLASS_NAME, "preparing4XMLOutput");

            // A value of only whitespace counts as empty and is rejected, e.g. "  " fails while "
            // org1 " passes and is written untrimmed.
            if (m_default.trim().equals(""))
                throw new PreparingOutputException("The default attribute is set but it's empty", CLASS_NAME, "preparing4XMLOutput");
        }


    }

}
