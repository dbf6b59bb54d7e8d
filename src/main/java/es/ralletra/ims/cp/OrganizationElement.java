package es.ralletra.ims.cp;

import es.ralletra.ims.IMSElement;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * This is an abstract class that represents an IMS organization element.
 * You can use element to define an organization to an IMS Content Package
 */
public abstract class OrganizationElement extends IMSElement implements Cloneable, Serializable {
    /** Name of the class. */
    public static final String CLASS_NAME = "OrganizationElement";




    /**
     * Human-readable title of the manifest or organization. Title is required in an organization, but it can
     * be left out for a manifest.
     * optional attribute
     */
    protected String m_title = null;

    /**
     * This field is used to insert an inline metadata element.
     * Each Metadata element have to be validated against the Metadata Binding
     * optional element
     */
    protected Metadata m_metadata = null;

    /**
     * Array of item objects contained in the item element.
     */
    protected ArrayList m_itemList = null;

    /**
     * Filename of a file containing a manifest, organization or item definition.
     *
     * This attribute contains the absolute or relative filename.
     * optional attribute
     */
    protected File m_extFile = null;




    /**
     * Set the title value.
     *
     * @param titleValue The value to assign to the "title" attribute.
     */
    public final void setTitle(final String titleValue) {
        m_title = titleValue;
    }

    /**
     * Get the title attribute.
     *
     * @return The value assigned to the "title" attribute.
     */
    public final String getTitle() {
        return m_title;
    }

    /**
     * Add an object item element.
     *
     * @param itemElem The Item object element.
     */
    public final void addItemElement(final IMSElement itemElem) {
        // The list is created lazily, so getItemElements returns null until the first item is
        // added, and callers must check for null.
        if (m_itemList == null)
            m_itemList = new ArrayList(1);

        // Items are kept in insertion order and duplicates are allowed; the same object added
        // twice would be added twice to the XML and JDOM would reject the second add.
        m_itemList.add(itemElem);
    }

    /**
     * Remove all the associated item elements.
     */
    public final void deleteItemElements() {
        // Only clears whatever _LIBGlobal.deleteArrayList does to the list; the field itself is
        // not set to null here.
        _LIBGlobal.deleteArrayList(m_itemList);
    }

    /**
     * Get the associated item elements.
     */
    public final ArrayList getItemElements() {
        // Returns the live list, so changes made by the caller affect what is written.
        return m_itemList;
    }

    /**
     * Set metadata for this organization element.
     */
    public final void setMetadata(final Metadata mdObj) {
        m_metadata = mdObj;
    }

    /**
     * Get Metadata for this organization element.
     */
    public final Metadata getMetadata() {
        return m_metadata;
    }


    /**
     * Set the external files associated with this organization element.
     *
     * @param pFileObj The File object associated with this organization element.
     */
    public final void setExternalFile(final File pFileObj) {
        m_extFile = pFileObj;
    }

    /**
     * Get the external files associated with this organization element.
     *
     * @return The File object associated with this organization element.
     */
    public final File setExternalFile() {
        // Despite its name, this takes no argument and returns the external file; it is the
        // getter.
        return m_extFile;
    }


}
