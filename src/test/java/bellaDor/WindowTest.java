/*
 * Drives the main window through Play: how it starts from command-line arguments, the title and
 * the opening text, File menu save, restore and restart, and the Debugger switches that turn off
 * variable and alternative substitution. It also checks that opening a second game ends the first
 * game's runner thread, and that a saved state written, restored and written again gives the same
 * bytes. Windows left open by any test are closed afterwards.
 */
package bellaDor;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.io.File;
import org.junit.After;
import org.junit.Test;

/**
 * The main window with a game open: its output, save, restore, restart and the substitutions.
 */
public class WindowTest
{
    Play p;

    @After
    public void close() throws Exception
    {
        // Closes every game window still displayable, including those opened by main, so later
        // tests start with no frames left over.
        for (Frame f : Frame.getFrames())
            if (f instanceof bellaDorWindow && f.isDisplayable())
                ((bellaDorWindow)f).closeup();
    }

    /**
     * Each call makes a new temporary directory, so names never collide between tests.
     */
    static File temp(String name) throws Exception
    {
        File d = java.nio.file.Files.createTempDirectory("bellaDor").toFile();
        d.deleteOnExit();
        return new File(d, name);
    }

    @Test
    public void startsAsTheCommandLineSays() throws Exception
    {
        // With no arguments, main opens a window showing the welcome text. With several arguments,
        // unknown options are reported, the first file is opened and the rest are ignored.
        bellaDorWindow.main(new String[0]);
        bellaDorWindow.main(new String[] { "+x", "-y", Play.GAME, "second.taf" });
        String texts = "";
        for (Frame f : Frame.getFrames())
            if (f instanceof bellaDorWindow && f.isDisplayable())
                texts += Play.text((bellaDorWindow)f).getText() + "|" + f.getTitle() + "|";
        assertTrue(texts.contains("Welcome to bellaDor"));
        assertTrue(texts.contains("Unknown argument +x\nUnknown argument -y\n" +
            "More than one file, ignoring second.taf\n"));
        assertTrue(texts.contains("|Test House, by The bellaDor developers|"));
    }

    @Test
    public void opensAGameAndSavesAndRestoresIt() throws Exception
    {
        p = new Play(Play.GAME);
        assertEquals("Test House, by The bellaDor developers", p.w.getTitle());
        assertTrue(p.ta.getText().startsWith("Welcome to the test house.\nType look.\n\nHall\n"));
        p.type("take key");
        File f = temp("saved");
        p.file(bellaDorWindow.F_SAVE, f.getPath());
        // Saving adds the .jtau extension to the chosen name.
        File saved = new File(f.getPath() + ".jtau");
        assertTrue(saved.exists());
        p.type("e");
        p.type("drop key");
        p.file(bellaDorWindow.F_RESTORE, saved.getPath());
        assertEquals(0, p.w.jar.state.room);
        assertTrue(p.type("i").contains("You are carrying a brass key."));
        // After the end of the game, Restore brings it back to life where it was saved.
        p.type("push button");
        p.type("tidy");
        assertTrue(p.type("escape").contains("You have won!"));
        assertFalse(p.w.jar.gamerunning);
        // Restoring after the game has ended sets gamerunning again and puts back the saved score
        // and inventory.
        p.file(bellaDorWindow.F_RESTORE, saved.getPath());
        assertTrue(p.w.jar.gamerunning);
        assertTrue(p.type("i").contains("a brass key"));
        assertEquals(0, p.w.jar.state.score);
    }

    @Test
    public void restartStartsOver() throws Exception
    {
        p = new Play(Play.GAME);
        p.type("e");
        p.file(bellaDorWindow.F_RESTART, null);
        assertTrue(p.ta.getText().endsWith("Welcome to the test house.\nType look.\n\nHall\n" +
            "A bare hall.  A red button sticks out of the wall.  You can also see a wooden door " +
            "and a brass key here.\nExits are north and east.\n"));
        assertTrue(p.type("look").contains("Hall"));
        assertEquals(1, p.w.jar.state.turns);
    }

    @Test
    public void theFileMenuWaitsForAGame() throws Exception
    {
        p = new Play(null);
        for (String item : new String[] { bellaDorWindow.F_RESTART, bellaDorWindow.F_SAVE,
            bellaDorWindow.F_RESTORE })
            p.w.actionPerformed(new ActionEvent(new MenuItem(item), ActionEvent.ACTION_PERFORMED,
                item));
        assertNull(p.w.jar);
    }

