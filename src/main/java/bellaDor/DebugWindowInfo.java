package bellaDor;

import java.awt.CheckboxMenuItem;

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

    void tick()
    {
        if (jad != null && jad.isVisible())
            jad.refresh();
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
