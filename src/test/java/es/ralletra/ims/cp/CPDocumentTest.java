/*
 * Tests CPDocument output. A model is either built in code or loaded from the sample manifest,
 * then prepared with prepare4XMLOutput, stored, read back and validated against the schema file
 * that must sit beside the output. build keeps every part in a field, so each failure case can
 * break one part and check the route printed by PreparingOutputException: the chain of classes
 * from the failing element up to CPDocument. Other cases check that deleted children are not
 * written, and that extension elements saved to external files come back in their place or are
 * skipped when their file is gone.
 */
package es.ralletra.ims.cp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import es.ralletra.ims.PreparingOutputException;
import es.ralletra.ims.cp.parser.CPParserTest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CPDocumentTest
{
    /**
     * Each test gets a new folder, so files that loading and storing write beside a manifest never
     * clash between cases.
     */
    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    /**
     * These fields refer to parts of the most recent model built, and every call of build replaces
     * them, so a case must read them only after its own build call.
     */
    private Manifest m_mf;
    private Organizations m_orgs;
    private Organization m_org;
    private Item m_item;
    private Item m_subItem;
    private Resource m_res;
    private FileRef m_file;
    private Dependency m_dep;

    /** A valid model with one of each element, kept in fields so a case can break one part. */
    private CPDocument build()
    {
        // Items are built inner first: ITEM2 becomes the child of ITEM1, and ITEM1 points at
        // resource RES1.
        m_subItem = new Item("ITEM2");
        m_item = new Item("ITEM1");
        m_item.setTitle("Lesson 1");
        m_item.setIdentifierRef("RES1");
        m_item.addItemElement(m_subItem);
        m_org = new Organization("ORG1");
        m_org.setTitle("Course outline");
        m_org.addItemElement(m_item);
        m_orgs = new Organizations();
        // The default id names ORG1, which is the organization added on the next line.
        m_orgs.setDefaultOrganizationId("ORG1");
        m_orgs.addOrganizationElement(m_org);

        m_file = new FileRef(URI.create("lesson1.html"));
        // The dependency names RES2, which is added below as the second resource.
        m_dep = new Dependency("RES2");
        m_res = new Resource("RES1", "webcontent");
        m_res.setHrefURI(URI.create("lesson1.html"));
        m_res.addFileRefElement(m_file);
        m_res.addDependencyElement(m_dep);
        Resources resources = new Resources();
        resources.addResourceElement(m_res);
        resources.addResourceElement(new Resource("RES2", "webcontent"));

        Metadata md = new Metadata();
        md.setSchema("IMS Content");
        md.setSchemaVersion("1.1.4");
        // The wildcard is an element in another namespace, urn:lom, carried inside the metadata.
        md.setWildCard(new Element("lom", "urn:lom"));
        m_mf = new Manifest("MAN1");
        m_mf.setMetadata(md);
        m_mf.setOrganizations(m_orgs);
        m_mf.setResources(resources);
        // The sub-manifest gets its own empty organizations and resources, because a Manifest with
        // either one null fails to prepare, as the failure cases below show.
        Manifest sub = new Manifest("SUB1");
        sub.setOrganizations(new Organizations());
        sub.setResources(new Resources());
        m_mf.addSubManifestElement(sub);
        return new CPDocument(m_mf);
    }

    /**
     * Validates with the JAXP schema API, using the imscp_v1p1.xsd found in the same folder as
     * xml. It throws if that schema file was not written there or if the document breaks the
     * schema.
     */
    private static void validate(File xml) throws Exception
    {
        SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI)
            .newSchema(new File(xml.getParentFile(), "imscp_v1p1.xsd"))
            .newValidator().validate(new StreamSource(xml));
    }

    @Test
    public void storesABuiltModelThatValidatesAgainstTheSchemaBesideIt() throws Exception
    {
        CPDocument doc = build();
        doc.setComment("made by a test");
        // The external metadata is a small document in namespace urn:x whose text is "metadata".
        // After storing, it must appear as the last child of metadata.
        File ext = m_tmp.newFile("meta.xml");
        Files.write(ext.toPath(), "<x:ext xmlns:x='urn:x'>metadata</x:ext>".getBytes("UTF-8"));
        m_mf.getMetadata().setExternalFile(ext);
        doc.prepare4XMLOutput();
        File out = new File(m_tmp.newFolder(), "imsmanifest.xml");
        doc.store2XMLFile(out);

        // The bytes are decoded as ISO-8859-1 because the stored declaration names that encoding,
        // and the test compares the raw declaration text.
        String text = new String(Files.readAllBytes(out.toPath()), "ISO-8859-1");
        assertTrue(text.startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"));
        assertTrue(text.contains("<!--made by a test-->"));
        Element root = new SAXBuilder().build(out).getRootElement();
        // The root carries an xsi:schemaLocation attribute equal to what the document reports.
        assertEquals(doc.getSchemaLocation(), root.getAttributeValue("schemaLocation", _LIBGlobal.XML_SCHEMA_INSTANCE_NAMESPACE));
        assertLastIsExtension(root.getChild("metadata", _LIBGlobal.CP_NAMESPACE), "metadata");
        validate(out);
    }

    private static void assertLastIsExtension(Element parent, String text)
    {
        // Passes only when the last child element of parent is in namespace urn:x and holds the
        // given text. Callers pass the name of the parent element as that text.
        List children = parent.getChildren();
        Element last = (Element)children.get(children.size() - 1);
        assertEquals("urn:x", last.getNamespaceURI());
        assertEquals(text, last.getText());
    }

    /** The class names that printRouteToException prints, from the origin up. */
    private static List route(PreparingOutputException poe)
    {
        // System.out is swapped for a buffer while the route prints. The finally block restores
        // it, so a failure here does not leave later output captured.
        PrintStream old = System.out;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        System.setOut(new PrintStream(bos));
        try
        {
            poe.printRouteToException();
        }
        finally
        {
            System.setOut(old);
        }
        List names = new ArrayList();
        // Each "Class: " followed by word characters adds one name, in printed order. Output
        // naming Manifest, Manifest and CPDocument gives exactly that three-item list.
        Matcher m = Pattern.compile("Class: (\\w+)").matcher(bos.toString());
        while (m.find())
        {
            names.add(m.group(1));
        }
        return names;
    }

    private void assertFails(Runnable breakIt, String... expectedRoute)
    {
        // A fresh valid model is built first, so breakIt damages only one part of it, reached
        // through the fields.
        CPDocument doc = build();
        breakIt.run();
        try
        {
            doc.prepare4XMLOutput();
            fail("no PreparingOutputException for route " + Arrays.asList(expectedRoute));
        }
        catch(PreparingOutputException poe)
        {
            // The whole route must match exactly, including how many times each class repeats.
            assertEquals(Arrays.asList(expectedRoute), route(poe));
        }
    }

    @Test
    public void missingOrBlankRequiredValuesFailWithTheirRoute()
    {
        // The failing class appears twice, then each enclosing class up to CPDocument. A one-space
        // identifier fails the same way as null.
        assertFails(() -> m_mf.setIdentifier(null), "Manifest", "Manifest", "CPDocument");
        assertFails(() -> m_mf.setIdentifier(" "), "Manifest", "Manifest", "CPDocument");
        assertFails(() -> m_mf.setOrganizations(null), "Manifest", "Manifest", "CPDocument");
        assertFails(() -> m_mf.setResources(null), "Manifest", "Manifest", "CPDocument");
        assertFails(() -> m_orgs.setDefaultOrganizationId(null), "Organizations", "Organizations", "Manifest", "CPDocument");
        assertFails(() -> m_orgs.setDefaultOrganizationId(" "), "Organizations", "Organizations", "Manifest", "CPDocument");
        assertFails(() -> m_org.setIdentifier(null), "Organization", "Organization", "Organizations", "Manifest", "CPDocument");
        assertFails(() -> m_org.setIdentifier(" "), "Organization", "Organization", "Organizations", "Manifest", "CPDocument");
        // For ITEM2 the route shows Item three times: twice for ITEM2 itself and once for its
        // parent ITEM1.
        assertFails(() -> m_subItem.setIdentifier(null), "Item", "Item", "Item", "Organization", "Organizations", "Manifest", "CPDocument");
        assertFails(() -> m_subItem.setIdentifier(" "), "Item", "Item", "Item", "Organization", "Organizations", "Manifest", "CPDocument");
        assertFails(() -> m_res.setIdentifier(null), "Resource", "Resource", "Resources", "Manifest", "CPDocument");
        assertFails(() -> m_res.setIdentifier(" "), "Resource", "Resource", "Resources", "Manifest", "CPDocument");
        assertFails(() -> m_res.setType(null), "Resource", "Resource", "Resources", "Manifest", "CPDocument");
        assertFails(() -> m_res.setType(" "), "Resource", "Resource", "Resources", "Manifest", "CPDocument");
        assertFails(() -> m_file.setHrefURI(null), "FileRef", "FileRef", "Resource", "Resources", "Manifest", "CPDocument");
        assertFails(() -> m_dep.setIdentifierRef(null), "Dependency", "Dependency", "Resource", "Resources", "Manifest", "CPDocument");
        assertFails(() -> m_dep.setIdentifierRef(" "), "Dependency", "Dependency", "Resource", "Resources", "Manifest", "CPDocument");
        // A broken sub-manifest shows Manifest three times, twice for itself and once for the
        // enclosing manifest.
        assertFails(() -> ((Manifest)m_mf.getSubManifestElements().get(0)).setIdentifier(null), "Manifest", "Manifest", "Manifest", "CPDocument");
        try
        {
            // A document with no root fails at once, so its route holds only CPDocument.
            new CPDocument().prepare4XMLOutput();
            fail("a null root was prepared");
        }
        catch(PreparingOutputException poe)
        {
            assertEquals(Arrays.asList("CPDocument"), route(poe));
        }
    }

    @Test
    public void deletedChildrenAreNotWritten() throws Exception
    {
        // The model classes are checked as elements, by reading their children directly after
        // preparation.
        CPDocument doc = build();
        m_subItem.deleteItemElements();
        m_item.deleteItemElements();
        m_res.deleteFileRefElements();
        m_res.deleteDependencyElements();
        m_mf.deleteSubManifestElements();
        // The organizations part keeps its default id but has no organization left, and
        // preparation still succeeds.
        m_orgs.deleteOrganizationElements();
        doc.prepare4XMLOutput();

        assertTrue(m_item.getChildren("item", _LIBGlobal.CP_NAMESPACE).isEmpty());
        // This resource has no children at all once its files and dependencies are deleted.
        assertTrue(m_res.getChildren().isEmpty());
        assertTrue(m_mf.getChildren("manifest", _LIBGlobal.CP_NAMESPACE).isEmpty());
        assertTrue(m_orgs.getChildren().isEmpty());

        // A second model is built so that emptying the resources is checked on its own, and
        // Resources still prepares with no resource child.
        doc = build();
        m_mf.getResources().deleteResourceElements();
        doc.prepare4XMLOutput();
        assertTrue(m_mf.getResources().getChildren().isEmpty());
    }

    /** Loads the sample, prepares and stores it, and gives the root read back from the file. */
    private Element roundTrip(boolean dropResourcesExtension) throws Exception
    {
        CPDocument doc = new CPDocument();
        // sample gives a fresh copy, because loading writes extension files next to the manifest.
        doc.loadFromXMLFile(CPParserTest.sample(m_tmp));
        if (dropResourcesExtension)
        {
            // setExternalFile with no argument gives the file holding the extension saved from
            // resources. The assert requires that file to exist and be deleted, so the caller can
            // check that preparation skips it.
            assertTrue(((Manifest)doc.getRoot()).getResources().setExternalFile().delete());
        }
        doc.prepare4XMLOutput();
        File out = new File(m_tmp.newFolder(), "imsmanifest.xml");
        doc.store2XMLFile(out);
        validate(out);
        return new SAXBuilder().build(out).getRootElement();
    }

    @Test
    public void extensionElementsAreWrittenBackInPlace() throws Exception
    {
        Element root = roundTrip(false);
        // The sample's resources hold two resources and then an extension, so after the round trip
        // the extension is the third and last child.
        List resources = root.getChild("resources", _LIBGlobal.CP_NAMESPACE).getChildren();
        Element extra = (Element)resources.get(resources.size() - 1);
        assertEquals("extra", extra.getName());
        assertEquals("urn:x", extra.getNamespaceURI());
        assertEquals("custom", extra.getText());
        assertEquals(3, resources.size());

        List top = root.getChildren();
        // At manifest level the sub-manifest comes just before the extension named top.
        assertEquals("top", ((Element)top.get(top.size() - 1)).getName());
        assertEquals("manifest", ((Element)top.get(top.size() - 2)).getName());

        Element orgs = root.getChild("organizations", _LIBGlobal.CP_NAMESPACE);
        Element org = orgs.getChild("organization", _LIBGlobal.CP_NAMESPACE);
        Element res = root.getChild("resources", _LIBGlobal.CP_NAMESPACE).getChild("resource", _LIBGlobal.CP_NAMESPACE);
        assertLastIsExtension(orgs, "organizations");
        assertLastIsExtension(org, "organization");
        assertLastIsExtension(org.getChild("item", _LIBGlobal.CP_NAMESPACE), "item");
        assertLastIsExtension(res, "resource");
        assertLastIsExtension(res.getChild("file", _LIBGlobal.CP_NAMESPACE), "file");
        assertLastIsExtension(res.getChild("dependency", _LIBGlobal.CP_NAMESPACE), "dependency");
    }

    @Test
    public void aMissingExternalFileIsSkipped() throws Exception
    {
        // With its external file gone, resources is written with only its two resource children.
        // The top-level extension, kept in its own file, is still written last.
        Element root = roundTrip(true);
        List resources = root.getChild("resources", _LIBGlobal.CP_NAMESPACE).getChildren();
        assertEquals(2, resources.size());
        assertEquals("resource", ((Element)resources.get(1)).getName());
        assertEquals("top", ((Element)root.getChildren().get(root.getChildren().size() - 1)).getName());
    }
}
