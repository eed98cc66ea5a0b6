/*
 * Routes a close request on a bellaDorWindow to that window's closeup, which stops its game and
 * disposes it.
 */
package bellaDor;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ClosingWindowListener extends WindowAdapter
{
final bellaDorWindow owner;
public final void windowClosing(WindowEvent we)
{
owner.closeup();
}
ClosingWindowListener(bellaDorWindow owner)
{
this.owner=owner;
}
}
