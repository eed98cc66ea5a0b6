/*
 * Reads a game file into a tree of bellaDorObject records, then plays it one typed command at a
 * time. The constructors call read, which inflates a tagged file and walks its text line by line
 * with T, I, B and M; the section readers must run in file order, because later sections size
 * their arrays from earlier counts and global flags. Play starts with resetGame or runFirst. Each
 * runTurn then passes the input through command (task reversals, tasks, then the built-in verbs),
 * and a turn the input used advances events, walks and starters. Restrictions, actions and
 * expressions share the live bellaDorGameState in state, the ref* values of the last match, and
 * the cursor fields of the mask and expression parsers.
 */
package bellaDor;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * One game: reads a 4.00 game file into the tree of records that the dump and the watchers read,
 * and plays it, turn by turn, for the window.
 */
class bellaDorRun
{
    /**
     * The twelve bytes that a compressed game file starts with; isTaf compares them byte by byte
     * before read inflates the file.
     */
    static final byte TAG400[] = { 0x3C, 0x42, 0x3F, (byte)0xC9, 0x6A, (byte)0x87, (byte)0xC2,
        (byte)0xCF, (byte)0x93, 0x45, 0x3E, 0x61 };
    /**
     * The line that ends a multi-line text block; M consumes it but leaves it out of the text it
     * returns.
     */
    static final String SEPARATOR = "\u00BD\u00D0";

    /**
     * game is the root record that read builds last; global holds the settings that decide how
     * later sections are read.
     */
    bellaDorObject game, global;
    bellaDorObject rooms[], objects[], tasks[], events[], npcs[], synonyms[], alrs[], roomgroups[],
        vars[];
    /**
     * One parser per task, each at its task's index: commands for the task's command lines,
     * reverses for its reverse command lines.
     */
    bellaDorParser commands[], reverses[];
    /**
     * Sink for all game output. print appends a newline to each line, and runTurn writes the
     * player's echo straight to os.jaw after a flush.
     */
    PrintFilter os;
    bellaDorGameState state;
    bellaDorDump jad;
    /**
     * gamerunning turns false when endGame runs; gamestarted turns true only once runFirst has
     * finished, and runTask runs actions before that point even while gamerunning is false.
     */
    boolean gamerunning, gamestarted;
    /**
     * Display names, each at the same index as the record array it comes from; read fills them
     * after parsing.
     */
    String DRooms[], DVars[], DObjects[], DEvents[], DNPCs[];

    /**
     * The raw file bytes, kept after parsing so that getResource can copy resources out of them by
     * offset.
     */
    private byte data[];
    /**
     * Cache of resource bytes by name; it is also the lock for getResource, which the loader
     * thread may call alongside the game.
     */
    private final Hashtable resources = new Hashtable();
    private Thread loader;
    private boolean disposed;

    // Reading position in the inflated text, and where the next embedded resource starts.
    private String text;
    /**
     * pos is the index in text of the next unread line. media is the byte offset in data where the
     * next resource starts: the file header sets it, and resName moves it forward.
     */
    private int pos, media;
    private Vector resList;

    /*
     * The game file's lines
     */
    private String T()
    {
        // Reads one line. A line ends at a carriage return, and pos jumps two characters past it
        // to skip the line feed too. Once pos reaches the end, every call returns "", so later
        // number reads give 0.
        int i = text.indexOf('\r', pos);
        String s;
        if (i < 0) {
            s = text.substring(Math.min(pos, text.length()), Math.max(pos, text.length() - 1));
            pos = text.length();
        } else {
            s = text.substring(pos, i);
            pos = i + 2;
        }
        return s;
    }

    private int I()
    {
        // A blank line reads as 0. A decimal is cut towards zero, so "3.7" gives 3. Other text
        // makes Double.parseDouble throw a NumberFormatException out of the reader.
        String s = T().trim();
        try {
            return s.length() == 0 ? 0 : Integer.parseInt(s);
        } catch (NumberFormatException nfe) {
            return (int)Double.parseDouble(s);
        }
    }

    private boolean B()
    {
        return I() != 0;
    }

    /**
     * Joins lines with "\n" until it reads the separator line or the text ends. For example, "a",
     * "b" and then the separator give "a\nb".
     */
    private String M()
    {
        StringBuffer sb = new StringBuffer();
        while (pos < text.length()) {
            String s = T();
            if (s.equals(SEPARATOR))
                break;
            sb.append(sb.length() > 0 ? "\n" : "").append(s);
        }
        return sb.toString();
    }

    /**
     * Reads and throws away n lines of fields that nothing here keeps, such as the battle-system
     * values.
     */
    private void skip(int n)
    {
        while (n-- > 0)
            T();
    }

    private void put(bellaDorObject o, String k, int v)
    {
        o.put(k, Integer.valueOf(v));
    }

    private void put(bellaDorObject o, String k, boolean v)
    {
        o.put(k, Boolean.valueOf(v));
    }

    /**
     * Strips a trailing "##". It records a resource only when the name is left non-empty and the
     * size is positive. Resources lie back to back, one byte apart, in the order their names are
     * read: with media at 1000 and size 50, the entry gets offset 1000 and the next one starts at
     * 1051. So every res call must happen in file order.
     */
    private String resName(String name, int size)
    {
        if (name.endsWith("##"))
            name = name.substring(0, name.length() - 2);
        if (name.length() > 0 && size > 0) {
            Hashtable h = new Hashtable();
            h.put("Name", name);
            h.put("Offset", Integer.valueOf(media));
            h.put("Length", Integer.valueOf(size));
            resList.addElement(h);
            media += size + 1;
        }
        return name;
    }

    /**
     * A Res block: sound lines when the game has sound, graphic lines when it has graphics.
     */
    private bellaDorObject res()
    {
        // Which lines exist depends on the Sound and Graphics flags in global, so no Res block may
        // be read before readGlobals has stored those flags. A missing kind is kept as "".
        bellaDorObject r = new bellaDorObject("Res");
        String s = "", g = "";
        if (global.getB("Sound")) {
            s = T();
            s = resName(s, I());
        }
        if (global.getB("Graphics")) {
            g = T();
            g = resName(g, I());
        }
        r.put("SoundFile", s);
        r.put("GraphicFile", g);
        return r;
    }

    /**
     * n Res blocks in a row, as events (5) and NPCs (4) store them.
     */
    private Object[] res(int n)
    {
        Object r[] = new Object[n];
        for (int i = 0; i < n; i++)
            r[i] = res();
        return r;
    }

    /**
     * n text lines, as used for aliases and task command lines.
     */
    private String[] strings(int n)
    {
        String s[] = new String[n];
        for (int i = 0; i < n; i++)
            s[i] = T();
        return s;
    }

    /**
     * n flags, one line each, read with B.
     */
    private boolean[] flags(int n)
    {
        boolean b[] = new boolean[n];
        for (int i = 0; i < n; i++)
            b[i] = B();
        return b;
    }

    /**
     * A task's or event's Where: Type 1 is one 0-based room, Type 2 a flag per room.
     */
    private bellaDorObject where()
    {
        // Rooms always has one entry per room, 0-based, to match whereHolds. Type 2 reads all of
        // those flags, and type 1 reads one index and ignores it when it is out of range. Any
        // other type reads nothing more and leaves every flag false; type 3 is treated as covering
        // every room by whereHolds.
        bellaDorObject w = new bellaDorObject("Where");
        int t = I();
        put(w, "Type", t);
        boolean r[] = t == 2 ? flags(rooms.length) : new boolean[rooms.length];
        if (t == 1) {
            int n = I();
            if (n >= 0 && n < r.length)
                r[n] = true;
        }
        w.put("Rooms", r);
        return w;
    }

    private void readGlobals()
    {
        // Every read here must stay in this order, since each call takes the next line of the
        // file.
        global = new bellaDorObject("Globals");
        global.put("Intro", M());
        put(global, "StartRoom", I());
        global.put("WinText", M());
        global.put("GameName", T());
        global.put("GameAuthor", T());
        global.put("NotUnderstood", T());
        put(global, "Perspective", I());
        put(global, "ShowExits", B());
        put(global, "WaitTurns", I());
        put(global, "ShowFirstRoom", B());
        put(global, "BattleSystem", B());
        put(global, "MaxScore", I());
        global.put("PlayerName", T());
        put(global, "PromptName", B());
        global.put("PlayerDesc", T());
        put(global, "PlayerTask", I());
        // The alternate player description is in the file only when a player task is set.
        if (global.getI("PlayerTask") != 0)
            global.put("PlayerAltDesc", T());
        put(global, "PlayerPosition", I());
        put(global, "PlayerOnWhat", I());
        put(global, "PlayerGender", I());
        put(global, "MaxSize", I());
        put(global, "MaxWeight", I());
        // Battle-system games have eleven more player lines here, which are skipped.
        if (global.getB("BattleSystem"))
            skip(11);
        // Each name is read as one flag in this order. Sound and Graphics must be set before the
        // IntroRes and WinRes blocks below, because res reads them.
        String flags[] = { "EightBitCompass", "NoDebug", "NoScore", "NoMap", "NoAutoComplete",
            "NoControlPanel", "NoMenu", "Sound", "Graphics" };
        for (int i = 0; i < flags.length; i++)
            put(global, flags[i], B());
        // Only these two Res blocks decide what res reads for the sound and graphic files of the
        // intro and the win text.
        global.put("IntroRes", res());
        global.put("WinRes", res());
        put(global, "EnablePanel", I());
        global.put("PanelText", T());
        put(global, "SizeRatio", I());
        put(global, "WeightRatio", I());
        global.put("Unknown", T());
    }

    private void readRooms()
    {
        // The room count comes first. Its value sizes the Rooms arrays of every later Where,
        // room-group list and object Where, so rooms must be read before those sections.
        rooms = new bellaDorObject[I()];
        // An eight-direction compass adds four diagonal exits, so each room has 12 exit slots
        // instead of 8; DIRS follows this slot order.
        int nexits = global.getB("EightBitCompass") ? 12 : 8;
        for (int i = 0; i < rooms.length; i++) {
            bellaDorObject r = rooms[i] = new bellaDorObject("Room");
            r.put("Short", T());
            r.put("Long", T());
            Object exits[] = new Object[nexits];
            for (int j = 0; j < nexits; j++) {
                int dest = I();
                // A zero destination means no exit, and then no restriction lines follow. That
                // slot stays null, which is how describe and go tell a missing exit.
                if (dest == 0)
                    continue;
                bellaDorObject e = new bellaDorObject("Exit");
                put(e, "Dest", dest);
                put(e, "Var1", I());
                put(e, "Var2", I());
                put(e, "Var3", I());
                exits[j] = e;
            }
            r.put("Exits", exits);
            r.put("Res", res());
            Object alts[] = new Object[I()];
            for (int j = 0; j < alts.length; j++) {
                bellaDorObject a = new bellaDorObject("Alt");
                a.put("M1", T());
                put(a, "Type", I());
                a.put("Res1", res());
                a.put("M2", T());
                put(a, "Var2", I());
                a.put("Res2", res());
                put(a, "HideObjects", I());
                a.put("Changed", T());
                put(a, "Var3", I());
                put(a, "DisplayRoom", I());
                alts[j] = a;
            }
            r.put("Alts", alts);
            // The per-room map flag is in the file only when the game does not turn the map off as
            // a whole.
            if (!global.getB("NoMap"))
                put(r, "NoMap", B());
        }
    }

