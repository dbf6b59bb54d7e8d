package es.ralletra.ims.cp;

import es.ralletra.ims.IMSElement;
import es.ralletra.ims.PreparingOutputException;

import java.io.File;
import java.io.Serializable;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.IllegalAddException;

/**
 * This class represents an IMS metadata element. Metadata element is common
 * to several other IMS CP elements. You can use this element to attach metadata
 * to the element that refers it.<br/>
 * You have to verify that each attribute is into its valid range!
 */
public class Metadata extends IMSElement implements Cloneable, Serializable {

    /** Name of the class. */
    public static final String CLASS_NAME = "Metadata";

    /**
     * Schema of the metadata element.<br/>
     * optional attribute
     */
    private String m_schema = null;

    /**
     * Version of the schema of the metadata element.<br/>
     * optional attribute
     */
    private String m_schemaVer = null;

    /**
     * Filename of a file containing metadata for the resource. When the metadata is included inline, it is not
     * necessary that the schema and schemaversion are supplied. In this case these elements replace the identity
     * of the schema and version to which the metadata conforms.
     *
     * This attribute contains the absolute or relative filename.
     * optional attribute
     */
    private File m_extFile = null;

    /**
     * The field item of the manifest can contain arbitrary elements. This is inline metadata
     *
     * This attribute can contains whatever elements ans text you want
     * optional attribute
     */
    private Element m_wildCard = null;


    /**
     * Set the schema attribute.
     *
     * @param pSchemaValue The schema associated with metadata element.
     */
    public final void setSchema(final String pSchemaValue) {
        m_schema = pSchemaValue;
    }

    /**
     * Get the schema attribute.
     *
     * @return The schema associated with metadata element.
     */
    public final String getSchema() {
        return m_schema;
    }

    /**
     * Set the schema version attribute.
     *
     * @param pSchemaVerValue The schema version associated with metadata element.
     */
    public final void setSchemaVersion(final String pSchemaVerValue) {
        m_schemaVer = pSchemaVerValue;
    }

    /**
     * Get the schema version attribute.
     *
     * @return The schema version associated with metadata element.
     */
    public final String getSchemaVersion() {
        return m_schemaVer;
    }

    /**
     * Set the external files associated with metadata element.
     *
     * @param pFileObj The File object associated with Metadata element.
     */
    public final void setExternalFile(final File pFileObj) {
        m_extFile = pFileObj;
    }

    /**
     * Get the external files associated with metadata element.
     *
     * @return The File object associated with Metadata element.
     */
    public final File setExternalFile() {
        // Despite its name, this takes no argument and returns the external file; it is the
        // getter.
        return m_extFile;
    }

    /**
     * Set the elements and text associated with the metadata element.
     *
     * @param pWildCard Element holding the inline metadata.
     */
    public final void setWildCard(final Element pWildCard) {
        m_wildCard = pWildCard;
    }

    /**
     * Get the elements and text associated with the metadata element.
     *
     * @return The element holding the inline metadata.
     */
    public final Element getWildCard() {
        return m_wildCard;
    }



    /**  Following there are the methods required by IMSElement interface. */
    /**************************************************************************/

    /* Implementation of IMSElement methods *********************************** */
    /**************************************************************************/

    public void prepare4XMLOutput()
        throws PreparingOutputException {

        // Output order is fixed: schema, schemaversion, inline wildcard, then the root of the
        // external file. Moving a step changes the child order in the written metadata element.
        try {
            //Check the correctness of object structure
            verifyObjectStructure();

            //Set tag name
            this.setName("metadata");

            //Set namespace for the tag name
            this.setNamespace(_LIBGlobal.CP_NAMESPACE);

            //Add schema, if it's present
            if (m_schema != null) {
                // Each call builds a new child element, so calling prepare4XMLOutput twice on the
                // same object adds a second schema child rather than replacing the first.
                Element elem = new Element("schema", _LIBGlobal.CP_NAMESPACE);
                elem.setText(m_schema);
                this.addContent(elem);
            }

            //Add schema version, if it's present
            if (m_schemaVer != null) {
                // Schema version is written independently of schema; either one may appear alone,
                // and an empty string is still written as an empty element.
                Element elem = new Element("schemaversion", _LIBGlobal.CP_NAMESPACE);
                elem.setText(m_schemaVer);
                this.addContent(elem);
            }

            //Add wildcard element, if preset
            if(m_wildCard != null) {
                // The wildcard is detached from any parent it already has before being added,
                // because JDOM refuses an element that still has a parent. After this call the
                // caller's element now belongs to this metadata element.
                this.addContent(m_wildCard.detach());
            }

            //Parse external file, if present
            if (m_extFile != null) {
                // A null document from the parser is skipped without error, so a missing or
                // unreadable external file leaves the output without that content rather than
                // stopping it.
                Document doc = _LIBGlobal.parseXMLFile(m_extFile);
                if (doc != null) {
                    // The root is detached from the parsed Document first, because JDOM refuses
                    // an element that still belongs to a Document.
                    this.addContent(doc.detachRootElement());
                }
            }

        } catch (PreparingOutputException poe) {
            // Every class on the way up appends its own name to the route, so the exception
            // records the nesting path from the innermost failing element outward.
            poe.addPointInRouteToException(CLASS_NAME, "preparing4XMLOutput");
            throw poe;
        } catch (IllegalAddException e) {
            // IllegalAddException is unchecked; wrapping it keeps PreparingOutputException the
            // only failure callers of prepare4XMLOutput have to handle.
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
