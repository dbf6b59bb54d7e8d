package es.ralletra.ims.cp;

import es.ralletra.ims.IMSElement;
import es.ralletra.ims.PreparingOutputException;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

import org.jdom.Document;
import org.jdom.IllegalAddException;

/**
 * This class represents an IMS resources element.
 */
public class Resources extends IMSElement implements Cloneable, Serializable {
	/** Name of the class. */
	public static final String CLASS_NAME = "Resources";

    /**
     * List of resource elements contained into the resources element.
     */
    private ArrayList m_resourList = null;

    /**
     * Filename of a file containing one or more resource elements, either
     * to be added, or to replace all resources in the manifest.
     */
    private File m_extFile = null;



    /**
     * Add an object resource element.
     *
     * @param resourElem The Resource resource object element.
     */
    public final void addResourceElement(final IMSElement resourElem) {
        // Lazily created, so getResourceElements returns null until the first resource is added.
        if (m_resourList == null)
            m_resourList = new ArrayList(1);

        // Resources are written in insertion order and duplicates are not filtered.
        m_resourList.add(resourElem);
    }

    /**
     * Remove all the resource objects from the list
     */
    public final void deleteResourceElements() {
        // Leaves the field in place; what the list holds afterwards is decided by
        // _LIBGlobal.deleteArrayList.
        _LIBGlobal.deleteArrayList(m_resourList);
    }

    /**
     * Get the resource elements list
     *
     * @return The list of resource objects.
     */
    public final ArrayList getResourceElements() {
        return m_resourList;
    }

    /**
     * Set the external files associated to this resources element.
     *
     * @param pFileObj The File object associated to this resources element.
     */
    public final void setExternalFile(final File pFileObj) {
        m_extFile = pFileObj;
    }

    /**
     * Get the external files associated to this resources element.
     *
     * @return The File object associated to this resources element.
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

        // Nothing is validated for this element itself; failures can only come from the child
        // resources or from adding content.
        try {
            //Check the correctness of object structure
            verifyObjectStructure();

            //Set tag name
            this.setName("resources");

            //Set namespace for the tag name
            this.setNamespace(_LIBGlobal.CP_NAMESPACE);

            //Add resource objecs, if present
            if (m_resourList != null) {
                // Each resource validates and builds itself before being attached; the first
                // failing resource stops the loop with the earlier ones already added.
                for (int i = 0; i < m_resourList.size(); i++) {
                    IMSElement elem = (IMSElement)m_resourList.get(i);
                    elem.prepare4XMLOutput();
                    this.addContent(elem);
                }
            }

            //Parse external file, if present
            if (m_extFile != null) {
                Document doc = _LIBGlobal.parseXMLFile(m_extFile);
                if (doc != null) {
                    // External resources are appended after the listed ones; a null document from
                    // the parser adds nothing.
                    this.addContent(doc.detachRootElement());
                }
            }


        } catch (PreparingOutputException poe) {
            // The route entry is appended here, then the same exception is rethrown, so the caller
            // sees one exception whose route includes this class.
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

        //Nothing to verify

    }
}
