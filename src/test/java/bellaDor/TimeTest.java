/*
 * Drives the test game turn by turn through Play and checks event texts, event states and an NPC
 * walk as the turns pass. Each test gets a fresh window with the game loaded in open(), and
 * close() shuts it, so changes made to g's events and walks stay within one test. Assertions
 * follow the order of the typed commands, since each z(n) advances the game by n turns.
 */
package bellaDor;

import static bellaDor.bellaDorEventState.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Events and walks, turn by turn in the window.
 */
public class TimeTest
{
    Play p;
    bellaDorRun g;

    @Before
    public void open() throws Exception
    {
        p = new Play(Play.GAME);
        // g is the window's own game object, so the state read here is what the typed turns
        // changed.
        g = p.w.jar;
    }

    @After
    public void close() throws Exception
    {
        p.w.closeup();
    }

    /**
     * Types "z" n times and joins the outputs, so the result covers n turns in order.
     */
    String z(int n) throws Exception
    {
        String s = "";
        while (n-- > 0)
            s += p.type("z");
        return s;
    }

    @Test
    public void anEventsTextsOverTurns() throws Exception
    {
        assertTrue(p.type("push button").contains("The clock starts ticking."));
        assertFalse(z(1).contains("clock"));
        // The clock's texts depend on the turns since the push: none after one z, the whirr after
        // two, and the chime after three, printed before that turn's "You wave.".
        assertTrue(z(1).contains("The clock whirrs."));
        String end = z(1);
        assertTrue(end.contains("The clock chimes.\nYou wave."));
        // Once the event ends, object 4 is in room 0 and look lists it with the other objects.
        assertTrue(g.objectIn(4, 0, true));
        assertTrue(p.type("look").contains("a brass key, a note and an apple here."));
    }

    @Test
    public void aWalk() throws Exception
    {
        assertTrue(p.type("wave").contains("A robot rolls in."));
        assertFalse(z(1).contains("robot"));
        // The robot appears on the wave turn, is quiet for one turn, leaves on the next, and comes
        // back two turns later.
        assertTrue(z(1).contains("A robot rolls out."));
        assertTrue(z(2).contains("A robot rolls in."));
        assertTrue(p.type("look").contains("The robot marches about."));
    }

    @Test
    public void starterTypesRestartAndObjectMoves() throws Exception
    {
        assertTrue(g.objectIn(7, 0, false) && !g.carried(7, 0, false));
        // Event 2 is already running when the game opens, with no command typed, and it finishes
        // after the first turn.
        assertEquals(RUNNING, g.state.events[2].getStatus());
        assertEquals(2, g.state.events[1].getLeft());
        z(1);
        assertEquals(FINISHED, g.state.events[2].getStatus());
        assertTrue(z(1).contains("A breeze blows."));
        assertTrue(z(2).contains("The breeze dies."));
        assertEquals("waiting, 2 turns left", g.state.events[1].toString());
        assertEquals(WAITING, g.state.events[0].getStatus());
    }

    @Test
    public void pauseAndResume() throws Exception
    {
        // Event 0's pause and resume tasks are set in memory before any command; in this test,
        // "tidy" then pauses the event and "wave" resumes it.
        g.events[0].put("PauseTask", 3);
        g.events[0].put("ResumeTask", 9);
        p.type("push button");
        p.type("tidy");
        assertEquals("paused, 3 turns left", g.state.events[0].toString());
        z(2);
        // Two turns while paused leave the count at 3, and after the wave turn resumes the event
        // it reads 2.
        assertEquals("paused, 3 turns left", g.state.events[0].toString());
        p.type("wave");
        assertEquals("running, 2 turns left", g.state.events[0].toString());
    }

    @Test
    public void walkMeetsFollowsAndStops() throws Exception
    {
        bellaDorObject walk = (bellaDorObject)g.npcs[0].getA("Walks")[0];
        ((int[])walk.get("Rooms"))[1] = 1;
        walk.put("StoppingTask", 2);
        walk.put("CharTask", 5);
        p.type("wave");
        assertTrue(z(1).contains("Magic happens."));
        assertEquals(2, g.state.room);
        assertTrue(z(1).contains("A robot rolls in."));
        assertEquals(3, g.state.npcs[0].getRoom());
        p.type("tidy");
        // After tidy, walk 0 counts as finished, and npcStatus reports the NPC's room by name
        // along with that walk's state.
        assertTrue(g.state.npcs[0].getFinished(0));
        assertEquals("in Garden; walk 0: finished", g.npcStatus(0));
    }
}
