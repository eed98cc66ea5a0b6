/*
 * Checks typed commands against a game loaded by ReaderTest.game() and given a fresh PrintFilter
 * before every test. The say helper is the main path: it normalises a command, applies synonyms
 * and hands it to command, collecting what the game printed. The tests cover pattern matching and
 * its references, the five restriction types and restriction masks, actions and their effects on
 * state, expression evaluation, repeatable and reversible tasks, and the built-in verbs. Most
 * tests share g, so each test's assertions depend on the order of its own earlier steps.
 */
package bellaDor;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/**
 * Typed commands: the parser, the tasks' restrictions and actions, expressions and the verbs.
 */
public class TurnTest
{
    /**
     * Reassigned by open before every test, so state changed in one test does not reach the next.
     */
    bellaDorRun g;

    @Before
    public void open() throws Exception
    {
        g = ReaderTest.game();
        // Set here because actionsOfEachType calls g.os.filter directly; say replaces it on each
        // call.
        g.os = new PrintFilter(g, null);
    }

    /**
     * Runs one command as a turn does, without the window; returns what it printed.
     */
    String say(String cmd)
    {
        // Collects every print of the turn; the anonymous subclass sends text here instead of to a
        // window, so the result is the raw text before filtering.
        StringBuffer out = new StringBuffer();
        g.os = new PrintFilter(g, null)
        {
            synchronized void print(String s)
            {
                out.append(s);
            }
        };
        // The order matters: normalise, then synonyms, then command. A false from command means
        // nothing matched, shown as "?"; for example, repeatAndReverse gets "?" for a second
        // "unwave".
        if (!g.command(g.synonyms(bellaDorRun.normalise(cmd))))
            out.append("?");
        return out.toString();
    }

    /**
     * Builds a record from alternating key/value pairs; record("Action", "Type", 5, "Var1", 1)
     * puts Type→5 and Var1→1. An odd number of kv entries makes kv[i + 1] throw.
     */
    static bellaDorObject record(String type, Object... kv)
    {
        bellaDorObject o = new bellaDorObject(type);
        for (int i = 0; i < kv.length; i += 2)
            o.put(kv[i], kv[i + 1]);
        return o;
    }

    /**
     * Packs the four numbers and the text into one Restriction record. Var4 can hold an
     * expression, such as "%presses% * 2", or a word to compare.
     */
    boolean restriction(int type, int v1, int v2, int v3, String v4)
    {
        return g.restriction(record("Restriction", "Type", type, "Var1", v1, "Var2", v2, "Var3",
            v3, "Var4", v4));
    }

    @Test
    public void aTurnThroughTheWindow() throws Exception
    {
        // Opens the real window; type returns the echoed prompt line followed by the game's reply.
        Play p = new Play(Play.GAME);
        assertEquals("\n> x apple\nA green apple.\nDawn breaks.\n", p.type("x apple"));
        assertEquals("\n> jump about\nPardon?\n", p.type("jump about"));
        assertEquals("\n> \nPardon?\n", p.type(""));
        // Three lines were typed, yet only one turn counted: the two "Pardon?" replies did not add
        // a turn.
        assertEquals(1, p.w.jar.state.turns);
        p.w.closeup();
    }

    @Test
    public void patterns()
    {
        // In these patterns, * is a wildcard, [a/b] is a required choice, {a/b} is an optional
        // choice, and %object%, %character% and %number% capture references.
        Object pats[] = { "hit * chimp*", "[cut/snip]{off}{the/a}{overcoat/coat}[button{s}]",
            "sit {in/on} {the} [{arm}chair]", "give %object% to %character%", "count %number%" };
        bellaDorParser p = new bellaDorParser(g, pats);
        assertTrue(p.matches("hit the big chimpanzee"));
        assertTrue(p.matches("cut off the coat buttons"));
        assertTrue(p.matches("snip button"));
        // Fails because the last group, [button{s}], is required.
        assertFalse(p.matches("snip coat"));
        assertTrue(p.matches("sit armchair"));
        assertTrue(p.matches("sit on the chair"));
        assertFalse(p.matches("sit on the sofa"));
        assertFalse(p.matches("give apple to robot"));
        g.state.room = 2;
        assertTrue(p.matches("give apple to the robot"));
        // A successful match leaves the matched references in refObject and refCharacter.
        assertEquals(7, g.refObject);
        assertEquals(0, g.refCharacter);
        assertFalse(p.matches("give sword to robot"));
        // A %number% reference takes a signed integer and stores it in refNumber.
        assertTrue(p.matches("count -12"));
        assertEquals(-12, g.refNumber);
        assertFalse(p.matches("count many"));
        assertTrue(g.commands[3].matches("say open sesame"));
        assertEquals("open sesame", g.refText);
        // A pattern starting with # can be matched by tasks but cannot be typed.
        assertFalse(new bellaDorParser(g, new Object[] { "#hidden" }).typable());
    }

