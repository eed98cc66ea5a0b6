package bellaDor;

import java.awt.Component;
import java.awt.FileDialog;
import java.awt.KeyboardFocusManager;
import java.awt.Menu;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.io.File;

/**
 * Plays a game through the real main window: opens it, types commands, reads the text area.
 */
class Play
{
    static final String GAME = new File("src/test/resources/testgame.dec").getAbsolutePath();

    final bellaDorWindow w;
    final TextArea ta;

    static TextArea text(bellaDorWindow w)
    {
        for (Component c : w.getComponents())
            if (c instanceof TextArea)
                return (TextArea)c;
        return null;
    }

    Play(String game) throws Exception
    {
        w = new bellaDorWindow("test");
        w.setVisible(true);
        ta = text(w);
        if (game != null) {
            w.tf.setEditable(false);
            w.openFile(game);
            idle();
        }
    }

    /**
     * What the runner waits in: its input (java.awt.TextField) between turns, the window after
     * the end of the game; "" while it works, or has yet to see an interrupt from Restart.
     */
    String waitsIn()
    {
        java.lang.management.ThreadInfo i = w.runner == null ? null : java.lang.management
            .ManagementFactory.getThreadMXBean().getThreadInfo(w.runner.getId());
        return i == null || i.getThreadState() != Thread.State.WAITING ||
            w.runner.isInterrupted() ? "" : i.getLockName();
    }

    /**
     * Waits until the runner has played the last command and waits for the next one, or for
     * Restart after the end of the game.
     */
    void idle() throws InterruptedException
    {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && !(w.cmd == null && (w.tf.isEditable() &&
            waitsIn().startsWith("java.awt.TextField@") ||
            waitsIn().startsWith("bellaDor.bellaDorWindow@"))))
            Thread.sleep(5);
    }

    /**
     * Types a command; returns what the window showed for it.
     */
    String type(String cmd) throws Exception
    {
        int from = ta.getText().length();
        w.tf.setText(cmd);
        w.actionPerformed(new ActionEvent(w.tf, ActionEvent.ACTION_PERFORMED, cmd));
        idle();
        return ta.getText().substring(from);
    }

    /**
     * Chooses an item of the File menu, and gives its file dialog (if path is set) that path.
     */
    void file(String item, String path) throws Exception
    {
        Menu m = w.getMenuBar().getMenu(0);
        int i = 0;
        while (m.getItem(i).getLabel() != item)
            i++;
        final ActionEvent ae = new ActionEvent(m.getItem(i), ActionEvent.ACTION_PERFORMED, item);
        Thread t = new Thread(() -> w.actionPerformed(ae));
        t.start();
        while (path != null) {
            Component c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
            if (c instanceof TextField && c.getParent() instanceof FileDialog) {
                ((TextField)c).setText(path);
                c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, path));
                break;
            }
            Thread.sleep(20);
        }
        t.join(10000);
        idle();
    }
}