    private void readObjects()
    {
        // Static and dynamic objects have different fields, so the Static flag read early on
        // steers which lines follow for each object.
        objects = new bellaDorObject[I()];
        for (int i = 0; i < objects.length; i++) {
            bellaDorObject o = objects[i] = new bellaDorObject("Object");
            o.put("Prefix", T());
            o.put("Short", T());
            o.put("Alias", strings(I()));
            boolean st = B();
            put(o, "Static", st);
            o.put("Description", T());
            put(o, "InitialPosition", I());
            put(o, "Task", I());
            put(o, "TaskStat", B());
            o.put("AltDesc", T());
            int wt = -1;
            if (st) {
                bellaDorObject w = new bellaDorObject("Where");
                wt = I();
                put(w, "Type", wt);
                // Object Rooms arrays have one more entry than there are rooms, and objectIn looks
                // up room r at r + 1. Type 1 stores its index as read, so an index of 3 marks room
                // 2.
                boolean r[] = wt == 2 ? flags(rooms.length + 1) : new boolean[rooms.length + 1];
                if (wt == 1) {
                    int n = I();
                    if (n >= 0 && n < r.length)
                        r[n] = true;
                }
                w.put("Rooms", r);
                // Type 4 marks a part of a character; its Parent line comes after Capacity, below.
                put(w, "NPCPart", wt == 4);
                o.put("Where", w);
            }
            put(o, "Container", B());
            put(o, "Surface", B());
            put(o, "Capacity", I());
            // Only dynamic objects have a wear flag, a size/weight and a parent in the file.
            if (!st) {
                put(o, "Wearable", B());
                put(o, "SizeWeight", I());
                put(o, "Parent", I());
            }
            if (wt == 4)
                put(o, "Parent", I());
            put(o, "Openable", I());
            // A key line follows only for an openable object. Without one, Key is -1, which
            // stateBase and openable read as having no lock.
            put(o, "Key", o.getI("Openable") != 0 ? I() : -1);
            put(o, "SitLie", I());
            if (!st)
                put(o, "Edible", B());
            put(o, "Readable", B());
            if (o.getB("Readable"))
                o.put("ReadText", T());
            // Dynamic objects have one more line here, which is skipped.
            if (!st)
                skip(1);
            put(o, "CurrentState", I());
            // A non-zero current state means the object has named states: a "|"-separated list
            // that ObjectStateName splits, plus a flag.
            if (o.getI("CurrentState") != 0) {
                o.put("States", T());
                put(o, "StateMentioned", B());
            }
            put(o, "Hidden", B());
            o.put("Res1", res());
            o.put("Res2", res());
            if (global.getB("BattleSystem"))
                skip(4);
            o.put("InRoomDesc", T());
            put(o, "OnlyWhenNotMoved", I());
        }
    }

    private void readTasks()
    {
        // Each task is stored with its text, its Where, its restrictions, its actions, the
        // restriction mask and a Res block, in that order.
        tasks = new bellaDorObject[I()];
        for (int i = 0; i < tasks.length; i++) {
            bellaDorObject t = tasks[i] = new bellaDorObject("Task");
            t.put("Command", strings(I()));
            t.put("CompleteText", T());
            t.put("ReverseMessage", T());
            t.put("RepeatText", T());
            t.put("AdditionalMessage", T());
            put(t, "ShowRoomDesc", I());
            put(t, "Repeatable", B());
            put(t, "Reversible", B());
            t.put("ReverseCommand", strings(I()));
            t.put("Where", where());
            t.put("Question", T());
            // The two hint lines are in the file only when the Question line counts as set by
            // getBS.
            if (t.getBS("Question")) {
                t.put("Hint1", T());
                t.put("Hint2", T());
            }
            Object rs[] = new Object[I()];
            for (int j = 0; j < rs.length; j++) {
                bellaDorObject r = new bellaDorObject("Restriction");
                int ty = I();
                put(r, "Type", ty);
                put(r, "Var1", I());
                put(r, "Var2", I());
                // Only restriction types 0, 3 and 4 have a Var3 line, and only type 4 has the Var4
                // text that restriction compares or evaluates. The others store 0 or "" so that
                // readers always find the keys.
                put(r, "Var3", ty == 0 || ty == 3 || ty == 4 ? I() : 0);
                r.put("Var4", ty == 4 ? T() : "");
                r.put("FailMessage", T());
                rs[j] = r;
            }
            t.put("Restrictions", rs);
            Object as[] = new Object[I()];
            for (int j = 0; j < as.length; j++) {
                bellaDorObject a = new bellaDorObject("Action");
                int ty = I();
                put(a, "Type", ty);
                put(a, "Var1", I());
                // Action type 4 (score) has no Var2 line. Var3 exists for types 0, 1, 3, 6 and 7,
                // and only type 3 (set a variable) has an expression and a Var5 upper bound.
                put(a, "Var2", ty != 4 ? I() : 0);
                put(a, "Var3", ty == 0 || ty == 1 || ty == 3 || ty == 6 || ty == 7 ? I() : 0);
                a.put("Expr", ty == 3 ? T() : "");
                put(a, "Var5", ty == 3 ? I() : 0);
                as[j] = a;
            }
            t.put("Actions", as);
            t.put("RestrMask", T());
            t.put("Res", res());
        }
    }

    private void readEvents()
    {
        // Each event is stored with its starter, its timings, its texts, its Where, its pause and
        // resume tasks, its object moves and five Res blocks.
        events = new bellaDorObject[I()];
        for (int i = 0; i < events.length; i++) {
            bellaDorObject e = events[i] = new bellaDorObject("Event");
            e.put("Short", T());
            int st = I();
            put(e, "StarterType", st);
            // A StarterType of 2 starts the event after a random wait between StartTime and
            // EndTime; type 3 waits for task TaskNum.
            if (st == 2) {
                put(e, "StartTime", I());
                put(e, "EndTime", I());
            }
            if (st == 3)
                put(e, "TaskNum", I());
            put(e, "RestartType", B());
            put(e, "TaskFinished", B());
            put(e, "Time1", I());
            put(e, "Time2", I());
            e.put("StartText", T());
            e.put("LookText", T());
            e.put("FinishText", T());
            e.put("Where", where());
            put(e, "PauseTask", I());
            put(e, "PauserCompleted", B());
            put(e, "PrefTime1", I());
            e.put("PrefText1", T());
            put(e, "ResumeTask", I());
            put(e, "ResumerCompleted", B());
            put(e, "PrefTime2", I());
            e.put("PrefText2", T());
            // The object/destination pairs are read in the order Obj2, Obj3, Obj1. eventMove moves
            // Obj1 when the event starts and Obj2 and Obj3 when it ends.
            String pairs[] = { "Obj2", "Obj3", "Obj1" };
            for (int j = 0; j < 3; j++) {
                put(e, pairs[j], I());
                put(e, pairs[j] + "Dest", I());
            }
            put(e, "TaskAffected", I());
            e.put("Res", res(5));
        }
    }

    private void readNPCs()
    {
        // Each NPC is stored with its names, descriptions, topics, walks, enter and exit texts and
        // four Res blocks.
        npcs = new bellaDorObject[I()];
        for (int i = 0; i < npcs.length; i++) {
            bellaDorObject n = npcs[i] = new bellaDorObject("NPC");
            n.put("Name", T());
            n.put("Prefix", T());
            n.put("Alias", strings(I()));
            n.put("Descr", T());
            put(n, "StartRoom", I());
            n.put("AltText", T());
            put(n, "Task", I());
            Object topics[] = new Object[I()];
            for (int j = 0; j < topics.length; j++) {
                bellaDorObject t = new bellaDorObject("Topic");
                t.put("Subject", T());
                t.put("Reply", T());
                put(t, "Task", I());
                t.put("AltReply", T());
                topics[j] = t;
            }
            n.put("Topics", topics);
            Object walks[] = new Object[I()];
            String wk[] = { "NumStops", "Loop", "StartTask", "CharTask", "MeetObject",
                "ObjectTask", "StoppingTask", "MeetChar" };
            for (int j = 0; j < walks.length; j++) {
                bellaDorObject w = new bellaDorObject("Walk");
                // The walk header fields are read in wk order, and only Loop (index 1) is a flag.
                for (int k = 0; k < wk.length; k++)
                    if (k == 1)
                        put(w, wk[k], B());
                    else
                        put(w, wk[k], I());
                w.put("ChangedDesc", T());
                int ns = w.getI("NumStops");
                int r[] = new int[ns], t[] = new int[ns], mt[] = new int[ns];
                for (int k = 0; k < ns; k++) {
                    r[k] = I();
                    t[k] = I();
                    // MoveTimes adds up the turns spent at each stop: times {3, 2, 4} give {3, 5,
                    // 9}.
                    mt[k] = (k > 0 ? mt[k - 1] : 0) + t[k];
                }
                w.put("Rooms", r);
                w.put("Times", t);
                w.put("MoveTimes", mt);
                walks[j] = w;
            }
            n.put("Walks", walks);
            put(n, "ShowEnterExit", B());
            if (n.getB("ShowEnterExit")) {
                n.put("EnterText", T());
                n.put("ExitText", T());
            }
            n.put("InRoomText", T());
            put(n, "Gender", I());
            n.put("Res", res(4));
            // Battle-system games have fifteen more NPC lines here, which are skipped.
            if (global.getB("BattleSystem"))
                skip(15);
        }
    }

    /**
     * Records of two text lines each (synonyms, ALRs).
     */
    private bellaDorObject[] pairs(String type, String k1, String k2)
    {
        // The count line comes first. k1 is read before k2, which is why synonyms name Replacement
        // first and ALRs name Original first.
        bellaDorObject a[] = new bellaDorObject[I()];
        for (int i = 0; i < a.length; i++) {
            a[i] = new bellaDorObject(type);
            a[i].put(k1, T());
            a[i].put(k2, T());
        }
        return a;
    }

    private void readRest()
    {
        // The sections after NPCs, in file order: room groups with one flag per room, synonyms,
        // variables, ALRs, then the font and the compile date.
        roomgroups = new bellaDorObject[I()];
        for (int i = 0; i < roomgroups.length; i++) {
            bellaDorObject g = roomgroups[i] = new bellaDorObject("RoomGroup");
            g.put("Name", T());
            g.put("List", flags(rooms.length));
        }
        synonyms = pairs("Synonym", "Replacement", "Original");
        vars = new bellaDorObject[I()];
        for (int i = 0; i < vars.length; i++) {
            bellaDorObject v = vars[i] = new bellaDorObject("Variable");
            v.put("Name", T());
            put(v, "Type", I());
            // Type 0 is an integer variable and any other type keeps its value as text;
            // IntegerVariable and textVariable count on this split.
            if (v.getI("Type") == 0)
                put(v, "Value", I());
            else
                v.put("Value", T());
        }
        alrs = pairs("ALR", "Original", "Replacement");
        put(global, "SetFont", I());
        // The font line follows only when SetFont is non-zero.
        if (global.getI("SetFont") != 0)
            global.put("Font", T());
        global.put("CompileDate", T());
    }

    private static boolean isTaf(byte b[])
    {
        // 22 bytes is the tag plus the header field read at bytes 14 to 21; compressed data starts
        // after that.
        if (b.length < 22)
            return false;
        for (int i = 0; i < TAG400.length; i++)
            if (b[i] != TAG400[i])
                return false;
        return true;
    }

    private void read(InputStream is) throws IOException
    {
        // The whole stream is read into memory and closed, since both the text and the resources
        // come from the same bytes.
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte buf[] = new byte[65536];
        for (int n; (n = is.read(buf)) > 0; )
            bo.write(buf, 0, n);
        is.close();
        data = bo.toByteArray();
        byte body[] = data;
        if (isTaf(data)) {
            // For a compressed file, eight ASCII characters in the header give where the first
            // resource starts; resName counts up from this offset.
            media = Integer.parseInt(new String(data, 14, 8, "US-ASCII").trim());
            Inflater inf = new Inflater();
            inf.setInput(data, 22, data.length - 22);
            bo = new ByteArrayOutputStream();
            try {
                while (!inf.finished()) {
                    int n = inf.inflate(buf);
                    // Stops when the inflater makes no progress because it needs more input or a
                    // dictionary, so cut-short data ends the text instead of looping for ever.
                    if (n == 0 && (inf.needsInput() || inf.needsDictionary()))
                        break;
                    bo.write(buf, 0, n);
                }
            } catch (DataFormatException dfe) {
                throw new IOException("Bad game data: " + dfe.getMessage());
            }
            inf.end();
            body = bo.toByteArray();
        }
        // The text is decoded as windows-1252, so every byte maps to one character.
        text = new String(body, "windows-1252");
        pos = 0;
        resList = new Vector();

        // Each reader uses counts and flags set by the ones before it, so this order must match
        // the file.
        readGlobals();
        readRooms();
        readObjects();
        readTasks();
        readEvents();
        readNPCs();
        readRest();
        // Dropping the text once parsing is done lets it be freed; later T calls would fail.
        text = null;

        game = new bellaDorObject("Game");
        game.put("Globals", global);
        game.put("Rooms", rooms);
        game.put("Objects", objects);
        game.put("Tasks", tasks);
        game.put("Events", events);
        game.put("NPCs", npcs);
        game.put("RoomGroups", roomgroups);
        game.put("Synonyms", synonyms);
        game.put("Variables", vars);
        game.put("ALRs", alrs);
        game.put("ResourceList", resList);

        // The name lists are taken after parsing, at the same indexes as their arrays;
        // objectStatus and npcStatus read DRooms.
        DRooms = names(rooms, "Short");
        DVars = names(vars, "Name");
        DEvents = names(events, "Short");
        DNPCs = names(npcs, "Name");
        DObjects = new String[objects.length];
        for (int i = 0; i < objects.length; i++)
            DObjects[i] = ObjectName(i);

        // Both parsers are given this run and the task's lines. command later checks commands[i]
        // and reverses[i] against the same task index.
        commands = new bellaDorParser[tasks.length];
        reverses = new bellaDorParser[tasks.length];
        for (int i = 0; i < tasks.length; i++) {
            commands[i] = new bellaDorParser(this, tasks[i].getA("Command"));
            reverses[i] = new bellaDorParser(this, tasks[i].getA("ReverseCommand"));
        }
        // The dump and the starting game state are built last and are given this run only once
        // every array, name list and parser is set.
        jad = new bellaDorDump(this);
        state = new bellaDorGameState(this);
    }