    @Test
    public void restrictionTypes()
    {
        // The first argument picks the kind of test, as the trailing comments show: 0 for objects,
        // 1 for object states, 2 for tasks, 3 for characters and 4 for variables.
        assertTrue(restriction(0, 7, 1, 0, ""));	// the apple is held by the player
        assertFalse(restriction(0, 3, 1, 0, ""));	// the key is not
        assertTrue(restriction(0, 3, 7, 0, ""));	// ... so it must not be
        assertTrue(restriction(0, 3, 0, 1, ""));	// the key is in the Hall
        assertTrue(restriction(0, 1, 0, 1, ""));	// something is in the Hall
        assertFalse(restriction(0, 0, 0, 1, ""));	// nothing is in the Hall: false
        assertTrue(restriction(0, 5, 4, 1, ""));	// the note is in the box
        assertTrue(restriction(0, 6, 5, 1, ""));	// the hat is on the desk
        assertTrue(restriction(1, 1, 2, 0, ""));	// the door is locked
        assertTrue(restriction(1, 3, 0, 0, ""));	// the button is up
        assertTrue(restriction(2, 1, 1, 0, ""));	// the first task is not done
        assertFalse(restriction(3, 0, 0, 2, ""));	// the player is not with the robot
        assertTrue(restriction(3, 2, 2, 0, ""));	// the robot is alone
        assertTrue(restriction(3, 0, 7, 0, ""));	// the player is male
        assertTrue(restriction(3, 0, 4, 0, ""));	// and standing on the floor
        assertTrue(restriction(4, 2, 0, 1, ""));	// presses < 1
        assertTrue(restriction(4, 2, 2, 0, "%presses% * 2"));	// presses = 0 * 2
        assertTrue(restriction(4, 3, 0, 0, "NONE"));	// word = none
        assertTrue(restriction(4, 2, 12, 1, ""));	// presses = presses
        // With Var1 at 0, a type 4 restriction compares the referenced number (4 > 3) instead of a
        // variable.
        g.refNumber = 4;
        assertTrue(restriction(4, 0, 4, 3, ""));	// the referenced number > 3
    }

    @Test
    public void masksAndFailMessages()
    {
        // failMessage returns null when the task's restrictions pass; otherwise it returns the
        // message of the one that failed, which may be empty.
        assertEquals("", g.failMessage(6));
        g.state.tasks[0].setDone(true);
        assertEquals("Press harder.", g.failMessage(6));
        g.state.tasks[1].setDone(true);
        assertNull(g.failMessage(6));
        g.state.tasks[0].setDone(false);
        g.state.setVar("presses", Integer.valueOf(3));
        assertNull(g.failMessage(6));
        g.state.tasks[1].setDone(false);
        g.state.tasks[0].setDone(true);
        // Left to right, (#O#)A# and #O#A# agree; #O[#A#] groups the last two.
        g.tasks[6].put("RestrMask", "#O#A#");
        assertEquals("The hall is a mess.", g.failMessage(6));
        g.tasks[6].put("RestrMask", "#O[#A#]");
        assertNull(g.failMessage(6));
        g.tasks[6].put("RestrMask", "");
        assertNotNull(g.failMessage(6));
        // Position 1 makes the reach restriction on "push button" fail, and that message is what
        // the player sees.
        g.state.position = 1;
        assertEquals("You can't reach it from there.", say("push button").trim());
    }

    @Test
    public void actionsOfEachType()
    {
        // say returns the unfiltered text, so filter is applied here to resolve its markup to
        // "Click!".
        assertEquals("Click!", g.os.filter(say("poke button")).trim());
        assertEquals("down", g.ObjectStateName(g.objects[6], g.state.objects[6].getCurrent()));
        assertEquals(1, g.state.getVar("presses"));
        assertEquals(5, g.state.score);
        // Pushing again leaves the score at 5, so the task's points are awarded only once.
        say("push button");
        assertEquals(5, g.state.score);
        // The reply is shown unsubstituted because say bypasses the filter, while the variable
        // itself has changed.
        assertEquals("Counted %presses%.", say("count 4").trim());
        assertEquals(24, g.state.getVar("presses"));
        say("tidy");
        assertTrue(g.objectIn(5, 0, false));
        assertEquals("A tidy felt hat.", say("x hat").trim());
        assertEquals("The words echo.\nMagic happens.", say("say open sesame").trim());
        assertEquals("open sesame", g.state.getVar("word"));
        assertEquals(2, g.state.room);
        say("give apple to droid");
        assertTrue(g.carried(7, 1, false));
        assertEquals("A happy tin robot.", say("x robot").trim());
        // The win needs the player back in room 0 and gamerunning set; after "escape", gamerunning
        // turns false.
        g.state.room = 0;
        g.gamerunning = true;
        assertTrue(say("escape").contains("You walk free.\nYou have escaped!\nYou have won!"));
        assertFalse(g.gamerunning);
        // Calls actions directly: type 1 moves character 0 to room 2, type 0 gives object 2 to the
        // player as held rather than worn, and type 5 marks task 1 as not done.
        g.action(0, record("Action", "Type", 1, "Var1", 2, "Var2", 0, "Var3", 2));
        assertEquals(2, g.state.npcs[0].getRoom());
        g.action(0, record("Action", "Type", 0, "Var1", 3, "Var2", 2, "Var3", 0));
        assertTrue(g.objectIn(2, 1, false) && !g.objectIn(2, 1, true));
        g.action(0, record("Action", "Type", 5, "Var1", 1, "Var2", 1));
        assertFalse(g.state.tasks[1].getDone());
    }

