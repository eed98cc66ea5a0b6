/*
 * Checks two things: the dump program, run as a separate JVM against the compiled classes, and the
 * game reader, by loading the test game and asserting on the fields it builds for rooms, objects,
 * tasks, events and NPCs. Reader tests load the game either from its path through game() or from
 * bytes in memory. Loading from bytes lets envelope() wrap the text in a compressed container, and
 * lets exitSlotsFollowTheCompass() edit the text before reading it. The dump tests need
 * target/classes to be built, and the resource test runs only when a game file outside the project
 * exists.
 */
package bellaDor;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.DeflaterOutputStream;
import org.junit.Test;

/**
 * The dump as its users run it, and the reader's rules.
 */
public class ReaderTest
{
    /**
     * Runs the dump as a program; returns its exit status, then what it printed.
     */
    static String dump(String... args) throws Exception
    {
        // The first four slots hold the launcher, class path and main class, and the caller's
        // arguments fill the rest, so dump("+rooms") runs a five-element command.
        String cmd[] = new String[args.length + 4];
        cmd[0] = System.getProperty("java.home") + "/bin/java";
        cmd[1] = "-cp";
        cmd[2] = "target/classes";
        cmd[3] = "bellaDor.bellaDorDump";
        System.arraycopy(args, 0, cmd, 4, args.length);
        // Merging stderr into stdout lets error text such as the usage complaints show up in the
        // returned string.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // All output is read before waitFor, so a child that fills the pipe cannot block while the
        // parent waits for it to exit.
        String out = new String(p.getInputStream().readAllBytes(), "UTF-8");
        // Putting the status first lets tests check it with startsWith("0\n") or
        // startsWith("1\n").
        return p.waitFor() + "\n" + out;
    }

    /**
     * Wraps plain game text in a compressed container: the tag, CRLF, an eight-digit length, the
     * deflated text, then a fixed trailer.
     */
    static byte[] envelope(byte text[]) throws Exception
    {
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        DeflaterOutputStream d = new DeflaterOutputStream(z);
        d.write(text);
        // Closing finishes the deflate stream, so z.size() below counts every compressed byte.
        d.close();
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(bellaDorRun.TAG400);
        // The length field is the compressed size plus 23, zero-padded to eight digits, so 977
        // compressed bytes give "00001000".
        f.write(String.format("\r\n%08d", z.size() + 23).getBytes("US-ASCII"));
        z.writeTo(f);
        f.write("Wild        \r\n".getBytes("US-ASCII"));
        return f.toByteArray();
    }

    static bellaDorRun game() throws Exception
    {
        return new bellaDorRun(Play.GAME);
    }

    @Test
    public void dumpPrintsWhatIsChosen() throws Exception
    {
        String all = dump("+all", Play.GAME);
        assertTrue(all.startsWith("0\n"));
        for (String s : new String[] { "GameName --> Test House", "Room #2:  Garden",
            "Object #8: a--badge", "Event #2, Dawn", "Task #7,", "NPC#0: robot",
            "RoomGroup #0, Indoors", "Var #1   word", "Click. --> Click!", "poke --> push" })
            assertTrue(s, all.contains(s));
        // A stack trace from the dump would land in the merged output, so the absence of
        // "Exception" shows that every section printed without one.
        assertFalse(all.contains("Exception"));
        String some = dump("+all", "-rooms", Play.GAME);
        assertFalse(some.contains("Room #0"));
        assertTrue(some.contains("Task #0"));
        assertTrue(dump("+tasks", "+hash", Play.GAME).contains("Task { "));
        assertTrue(dump("+objects", Play.GAME).contains("Container object #0 == box"));
    }

    @Test
    public void dumpMistakesExitWithStatusOne() throws Exception
    {
        // Without any + selection the dump refuses to run, even when it is given a valid file.
        assertTrue(dump(Play.GAME).startsWith("1\nYou must select"));
        assertTrue(dump("+rooms").startsWith("1\nNo filename"));
        assertTrue(dump("+bogus", Play.GAME).startsWith("1\nUnknown value \"bogus\""));
        assertTrue(dump("+rooms", Play.GAME, Play.GAME).startsWith("1\nMore than one"));
    }

