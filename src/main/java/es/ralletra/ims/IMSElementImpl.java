/*
 * Plain IMSElement whose name and namespace are set at construction; preparation and verification
 * both do nothing, so it is written exactly as built.
 */
package es.ralletra.ims;

import org.jdom.Namespace;

final class IMSElementImpl extends IMSElement
{

    public IMSElementImpl(String name, Namespace ns)
    {
        setName(name);
        setNamespace(ns);
    }

    public void prepare4XMLOutput()
        throws PreparingOutputException
    {
    }

    protected void verifyObjectStructure()
        throws PreparingOutputException
    {
    }

    public static final String CLASS_NAME = "IMSElementImpl";
}
