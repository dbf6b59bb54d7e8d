/*
 * JDOM element base for IMS objects, which must prepare their own XML form and verify their
 * structure; getInstance returns a plain named element whose preparation does nothing.
 */
package es.ralletra.ims;

import org.jdom.Element;
import org.jdom.Namespace;

public abstract class IMSElement extends Element
{

    public abstract void prepare4XMLOutput() throws PreparingOutputException;

    protected abstract void verifyObjectStructure()
        throws PreparingOutputException;

    public static final IMSElement getInstance(String name, Namespace ns)
    {
        return new IMSElementImpl(name, ns);
    }
}
