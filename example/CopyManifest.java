/*
 * Loads a content package manifest from the first argument, prints the manifest identifier, each
 * organization title and each resource identifier, then prepares the document and writes it to the
 * second argument. The order matters: the document is loaded before getRoot is read, and
 * prepare4XMLOutput runs before store2XMLFile. A parse or preparation failure prints its message
 * and ends the process with status 1.
 */
import es.ralletra.ims.ParsingException;
import es.ralletra.ims.PreparingOutputException;
import es.ralletra.ims.cp.CPDocument;
import es.ralletra.ims.cp.Manifest;
import es.ralletra.ims.cp.Organization;
import es.ralletra.ims.cp.Resource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Loads an IMS content package manifest, prints its main parts and writes it back out.
 * Usage: CopyManifest input-manifest output-file
 */
public class CopyManifest
{
    public static void main(String[] args) throws IOException
    {
        // Any count other than two prints the usage line and exits with status 2 before a file is
        // read.
        if (args.length != 2)
        {
            System.out.println("Usage: CopyManifest input-manifest output-file");
            System.exit(2);
        }
        
        try
        {
            CPDocument doc = new CPDocument();
            doc.loadFromXMLFile(new File(args[0]));
            Manifest mf = (Manifest)doc.getRoot();
            System.out.println("Manifest: " + mf.getIdentifier());
            
            ArrayList orgs = mf.getOrganizations().getOrganizationElements();
            // getOrganizationElements can give null, as it does for an empty organizations
            // element, so the null test in the loop condition makes the loop print nothing then.
            for (int i = 0; orgs != null && i < orgs.size(); i++)
            {
                System.out.println("Organization: " + ((Organization)orgs.get(i)).getTitle());
            }
            
            ArrayList res = mf.getResources().getResourceElements();
            for (int i = 0; res != null && i < res.size(); i++)
            {
                System.out.println("Resource: " + ((Resource)res.get(i)).getIdentifier());
            }
            
            doc.prepare4XMLOutput();
            File out = new File(args[1]);
            doc.store2XMLFile(out);
            System.out.println("Written: " + out.getPath());
        }
        catch(ParsingException pe)
        {
            pe.printMessage();
            System.exit(1);
        }
        catch(PreparingOutputException poe)
        {
            poe.printMessage();
            poe.printRouteToException();
            System.exit(1);
        }
    }
}
