package bellaDor;

import java.awt.CheckboxMenuItem;
import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

/**
 * One item of the Debugger menu: its label, its menu item and its watcher, made on first use.
 */
class DebugWindowInfo
{
    final String cmd;
    final Class cls;
    CheckboxMenuItem cmi;
    bellaDorDebug jad;

    bellaDorDebug getWindow(bellaDorRun jar)
    {
        if (jad == null) {
            try {
                jad = (bellaDorDebug)cls.getDeclaredConstructor(bellaDorRun.class).newInstance(jar);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
        return jad;
    }

    /**
     * Refreshes the open watcher. The runner calls this after each turn; the refresh itself runs
     * on the event thread, like every other change to the watcher's components.
     */
    void tick()
    {
        final bellaDorDebug d = jad;
        if (d == null || !d.isVisible())
            return;
        try {
            EventQueue.invokeAndWait(d::refresh);
        } catch (InterruptedException ie) {
            // Restart interrupts the runner; it sees that when it next waits for input.
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException ite) {
            throw new RuntimeException(ite.getCause());
        }
    }

    void close()
    {
        if (jad != null) {
            jad.dispose();
            jad = null;
        }
        if (cmi != null)
            cmi.setState(false);
    }

    DebugWindowInfo(String cmd, Class cls)
    {
        this.cmd = cmd;
        this.cls = cls;
    }
}
