package es.ralletra.ims.cp;

import es.ralletra.ims.IMSElement;
import es.ralletra.ims.PreparingOutputException;

import java.io.File;
import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;

import org.jdom.Document;
import org.jdom.IllegalAddException;

/**
 * This class represents an IMS resource element. A resource may refer
 * to one or more files or other resources, and may contain metadata.
 */
public class Resource extends IMSElement implements Cloneable, Serializable {
	/** Name of the class. */
	public static final String CLASS_NAME = "Resource";

    /**
     * Reference to the entry point of the resource, written as the href attribute.
     * optional attribute
     */
    private URI m_hrefURI = null;

    /**
     * A machine- and human readable identifier for the resource. The identifier is unique at a
     * global level within the namespace of the persons or the organization concerned with
     * providing the latest definition of the Content Package.
     *
     * mandatory attribute
     */
    private String m_identifier = null;

    /**
     * Indicates the type of the resource. Every resource is coded to provide information on its core type as known
     * to the supporting environment. The type values are values which can be dealt with by the environment that
     * is using the content package.
     *
     * mandatory attribute
     */
    private String m_type = null;

    /**
     * One reference to a file of the main content of the resource: it will contain an identifier of a
     * file element which belongs to that resource.
     *
     * This element can be empty!
     */
    private ArrayList m_files = null;

    /**
     * A reference to another resource on which this resource depends, i.e. when this resource is brought to the
     * client all of those resources which this resource is dependent on have to be brought as well. Each dependent
     * resource identifier must have a corresponding defined resource in the resources element.
     * A resource may have any number of dependencies, from zero upwards: it will contain the id of a
     * resource element child belonging to the resources element, which is the parent of the resource.
     * optional element
     */
    private ArrayList m_dependencies = null;

    /**
     * Metadata object for the resource.
     * optional element
     */
    private Metadata m_metadata = null;

    /**
     * Filename of a file containing resource definition.
     *
     * This attribute contains the absolute or relative filename.
     * optional attribute
     */
    private File m_extFile = null;



    /**
     * This is the class constructor with no parameters.
     * Set default value to member variable.
     */
    public Resource() {
        super();
    }

    /**
     * This is the class constructor.
     * Set default value to member variable.
     *
     * @param identifValue Identifier of resource element.
     * @param typeValue Type of resource.
     */
    public Resource(final String identifValue, final String typeValue) {
        super();

        // Both values are stored unchecked; verifyObjectStructure rejects null or blank ones only
        // when output is prepared.
        m_identifier = identifValue;
        m_type = typeValue;
    }

    /**
     * Set the identifier attribute.
     *
     * @param identifValue Identifier of resource element.
     */
    public final void setIdentifier(final String identifValue) {
        m_identifier = identifValue;
    }

    /**
     * Get the associated identifier attribute.
     *
     * @return The value assigned to the "identifier" attribute.
     */
    public final String getIdentifier() {
        return m_identifier;
    }

    /**
     * Set the type value.
     *
     * @param typeValue Type of resource.
     */
    public final void setType(final String typeValue) {
        m_type = typeValue;
    }

    /**
     * Get the type associated to the resource element.
     *
     * @return The resource type.
     */
    public final String getType() {
        return m_type;
    }

    /**
     * Set the href URI.
     *
     * @param uriObj The URI object associated with resource element.
     */
    public final void setHrefURI(final URI uriObj) {
        m_hrefURI = uriObj;
    }

    /**
     * Get the associated href URI object.
     *
     * @return The value assigned to the "hrefURI" object.
     */
    public final URI getHrefURI() {
        return m_hrefURI;
    }

    /**
     * Set metadata for this resource element.
     */
    public final void setMetadata(final Metadata mdObj) {
        m_metadata = mdObj;
    }

    /**
     * Get Metadata for this resource element.
     */
    public final Metadata getMetadata() {
        return m_metadata;
    }

    /**
     * Add file links into the resource element.
     *
     * @param fileLinkElem The Link object elements.
     */
    public final void addFileRefElement(final IMSElement fileLinkElem) {
        if (m_files == null)
            m_files = new ArrayList(1);

        m_files.add(fileLinkElem);
    }

    /**
     * Remove the file array.
     */
    public final void deleteFileRefElements() {
        // Unlike the other delete methods, this drops the list reference, so getFileRefElements
        // returns null afterwards.
        m_files = null;
    }