    @Test
    public void envelopeAndPlainTextReadAlike() throws Exception
    {
        byte text[] = Files.readAllBytes(new File(Play.GAME).toPath());
        // The same stream constructor reads this envelope here and plain text in
        // exitSlotsFollowTheCompass.
        bellaDorRun taf = new bellaDorRun(new ByteArrayInputStream(envelope(text)), false);
        bellaDorRun dec = game();
        assertEquals("Test House", taf.global.getS("GameName"));
        // Matching task 6's text from both loads shows that the envelope yields the same task data
        // as reading the file directly.
        assertEquals(dec.jad.StringTask(6), taf.jad.StringTask(6));
        assertEquals("17 Dec 2026", taf.global.getS("CompileDate"));
        assertEquals("Welcome to the test house.<br>Type look.", taf.global.getS("Intro"));
    }

    @Test
    public void exitSlotsFollowTheCompass() throws Exception
    {
        bellaDorRun g = game();
        Object ex[] = g.rooms[0].getA("Exits");
        // Room 0 has 12 exit slots under the file's compass setting, and unused directions are
        // null, as slot 2 shows.
        assertEquals(12, ex.length);
        assertEquals(3, ((bellaDorObject)ex[1]).getI("Dest"));
        assertNull(ex[2]);
        // The same game with an 8-point compass: line 23 off, and 4 empty slots fewer a room.
        String t = new String(Files.readAllBytes(new File(Play.GAME).toPath()), "windows-1252");
        // The -1 limit keeps trailing empty strings, so the join below rebuilds the file exactly,
        // apart from the edited line.
        String l[] = t.split("\r\n", -1);
        l[23] = "0";
        t = String.join("\r\n", l);
        String z4 = "0\r\n0\r\n0\r\n0\r\n";
        // Each string is the text of one of the three rooms, followed by the exit lines kept under
        // an 8-point compass; the four zero lines after it are cut.
        for (String room : new String[] { "A bare hall.\r\n2\r\n1\r\n0\r\n1\r\n3\r\n" + z4,
            "A dusty study.\r\n0\r\n0\r\n1\r\n" + z4, "A small garden.\r\n0\r\n0\r\n0\r\n1\r\n" +
            z4 + "0\r\n0\r\n4\r\n0\r\n0\r\n0\r\n" }) {
            // Checking the match first makes a layout change fail here, instead of silently
            // leaving 12 slots in place.
            assertTrue(t.contains(room + z4));
            t = t.replace(room + z4, room);
        }
        // Decoding and encoding with windows-1252 keeps every byte of the file unchanged except
        // the edits.
        bellaDorRun g8 = new bellaDorRun(new ByteArrayInputStream(t.getBytes("windows-1252")), false);
        ex = g8.rooms[2].getA("Exits");
        assertEquals(8, ex.length);
        // After trimming, room 2's last slot, index 7, leads to 4, and slot 6 is empty.
        assertEquals(4, ((bellaDorObject)ex[7]).getI("Dest"));
        assertNull(ex[6]);
        // Task 6 must read the same under both compasses, which shows that the shorter exit lists
        // do not shift the lines read after them.
        assertEquals(g.jad.StringTask(6), g8.jad.StringTask(6));
    }

    @Test
    public void whereShapes() throws Exception
    {
        bellaDorRun g = game();
        boolean desk[] = (boolean[])((bellaDorObject)g.objects[0].get("Where")).get("Rooms");
        // Objects' Rooms arrays have four entries, while the tasks' and events' arrays below have
        // three, one per name in DRooms.
        assertArrayEquals(new boolean[] { false, false, true, false }, desk);
        bellaDorObject door = (bellaDorObject)g.objects[1].get("Where");
        assertArrayEquals(new boolean[] { false, true, true, false }, (boolean[])door.get("Rooms"));
        assertFalse(door.getB("NPCPart"));
        bellaDorObject badge = (bellaDorObject)g.objects[8].get("Where");
        assertTrue(badge.getB("NPCPart"));
        assertEquals(4, ((boolean[])badge.get("Rooms")).length);
        assertEquals(1, g.objects[8].getI("Parent"));
        assertArrayEquals(new boolean[] { true, false, false },
            (boolean[])((bellaDorObject)g.tasks[0].get("Where")).get("Rooms"));
        assertArrayEquals(new boolean[] { true, true, false },
            (boolean[])((bellaDorObject)g.tasks[6].get("Where")).get("Rooms"));
        assertArrayEquals(new boolean[3],
            (boolean[])((bellaDorObject)g.events[1].get("Where")).get("Rooms"));
        // Object 2 has no Where entry at all, so get returns null rather than an empty shape.
        assertNull(g.objects[2].get("Where"));
    }

