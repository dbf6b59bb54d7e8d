/*
 * Tests CPParser, both through CPDocument.loadFromXMLFile and directly through parseElement. A
 * full sample loads into every part of the model, a root built from a string parses, and malformed
 * or incomplete files raise ParsingException. Extension elements are saved to files named after
 * the source file, so a root parsed from a string with no file behind it cannot save them and
 * fails.
 */
package es.ralletra.ims.cp.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import es.ralletra.ims.ParsingException;
import es.ralletra.ims.cp.CPDocument;
import es.ralletra.ims.cp.Dependency;
import es.ralletra.ims.cp.FileRef;
import es.ralletra.ims.cp.Item;
import es.ralletra.ims.cp.Manifest;
import es.ralletra.ims.cp.Organization;
import es.ralletra.ims.cp.Resource;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;

import org.jdom.input.SAXBuilder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CPParserTest
{
    @Rule
    public TemporaryFolder m_tmp = new TemporaryFolder();

    /** Copies the sample manifest into a fresh folder, since the parser writes files beside it. */
    public static File sample(TemporaryFolder tmp) throws Exception
    {
        // Files.copy throws if the target already exists, and a new folder for each call avoids
        // that.
        File f = new File(tmp.newFolder(), "imsmanifest.xml");
        Files.copy(CPParserTest.class.getResourceAsStream("/es/ralletra/ims/cp/imsmanifest.xml"), f.toPath());
        return f;
    }

    @Test
    public void loadsEveryPartOfAManifest() throws Exception
    {
        CPDocument doc = new CPDocument();
        doc.loadFromXMLFile(sample(m_tmp));
        Manifest mf = (Manifest)doc.getRoot();

        // Every level of the sample is read: manifest attributes, metadata with a wildcard in
        // urn:lom, the organization tree with a nested item, both resources with their file and
        // dependency, and sub-manifest SUB1.
        assertEquals("MAN1", mf.getIdentifier());
        assertEquals("1.1", mf.getVersion());
        assertEquals("IMS Content", mf.getMetadata().getSchema());
        assertEquals("1.1.4", mf.getMetadata().getSchemaVersion());
        assertEquals("urn:lom", mf.getMetadata().getWildCard().getNamespaceURI());
        assertEquals("ORG1", mf.getOrganizations().getDefaultOrganizationId());

        Organization org = (Organization)mf.getOrganizations().getOrganizationElements().get(0);
        assertEquals("Course outline", org.getTitle());
        Item item = (Item)org.getItemElements().get(0);
        assertEquals("RES1", item.getIdentifierRef());
        assertEquals("RES2", ((Item)item.getItemElements().get(0)).getIdentifierRef());

        assertEquals(2, mf.getResources().getResourceElements().size());
        Resource res = (Resource)mf.getResources().getResourceElements().get(0);
        assertEquals("webcontent", res.getType());
        assertEquals("lesson1.html", res.getHrefURI().toString());
        assertEquals("lesson1.html", ((FileRef)res.getFileRefElements().get(0)).getHrefURI().toString());
        assertEquals("RES2", ((Dependency)res.getDependencyElements().get(0)).getIdentifierRef());

        assertEquals("SUB1", ((Manifest)mf.getSubManifestElements().get(0)).getIdentifier());
    }

    @Test
    public void parsesTheRootOfABuiltDocument() throws Exception
    {
        // A minimal manifest with empty organizations and one resource, built from a string, so
        // its root element has no file behind it.
        String xml = "<manifest xmlns='http://www.imsglobal.org/xsd/imscp_v1p1' identifier='M'>"
            + "<organizations/><resources><resource identifier='R' type='webcontent'/></resources></manifest>";
        Manifest mf = new CPParser().parseElement(new SAXBuilder().build(new StringReader(xml)).getRootElement());

        assertEquals("M", mf.getIdentifier());
        assertEquals("R", ((Resource)mf.getResources().getResourceElements().get(0)).getIdentifier());
        // An organizations element with no organization child gives null, not an empty list.
        assertNull(mf.getOrganizations().getOrganizationElements());

        // A foreign element at the end of the manifest has to be saved to an external file, and
        // with no source file to name it after, parseElement throws.
        String withExtension = xml.replace("</manifest>", "<x:ext xmlns:x='urn:x'/></manifest>");
        try
        {
            new CPParser().parseElement(new SAXBuilder().build(new StringReader(withExtension)).getRootElement());
            fail("an external element was saved with no file to name it after");
        }
        catch(ParsingException pe)
        {
            // expected
        }
        File f = m_tmp.newFile("built.xml");
        Files.write(f.toPath(), withExtension.getBytes("UTF-8"));
        // The same root parsed from a file succeeds, and built.xml in the test root gives
        // built_external1.xml in that folder.
        mf = new CPParser().parseElement(new SAXBuilder().build(f).getRootElement());
        assertEquals(new File(m_tmp.getRoot(), "built_external1.xml"), mf.setExternalFile());
    }

    @Test
    public void malformedFileOrMissingRequiredElementGivesParsingException() throws Exception
    {
        String ns = "xmlns='http://www.imsglobal.org/xsd/imscp_v1p1' identifier='M'";
        // The first case is cut off and is not well-formed XML. The second lacks organizations and
        // the third lacks resources, and the manifest requires both.
        String[] broken = { "<manifest identifier='M'><organizations>",
            "<manifest " + ns + "><resources/></manifest>", "<manifest " + ns + "><organizations/></manifest>" };
        for (int i = 0; i < broken.length; i++)
        {
            File f = m_tmp.newFile("broken" + i + ".xml");
            Files.write(f.toPath(), broken[i].getBytes("UTF-8"));
            try
            {
                new CPDocument().loadFromXMLFile(f);
                fail("a malformed file was loaded: " + broken[i]);
            }
            catch(ParsingException pe)
            {
                // expected
            }
        }
    }
}