    private static String[] names(bellaDorObject a[], String k)
    {
        String s[] = new String[a.length];
        for (int i = 0; i < a.length; i++)
            s[i] = a[i].getS(k);
        return s;
    }

    /*
     * Lookups among the objects of one kind; n is 0-based, the result an object number or -1
     */
    private int nth(int n, int kind)
    {
        for (int i = 0; i < objects.length; i++) {
            bellaDorObject o = objects[i];
            boolean is;
            switch (kind) {
            case 0: is = o.getI("Openable") != 0 || o.getI("CurrentState") != 0; break;
            case 1: is = o.getB("Container"); break;
            case 2: is = o.getB("Surface"); break;
            case 3: is = !o.getB("Static"); break;
            case 4: is = (o.getI("SitLie") & 1) != 0; break;
            default: is = (o.getI("SitLie") & 2) != 0;
            }
            if (is && n-- == 0)
                return i;
        }
        return -1;
    }

    /**
     * The reverse of nth: the 0-based index of object obj among its kind, or -1.
     */
    int indexOf(int obj, int kind)
    {
        // Calls nth for n = 0, 1, 2 and so on until it runs out or finds obj. If object 3 is the
        // second container, indexOf(3, 1) is 1.
        for (int n = 0, o; (o = nth(n, kind)) >= 0; n++)
            if (o == obj)
                return n;
        return -1;
    }

    /**
     * Restrictions, actions and exits name stateful objects by this 0-based index;
     * ContainerObject, SurfaceObject and DynamicObject turn their own kinds' indexes back into
     * object numbers the same way.
     */
    int StatefulObject(int n)
    {
        return nth(n, 0);
    }

    int ContainerObject(int n)
    {
        return nth(n, 1);
    }

    int SurfaceObject(int n)
    {
        return nth(n, 2);
    }

    int DynamicObject(int n)
    {
        return nth(n, 3);
    }

    int IntegerVariable(int n)
    {
        // Slots of text variables are not counted, so n counts integer variables only;
        // IntegerVariable(0) is the first integer variable.
        for (int i = 0; i < vars.length; i++)
            if (vars[i].getI("Type") == 0 && n-- == 0)
                return i;
        return -1;
    }

    String ObjectStateName(bellaDorObject obj, int k)
    {
        // k counts from 1. With States "on|off", k = 2 gives "off", and 0 or any k beyond the list
        // gives "".
        String s[] = obj.getS("States").split("\\|");
        return k >= 1 && k <= s.length ? s[k - 1] : "";
    }

    String ObjectName(int n)
    {
        // Any number outside the object array gives "nothing". Otherwise the prefix and the short
        // name are joined by a space.
        if (n < 0 || n >= objects.length)
            return "nothing";
        String p = objects[n].getS("Prefix");
        return (p.length() > 0 ? p + " " : "") + objects[n].getS("Short");
    }

    /**
     * The named embedded resource's bytes, read once from the game file and kept; null when the
     * game holds no data under that name.
     */
    byte[] getResource(String name)
    {
        // The game thread and the loader thread both come here, so the cache lookup and fill
        // happen under one lock. After dispose, only bytes already cached are returned.
        synchronized (resources) {
            byte b[] = (byte[])resources.get(name);
            if (b != null || disposed)
                return b;
            Vector v = (Vector)game.get("ResourceList");
            for (int i = 0; i < v.size(); i++) {
                Hashtable h = (Hashtable)v.elementAt(i);
                int off = ((Integer)h.get("Offset")).intValue();
                int len = ((Integer)h.get("Length")).intValue();
                // An entry counts only when its name matches and its range lies inside data; if
                // not, the loop moves on to any later entry with the same name.
                if (name.equals(h.get("Name")) && off >= 0 && off + len <= data.length) {
                    b = new byte[len];
                    System.arraycopy(data, off, b, 0, len);
                    resources.put(name, b);
                    return b;
                }
            }
            return null;
        }
    }

    void dispose()
    {
        // Stops getResource from filling the cache, and interrupts the loader thread if one was
        // started.
        disposed = true;
        if (loader != null)
            loader.interrupt();
    }

    void showErrorln(String s)
    {
        System.err.println(s);
    }

    /*
     * Playing the game
     */
    static final String DIRS[][] = { { "n", "north" }, { "e", "east" }, { "s", "south" },
        { "w", "west" }, { "u", "up" }, { "d", "down" }, { "in" }, { "out", "o" },
        { "ne", "northeast" }, { "se", "southeast" }, { "sw", "southwest" },
        { "nw", "northwest" } };

    /**
     * What the last matched command referred to: an object and a character (indexes, -1 for
     * none), a number and a text.
     */
    int refObject = -1, refCharacter = -1, refNumber;
    String refText = "";
    /**
     * One generator for all random choices here: event timings, room groups, expression functions
     * and variable actions.
     */
    final java.util.Random rnd = new java.util.Random();
    /**
     * How deep runTask calls are nested; runTask refuses to go deeper than 50, so tasks that run
     * each other in a loop stop.
     */
    private int depth;

    void print(String s)
    {
        // Empty text prints nothing, which lets callers print texts that a game may leave blank
        // without checking them first.
        if (s.length() > 0)
            os.print(s + "\n");
    }

    private int random(int a, int b)
    {
        // Both bounds are included: random(2, 5) gives 2, 3, 4 or 5. When a >= b it returns a, so
        // reversed or equal bounds give the lower-order value.
        return a >= b ? a : a + rnd.nextInt(b - a + 1);
    }

    private boolean done(int task)
    {
        // Task numbers outside the array count as not done.
        return task >= 0 && task < tasks.length && state.tasks[task].getDone();
    }

    /**
     * A room chosen at random from room group g (0-based), or -1.
     */
    private int groupRoom(int g)
    {
        if (g < 0 || g >= roomgroups.length)
            return -1;
        // List has one flag per 0-based room. One flagged room is picked at random; an empty group
        // gives -1.
        boolean l[] = (boolean[])roomgroups[g].get("List");
        Vector v = new Vector();
        for (int i = 0; i < l.length; i++)
            if (l[i])
                v.addElement(Integer.valueOf(i));
        return v.isEmpty() ? -1 : ((Integer)v.elementAt(rnd.nextInt(v.size()))).intValue();
    }

    /*
     * Where things are.  Object positions use the InitialPosition coding, NPC rooms are 1-based.
     */
    int worn()
    {
        return rooms.length + 4;
    }

    /**
     * The 0-based room of character c (0 player, 1 referenced, n NPC n-2), or -1 when hidden.
     */
    private int charRoom(int c)
    {
        int n = npcOf(c);
        // NPC rooms are stored 1-based with 0 for hidden, so subtracting 1 gives -1 for a hidden
        // NPC.
        return c == 0 ? state.room : n >= 0 ? state.npcs[n].getRoom() - 1 : -1;
    }

    /**
     * The NPC index of character code c, -1 for the player or none.
     */
    private int npcOf(int c)
    {
        // Code 1 is the character the last command referred to, and code n >= 2 is NPC n - 2; the
        // player and unknown codes give -1.
        int n = c == 1 ? refCharacter : c - 2;
        return c > 0 && n >= 0 && n < npcs.length ? n : -1;
    }

    /**
     * True when object o is held (or, with wear, worn) by the character with parent code p
     * (0 the player, n NPC n-1).
     */
    boolean carried(int o, int p, boolean wear)
    {
        bellaDorObjectState s = state.objects[o];
        // Held objects have position 1 and worn ones worn(); either way the parent must be the
        // holder's code.
        return s.getPosition() == (wear ? worn() : 1) && s.getParent() == p;
    }

    /**
     * True when object o is in room r (0-based): in it, held there, or in or on something there.
     * With open, only when no closed container hides it.
     */
    boolean objectIn(int o, int r, boolean open)
    {
        return objectIn(o, r, open, 0);
    }

    /**
     * hops counts how many containers and surfaces have been followed. It cannot grow past the
     * number of objects, so a chain that loops back on itself ends as false.
     */
    private boolean objectIn(int o, int r, boolean open, int hops)
    {
        if (o < 0 || o >= objects.length || hops > objects.length)
            return false;
        bellaDorObjectState s = state.objects[o];
        int p = s.getPosition(), parent = s.getParent();
        if (p == -1) {
            bellaDorObject w = (bellaDorObject)objects[o].get("Where");
            int t = w.getI("Type");
            // Where type 3 puts a static object in every room, and type 4 places it with the
            // character it is part of.
            if (t == 3)
                return true;
            if (t == 4)
                return parent == 0 ? state.room == r : charRoom(parent + 1) == r;
            boolean rs[] = (boolean[])w.get("Rooms");
            // The r + 1 lookup matches the extra slot that readObjects adds to an object's Rooms.
            return (t == 1 || t == 2) && rs[r + 1];
        }
        if (p == 1 || p == worn())
            return parent == 0 ? state.room == r : charRoom(parent + 1) == r;
        if (p == 2 || p == 3) {
            // Openable codes 6 and 7 are closed and locked. With open set, a closed container
            // hides what is in it; a surface never does. The check then moves up to the holder.
            int c = p == 2 ? ContainerObject(parent) : SurfaceObject(parent);
            return c >= 0 && (p == 3 || !open || state.objects[c].getOpenable() < 6) &&
                objectIn(c, r, open, hops + 1);
        }
        return p - 4 == r;
    }

    boolean visible(int o)
    {
        return objectIn(o, state.room, true);
    }

    /**
     * Object o's state code, as restrictions and actions number it: for an openable object
     * 0 open, 1 closed, 2 locked when it has a key, then its named states; otherwise the 0-based
     * named state.
     */
    private int stateBase(int o)
    {
        if (objects[o].getI("Openable") == 0)
            return 0;
        return objects[o].getI("Key") >= 0 ? 3 : 2;
    }

    private boolean inState(int o, int code)
    {
        if (o < 0)
            return false;
        bellaDorObjectState s = state.objects[o];
        int base = stateBase(o);
        // Codes below the base are compared with Openable - 5, and the rest with the 1-based
        // current state.
        return code < base ? s.getOpenable() - 5 == code : s.getCurrent() == code - base + 1;
    }

    private void setState(int o, int code)
    {
        if (o < 0)
            return;
        int base = stateBase(o);
        // The reverse mapping of inState: with base 2, code 0 sets Openable 5 and code 4 sets
        // named state 3.
        if (code < base)
            state.objects[o].setOpenable(code + 5);
        else
            state.objects[o].setCurrent(code - base + 1);
    }

    /**
     * The object that the player names, among those the player can see (or any, with
     * visibleOnly false): its short name or an alias, with or without its prefix or "the".
     */
    int findObject(String s, boolean visibleOnly)
    {
        // A leading article is dropped from the input, and only the first form that matches
        // counts.
        s = s.toLowerCase().trim().replaceFirst("^(the|a|an|some) ", "");
        for (int pass = 0; pass < 2; pass++)
            for (int i = 0; i < objects.length; i++) {
                // Pass 0 looks only at visible objects, so they win over hidden ones with the same
                // name. Pass 1 looks at every object, but only when visibleOnly is false.
                if (pass == 0 ? !visible(i) : visibleOnly)
                    continue;
                String p = objects[i].getS("Prefix").toLowerCase();
                Vector names = new Vector();
                names.addElement(objects[i].getS("Short").toLowerCase());
                Object al[] = objects[i].getA("Alias");
                for (int j = 0; j < al.length; j++)
                    names.addElement(((String)al[j]).toLowerCase());
                for (int j = 0; j < names.size(); j++) {
                    String n = (String)names.elementAt(j);
                    // With prefix "the brass" and short name "lamp", the input "the brass lamp" is
                    // cut to "brass lamp" above, and it matches the third form once the prefix's
                    // article is removed.
                    if (s.equals(n) || s.equals(p + " " + n) ||
                        s.equals(p.replaceFirst("^(the|a|an|some) ?", "") + " " + n))
                        return i;
                }
            }
        return -1;
    }