    @Test
    public void expressions()
    {
        // -7+6+625-6 = 618, so ^ binds tighter than * and +, and the leading minus applies to 7
        // alone.
        assertEquals(618, g.evaluate("-7+6+5^4-3*2"));
        // -7 + 30^1*2 = -7 + 60 = 53.
        assertEquals(53, g.evaluate("-7+(6*5)^(4-3)*2"));
        assertEquals(1, g.evaluate("(1--1)+(1+-1)+-1"));
        assertEquals(5, g.evaluate("10+10/2-(10+10)/2"));
        // 10 + (15 mod 7 = 1) - (25 mod 7 = 4) = 7, so mod binds like * and /.
        assertEquals(7, g.evaluate("10+15mod7-(10+15)mod7"));
        assertEquals(1, g.evaluate("2 <> 3 and (1 = 1 or 0)"));
        assertEquals(0, g.evaluate("3 <= 2"));
        assertEquals(9, g.evaluate("if(%presses% == 0, max(2, 9, 4), 1)"));
        assertEquals(3, g.evaluate("abs(min(-3, 5))"));
        // rand gives 2, 3 or 4 and either gives 10 or 20, which allows exactly the six sums
        // listed.
        int r = g.evaluate("rand(2, 4) + either(10, 20)");
        assertTrue(r == 12 || r == 13 || r == 14 || r == 22 || r == 23 || r == 24);
    }

    @Test
    public void repeatAndReverse()
    {
        assertEquals("You wave.", say("wave").trim());
        // A repeated task that is still done gives its "already" reply; "unwave" reverses it and
        // makes "wave" work again.
        assertEquals("You are already waving.", say("wave").trim());
        assertEquals("You stop waving.", say("unwave").trim());
        assertFalse(g.state.tasks[7].getDone());
        assertEquals("?", say("unwave"));
        assertEquals("You wave.", say("wave").trim());
    }

    @Test
    public void builtinVerbsAndExits()
    {
        assertEquals("You can't go in that direction.", say("n").trim());
        assertEquals("You don't have the key.", say("unlock door").trim());
        say("get keys");
        say("unlock door");
        say("open door");
        assertEquals("The door must be closed first.", say("lock door").trim());
        assertTrue(say("go north").startsWith("<b>Study</b>"));
        assertEquals("The box is closed.", say("put key in box").trim());
        say("open box");
        assertEquals("You take the note.", say("take note from box").trim());
        assertEquals("Press the button.", say("read note").trim());
        say("put key in box");
        // Each item taken prints its own message without a separator; newlines are removed before
        // comparing.
        assertEquals("You take the key.You take the box.You take the hat.", say("take all").replace("\n", ""));
        say("wear hat");
        assertEquals("You are carrying a brass key, a box, a note and an apple.\nYou are wearing a hat.",
            say("i").trim());
        assertEquals("You can't wear the note.", say("wear note").trim());
        say("remove hat");
        say("put hat on desk");
        assertTrue(say("x desk").contains("On the desk is a hat."));
        assertEquals("You sit on the desk.", say("sit on desk").trim());
        assertEquals("You can't lie on that.", say("lie on desk").trim());
        say("s");
        say("e");
        assertEquals("The key opens the door.", say("ask robot about the door").trim());
        assertEquals("Beep.", say("ask droid about weather").trim());
        assertEquals("You can't eat the key.", say("eat key").trim());
        say("out");
        // Either room is accepted, because "out" may lead to either one.
        assertTrue(g.state.room == 0 || g.state.room == 1);
        assertEquals("Your score is 0 out of 10, in 0 turns.", say("score").trim());
    }
}