    /**
     * Get the file links elements.
     */
    public final ArrayList getFileRefElements() {
        return m_files;
    }

    /**
     * Set the file links elements.
     */
    public final void setFileRefElements(final ArrayList fileRef) {
        // Stores the caller's list itself; later changes to it by the caller show up in the
        // output. Every entry must be an IMSElement or the cast during output fails.
        m_files = fileRef;
    }

    /**
     * Add a dependency element into the resource element.
     *
     * @param dependElem The dependency object element.
     */
    public final void addDependencyElement(final IMSElement dependElem) {
        if (m_dependencies == null)
            m_dependencies = new ArrayList(1);

        // Dependencies are kept in insertion order and written in that order after the file
        // references.
        m_dependencies.add(dependElem);
    }

    /**
     * Remove all the dependencies links.
     */
    public final void deleteDependencyElements() {
        _LIBGlobal.deleteArrayList(m_dependencies);
    }

    /**
     * Get the dependencies links elements.
     */
    public final ArrayList getDependencyElements() {
        return m_dependencies;
    }

    /**
     * Set the external files associated to this resource element.
     *
     * @param pFileObj The File object associated to this resource element.
     */
    public final void setExternalFile(final File pFileObj) {
        m_extFile = pFileObj;
    }

    /**
     * Get the external files associated to this resource element.
     *
     * @return The File object associated to this resource element.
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

        // Output order is identifier, type, optional href, then metadata, files, dependencies and
        // external content. Validation runs before any of it, so missing identifier or type fails
        // with nothing changed.
        try {
            //Check the correctness of object structure
            verifyObjectStructure();

            //Set tag name
            this.setName("resource");

            //Set namespace for the tag name
            this.setNamespace(_LIBGlobal.CP_NAMESPACE);

            //Set identifier
            assert (!_LIBGlobal.DEBUG_MODE || (_LIBGlobal.DEBUG_MODE && (m_identifier != null)));
            // The asserts before these setAttribute calls only fire with assertions enabled and
            // DEBUG_MODE true; verifyObjectStructure already guarantees non-null values.
            this.setAttribute("identifier", m_identifier);

            //Set type
            assert (!_LIBGlobal.DEBUG_MODE || (_LIBGlobal.DEBUG_MODE && (m_type != null)));
            this.setAttribute("type", m_type);

            //Set href attribute, if specified
            if (m_hrefURI != null)
                this.setAttribute("href", m_hrefURI.toString());

            //Add metadata element, if present
            if(m_metadata != null) {
                // The metadata object is itself a JDOM element; adding it to a second resource
                // while still attached here is refused by JDOM and surfaces as a
                // PreparingOutputException.
                m_metadata.prepare4XMLOutput();
                this.addContent(m_metadata);
            }

            //Add file references into the resource
            if (m_files != null) {
                // Entries are cast to IMSElement; anything else in the list, e.g. from
                // setFileRefElements, fails with ClassCastException, which is not wrapped.
                for (int i = 0; i < m_files.size(); i++) {
                    IMSElement elem = (IMSElement)m_files.get(i);
                    elem.prepare4XMLOutput();
                    this.addContent(elem);
                }
            }

            //Add dependencies references into the resource
            if (m_dependencies != null) {
                for (int i = 0; i < m_dependencies.size(); i++) {
                    IMSElement elem = (IMSElement)m_dependencies.get(i);
                    elem.prepare4XMLOutput();
                    this.addContent(elem);
                }
            }

            //Parse external file, if present
            if (m_extFile != null) {
                // A null parse result is skipped silently, so a missing external resource file
                // produces no error.
                Document doc = _LIBGlobal.parseXMLFile(m_extFile);
                if (doc != null) {
                    this.addContent(doc.detachRootElement());
                }
            }

            } catch (PreparingOutputException poe) {
                // The route gets this class's name appended before rethrow, so the innermost
                // failing element is named first.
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

        //If "type" attribute is not set, I throw an exception
        if (m_type == null)
            throw new PreparingOutputException("The type attribute is not set and it's mandatory", CLASS_NAME, "preparing4XMLOutput");

        //If "type" attribute is set but it's empty, I throw an exception
        if (m_type.trim().equals(""))
            throw new PreparingOutputException("The type attribute is set but it's empty", CLASS_NAME, "preparing4XMLOutput");

    }

}