    /**
     * The NPC in the player's room that the player names.
     */
    int findNPC(String s)
    {
        s = s.toLowerCase().trim();
        for (int i = 0; i < npcs.length; i++) {
            // Only NPCs in the player's room can be named; their 1-based room must equal
            // state.room + 1.
            if (state.npcs[i].getRoom() != state.room + 1)
                continue;
            String n = npcs[i].getS("Name").toLowerCase();
            String p = npcs[i].getS("Prefix").toLowerCase();
            if (s.equals(n) || s.equals(p + " " + n) || ("the " + s).equals(n) ||
                s.equals("the " + n))
                return i;
            Object al[] = npcs[i].getA("Alias");
            for (int j = 0; j < al.length; j++)
                if (s.equals(((String)al[j]).toLowerCase()) ||
                    s.equals("the " + ((String)al[j]).toLowerCase()))
                    return i;
        }
        return -1;
    }

    String npcName(int n)
    {
        // The trim removes the leading space left by an empty prefix; -1 gives "".
        return n < 0 ? "" : (npcs[n].getS("Prefix") + " " + npcs[n].getS("Name")).trim();
    }

    String theObject(int o)
    {
        // Uses the short name with "the" and never the object's own prefix.
        return o < 0 ? "nothing" : "the " + objects[o].getS("Short");
    }