    @Test
    public void linesPresentOnlyUnderACondition() throws Exception
    {
        bellaDorRun g = game();
        // Conditional fields come back as null when absent, as States on object 2 and Hint1 on
        // task 1 show, while object 2's Key reads -1.
        assertEquals(0, g.objects[1].getI("Key"));
        assertEquals(-1, g.objects[2].getI("Key"));
        assertEquals("up|down", g.objects[6].getS("States"));
        assertNull(g.objects[2].get("States"));
        assertEquals("Press the button.", g.objects[4].getS("ReadText"));
        assertEquals("Unlock the door.", g.tasks[0].getS("Hint2"));
        assertNull(g.tasks[1].get("Hint1"));
        // Task 3's first restriction carries both its text value and the message shown when it
        // fails.
        bellaDorObject r = (bellaDorObject)g.tasks[3].getA("Restrictions")[0];
        assertEquals("open sesame", r.getS("Var4"));
        assertEquals("Nothing happens.", r.getS("FailMessage"));
        r = (bellaDorObject)g.tasks[6].getA("Restrictions")[2];
        assertEquals("The hall is a mess.", r.getS("FailMessage"));
        Object a[] = g.tasks[0].getA("Actions");
        assertEquals(1, ((bellaDorObject)a[1]).getI("Var3"));
        assertEquals(5, ((bellaDorObject)a[2]).getI("Var1"));
        // Expressions keep their %variable% references as written, without evaluating them.
        assertEquals("%presses% * 10 + %number%",
            ((bellaDorObject)g.tasks[5].getA("Actions")[0]).getS("Expr"));
        bellaDorObject walk = (bellaDorObject)g.npcs[0].getA("Walks")[0];
        assertArrayEquals(new int[] { 2, 4 }, (int[])walk.get("MoveTimes"));
        assertEquals("rolls out", g.npcs[0].getS("ExitText"));
        assertEquals(2, g.events[1].getI("EndTime"));
        assertEquals(1, g.events[0].getI("TaskNum"));
        assertEquals(8, g.events[2].getI("Obj1"));
        assertEquals(5, g.events[0].getI("Obj2"));
    }

    @Test
    public void lookupsAmongKindsOfObject() throws Exception
    {
        bellaDorRun g = game();
        // These map an index among objects of one kind to the index in objects: stateful object 2
        // is object 6, while dynamic object 5 is past the last one and gives -1.
        assertEquals(6, g.StatefulObject(2));
        assertEquals(3, g.ContainerObject(0));
        assertEquals(0, g.SurfaceObject(0));
        assertEquals(7, g.DynamicObject(4));
        assertEquals(-1, g.DynamicObject(5));
        assertEquals(0, g.IntegerVariable(0));
        // Variable 1 is "word" in DVars and not an integer, so it has no integer index.
        assertEquals(-1, g.IntegerVariable(1));
        // State numbers count from 1 through the States list, so with "up|down", state 2 is
        // "down".
        assertEquals("down", g.ObjectStateName(g.objects[6], 2));
        assertEquals("a brass key", g.ObjectName(2));
        assertArrayEquals(new String[] { "Hall", "Study", "Garden" }, g.DRooms);
        assertArrayEquals(new String[] { "presses", "word" }, g.DVars);
    }

    @Test
    public void embeddedResourceBytes() throws Exception
    {
        File f = new File("../shared/games/hamper.taf");
        // The test is skipped, not failed, when this game file is absent.
        org.junit.Assume.assumeTrue(f.exists());
        bellaDorRun g = new bellaDorRun(new java.io.FileInputStream(f), true);
        // The first name in the raw resource list is fetched back as bytes.
        String name = (String)((java.util.Hashtable)((java.util.Vector)g.game.get("ResourceList"))
            .elementAt(0)).get("Name");
        byte b[] = g.getResource(name);
        assertEquals((byte)0xFF, b[0]);
        assertEquals((byte)0xD8, b[1]);
        // An unknown resource name gives null rather than an empty array.
        assertNull(g.getResource("nothing.jpg"));
    }
}
