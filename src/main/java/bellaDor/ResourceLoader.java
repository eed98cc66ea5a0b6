/*
 * Each list entry must be a Hashtable whose "Name" value is handed to getResource, one entry at a
 * time in list order.
 */
package bellaDor;

import java.util.Hashtable;
import java.util.Vector;

/**
* Thread that loads each resource named in the game's resource list.
*/

final class ResourceLoader extends Thread
{
    final bellaDorRun run;

    public final void run()
    {
        Vector v = (Vector)run.game.get("ResourceList");
        for (int i = 0; i < v.size(); i++) {
            Hashtable resource = (Hashtable)v.elementAt(i);
            String resname = (String)resource.get("Name");
            run.getResource(resname);

            // Yields after each load so other threads can run in between.
            Thread.yield();
        }
    }

    ResourceLoader(bellaDorRun jasearun)
    {
        super();
        run = jasearun;
    }
}