    @Test
    public void anotherGameStopsTheFirstRunner() throws Exception
    {
        p = new Play(Play.GAME);
        for (String end : new String[] { "look", "escape" }) {
            p.type("push button");
            p.type("tidy");
            p.type(end);
            // Kept before openFile replaces the runner, so the test can wait up to five seconds
            // for the old thread to end. Both ends are checked: after a normal turn and after the
            // game was won.
            Thread first = p.w.runner;
            p.w.openFile(Play.GAME);
            p.idle();
            first.join(5000);
            assertFalse(first.isAlive());
            p.type("look");
            assertEquals(1, p.w.jar.state.turns);
        }
    }

    @Test
    public void restartDoesNotWaitForAKey() throws Exception
    {
        p = new Play(null);
        // Loads a game from raw bytes read as ISO-8859-1. The <waitkey> text never appears in the
        // output, and Restart repeats the opening text without stopping for a key.
        p.w.openStream(new java.io.ByteArrayInputStream(
            "One<waitkey>Two\r\n\u00bd\u00d0\r\n".getBytes("ISO-8859-1")));
        p.type("");
        p.file(bellaDorWindow.F_RESTART, null);
        assertEquals("OneTwo\n\nOneTwo\n\n", p.ta.getText());
    }

    /**
     * Ticks or unticks both "Disable ... substitution" items.
     */
    void menu(int state)
    {
        // Sends one item event for each of the two "Disable" items, using the first watcher's menu
        // item as the source.
        for (String item : new String[] { bellaDorWindow.CM_VARs, bellaDorWindow.CM_ALRs })
            p.w.itemStateChanged(new ItemEvent(p.w.dwi[0].cmi, ItemEvent.ITEM_STATE_CHANGED,
                item, state));
    }

    @Test
    public void substitutionsCanBeSwitchedOff() throws Exception
    {
        bellaDorWindow.UseDebug = true;
        p = new Play(Play.GAME);
        // With both substitutions switched off, %presses% is printed as written and the button's
        // alternative reply stays "Click.".
        menu(ItemEvent.SELECTED);
        assertTrue(p.type("count 5").contains("Counted %presses%."));
        assertTrue(p.type("push button").contains("Click."));
        menu(ItemEvent.DESELECTED);
        assertTrue(p.type("count 3").contains("Counted 63."));
        assertTrue(p.type("push button").contains("Click!"));
    }

    @Test
    public void everyStateRoundTrips() throws Exception
    {
        // Sets at least one field of every part of the state, saves it, restores it into a new
        // state and saves again. Identical files mean nothing is lost or changed in the round
        // trip.
        bellaDorRun g = ReaderTest.game();
        bellaDorGameState s = g.state;
        s.room = 2;
        s.position = 1;
        s.onWhat = 1;
        s.score = 7;
        s.turns = 9;
        s.rooms[1].setSeen(true);
        s.tasks[3].setDone(true);
        s.tasks[3].setScored(true);
        s.objects[5].setPosition(1, 0);
        s.objects[3].setOpenable(5);
        s.objects[6].setCurrent(2);
        s.npcs[0].setRoom(1);
        s.npcs[0].setWalk(0, true, 1, 2, false);
        s.events[1].setStatus(bellaDorEventState.PAUSED, 4);
        s.setVar("presses", Integer.valueOf(12));
        s.setVar("word", "hello there");
        File f = temp("all.jtas");
        s.SaveGame(f);
        String before = new String(java.nio.file.Files.readAllBytes(f.toPath()));
        g.state = new bellaDorGameState(g);
        g.state.RestoreGame(f);
        g.state.SaveGame(f);
        assertEquals(before, new String(java.nio.file.Files.readAllBytes(f.toPath())));
        assertTrue(g.gamestarted && g.gamerunning);
        assertEquals("hello there", g.state.getVar("word"));
        assertEquals(Integer.valueOf(12), g.state.getVar("presses"));
        assertEquals(bellaDorEventState.PAUSED, g.state.events[1].getStatus());
        assertTrue(g.state.objects[5].getMoved());
        // Another game's save is refused.
        g.global.put("GameName", "Other");
        try {
            g.state.RestoreGame(f);
            fail();
        } catch (java.io.IOException e) {
        }
    }
}
