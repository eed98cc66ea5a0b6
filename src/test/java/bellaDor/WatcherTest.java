/*
 * Opens every Debugger watcher through its menu item, records what each one shows, plays three
 * turns and checks that each watcher's contents changed. It then uses the task and room watchers'
 * checkboxes to change game state, closes watchers through the menu and through the window's close
 * event, and checks that opening a game again drops them all. Events are delivered on the AWT
 * event thread, as real clicks would be.
 */
package bellaDor;

import static org.junit.Assert.*;

import java.awt.Checkbox;
import java.awt.Component;
import java.awt.TextComponent;
import java.awt.event.ItemEvent;
import java.awt.event.WindowEvent;
import org.junit.Test;

/**
 * The Debugger menu's nine watchers, opened through the menu's item handler.
 */
public class WatcherTest
{
    /**
     * Joins the text of every text field and the state of every checkbox, with | after each
     * component; other components add only the separator. A change to any field or box therefore
     * changes the string.
     */
    static String shown(bellaDorDebug d)
    {
        String s = "";
        for (Component c : d.getComponents())
            s += (c instanceof TextComponent ? ((TextComponent)c).getText() :
                c instanceof Checkbox ? "" + ((Checkbox)c).getState() : "") + "|";
        return s;
    }

    Play p;

    /**
     * Ticks or unticks a menu item or a watcher's checkbox, on the event thread as a click does.
     */
    void item(java.awt.ItemSelectable on, Object item, boolean state) throws Exception
    {
        // invokeAndWait makes the handler finish on the event thread before the test goes on. A
        // checkbox is set first and its parent watcher is then told of the change; menu items go
        // to the window's own handler.
        ItemEvent ie = new ItemEvent(on, ItemEvent.ITEM_STATE_CHANGED, item,
            state ? ItemEvent.SELECTED : ItemEvent.DESELECTED);
        java.awt.EventQueue.invokeAndWait(() -> {
            if (on instanceof Checkbox) {
                ((Checkbox)on).setState(state);
                ((java.awt.event.ItemListener)((Component)on).getParent()).itemStateChanged(ie);
            } else
                p.w.itemStateChanged(ie);
        });
    }

    @Test
    public void watchersFollowTheGame() throws Exception
    {
        // Must be set before the Play is built, or no Debugger menu exists.
        bellaDorWindow.UseDebug = true;
        p = new Play(Play.GAME);
        DebugWindowInfo dwi[] = bellaDorWindow.dwi;
        String before[] = new String[dwi.length];
        for (int i = 0; i < dwi.length; i++) {
            item(dwi[i].cmi, dwi[i].cmd, true);
            assertTrue(dwi[i].jad.isVisible());
        }
        ((bellaDorObjectDebug)dwi[1].jad).object_list.select(6);
        ((bellaDorRoomDebug)dwi[8].jad).room_list.select(2);
        for (int i = 0; i < dwi.length; i++)
            before[i] = shown(dwi[i].jad);
        p.type("push button");
        p.type("wave");
        p.type("e");
        for (int i = 0; i < dwi.length; i++)
            assertNotEquals(dwi[i].cmd, before[i], shown(dwi[i].jad));

        bellaDorTaskDebug tasks = (bellaDorTaskDebug)dwi[4].jad;
        tasks.task_list.select(1);
        // Marking task 1 done through the watcher makes "tidy" give its "already" reply.
        item(tasks.done, "Done", true);
        assertTrue(p.type("tidy").contains("It is tidy already."));
        bellaDorRoomDebug rooms = (bellaDorRoomDebug)dwi[8].jad;
        rooms.room_list.select(1);
        item(rooms.seen, "Seen", true);
        assertTrue(p.w.jar.state.rooms[1].getSeen());

        item(dwi[3].cmi, dwi[3].cmd, false);
        assertFalse(dwi[3].jad.isVisible());
        // A close event hides the watcher and also unticks its menu item.
        dwi[5].jad.dispatchEvent(new WindowEvent(dwi[5].jad, WindowEvent.WINDOW_CLOSING));
        assertFalse(dwi[5].jad.isVisible());
        assertFalse(dwi[5].cmi.getState());

        // Opening a game again discards every watcher (jad becomes null) and unticks each menu
        // item.
        p.w.openFile(Play.GAME);
        p.idle();
        for (int i = 0; i < dwi.length; i++)
            assertTrue(dwi[i].jad == null && !dwi[i].cmi.getState());
        item(dwi[0].cmi, dwi[0].cmd, true);
        assertTrue(shown(dwi[0].jad).startsWith("Turns: 0\nScore: 0 of 10\nRoom: #0, Hall"));
        p.w.closeup();
    }
}
