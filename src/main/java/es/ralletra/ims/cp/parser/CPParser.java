/*
 * Parses an IMS content package manifest XML file into the object model: the public entry points
 * set the source file, then doManifest walks the tree top down, each doX method building one model
 * object from its element and recursing into its children (submanifests, organizations, nested
 * items, resources, files, dependencies, metadata). After its known children, each method looks
 * for one unrecognised child element; most write it out as a separate XML file beside the source
 * via saveExternalElement, which depends on m_parsingFile and a shared counter, while metadata
 * keeps it in the model. A missing organizations or resources element aborts the parse with
 * ParsingException.
 */
package es.ralletra.ims.cp.parser;

import es.ralletra.ims.ParsingException;
import es.ralletra.ims.cp.CPDocument;
import es.ralletra.ims.cp.Dependency;
import es.ralletra.ims.cp.FileRef;
import es.ralletra.ims.cp.Item;
import es.ralletra.ims.cp.Manifest;
import es.ralletra.ims.cp.Metadata;
import es.ralletra.ims.cp.Organization;
import es.ralletra.ims.cp.Organizations;
import es.ralletra.ims.cp.Resource;
import es.ralletra.ims.cp.Resources;
import es.ralletra.ims.cp._LIBGlobal;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.List;

import org.jdom.DefaultJDOMFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class CPParser {

	public final static String CLASS_NAME = "CPParser";

	/**
	 * Source file whose path names the external files; null when the element was not read from a
	 * file, which makes saveExternalElement throw.
	 */
	private File m_parsingFile = null;

	/**
	 * Suffix counter for external files; it is pre-incremented, so the first file is _external1,
	 * and it is never reset, so numbering continues across parses on the same instance.
	 */
	private int m_numExternal = 0;

	public CPParser() {
	}

	public final void parseFile(File f, CPDocument dstDoc)
			throws ParsingException {
		try {
			// Xerces SAX parser chosen by class name; validation is off and external entities and
			// DTD loading are switched off, so the document is read without fetching anything it
			// references.
			SAXBuilder builder = new SAXBuilder(
					"org.apache.xerces.parsers.SAXParser");
			builder.setValidation(false);
			// do not resolve external entities or DTDs
			builder.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			builder.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			builder.setFeature(
					"http://apache.org/xml/features/nonvalidating/load-external-dtd",
					false);
			builder.setFactory(new DefaultJDOMFactory());
			Document JDOMdoc = builder.build(f);

			// Set only after build succeeds. saveExternalElement derives its output names from
			// this field.
			m_parsingFile = f;

			Element mfElem = JDOMdoc.getRootElement();

			// building Manifest (root)
			Manifest mf = doManifest(mfElem);
			dstDoc.setRoot(mf);

		} catch (JDOMException je) {
			// Only the message is carried into ParsingException; the original exception's type and
			// stack trace are not kept.
			throw new ParsingException(je.getMessage());
		} catch (IOException ioe) {
			throw new ParsingException(ioe.getMessage());
		} catch (ParsingException pe) {
			throw pe;
		}
	}

	/**
	 * External elements are saved beside the file that mfElem's document was read from. If it was
	 * not read from a file, an external element gives a ParsingException.
	 */
	public final Manifest parseElement(Element mfElem) throws ParsingException {
		Document doc = mfElem.getDocument();
		String base = (doc != null) ? doc.getBaseURI() : null;
		// Only a file: base URI becomes a File, e.g. file:/data/pkg.xml gives /data/pkg.xml; any
		// other scheme, or an element with no document, leaves m_parsingFile null.
		m_parsingFile = (base != null && base.startsWith("file:")) ? new File(URI.create(base)) : null;
		return doManifest(mfElem);
	}

	/**
	 * Builds one manifest and, recursively, its submanifests; the identifier is passed as read, so
	 * null when the attribute is absent. Children are parsed before this element's external check,
	 * so external elements deeper in the tree are detached and saved first and take the lower
	 * counter numbers.
	 */
	private final Manifest doManifest(Element mfElem) throws ParsingException {
		Manifest mfest = new Manifest();
		try {
			// [REQUIRED]
			mfest.setIdentifier(mfElem.getAttributeValue("identifier"));
			// [OPTIONAL]
			if (mfElem.getAttribute("version") != null)
				mfest.setVersion(mfElem.getAttributeValue("version"));

			// Lookups use the CP namespace; a metadata child in another namespace is neither built
			// here nor treated as external, since extractExternalElement compares only local
			// names.
			Element elem = mfElem.getChild("metadata", _LIBGlobal.CP_NAMESPACE);

			// [OPTIONAL] build Metadata
			if (elem != null)
				mfest.setMetadata(doMetadata(elem));

			// [REQUIRED] build Organizations(s)
			elem = mfElem.getChild("organizations", _LIBGlobal.CP_NAMESPACE);
			if (elem == null)
				throw new ParsingException("The organizations element is not set and it's mandatory");
			mfest.setOrganizations(doOrganizations(elem));

			// [REQUIRED] build Resource(s)
			elem = mfElem.getChild("resources", _LIBGlobal.CP_NAMESPACE);
			if (elem == null)
				throw new ParsingException("The resources element is not set and it's mandatory");
			mfest.setResources(doResources(elem));

			// [0..n] build submanifests
			List elems = mfElem.getChildren("manifest", _LIBGlobal.CP_NAMESPACE);
			// Each nested manifest child goes through doManifest again, so recursion depth follows
			// the nesting of manifest elements.
			for (int i = 0; i < elems.size(); i++) {
				elem = (Element) elems.get(i);
				mfest.addSubManifestElement(doManifest(elem));
			}

			// [OPTIONAL] check external element(s)
			String[] childNames = { "metadata", "organizations", "resources",
					"manifest" };
			// At most one extension child is kept per element; any further unrecognised children
			// are ignored.
			elem = extractExternalElement(mfElem, childNames);

			if (elem != null)
				mfest.setExternalFile(saveExternalElement(elem));

			return mfest;

		} catch (ParsingException pe) {
			throw pe;
		}
	}

	/**
	 * Reads schema and schemaversion text; an extension child is handed to setWildCard as the
	 * element itself, not detached or written to a file.
	 */
	private final Metadata doMetadata(Element mdElem) throws ParsingException {
		Metadata md = new Metadata();

		Element elem = mdElem.getChild("schema", _LIBGlobal.CP_NAMESPACE);

		// [OPTIONAL] build Schema
		if (elem != null)
			md.setSchema(elem.getText());

		// [OPTIONAL] build SchemaVersion
		elem = mdElem.getChild("schemaversion", _LIBGlobal.CP_NAMESPACE);
		// check if schemaversion is not null
		if (elem != null)
			md.setSchemaVersion(elem.getText());

		// check external element(s)
		String[] childNames = { "schema", "schemaversion" };
		elem = extractExternalElement(mdElem, childNames);

		if (elem != null)
			md.setWildCard(elem);

		return md;
	}

	private final Organizations doOrganizations(Element orgElem)
			throws ParsingException {
		Organizations org = new Organizations();

		// [OPTIONAL] set default organization attribute
		if (orgElem.getAttributeValue("default") != null)
			org.setDefaultOrganizationId(orgElem.getAttributeValue("default"));

		// [1..n] build organization(s)
		List elems = orgElem.getChildren("organization",
				_LIBGlobal.CP_NAMESPACE);
		// Organizations are added in document order; an organizations element with none yields an
		// empty collection without error, as no count is enforced.
		for (int i = 0; i < elems.size(); i++) {
			Element elem = (Element) elems.get(i);
			org.addOrganizationElement(doOrganization(elem));
		}

		// check external element(s)
		String[] childNames = { "organization" };
		Element elem = extractExternalElement(orgElem, childNames);

		if (elem != null)
			org.setExternalFile(saveExternalElement(elem));

		return org;
	}

	private final Organization doOrganization(Element orgElem)
			throws ParsingException {
		Organization org = new Organization();

		// [REQUIRED]
		org.setIdentifier(orgElem.getAttributeValue("identifier"));

		// [OPTIONAL] build Title
		Element elem = orgElem.getChild("title", _LIBGlobal.CP_NAMESPACE);
		// check if title is not null
		if (elem != null)
			org.setTitle(elem.getText());

		// [1..n] build item(s)
		List elems = orgElem.getChildren("item", _LIBGlobal.CP_NAMESPACE);
		for (int i = 0; i < elems.size(); i++) {
			elem = (Element) elems.get(i);
			org.addItemElement(doItem(elem));
		}

		// [OPTIONAL] build Metadata
		elem = orgElem.getChild("metadata", _LIBGlobal.CP_NAMESPACE);
		if (elem != null)
			org.setMetadata(doMetadata(elem));

		// check external element(s)
		String[] childNames = { "title", "item", "metadata" };
		elem = extractExternalElement(orgElem, childNames);

		if (elem != null)
			org.setExternalFile(saveExternalElement(elem));

		return org;
	}

	/**
	 * Items nest through recursive calls on child item elements, so each Item holds its subtree in
	 * document order.
	 */
	private final Item doItem(Element itemElem) throws ParsingException {
		Item item = new Item();

		// [REQUIRED]
		item.setIdentifier(itemElem.getAttributeValue("identifier"));

		// [OPTIONAL] build item attributes
		if (itemElem.getAttributeValue("identifierref") != null)
			item.setIdentifierRef(itemElem.getAttributeValue("identifierref"));

		// [0..1] build Title
		Element elem = itemElem.getChild("title", _LIBGlobal.CP_NAMESPACE);
		// check if title is not null
		if (elem != null)
			item.setTitle(elem.getText());

		// [0..n] build item subitems
		List elems = itemElem.getChildren("item", _LIBGlobal.CP_NAMESPACE);
		for (int i = 0; i < elems.size(); i++) {
			elem = (Element) elems.get(i);
			item.addItemElement(doItem(elem));
		}

		// [OPTIONAL] build Metadata
		elem = itemElem.getChild("metadata", _LIBGlobal.CP_NAMESPACE);
		if (elem != null)
			item.setMetadata(doMetadata(elem));

		// check external element(s)
		String[] childNames = { "title", "item", "metadata" };
		elem = extractExternalElement(itemElem, childNames);

		if (elem != null)
			item.setExternalFile(saveExternalElement(elem));

		return item;
	}

	private final Resources doResources(Element resElem)
			throws ParsingException {
		Resources res = new Resources();

		// [1..n] build resource(s)
		List elems = resElem.getChildren("resource", _LIBGlobal.CP_NAMESPACE);
		for (int i = 0; i < elems.size(); i++) {
			Element elem = (Element) elems.get(i);
			res.addResourceElement(doResource(elem));
		}

		// check external element(s)
		String[] childNames = { "resource" };
		Element elem = extractExternalElement(resElem, childNames);

		if (elem != null)
			res.setExternalFile(saveExternalElement(elem));

		return res;
	}

	/**
	 * identifier and type are copied as given, null if absent; an href that is not a valid URI has
	 * its message printed to standard output and is left unset, and parsing continues.
	 */
	private final Resource doResource(Element resElem) throws ParsingException {
		Resource res = new Resource();

		// [REQUIRED]
		res.setIdentifier(resElem.getAttributeValue("identifier"));
		res.setType(resElem.getAttributeValue("type"));
		// [OPTIONAL]
		if (resElem.getAttributeValue("href") != null) {
			try {
				res.setHrefURI(new URI(resElem.getAttributeValue("href")));
			} catch (Exception e) {
				System.out.println(e.getMessage());
			}
		}

		// [0..1] build metadata
		Element elem = resElem.getChild("metadata", _LIBGlobal.CP_NAMESPACE);
		if (elem != null)
			res.setMetadata(doMetadata(elem));

		// [1..n] build files
		List elems = resElem.getChildren("file", _LIBGlobal.CP_NAMESPACE);
		for (int i = 0; i < elems.size(); i++) {
			elem = (Element) elems.get(i);
			res.addFileRefElement(doFile(elem));
		}

		// [0..n] build dependencies
		elems = resElem.getChildren("dependency", _LIBGlobal.CP_NAMESPACE);
		for (int i = 0; i < elems.size(); i++) {
			elem = (Element) elems.get(i);
			res.addDependencyElement(doDependency(elem));
		}

		// check external element(s)
		String[] childNames = { "metadata", "file", "dependency" };
		elem = extractExternalElement(resElem, childNames);

		if (elem != null)
			res.setExternalFile(saveExternalElement(elem));

		return res;
	}

	/**
	 * If href is absent or not a valid URI, the FileRef is returned without an href and no error
	 * is raised.
	 */
	private final FileRef doFile(Element fileElem) throws ParsingException {
		FileRef fref = new FileRef();
		try {
			// [REQUIRED]
			fref.setHrefURI(new URI(fileElem.getAttributeValue("href")));
		} catch (Exception e) {
		}

		// [OPTIONAL] build metadata
		Element elem = fileElem.getChild("metadata", _LIBGlobal.CP_NAMESPACE);
		if (elem != null)
			fref.setMetadata(doMetadata(elem));

		// check external element(s)
		String[] childNames = { "metadata" };
		elem = extractExternalElement(fileElem, childNames);

		if (elem != null)
			fref.setExternalFile(saveExternalElement(elem));

		return fref;
	}

	private final Dependency doDependency(Element depElem)
			throws ParsingException {
		Dependency dep = new Dependency();

		dep.setIdentifierRef(depElem.getAttributeValue("identifierref"));

		// check external element(s)
		String[] childNames = {};
		Element elem = extractExternalElement(depElem, childNames);

		if (elem != null)
			dep.setExternalFile(saveExternalElement(elem));

		return dep;
	}

	// checks if there are other extension elements in the current Element
	private final Element extractExternalElement(Element element,
			String[] ownElements) {
		// getChildren() with no arguments returns children from every namespace, and matching
		// below uses only the local name. Example: for a resource with children metadata, file and
		// ext:info, the first two match the own names and ext:info is returned.
		List children = element.getChildren();
		for (int i = 0; i < children.size(); i++) {
			boolean externalFound = true;
			Element elem = (Element) children.get(i);
			for (int j = 0; j < ownElements.length; j++) {
				if (elem.getName().equals(ownElements[j])) {
					externalFound = false;
					break;
				}
			}
			if (externalFound)
				// found the first external element (we only support one)
				return elem;
		}
		return null;
	}

	/**
	 * Writes elem as the root of a new document in a file of its own and returns that file.
	 */
	private final File saveExternalElement(Element elem) throws ParsingException {
		if (m_parsingFile == null)
			throw new ParsingException("No parsed file to save the external element beside");
		// generate an external file-name
		String filePath = m_parsingFile.getAbsolutePath().substring(0,
				m_parsingFile.getAbsolutePath().length() - 4); // 4 -> ".xml"
		// The source path minus its last four characters gets _external and the counter appended,
		// e.g. /data/pkg.xml with the counter at 1 becomes /data/pkg_external2.xml.
		filePath = new StringBuffer(filePath).append("_external").append(
				String.valueOf(++m_numExternal)).append(".xml").toString();

		// create the external element file
		File f = new File(filePath);
		Document doc = new Document();
		// Detaching is required because JDOM refuses to make an element that still has a parent
		// the root of another document; it also removes the element from the parsed tree.
		elem.detach();
		doc.setRootElement(elem);
		_LIBGlobal.Doc2File(doc, f);

		return f;
	}

}
