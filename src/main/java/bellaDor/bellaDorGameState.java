/*
 * Holds everything that changes while one game is played, and writes or reads it as a UTF-8 text
 * file. The constructor builds one state array per kind from the run's game tree and takes the
 * player's start values from its global record. SaveGame writes the header, the five player
 * fields, then rooms, tasks, objects, NPCs, events and variables. RestoreGame reads them back in
 * exactly that order, so a change to either method, or to any state class's save and read, must be
 * mirrored in the other. The out and in fields exist only while one of the two runs, and every
 * state writes and reads through them.
 */
package bellaDor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Hashtable;

/**
 * Everything that changes while a game is played, and its save file: one value a line, the
 * game's version first, then every state in a fixed order.
 */
class bellaDorGameState
{
    /**
     * Starts the header and is passed to every state's save and read, so a different value makes
     * existing saves fail the header check.
     */
    static final int VERSION = 400;

    bellaDorRun jar;
    bellaDorRoomState rooms[];
    bellaDorTaskState tasks[];
    bellaDorObjectState objects[];
    bellaDorNPCState npcs[];
    bellaDorEventState events[];
    /**
     * Variable name to its Integer or String value.
     */
    Hashtable vars;
    /**
     * The player's 0-based room; position 0 standing, 1 sitting, 2 lying; onWhat 0 the floor,
     * otherwise the 1-based object among those that allow the position.
     */
    int room, position, onWhat, score, turns;

    /**
     * Set only inside SaveGame and RestoreGame and cleared in their finally blocks.
     */
    private PrintWriter out;
    private BufferedReader in;

    Object getVar(String name)
    {
        return vars.get(name);
    }

    void setVar(String name, Object value)
    {
        vars.put(name, value);
    }

    void save(boolean b)
    {
        out.println(b ? 1 : 0);
    }

    void save(int i)
    {
        out.println(i);
    }

    void save(String s)
    {
        out.println(s);
    }

    String readS() throws IOException
    {
        String s = in.readLine();
        // readLine gives null at end of file; turning that into an IOException makes a short file
        // fail the restore.
        if (s == null)
            throw new IOException("The saved game ends too soon");
        return s;
    }

    int readI() throws IOException
    {
        try {
            return Integer.parseInt(readS());
        } catch (NumberFormatException nfe) {
            // A non-numeric line, such as "abc", is reported as an IOException, so callers handle
            // one exception type.
            throw new IOException("Not a saved game: " + nfe.getMessage());
        }
    }

    boolean readB() throws IOException
    {
        return readI() != 0;
    }

    private String header()
    {
        // For a game named "Cave" this gives "400 Cave", tying a save to both this format and that
        // game.
        return VERSION + " " + jar.global.getS("GameName");
    }

    void SaveGame(File f) throws IOException
    {
        out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(f), "UTF-8"));
        try {
            save(header());
            save(room);
            save(position);
            save(onWhat);
            save(score);
            save(turns);
            for (int i = 0; i < rooms.length; i++)
                rooms[i].save(this, VERSION);
            for (int i = 0; i < tasks.length; i++)
                tasks[i].save(this, VERSION);
            for (int i = 0; i < objects.length; i++)
                objects[i].save(this, VERSION);
            for (int i = 0; i < npcs.length; i++)
                npcs[i].save(this, VERSION);
            for (int i = 0; i < events.length; i++)
                events[i].save(this, VERSION);
            // Values are written in the run's variable order, not the Hashtable's order, so a
            // restore can pair each line with its name.
            for (int i = 0; i < jar.vars.length; i++)
                save("" + vars.get(jar.vars[i].getS("Name")));
        } finally {
            out.close();
            out = null;
        }
    }

    void RestoreGame(File f) throws IOException
    {
        in = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
        try {
            // The header is checked before any field is read.
            if (!readS().equals(header()))
                throw new IOException(f.getName() + " is not a saved game of this game");
            room = readI();
            position = readI();
            onWhat = readI();
            score = readI();
            turns = readI();
            for (int i = 0; i < rooms.length; i++)
                rooms[i].read(this, VERSION);
            for (int i = 0; i < tasks.length; i++)
                tasks[i].read(this, VERSION);
            for (int i = 0; i < objects.length; i++)
                objects[i].read(this, VERSION);
            for (int i = 0; i < npcs.length; i++)
                npcs[i].read(this, VERSION);
            for (int i = 0; i < events.length; i++)
                events[i].read(this, VERSION);
            for (int i = 0; i < jar.vars.length; i++) {
                String s = readS();
                // Type 0 variables are stored back as Integer; any other type keeps the line as a
                // String.
                setVar(jar.vars[i].getS("Name"),
                    jar.vars[i].getI("Type") == 0 ? (Object)Integer.valueOf(s) : s);
            }
        } finally {
            in.close();
            in = null;
        }
        // These flags are reached only after the whole file has been read and closed.
        jar.gamestarted = true;
        jar.gamerunning = true;
    }

    bellaDorGameState(bellaDorRun jar)
    {
        this.jar = jar;
        rooms = bellaDorRoomState.read(this, jar.rooms);
        tasks = bellaDorTaskState.read(this, jar.tasks);
        objects = bellaDorObjectState.read(this, jar.objects);
        npcs = bellaDorNPCState.read(this, jar.npcs);
        events = bellaDorEventState.read(this, jar.events);
        vars = new Hashtable();
        for (int i = 0; i < jar.vars.length; i++)
            vars.put(jar.vars[i].getS("Name"), jar.vars[i].get("Value"));
        // The player starts where the global record says, with score and turns at zero.
        room = jar.global.getI("StartRoom");
        position = jar.global.getI("PlayerPosition");
        onWhat = jar.global.getI("PlayerOnWhat");
        score = 0;
        turns = 0;
    }
}