    private static String capital(String s)
    {
        return s.length() == 0 ? s : Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * Replaces each variable's %name% by its value, then the built-in values.
     */
    String substitute(String s)
    {
        // Text without a '%' cannot hold any key, so it is returned as is.
        if (s.indexOf('%') < 0)
            return s;
        for (int i = 0; i < vars.length; i++) {
            String n = vars[i].getS("Name");
            // Game variables are replaced before the built-in keys, so a variable with the same
            // name as a built-in key takes its place.
            s = PrintFilter.replace(s, n, "" + state.getVar(n));
        }
        // %version% is the runner release that games test for: 4.0 release 50 reads 4050.
        String keys[] = { "score", "maxscore", "turns", "player", "theobject", "character",
            "number", "text", "room", "version" };
        String vals[] = { "" + state.score, global.getS("MaxScore"), "" + state.turns,
            global.getS("PlayerName"), theObject(refObject), npcName(refCharacter),
            "" + refNumber, refText, roomShort(state.room), "4050" };
        for (int i = 0; i < keys.length; i++)
            s = PrintFilter.replace(s, keys[i], vals[i]);
        return s;
    }

    /*
     * Restrictions
     */
    private int compare(int op, int a, int b)
    {
        // The comparison codes that restrictions and cmpExpr share. The result is 1 or 0, so a
        // comparison can be used again as a number in an expression.
        switch (op) {
        case 0: return a < b ? 1 : 0;
        case 1: return a <= b ? 1 : 0;
        case 2: return a == b ? 1 : 0;
        case 3: return a >= b ? 1 : 0;
        case 4: return a > b ? 1 : 0;
        default: return a != b ? 1 : 0;
        }
    }

    private int varInt(int v)
    {
        // A slot outside vars, or one holding text, reads as 0.
        Object o = v >= 0 && v < vars.length ? state.getVar(vars[v].getS("Name")) : null;
        return o instanceof Integer ? ((Integer)o).intValue() : 0;
    }

    /**
     * The n-th (0-based) text variable's slot in vars, or -1.
     */
    private int textVariable(int n)
    {
        // n counts text variables only, the Type 1 slots, skipping integer ones.
        for (int i = 0; i < vars.length; i++)
            if (vars[i].getI("Type") == 1 && n-- == 0)
                return i;
        return -1;
    }

    /**
     * Object location test of restriction type 0, Var2 0-5 (Var3 as coded there).
     */
    private boolean located(int o, int where, int v3)
    {
        // Var3 codes differ by test. For where 0, 0 means hidden and v3 means room v3 - 1
        // (position v3 + 3). For where 1 and 2, 0 is the player and any other value is a character
        // code. For where 3, 0 is what the player sees, else the room of character v3.
        bellaDorObjectState s = state.objects[o];
        switch (where) {
        case 0:
            return v3 == 0 ? s.getPosition() == 0 : s.getPosition() == v3 + 3;
        case 1:
        case 2:
            int n = npcOf(v3);
            if (v3 != 0 && n < 0)
                return false;
            return carried(o, v3 == 0 ? 0 : n + 1, where == 2);
        case 3:
            return v3 == 0 ? visible(o) : objectIn(o, charRoom(v3), true);
        default:
            // Where 4 and 5 map to positions 2 (in a container) and 3 (on a surface). When Var3 is
            // 0 the test is "not inside one" or "not on one"; otherwise the parent must be
            // container or surface v3 - 1.
            if (v3 == 0)
                return s.getPosition() != where - 2;
            return s.getPosition() == where - 2 && s.getParent() == v3 - 1;
        }
    }

    boolean restriction(bellaDorObject r)
    {
        int v1 = r.getI("Var1"), v2 = r.getI("Var2"), v3 = r.getI("Var3");
        switch (r.getI("Type")) {
        case 0:
            // Var2 codes 6 to 11 are the same six place tests with the result turned round, so 8
            // means "not held by".
            boolean not = v2 >= 6;
            int where = v2 % 6;
            // Var1 2 is the referenced object and 3 and up are dynamic objects v1 - 3; 0 and 1
            // mean "no dynamic object" and "some dynamic object" and are checked below.
            if (v1 >= 2) {
                int o = v1 == 2 ? refObject : DynamicObject(v1 - 3);
                return o >= 0 && located(o, where, v3) != not;
            }
            for (int d = 0, o; (o = DynamicObject(d)) >= 0; d++)
                if (located(o, where, v3) != not)
                    return v1 == 1;
            return v1 == 0;
        case 1:
            // Var1 0 is the referenced object, and v1 is stateful object v1 - 1; Var2 is a state
            // code as read by inState.
            return inState(v1 == 0 ? refObject : StatefulObject(v1 - 1), v2);
        case 2:
            // Var1 0 always passes. Otherwise Var2 0 needs task v1 - 1 done, and any other Var2
            // needs it not done.
            return v1 == 0 || done(v1 - 1) == (v2 == 0);
        case 3:
            int room = charRoom(v1);
            // Var2 0 means "in the same room as character Var3" and 1 means not; a hidden
            // character never counts as sharing a room.
            if (v2 == 0 || v2 == 1)
                return (room >= 0 && room == charRoom(v3)) == (v2 == 0);
            if (v2 == 2 || v2 == 3) {
                // A character is alone when no other NPC is in its room. An NPC in the player's
                // room also starts as not alone. Var2 2 asks for alone, 3 for not alone.
                boolean alone = v1 == 0 || room != state.room;
                for (int i = 0; i < npcs.length; i++)
                    if (i != npcOf(v1) && state.npcs[i].getRoom() - 1 == room)
                        alone = false;
                return alone == (v2 == 2);
            }
            // Var2 4 to 6 test standing, sitting or lying on object Var3, where 0 is the floor.
            // Only the player has a posture, so an NPC passes only "standing on the floor".
            if (v2 >= 4 && v2 <= 6)
                return v1 == 0 ? state.position == v2 - 4 && state.onWhat == v3 :
                    v2 == 4 && v3 == 0;
            if (v2 == 7) {
                int n = npcOf(v1);
                return (n < 0 ? global.getI("PlayerGender") : npcs[n].getI("Gender")) == v3;
            }
            return false;
        case 4:
            String v4 = r.getS("Var4");
            // The test is on text when Var1 is 1 (the referenced text) or names a text variable v1
            // - 2. The two are then compared without regard to case, Var2 0 asking for equal.
            boolean text = v1 == 1 || v1 >= 2 && v1 - 2 < vars.length &&
                vars[v1 - 2].getI("Type") == 1;
            if (text) {
                String a = v1 == 1 ? refText : "" + state.getVar(vars[v1 - 2].getS("Name"));
                String b = v4;
                // A non-zero Var3 takes the value to compare from the v3-th text variable instead
                // of the literal Var4. This does not apply to the referenced text.
                if (v3 != 0 && v1 != 1) {
                    int t = textVariable(v3 - 1);
                    b = t < 0 ? "" : "" + state.getVar(vars[t].getS("Name"));
                }
                return a.equalsIgnoreCase(b) == (v2 == 0);
            }
            int a = v1 == 0 ? refNumber : varInt(v1 - 2);
            // Var2 below 10 compares with Var4 when it has an expression, or else with Var3. Var2
            // 10 and up compares with the v3-th integer variable. The operator is Var2 % 10, so 12
            // means "equals that variable".
            int b = v2 >= 10 ? varInt(IntegerVariable(v3 - 1)) :
                v4.length() > 0 ? evaluate(v4) : v3;
            return compare(v2 % 10, a, b) != 0;
        }
        return false;
    }

    /**
     * Mask parsing state for failMessage. results holds every restriction's outcome before parsing
     * starts, and next counts how many '#' marks have been used.
     */
    private String mask;
    private int maskAt;
    private boolean results[];
    private int next;

    /**
     * Evaluates the restriction mask left to right: # is the next restriction, A and, O or,
     * brackets group.
     */
    private boolean maskExpr()
    {
        // A and O have the same rank and are applied left to right: "#A#O#" with results true,
        // false, true is (true and false) or true, which is true. Any character other than 'O'
        // joins with and. A ')' is left for the maskTerm that opened the bracket.
        boolean v = maskTerm();
        while (maskAt < mask.length()) {
            char c = mask.charAt(maskAt);
            if (c == ')')
                break;
            maskAt++;
            boolean w = maskTerm();
            v = c == 'O' ? v || w : v && w;
        }
        return v;
    }

    private boolean maskTerm()
    {
        // Skips any character that is neither '(' nor '#'. A '#' past the last restriction, or a
        // mask that ends early, reads as true.
        while (maskAt < mask.length()) {
            char c = mask.charAt(maskAt++);
            if (c == '(') {
                boolean v = maskExpr();
                // Steps over the ')' that maskExpr stopped at.
                maskAt++;
                return v;
            }
            if (c == '#')
                return next < results.length ? results[next++] : true;
        }
        return true;
    }

    /**
     * Null when task t's restrictions pass; otherwise the fail message of the first one that
     * fails.
     */
    String failMessage(int t)
    {
        Object rs[] = tasks[t].getA("Restrictions");
        results = new boolean[rs.length];
        boolean all = true;
        // Every restriction is run with no short cut, so results is full before the mask uses it
        // and the first failure can be found afterwards.
        for (int i = 0; i < rs.length; i++)
            all &= results[i] = restriction((bellaDorObject)rs[i]);
        // Spaces are dropped and each square bracket becomes two round ones, so both kinds of
        // bracket group the same way in maskExpr.
        mask = tasks[t].getS("RestrMask").toUpperCase().replace(" ", "")
            .replace("[", "((").replace("]", "))");
        boolean pass = all;
        // A mask with no '#' leaves the plain rule that every restriction must pass. Restrictions
        // after the last '#' the mask used must pass as well.
        if (mask.indexOf('#') >= 0) {
            maskAt = 0;
            next = 0;
            pass = maskExpr();
            for (int i = next; i < results.length; i++)
                pass &= results[i];
        }
        if (pass)
            return null;
        // A failing restriction with an empty message gives "", which command treats as failed but
        // not as an answer to print.
        for (int i = 0; i < rs.length; i++)
            if (!results[i])
                return ((bellaDorObject)rs[i]).getS("FailMessage");
        return "";
    }

    /*
     * Expressions: integers, %var%, + - * / mod ^, comparisons, and, or, and functions
     */
    private String expr;
    private int exprAt;

    private String token()
    {
        // Spaces between tokens are skipped; "" means the input has run out.
        while (exprAt < expr.length() && expr.charAt(exprAt) == ' ')
            exprAt++;
        if (exprAt >= expr.length())
            return "";
        int s = exprAt;
        char c = expr.charAt(exprAt);
        if (Character.isLetterOrDigit(c)) {
            // A number is digits alone, so "15mod7" reads 15, mod, 7.
            while (exprAt < expr.length() && Character.isDigit(expr.charAt(exprAt)) ==
                Character.isDigit(c) && Character.isLetterOrDigit(expr.charAt(exprAt)))
                exprAt++;
            return expr.substring(s, exprAt).toLowerCase();
        }
        // Two-character operators are taken as one token, so "<=" does not read as "<" followed by
        // "=".
        String two = expr.substring(s, Math.min(s + 2, expr.length()));
        if (two.equals("==") || two.equals("!=") || two.equals("<>") || two.equals("<=") ||
            two.equals(">="))
            exprAt += 2;
        else
            exprAt++;
        return expr.substring(s, exprAt);
    }

    private String peek()
    {
        // Looks at the next token and moves exprAt back, so the caller can decide without using it
        // up.
        int at = exprAt;
        String t = token();
        exprAt = at;
        return t;
    }

    int evaluate(String e)
    {
        // Variables are substituted first, so "%gold% + 1" reaches the parser as a number. Any
        // runtime error, such as an unknown word, a missing argument or a number too large, is
        // reported and the result is 0.
        expr = substitute(e);
        exprAt = 0;
        try {
            return orExpr();
        } catch (RuntimeException re) {
            showErrorln("Bad expression " + e + ": " + re);
            return 0;
        }
    }

    private int orExpr()
    {
        // The loosest level. Precedence runs from or, through and, comparisons, + and -, * / and
        // mod, and ^, to unary and brackets.
        int v = andExpr();
        while (peek().equals("or")) {
            token();
            int w = andExpr();
            v = v != 0 || w != 0 ? 1 : 0;
        }
        return v;
    }

    private int andExpr()
    {
        int v = cmpExpr();
        while (peek().equals("and")) {
            token();
            int w = cmpExpr();
            v = v != 0 && w != 0 ? 1 : 0;
        }
        return v;
    }

    private int cmpExpr()
    {
        int v = addExpr();
        // The position of an operator here is its compare code, except "==", which maps to 2, and
        // "<>", which maps to 5. Comparisons chain left to right: "1 < 2 < 3" becomes (1) < 3,
        // which is 1.
        String ops[] = { "<", "<=", "=", ">=", ">", "!=", "==", "<>" };
        for (boolean more = true; more; ) {
            more = false;
            String t = peek();
            for (int i = 0; i < ops.length; i++)
                if (t.equals(ops[i])) {
                    token();
                    v = compare(i == 6 ? 2 : i == 7 ? 5 : i, v, addExpr());
                    more = true;
                }
        }
        return v;
    }

    private int addExpr()
    {
        int v = mulExpr();
        // Left-associative: "10 - 3 - 2" is 5.
        for (String t = peek(); t.equals("+") || t.equals("-"); t = peek()) {
            token();
            v = t.equals("+") ? v + mulExpr() : v - mulExpr();
        }
        return v;
    }

    private int mulExpr()
    {
        int v = powExpr();
        for (String t = peek(); t.equals("*") || t.equals("/") || t.equals("mod"); t = peek()) {
            token();
            int w = powExpr();
            // Dividing or taking mod by 0 gives 0 instead of throwing; "/" cuts towards zero, so 7
            // / 2 is 3.
            v = t.equals("*") ? v * w : w == 0 ? 0 : t.equals("/") ? v / w : v % w;
        }
        return v;
    }

    private int powExpr()
    {
        int v = unary();
        if (peek().equals("^")) {
            token();
            // Calls itself for the right side, so ^ groups right to left: "2 ^ 3 ^ 2" is 2 ^ 9 =
            // 512. The double result is cut to an int.
            v = (int)Math.pow(v, powExpr());
        }
        return v;
    }

    private int unary()
    {
        String t = token();
        if (t.equals("-"))
            return -unary();
        if (t.equals("+"))
            return unary();
        if (t.equals("(")) {
            // Reads the bracket's inside and then takes the ')' as the next token.
            int v = orExpr();
            token();
            return v;
        }
        if (t.length() > 0 && Character.isDigit(t.charAt(0)))
            return Integer.parseInt(t);
        // A word counts only as a function name followed by '('. Any other word throws, and
        // evaluate turns that into 0.
        if (!peek().equals("("))
            throw new IllegalArgumentException("unknown " + t);
        token();
        Vector args = new Vector();
        // Arguments are parsed at full or level and separated by commas. The loop also stops when
        // the input runs out, so a missing ')' still ends.
        while (!peek().equals(")") && peek().length() > 0) {
            args.addElement(Integer.valueOf(orExpr()));
            if (peek().equals(","))
                token();
        }
        token();
        int a[] = new int[args.size()];
        for (int i = 0; i < a.length; i++)
            a[i] = ((Integer)args.elementAt(i)).intValue();
        // if(c, a, b) gives a when c is non-zero. rand(a, b) includes both ends, and either(...)
        // picks one argument at random. Too few arguments make the array access throw, which
        // evaluate reports as 0.
        if (t.equals("if"))
            return a[0] != 0 ? a[1] : a[2];
        if (t.equals("min") || t.equals("max")) {
            int v = a[0];
            for (int i = 1; i < a.length; i++)
                v = t.equals("min") ? Math.min(v, a[i]) : Math.max(v, a[i]);
            return v;
        }
        if (t.equals("abs"))
            return Math.abs(a[0]);
        if (t.equals("rand"))
            return random(a[0], a[1]);
        if (t.equals("either"))
            return a[rnd.nextInt(a.length)];
        throw new IllegalArgumentException("unknown function " + t);
    }

    /*
     * Actions
     */
    private void moveObject(int o, int v2, int v3)
    {
        // Var2 chooses where the object goes and Var3 fills in the place, coded differently for
        // each Var2 below. The new parent is 0 unless the object goes into a container, onto a
        // surface, or to a character.
        bellaDorObjectState s = state.objects[o];
        switch (v2) {
        // Var3 0 hides the object, and v3 puts it in room v3 - 1.
        case 0: s.setPosition(v3 == 0 ? 0 : v3 + 3, 0); break;
        case 1:
            // Var3 is a 0-based room group; an empty group hides the object.
            int g = groupRoom(v3);
            s.setPosition(g < 0 ? 0 : g + 4, 0);
            break;
        // Var3 is the container's or surface's index among its kind, stored as the parent.
        case 2: s.setPosition(2, v3); break;
        case 3: s.setPosition(3, v3); break;
        default:
            int n = npcOf(v3);
            // Var2 6 puts the object in the room of character Var3, hidden when that character is
            // hidden. Var2 4 gives it to that character to hold and any other code to wear, but
            // only when Var3 is the player or a known NPC.
            if (v2 == 6) {
                int r = charRoom(v3);
                s.setPosition(r < 0 ? 0 : r + 4, 0);
            } else if (v3 == 0 || n >= 0)
                s.setPosition(v2 == 4 ? 1 : worn(), v3 == 0 ? 0 : n + 1);
        }
    }

    /**
     * Moves character c (0 player, 1 referenced, n NPC n-2) to room r (0-based; -1 hidden).
     */
    private void moveCharacter(int c, int r)
    {
        int n = npcOf(c);
        // Moving the player to -1 does nothing. The player's posture is reset to standing on the
        // floor, and an NPC moves through moveNPC so that its arrival or exit is announced.
        if (c == 0 && r >= 0) {
            state.room = r;
            state.position = 0;
            state.onWhat = 0;
        } else if (n >= 0)
            moveNPC(n, r + 1);
    }

    void action(int task, bellaDorObject a)
    {
        int v1 = a.getI("Var1"), v2 = a.getI("Var2"), v3 = a.getI("Var3");
        switch (a.getI("Type")) {
        case 0:
            // Var1 0 moves everything the player holds and 1 everything the player wears; 2 is the
            // referenced object and 3 and up dynamic object v1 - 3.
            if (v1 >= 2) {
                int o = v1 == 2 ? refObject : DynamicObject(v1 - 3);
                if (o >= 0)
                    moveObject(o, v2, v3);
            } else
                for (int i = 0; i < objects.length; i++)
                    if (carried(i, 0, v1 == 1))
                        moveObject(i, v2, v3);
            break;
        case 1:
            // For a room move, the player's Var3 is 0-based while an NPC's is 1-based, so an NPC
            // with Var3 0 becomes hidden. Var2 1 picks a room from group Var3, 2 follows character
            // Var3, and 3 and up set the player's posture Var2 - 3 on object Var3.
            if (v2 == 0)
                moveCharacter(v1, v1 == 0 ? v3 : v3 - 1);
            else if (v2 == 1)
                moveCharacter(v1, groupRoom(v3));
            else if (v2 == 2)
                moveCharacter(v1, charRoom(v3));
            else if (v1 == 0) {
                state.position = v2 - 3;
                state.onWhat = v3;
            }
            break;
        case 2:
            setState(StatefulObject(v1), v2);
            break;
        case 3:
            // Var1 is the variable's slot in vars. A text variable takes the referenced text (Var2
            // 1), the Expr with substitutions (2), or the Expr as it stands.
            if (v1 < 0 || v1 >= vars.length)
                break;
            String name = vars[v1].getS("Name");
            String e = a.getS("Expr");
            if (vars[v1].getI("Type") == 1)
                state.setVar(name, v2 == 1 ? refText : v2 == 2 ? substitute(e) : e);
            else {
                int old = varInt(v1), v5 = a.getI("Var5");
                // Var2: 0 sets Var3, 1 adds Var3, 2 sets a random value from Var3 to Var5, 3 adds
                // one, 4 takes the referenced number, 5 evaluates Expr, and any other value keeps
                // the old value.
                int v = v2 == 0 ? v3 : v2 == 1 ? old + v3 : v2 == 2 ? random(v3, v5) :
                    v2 == 3 ? old + random(v3, v5) : v2 == 4 ? refNumber :
                    v2 == 5 ? evaluate(e) : old;
                state.setVar(name, Integer.valueOf(v));
            }
            break;
        case 4:
            // Points are added only while the task has not been marked scored, which runTask does
            // after it has run its actions. So a repeated task scores once.
            if (!state.tasks[task].getScored())
                state.score += v1;
            break;
        case 5:
            // Var1 0 runs task Var2 with its restrictions checked, and any other Var1 marks task
            // Var2 as not done.
            if (v1 == 0)
                runTask(v2, true);
            else if (v2 >= 0 && v2 < tasks.length)
                state.tasks[v2].setDone(false);
            break;
        case 6:
            // Var1 0 wins and prints the game's win text. 1 ends the game, 3 ends it with no
            // message, and any other value is a death.
            if (v1 == 0)
                print(global.getS("WinText"));
            endGame(v1 == 0 ? "You have won!" : v1 == 3 ? "" : v1 == 1 ? "The game is over." :
                "You have died.");
        }
    }

    private void endGame(String how)
    {
        // Clearing gamerunning stops runTask from running more actions, stops runTurn from
        // counting the turn, and stops the event and walk loops.
        print(how);
        print("You scored " + state.score + " out of a possible " + global.getI("MaxScore") +
            ", in " + state.turns + " turns.");
        gamerunning = false;
    }

    /**
     * Runs task t: its text, its actions, then marks it done. A task run by an action or an
     * event needs its restrictions to pass.
     */
    void runTask(int t, boolean check)
    {
        // check is true when an action or event runs the task; command checks restrictions itself
        // first and passes false.
        if (t < 0 || t >= tasks.length || depth > 50 || check && failMessage(t) != null)
            return;
        depth++;
        bellaDorObject task = tasks[t];
        print(task.getS("CompleteText"));
        Object as[] = task.getA("Actions");
        boolean scores = false;
        // Once play has started, an action that ends the game stops the task's remaining actions;
        // during runFirst they all run.
        for (int i = 0; i < as.length && (gamerunning || !gamestarted); i++) {
            scores |= ((bellaDorObject)as[i]).getI("Type") == 4;
            action(t, (bellaDorObject)as[i]);
        }
        // Marked done only after its actions, so an action that tests this task still sees it as
        // not done.
        state.tasks[t].setDone(true);
        if (scores)
            state.tasks[t].setScored(true);
        // ShowRoomDesc is a 1-based room; 0 shows nothing.
        if (task.getI("ShowRoomDesc") != 0)
            describe(task.getI("ShowRoomDesc") - 1);
        print(task.getS("AdditionalMessage"));
        depth--;
    }

    /*
     * Rooms
     */
    private boolean altHolds(bellaDorObject a)
    {
        int v2 = a.getI("Var2"), v3 = a.getI("Var3");
        switch (a.getI("Type")) {
        case 0:
            // Type 0 holds when task Var2 - 1 is done (Var3 0) or not done (any other Var3); Var2
            // 0 always holds.
            return v2 == 0 || done(v2 - 1) == (v3 == 0);
        case 1:
            int o = v2 - 1;
            if (o < 0 || o >= objects.length)
                return false;
            bellaDorObjectState s = state.objects[o];
            // Object Var2 - 1 with codes one higher than stateBase: for an openable object 1 is
            // open, 2 closed and 3 locked when it has a key, and after those come the named states
            // from 1.
            int base = objects[o].getI("Openable") == 0 ? 1 :
                objects[o].getI("Key") >= 0 ? 4 : 3;
            return v3 < base ? s.getOpenable() - 4 == v3 : s.getCurrent() == v3 - base + 1;
        default:
            int d = -1;
            // Any other type picks the v3-th dynamic object, counting from 1, and only wearable
            // ones when Var2 is 2 or 3.
            for (int i = 0, n = 0; i < objects.length && d < 0; i++)
                if (!objects[i].getB("Static") && (v2 < 2 || v2 > 3 || objects[i].getB("Wearable")) &&
                    ++n == v3)
                    d = i;
            if (d < 0)
                return false;
            // Var2 0 and 1 test held by the player, 2 and 3 worn, and higher codes in the player's
            // room. Odd codes hold when the test is true and even codes when it is false.
            boolean b = v2 < 2 ? carried(d, 0, false) : v2 < 4 ? carried(d, 0, true) :
                objectIn(d, state.room, false);
            return b == (v2 % 2 == 1);
        }
    }

    String roomShort(int r)
    {
        if (r < 0 || r >= rooms.length)
            return "";
        String s = rooms[r].getS("Short");
        Object alts[] = rooms[r].getA("Alts");
        // Every alternate is checked, so the last one that holds and has a Changed name wins.
        for (int i = 0; i < alts.length; i++) {
            bellaDorObject a = (bellaDorObject)alts[i];
            if (a.getBS("Changed") && altHolds(a))
                s = a.getS("Changed");
        }
        return s;
    }

    private static String list(Vector v)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < v.size(); i++)
            sb.append(i == 0 ? "" : i == v.size() - 1 ? " and " : ", ").append(v.elementAt(i));
        return sb.toString();
    }

    /**
     * The objects whose position is p (held 1, in 2, on 3, worn) with parent code parent.
     */
    private Vector contents(int p, int parent)
    {
        Vector v = new Vector();
        // Gives display names. For containers and surfaces the parent is the holder's index among
        // its kind, as put and description use it.
        for (int i = 0; i < objects.length; i++)
            if (state.objects[i].getPosition() == p && state.objects[i].getParent() == parent)
                v.addElement(ObjectName(i));
        return v;
    }

    void describe(int r)
    {
        if (r < 0 || r >= rooms.length)
            return;
        bellaDorObject room = rooms[r];
        String base = room.getS("Long"), after = "", append = "";
        boolean hide = false;
        Object alts[] = room.getA("Alts");
        // A holding alternate gives its M1 text and any other one its M2. DisplayRoom 0 replaces
        // the long text, 1 adds to it, and other values add at the end after all the 1s. One
        // holding alternate with HideObjects set hides the whole object list.
        for (int i = 0; i < alts.length; i++) {
            bellaDorObject a = (bellaDorObject)alts[i];
            boolean holds = altHolds(a);
            String m = a.getS(holds ? "M1" : "M2");
            hide |= holds && a.getI("HideObjects") != 0;
            if (m.length() == 0)
                continue;
            int d = a.getI("DisplayRoom");
            if (d == 0)
                base = m;
            else if (d == 1)
                after += " " + m;
            else
                append += " " + m;
        }
        print("<b>" + roomShort(r) + "</b>");
        StringBuffer sb = new StringBuffer(base + after + append);
        // Running events whose Where covers this room add their look text to the description.
        for (int i = 0; i < events.length; i++)
            if (state.events[i].getStatus() == bellaDorEventState.RUNNING &&
                whereHolds(events[i], r) && events[i].getBS("LookText"))
                sb.append("  ").append(events[i].getS("LookText"));
        Vector also = new Vector();
        for (int i = 0; i < objects.length && !hide; i++) {
            bellaDorObject o = objects[i];
            bellaDorObjectState s = state.objects[i];
            // Static objects are placed through objectIn, ignoring closed containers. Dynamic
            // objects count only when they lie directly in the room, so anything in a container or
            // on a surface is left out here.
            if (s.getPosition() == -1 ? !objectIn(i, r, false) : s.getPosition() != r + 4)
                continue;
            int nm = o.getI("OnlyWhenNotMoved");
            // OnlyWhenNotMoved 0 always uses the in-room text, 1 only until the object has moved,
            // and 2 also when the object is back at its starting position.
            if (o.getBS("InRoomDesc") && (nm == 0 || !s.getMoved() ||
                nm == 2 && s.getPosition() == o.getI("InitialPosition")))
                sb.append("  ").append(o.getS("InRoomDesc"));
            // The flag lists a static object, and hides a dynamic one: games describe their
            // scenery in the room text, and set it only for scenery that the text leaves out.
            else if (o.getB("Static") == o.getB("Hidden"))
                also.addElement(ObjectName(i));
        }
        if (also.size() > 0)
            sb.append("  You can also see ").append(list(also)).append(" here.");
        for (int i = 0; i < npcs.length; i++)
            if (state.npcs[i].getRoom() == r + 1)
                sb.append("  ").append(npcHere(i));
        print(sb.toString().trim());
        if (global.getB("ShowExits")) {
            Object ex[] = room.getA("Exits");
            // Twelve exit slots use the eight-direction names and eight slots the four-direction
            // set. Slot i takes name i, and null slots are skipped.
            String dirs[] = ex.length > 8 ? bellaDorDump.dirnames8 : bellaDorDump.dirnames4;
            Vector v = new Vector();
            for (int i = 0; i < ex.length; i++)
                if (ex[i] != null)
                    v.addElement(dirs[i].toLowerCase());
            if (v.size() > 0)
                print("Exits are " + list(v) + ".");
        }
        // Marks the room seen each time it is described.
        state.rooms[r].setSeen(true);
    }

    private String npcHere(int n)
    {
        // The first walk that is running and has a changed description speaks for the NPC. If
        // there is none, an empty in-room text or "#" gives "<Name> is here.".
        Object ws[] = npcs[n].getA("Walks");
        for (int w = 0; w < ws.length; w++)
            if (state.npcs[n].getStarted(w) && !state.npcs[n].getFinished(w) &&
                ((bellaDorObject)ws[w]).getBS("ChangedDesc"))
                return ((bellaDorObject)ws[w]).getS("ChangedDesc");
        String s = npcs[n].getS("InRoomText");
        return s.length() == 0 || s.equals("#") ? capital(npcName(n)) + " is here." : s;
    }

    /*
     * A turn
     */
    static String normalise(String s)
    {
        // Lower-cases and folds runs of space, so "  Take   LAMP " becomes "take lamp".
        return s.toLowerCase().trim().replaceAll("\\s+", " ");
    }

    String synonyms(String s)
    {
        for (int i = 0; i < synonyms.length; i++) {
            // Only whole words are replaced, bounded by spaces or the ends of the input. With
            // original "grab" and replacement "take", "grab lamp" becomes "take lamp" and
            // "grabbed" stays as it is. Synonyms apply in order, so each one sees the changes made
            // by those before it.
            String o = normalise(synonyms[i].getS("Original"));
            if (o.length() > 0)
                s = s.replaceAll("(?<=^| )" + java.util.regex.Pattern.quote(o) + "(?= |$)",
                    java.util.regex.Matcher.quoteReplacement(
                        normalise(synonyms[i].getS("Replacement"))));
        }
        return s;
    }

    /**
     * A task's or event's Where holds room r (0-based): type 3 all rooms, 1 and 2 those flagged.
     */
    private static boolean whereHolds(bellaDorObject o, int r)
    {
        bellaDorObject w = (bellaDorObject)o.get("Where");
        int ty = w.getI("Type");
        // Task and event Rooms arrays are 0-based with one entry per room. Any type other than 1,
        // 2 and 3 holds nowhere.
        return ty == 3 || (ty == 1 || ty == 2) && ((boolean[])w.get("Rooms"))[r];
    }

    /**
     * One command: reversing a task, then the tasks in order, then the built-in verbs. False
     * when nothing understood it.
     */
    boolean command(String in)
    {
        // Reversing comes first. It only clears the done mark and prints the reverse message; the
        // task's actions are not undone.
        for (int i = 0; i < tasks.length; i++)
            if (state.tasks[i].getDone() && tasks[i].getB("Reversible") &&
                whereHolds(tasks[i], state.room) && reverses[i].matches(in)) {
                state.tasks[i].setDone(false);
                print(tasks[i].getS("ReverseMessage"));
                return true;
            }
        String answer = null;
        for (int i = 0; i < tasks.length; i++) {
            if (!whereHolds(tasks[i], state.room) || !commands[i].matches(in))
                continue;
            String fail;
            // A done task that cannot repeat answers with its repeat text. Otherwise the first
            // matching task whose restrictions pass runs and ends the command.
            if (state.tasks[i].getDone() && !tasks[i].getB("Repeatable"))
                fail = tasks[i].getS("RepeatText");
            else if ((fail = failMessage(i)) == null) {
                runTask(i, false);
                return true;
            }
            // The first non-empty refusal is kept, so a later matching task can still run.
            // Refusals that are all empty fall through to the built-in verbs.
            if (answer == null || answer.length() == 0)
                answer = fail;
        }
        if (answer != null && answer.length() > 0) {
            print(answer);
            return true;
        }
        return builtin(in);
    }

    void runTurn(String cmd)
    {
        // A null command is ignored without printing anything.
        if (cmd == null)
            return;
        // The echo is the player's own text: no substitutions, and no tags.
        os.flush();
        os.jaw.append("\n> " + cmd.replace('<', ' ') + "\n");
        String in = synonyms(normalise(cmd));
        // Input that nothing understood, or that follows the end of the game, does not count as a
        // turn and moves no event or walk.
        if (in.length() == 0 || !command(in)) {
            print(global.getS("NotUnderstood"));
            return;
        }
        if (!gamerunning)
            return;
        // The turn is counted before events tick, so event texts and %turns% see the new count;
        // walks move after events, and starters run last.
        state.turns++;
        tickEvents();
        tickWalks();
        starts();
    }

    void runFirst()
    {
        // The extra "\n" leaves a blank line after the introduction.
        print(global.getS("Intro") + "\n");
        if (global.getB("ShowFirstRoom"))
            describe(state.room);
        // Events of StarterType 2 wait a random number of turns, type 1 events start at once, and
        // type 3 events wait for starts().
        for (int i = 0; i < events.length; i++)
            if (events[i].getI("StarterType") == 2)
                state.events[i].setStatus(bellaDorEventState.WAITING,
                    random(events[i].getI("StartTime"), events[i].getI("EndTime")));
            else if (events[i].getI("StarterType") == 1)
                startEvent(i);
        starts();
        // Set only here, after the opening tasks, so actions they run are not cut short by
        // gamerunning being false.
        gamestarted = true;
    }

    void resetGame()
    {
        // A fresh state from the game tree, and no referenced object or character, so a restart
        // begins as the first game did.
        state = new bellaDorGameState(this);
        refObject = refCharacter = -1;
        gamestarted = false;
        runFirst();
        os.flush();
        // Turned on only after the opening text has gone out, so runTurn counts turns from here
        // on.
        gamerunning = true;
    }

    /*
     * Events
     */
    private void eventText(int e, String k)
    {
        // The player sees an event's texts only in the rooms its Where covers; the event itself
        // runs everywhere.
        if (whereHolds(events[e], state.room))
            print(events[e].getS(k));
    }

    /**
     * Moves event object Obj<n> to its destination: 0 hidden, 1 the player's hands, 2 the
     * player's room, d room d-3.
     */
    private void eventMove(int e, int n)
    {
        // Obj<n> is 1-based with 0 for none. A static object with destination 1 cannot be held and
        // goes to 0, hidden. Room d - 3 is position d + 1, so destination 5 puts the object in
        // room 2, position 6.
        int o = events[e].getI("Obj" + n) - 1, d = events[e].getI("Obj" + n + "Dest");
        if (o < 0 || o >= objects.length)
            return;
        bellaDorObjectState s = state.objects[o];
        if (d == 1 && !objects[o].getB("Static"))
            s.setPosition(1, 0);
        else
            s.setPosition(d == 2 ? state.room + 4 : d >= 3 ? d + 1 : 0, 0);
    }

    void startEvent(int e)
    {
        // The event runs for a random number of turns between Time1 and Time2, and the start moves
        // its first object.
        state.events[e].setStatus(bellaDorEventState.RUNNING,
            random(events[e].getI("Time1"), events[e].getI("Time2")));
        eventText(e, "StartText");
        eventMove(e, 1);
        // An event that lasts no turns ends as it starts.
        if (state.events[e].getLeft() <= 0)
            finishEvent(e);
    }

    /**
     * Pause/resume task codes: 0 none, 1 any task, n task n-2; completed when flag is false.
     */
    private boolean eventTask(int code, boolean notDone)
    {
        // Code 1 holds if any task meets the test.
        if (code == 0)
            return false;
        if (code > 1)
            return done(code - 2) != notDone;
        for (int i = 0; i < tasks.length; i++)
            if (done(i) != notDone)
                return true;
        return false;
    }

    void tickEvents()
    {
        for (int i = 0; i < events.length && gamerunning; i++) {
            bellaDorObject e = events[i];
            bellaDorEventState s = state.events[i];
            // A paused event resumes when its resume test holds. A running one pauses when its
            // pause test holds and the resume test does not. Paused events do not count down.
            boolean resume = eventTask(e.getI("ResumeTask"), e.getB("ResumerCompleted"));
            if (s.getStatus() == bellaDorEventState.PAUSED && resume)
                s.setStatus(bellaDorEventState.RUNNING, s.getLeft());
            else if (s.getStatus() == bellaDorEventState.RUNNING && !resume &&
                eventTask(e.getI("PauseTask"), e.getB("PauserCompleted")))
                s.setStatus(bellaDorEventState.PAUSED, s.getLeft());
            int left = s.getLeft() - 1;
            // Events waiting on a task (StarterType 3) do not count down here; starts() wakes
            // them.
            if (s.getStatus() == bellaDorEventState.WAITING && e.getI("StarterType") == 2) {
                s.setStatus(bellaDorEventState.WAITING, left);
                if (left <= 0)
                    startEvent(i);
            } else if (s.getStatus() == bellaDorEventState.RUNNING) {
                s.setStatus(bellaDorEventState.RUNNING, left);
                // A prefix text shows on the turn the count reaches its PrefTime: with PrefTime1
                // 2, PrefText1 prints when two turns are left.
                if (left > 0 && left == e.getI("PrefTime1"))
                    eventText(i, "PrefText1");
                if (left > 0 && left == e.getI("PrefTime2"))
                    eventText(i, "PrefText2");
                if (left <= 0)
                    finishEvent(i);
            }
        }
    }

    private void finishEvent(int i)
    {
        bellaDorObject e = events[i];
        state.events[i].setStatus(bellaDorEventState.FINISHED, 0);
        eventText(i, "FinishText");
        eventMove(i, 2);
        eventMove(i, 3);
        // TaskAffected is 1-based. With TaskFinished set, the event marks the task not done;
        // otherwise it runs the task with its restrictions checked.
        int t = e.getI("TaskAffected") - 1;
        if (t >= 0 && t < tasks.length)
            if (e.getB("TaskFinished"))
                state.tasks[t].setDone(false);
            else
                runTask(t, true);
        // A repeating timed event waits for a new random start. A type 1 event restarts at once
        // only when Time2 is positive. Any other repeating event goes back to waiting, and for
        // StarterType 3 that means starts() starts it again while its task stays done.
        if (e.getB("RestartType"))
            if (e.getI("StarterType") == 2)
                state.events[i].setStatus(bellaDorEventState.WAITING,
                    random(e.getI("StartTime"), e.getI("EndTime")));
            else if (e.getI("StarterType") == 1 && e.getI("Time2") > 0)
                startEvent(i);
            else
                state.events[i].setStatus(bellaDorEventState.WAITING, 0);
    }

    /**
     * Starts what waits for a task: StarterType 3 events and walks with a StartTask; walks with
     * none start at once.
     */
    void starts()
    {
        // Only waiting events start, so a running or finished event is not restarted here.
        for (int i = 0; i < events.length; i++)
            if (events[i].getI("StarterType") == 3 &&
                state.events[i].getStatus() == bellaDorEventState.WAITING &&
                done(events[i].getI("TaskNum") - 1))
                startEvent(i);
        for (int n = 0; n < npcs.length; n++) {
            Object ws[] = npcs[n].getA("Walks");
            for (int w = 0; w < ws.length; w++) {
                int st = ((bellaDorObject)ws[w]).getI("StartTask");
                // A walk starts once and is never started again. StartTask 0 starts it on the
                // first call, and runFirst makes that call.
                if (!state.npcs[n].getStarted(w) && (st == 0 || done(st - 1)))
                    startWalk(n, w);
            }
        }
    }

    /*
     * Walks
     */
    private void moveNPC(int n, int room)
    {
        // Room codes are 1-based with 0 for hidden. Leaving and arriving are announced only when
        // the player's room is involved, and a move to the same room prints nothing.
        int old = state.npcs[n].getRoom(), here = state.room + 1;
        if (old == room)
            return;
        boolean show = npcs[n].getB("ShowEnterExit");
        if (old == here)
            print(capital(npcName(n)) + " " + (show ? npcs[n].getS("ExitText") : "leaves") + ".");
        state.npcs[n].setRoom(room);
        if (room == here)
            print(capital(npcName(n)) + " " + (show ? npcs[n].getS("EnterText") : "arrives") +
                ".");
    }

    /**
     * Moves NPC n to walk stop code c: 0 hidden, 1 the player's room, 2.. room c-2, then the
     * room groups.
     */
    private void walkTo(int n, int c)
    {
        // With 10 rooms, stop code 12 is a random room of group 0 and code 5 is room 3. A group
        // with no rooms hides the NPC.
        int r = c == 0 ? -1 : c == 1 ? state.room : c < rooms.length + 2 ? c - 2 :
            groupRoom(c - rooms.length - 2);
        moveNPC(n, r + 1);
    }

    void startWalk(int n, int w)
    {
        bellaDorObject walk = (bellaDorObject)npcs[n].getA("Walks")[w];
        int r[] = (int[])walk.get("Rooms"), t[] = (int[])walk.get("Times");
        // The walk starts at stop 0 with that stop's time left. A walk with no stops is finished
        // at once.
        state.npcs[n].setWalk(w, true, 0, r.length > 0 ? t[0] : 0, r.length == 0);
        if (r.length > 0)
            walkTo(n, r[0]);
    }

    void tickWalks()
    {
        for (int n = 0; n < npcs.length && gamerunning; n++) {
            bellaDorNPCState s = state.npcs[n];
            Object ws[] = npcs[n].getA("Walks");
            for (int w = 0; w < ws.length; w++) {
                bellaDorObject walk = (bellaDorObject)ws[w];
                // Walks that have not started or have finished are skipped.
                if (!s.getStarted(w) || s.getFinished(w))
                    continue;
                // Once its stopping task is done, the walk ends where it is.
                if (walk.getI("StoppingTask") != 0 && done(walk.getI("StoppingTask") - 1)) {
                    s.setWalk(w, true, s.getStop(w), 0, true);
                    continue;
                }
                int r[] = (int[])walk.get("Rooms"), t[] = (int[])walk.get("Times");
                int stop = s.getStop(w), left = s.getLeft(w) - 1;
                // When the time at a stop runs out, the walk moves to the next stop. With times
                // {2, 3}, the walk starts with 2 turns left, ticks to 1, then moves to stop 1 with
                // 3 left. Past the last stop a looping walk starts again at 0; any other walk ends
                // at its last stop.
                if (left <= 0) {
                    stop++;
                    if (stop >= r.length && !walk.getB("Loop")) {
                        s.setWalk(w, true, stop - 1, 0, true);
                        continue;
                    }
                    stop %= r.length;
                    left = t[stop];
                    walkTo(n, r[stop]);
                } else if (r[stop] == 1)
                    walkTo(n, 1);
                s.setWalk(w, true, stop, left, false);
                meet(n, walk);
            }
        }
    }

    /**
     * A walking NPC that meets its character or object runs the walk's task.
     */
    private void meet(int n, bellaDorObject walk)
    {
        // A hidden NPC meets nothing.
        int room = state.npcs[n].getRoom() - 1;
        if (room < 0)
            return;
        int ct = walk.getI("CharTask") - 1, mc = walk.getI("MeetChar");
        // MeetChar 0 is the player and n is NPC n - 1. Each meeting task runs, with its
        // restrictions checked, only while it is not done.
        if (ct >= 0 && !done(ct) && (mc == 0 ? state.room == room :
            mc <= npcs.length && state.npcs[mc - 1].getRoom() - 1 == room))
            runTask(ct, true);
        int ot = walk.getI("ObjectTask") - 1, mo = walk.getI("MeetObject") - 1;
        // MeetObject is 1-based and must be in the NPC's room and not shut in a closed container.
        if (ot >= 0 && mo >= 0 && !done(ot) && objectIn(mo, room, true))
            runTask(ot, true);
    }

    /*
     * The built-in verbs
     */
    private static int direction(String s)
    {
        for (int i = 0; i < DIRS.length; i++)
            for (int j = 0; j < DIRS[i].length; j++)
                if (DIRS[i][j].equals(s))
                    return i;
        return -1;
    }

    /**
     * An exit's restriction: Var3 0 task Var1 done (Var2 0) or not, 1 stateful object Var1 in
     * state Var2.
     */
    private boolean exitOpen(bellaDorObject e)
    {
        // Var1 0 leaves the exit open. Var3 values other than 0 and 1 add no restriction.
        int v1 = e.getI("Var1"), v2 = e.getI("Var2"), v3 = e.getI("Var3");
        if (v1 <= 0)
            return true;
        if (v3 == 0)
            return done(v1 - 1) == (v2 == 0);
        return v3 != 1 || inState(StatefulObject(v1 - 1), v2);
    }

    private void go(int d)
    {
        Object ex[] = rooms[state.room].getA("Exits");
        // Directions beyond the room's exit slots, such as diagonals in an eight-exit game, are
        // treated as no exit.
        bellaDorObject e = d < ex.length ? (bellaDorObject)ex[d] : null;
        int dest = e == null ? 0 : e.getI("Dest");
        // Exit destinations are 1-based rooms, and values past the last room name room groups:
        // with 10 rooms, 11 is a random room of group 0 and 0 is no exit.
        int r = dest > rooms.length ? groupRoom(dest - rooms.length - 1) : dest - 1;
        if (r < 0 || !exitOpen(e)) {
            print("You can't go in that direction.");
            return;
        }
        moveCharacter(0, r);
        describe(r);
    }

    private String description(int o)
    {
        bellaDorObject ob = objects[o];
        int t = ob.getI("Task");
        // The alternate description is used when the task's done state differs from TaskStat; with
        // TaskStat false, that means once the task is done.
        String s = t != 0 && done(t - 1) != ob.getB("TaskStat") ? ob.getS("AltDesc") :
            ob.getS("Description");
        if (s.length() == 0)
            s = "You see nothing special about " + theObject(o) + ".";
        // Contents are found by the object's index among containers and among surfaces, matching
        // the parent that put stores. A container's contents are listed only while it is open.
        Vector in = contents(2, indexOf(o, 1)), on = contents(3, indexOf(o, 2));
        if (ob.getB("Container") && state.objects[o].getOpenable() < 6 && in.size() > 0)
            s += "  Inside " + theObject(o) + " is " + list(in) + ".";
        if (ob.getB("Surface") && on.size() > 0)
            s += "  On " + theObject(o) + " is " + list(on) + ".";
        return s;
    }

    private void examine(String x)
    {
        // Words for the player come first, then NPCs in the room, then visible objects.
        if (x.equals("me") || x.equals("myself") || x.equals("self")) {
            int t = global.getI("PlayerTask");
            String s = global.getS(t != 0 && done(t - 1) ? "PlayerAltDesc" : "PlayerDesc");
            print(s.length() > 0 ? s : "You look the same as ever.");
            return;
        }
        int n = findNPC(x);
        if (n >= 0) {
            int t = npcs[n].getI("Task");
            String s = npcs[n].getS(t != 0 && done(t - 1) ? "AltText" : "Descr");
            print(s.length() > 0 ? s : "You see nothing special about " + npcName(n) + ".");
            return;
        }
        int o = findObject(x, true);
        print(o < 0 ? "You can't see that here." : description(o));
    }

    private void ask(String x)
    {
        // Splits at the first " about ". The NPC must be in the player's room, and it becomes the
        // referenced character.
        int a = x.indexOf(" about ");
        int n = a < 0 ? -1 : findNPC(x.substring(0, a));
        if (n < 0) {
            print(a < 0 ? "Ask whom about what?" : "You can't see them here.");
            return;
        }
        refCharacter = n;
        // The subject is padded with spaces so that a keyword must match whole words. Subject
        // lists are split at commas, "*" matches anything, and the first topic that matches in
        // order answers.
        String about = " " + x.substring(a + 7).trim() + " ";
        Object ts[] = npcs[n].getA("Topics");
        for (int i = 0; i < ts.length; i++) {
            bellaDorObject t = (bellaDorObject)ts[i];
            String subs[] = t.getS("Subject").toLowerCase().split(",");
            for (int j = 0; j < subs.length; j++) {
                String k = subs[j].trim();
                if (k.length() > 0 && (k.equals("*") || about.indexOf(" " + k + " ") >= 0)) {
                    int tk = t.getI("Task");
                    print(t.getS(tk != 0 && done(tk - 1) ? "AltReply" : "Reply"));
                    return;
                }
            }
        }
        print(capital(npcName(n)) + " doesn't seem to know anything about that.");
    }

    /**
     * Sits, stands or lies (position 1, 0, 2) on the floor or on an object that allows it.
     */
    private void posture(int p, String x)
    {
        // A leading "down" or "up" and then "on" or "in" are dropped, so "sit down on the chair"
        // looks for "the chair".
        String verb = p == 0 ? "stand" : p == 1 ? "sit" : "lie";
        x = x.replaceFirst("^(down|up)( |$)", "").replaceFirst("^(on|in) ", "");
        if (x.length() == 0 || x.equals("floor") || x.equals("the floor")) {
            state.position = p;
            state.onWhat = 0;
            print(p == 0 ? "You stand up." : "You " + verb + " down on the floor.");
            return;
        }
        int o = findObject(x, true);
        // Sitting or standing on something needs a sit-on object (kind 4), and lying needs a
        // lie-on object (kind 5). onWhat keeps the 1-based index among that kind, which
        // positionName reads back the same way.
        int kind = p == 2 ? 5 : 4;
        if (o < 0 || indexOf(o, kind) < 0) {
            print(o < 0 ? "You can't see that here." : "You can't " + verb + " on that.");
            return;
        }
        state.position = p;
        state.onWhat = indexOf(o, kind) + 1;
        print("You " + verb + " on " + theObject(o) + ".");
    }

    private void take(int o)
    {
        bellaDorObjectState s = state.objects[o];
        // The checks run in order: static, held, worn, held by an NPC (parent n is NPC n - 1), and
        // then taking. Objects in containers can be taken directly.
        if (objects[o].getB("Static"))
            print("You can't take " + theObject(o) + ".");
        else if (carried(o, 0, false))
            print("You already have " + theObject(o) + ".");
        else if (carried(o, 0, true))
            print("You are wearing " + theObject(o) + ".");
        else if (s.getPosition() == 1 || s.getPosition() == worn())
            print(capital(npcName(s.getParent() - 1)) + " has " + theObject(o) + ".");
        else {
            s.setPosition(1, 0);
            print("You take " + theObject(o) + ".");
        }
    }

    private void put(String x)
    {
        // The split is at the first preposition. Any " on " or " onto " in the input chooses a
        // surface; otherwise the target is a container, which must not be closed or locked.
        String m[] = x.split(" (in|into|inside|on|onto) ", 2);
        int o = findObject(m[0], true), c = m.length < 2 ? -1 : findObject(m[1], true);
        boolean on = m.length == 2 && x.matches(".* (on|onto) .*");
        if (o < 0 || c < 0)
            print(m.length < 2 ? "Put it where?" : "You can't see that here.");
        else if (!carried(o, 0, false))
            print("You aren't holding " + theObject(o) + ".");
        else if (o == c || !objects[c].getB(on ? "Surface" : "Container"))
            print("You can't put anything " + (on ? "on " : "in ") + theObject(c) + ".");
        else if (!on && state.objects[c].getOpenable() >= 6)
            print(capital(theObject(c)) + " is closed.");
        else {
            // The stored parent is the target's index among containers or surfaces, as contents
            // and objectIn expect.
            state.objects[o].setPosition(on ? 3 : 2, indexOf(c, on ? 2 : 1));
            print("You put " + theObject(o) + (on ? " on " : " in ") + theObject(c) + ".");
        }
    }

    /**
     * Opens, closes, locks or unlocks (verb 0 to 3) an openable object; locks need its key.
     */
    private void openable(int verb, int o)
    {
        // Per verb: the Openable code it needs, the one it leaves, and why not by code 5, 6, 7.
        final String names[] = { "open", "close", "lock", "unlock" };
        // Openable codes: 0 cannot be opened, 5 open, 6 closed, 7 locked. Unlocking a door that is
        // only closed finds code 6 where 7 is needed and prints why[3][1], " isn't locked.".
        final int from[] = { 6, 5, 6, 7 }, to[] = { 5, 6, 7, 6 };
        final String why[][] = { { " is already open.", "", " is locked." },
            { "", " is already closed.", " is already closed." },
            { " must be closed first.", "", " is already locked." },
            { " isn't locked.", " isn't locked.", "" } };
        bellaDorObjectState s = state.objects[o];
        int op = s.getOpenable(), key = objects[o].getI("Key");
        // Locking and unlocking need a key, so they are refused for an object without one.
        if (op == 0 || verb >= 2 && key < 0)
            print("You can't " + names[verb] + " " + theObject(o) + ".");
        else if (op != from[verb])
            print(capital(theObject(o)) + why[verb][op - 5]);
        else if (verb >= 2 && !carried(DynamicObject(key), 0, false))
            print("You don't have the key.");
        else {
            s.setOpenable(to[verb]);
            print("You " + names[verb] + " " + theObject(o) + ".");
        }
    }

    /**
     * builtin branches on the position in this list: 0 to 2 examine, 3 to 5 take, 6 drop, 7 put, 8
     * wear, 9 and 10 remove, 11 to 14 open, close, lock and unlock (openable verbs 0 to 3), 15
     * read, 16 eat, 17 sit, 18 stand, 19 lie and 20 ask. The first entry that matches in list
     * order wins.
     */
    private static final String VERBS[] = { "examine", "x", "look at", "take", "get", "pick up",
        "drop", "put", "wear", "remove", "take off", "open", "close", "lock", "unlock", "read",
        "eat", "sit", "stand", "lie", "ask" };

    /**
     * The verbs every game expects; false when the input is none of them.
     */
    boolean builtin(String in)
    {
        // An optional "go " is dropped before direction words are looked up.
        String v = in.replaceFirst("^go ", "");
        if (direction(v) >= 0) {
            go(direction(v));
            return true;
        }
        if (in.equals("look") || in.equals("l")) {
            describe(state.room);
            return true;
        }
        if (in.equals("inventory") || in.equals("i") || in.equals("inv")) {
            Vector held = contents(1, 0), wearing = contents(worn(), 0);
            print("You are carrying " + (held.size() > 0 ? list(held) : "nothing") + ".");
            if (wearing.size() > 0)
                print("You are wearing " + list(wearing) + ".");
            return true;
        }
        if (in.equals("score")) {
            print("Your score is " + state.score + " out of " + global.getI("MaxScore") +
                ", in " + state.turns + " turns.");
            return true;
        }
        if (in.equals("wait") || in.equals("z")) {
            print("Time passes...");
            return true;
        }
        int k = -1;
        for (int i = 0; i < VERBS.length && k < 0; i++)
            if (in.equals(VERBS[i]) || in.startsWith(VERBS[i] + " "))
                k = i;
        if (k < 0)
            return false;
        // The rest of the input after the verb names the object.
        String x = in.substring(VERBS[k].length()).trim();
        if (k < 3) {
            examine(x);
            return true;
        }
        if (k >= 17 && k <= 19) {
            posture(k == 17 ? 1 : k == 18 ? 0 : 2, x);
            return true;
        }
        if (k == 20) {
            ask(x);
            return true;
        }
        if (k == 7) {
            put(x);
            return true;
        }
        // A trailing "from", "with" or "using" phrase is dropped, so "unlock door with key" names
        // just the door.
        x = x.replaceFirst(" (from|with|using) .*$", "");
        Vector all = new Vector();
        // "all" works only with take, get and drop. Dropping covers everything held. Taking covers
        // visible dynamic objects that are not marked hidden and that no one is holding or
        // wearing.
        if (x.equals("all") && (k == 3 || k == 4 || k == 6)) {
            for (int i = 0; i < objects.length; i++)
                if (!objects[i].getB("Static") && (k == 6 ? carried(i, 0, false) :
                    visible(i) && !objects[i].getB("Hidden") &&
                    state.objects[i].getPosition() != 1 && state.objects[i].getPosition() != worn()))
                    all.addElement(Integer.valueOf(i));
            if (all.isEmpty())
                print(k == 6 ? "You are carrying nothing." : "There is nothing here to take.");
        } else {
            int o = findObject(x, true);
            if (o < 0) {
                print(x.length() == 0 ? capital(VERBS[k]) + " what?" :
                    "You can't see that here.");
                return true;
            }
            all.addElement(Integer.valueOf(o));
        }
        // Each chosen object gets its own reply, so "take all" prints one line per object.
        for (int i = 0; i < all.size(); i++) {
            int o = ((Integer)all.elementAt(i)).intValue();
            bellaDorObject ob = objects[o];
            switch (k) {
            case 6:
                if (!carried(o, 0, false) && !carried(o, 0, true))
                    print("You aren't carrying " + theObject(o) + ".");
                else {
                    // Dropped objects go straight into the player's room with no parent, even from
                    // inside containers.
                    state.objects[o].setPosition(state.room + 4, 0);
                    print("You drop " + theObject(o) + ".");
                }
                break;
            case 8:
                if (ob.getB("Static") || !ob.getB("Wearable"))
                    print("You can't wear " + theObject(o) + ".");
                else if (carried(o, 0, true))
                    print("You are already wearing " + theObject(o) + ".");
                else {
                    state.objects[o].setPosition(worn(), 0);
                    print("You put on " + theObject(o) + ".");
                }
                break;
            case 9:
            case 10:
                if (!carried(o, 0, true))
                    print("You aren't wearing " + theObject(o) + ".");
                else {
                    state.objects[o].setPosition(1, 0);
                    print("You take off " + theObject(o) + ".");
                }
                break;
            case 15:
                print(!ob.getB("Readable") ? "There is nothing written on " + theObject(o) + "." :
                    ob.getBS("ReadText") ? ob.getS("ReadText") : "It says nothing of interest.");
                break;
            case 16:
                if (ob.getB("Static") || !ob.getB("Edible"))
                    print("You can't eat " + theObject(o) + ".");
                else {
                    // Eating hides the object.
                    state.objects[o].setPosition(0, 0);
                    print("You eat " + theObject(o) + ".");
                }
                break;
            default:
                if (k >= 11)
                    openable(k - 11, o);
                else
                    take(o);
            }
        }
        return true;
    }

    /*
     * For the watchers
     */
    String positionName()
    {
        // Out-of-range postures are clamped into the three names, and onWhat is turned back into
        // an object through the same sit-on or lie-on kind that posture used.
        String p[] = { "standing", "sitting", "lying" };
        int kind = state.position == 2 ? 5 : 4;
        return p[Math.max(0, Math.min(2, state.position))] + " on " +
            (state.onWhat == 0 ? "the floor" : ObjectName(nth(state.onWhat - 1, kind)));
    }

    String objectStatus(int i)
    {
        bellaDorObjectState s = state.objects[i];
        int p = s.getPosition(), parent = s.getParent();
        String who = parent == 0 ? "the player" : npcName(parent - 1);
        // Spells out the position code, using the same codes as objectIn. Parent 0 is the player
        // and parent n is NPC n - 1.
        String w = p == -1 ? "where the game puts it" : p == 0 ? "hidden" :
            p == 1 ? "held by " + who : p == worn() ? "worn by " + who :
            p == 2 ? "in " + ObjectName(ContainerObject(parent)) :
            p == 3 ? "on " + ObjectName(SurfaceObject(parent)) :
            "in " + (p - 4 < rooms.length ? DRooms[p - 4] : "room " + (p - 4));
        String o[] = { "open", "closed", "locked" };
        // Openable codes 5 to 7 add open, closed or locked, and a non-zero current state adds its
        // name from the States list.
        return w + (s.getOpenable() >= 5 ? ", " + o[s.getOpenable() - 5] : "") +
            (s.getCurrent() != 0 ? ", " + ObjectStateName(objects[i], s.getCurrent()) : "") +
            (s.getMoved() ? ", moved" : "");
    }

    String npcStatus(int i)
    {
        bellaDorNPCState s = state.npcs[i];
        // NPC rooms are 1-based, so room 0 reads as hidden.
        StringBuffer sb = new StringBuffer(s.getRoom() == 0 ? "hidden" :
            "in " + DRooms[s.getRoom() - 1]);
        for (int w = 0; w < s.walks(); w++)
            sb.append("; walk " + w + ": " + (!s.getStarted(w) ? "not started" :
                s.getFinished(w) ? "finished" : "stop " + s.getStop(w) + ", " + s.getLeft(w) +
                " turns left"));
        return sb.toString();
    }

    bellaDorRun(String filename) throws IOException
    {
        // Reads the named file with no resource loader thread.
        read(new FileInputStream(filename));
    }

    bellaDorRun(InputStream is, boolean loadResources) throws IOException
    {
        // The loader thread starts only after read has set data and the resource list, which
        // getResource needs.
        read(is);
        if (loadResources) {
            loader = new ResourceLoader(this);
            loader.start();
        }
    }
}
