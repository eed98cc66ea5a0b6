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
 * No anonymous classes here: bellaDorRun$1 is the resource loader's own class.
 */
class bellaDorRun
{
    static final byte TAG400[] = { 0x3C, 0x42, 0x3F, (byte)0xC9, 0x6A, (byte)0x87, (byte)0xC2,
        (byte)0xCF, (byte)0x93, 0x45, 0x3E, 0x61 };
    static final String SEPARATOR = "\u00BD\u00D0";

    bellaDorObject game, global;
    bellaDorObject rooms[], objects[], tasks[], events[], npcs[], synonyms[], alrs[], roomgroups[],
        vars[];
    bellaDorParser commands[], reverses[];
    PrintFilter os;
    bellaDorGameState state;
    bellaDorDump jad;
    boolean gamerunning, gamestarted;
    String DRooms[], DVars[], DObjects[], DEvents[], DNPCs[];

    private byte data[];
    private final Hashtable resources = new Hashtable();
    private Thread loader;
    private boolean disposed;

    // Reading position in the inflated text, and where the next embedded resource starts.
    private String text;
    private int pos, media;
    private Vector resList;

    /*
     * The game file's lines
     */
    private String T()
    {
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

    private Object[] res(int n)
    {
        Object r[] = new Object[n];
        for (int i = 0; i < n; i++)
            r[i] = res();
        return r;
    }

    private String[] strings(int n)
    {
        String s[] = new String[n];
        for (int i = 0; i < n; i++)
            s[i] = T();
        return s;
    }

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
        if (global.getI("PlayerTask") != 0)
            global.put("PlayerAltDesc", T());
        put(global, "PlayerPosition", I());
        put(global, "PlayerOnWhat", I());
        put(global, "PlayerGender", I());
        put(global, "MaxSize", I());
        put(global, "MaxWeight", I());
        if (global.getB("BattleSystem"))
            skip(11);
        String flags[] = { "EightBitCompass", "NoDebug", "NoScore", "NoMap", "NoAutoComplete",
            "NoControlPanel", "NoMenu", "Sound", "Graphics" };
        for (int i = 0; i < flags.length; i++)
            put(global, flags[i], B());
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
        rooms = new bellaDorObject[I()];
        int nexits = global.getB("EightBitCompass") ? 12 : 8;
        for (int i = 0; i < rooms.length; i++) {
            bellaDorObject r = rooms[i] = new bellaDorObject("Room");
            r.put("Short", T());
            r.put("Long", T());
            Object exits[] = new Object[nexits];
            for (int j = 0; j < nexits; j++) {
                int dest = I();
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
            if (!global.getB("NoMap"))
                put(r, "NoMap", B());
        }
    }

    private void readObjects()
    {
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
                boolean r[] = wt == 2 ? flags(rooms.length + 1) : new boolean[rooms.length + 1];
                if (wt == 1) {
                    int n = I();
                    if (n >= 0 && n < r.length)
                        r[n] = true;
                }
                w.put("Rooms", r);
                put(w, "NPCPart", wt == 4);
                o.put("Where", w);
            }
            put(o, "Container", B());
            put(o, "Surface", B());
            put(o, "Capacity", I());
            if (!st) {
                put(o, "Wearable", B());
                put(o, "SizeWeight", I());
                put(o, "Parent", I());
            }
            if (wt == 4)
                put(o, "Parent", I());
            put(o, "Openable", I());
            put(o, "Key", o.getI("Openable") != 0 ? I() : -1);
            put(o, "SitLie", I());
            if (!st)
                put(o, "Edible", B());
            put(o, "Readable", B());
            if (o.getB("Readable"))
                o.put("ReadText", T());
            if (!st)
                skip(1);
            put(o, "CurrentState", I());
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
        events = new bellaDorObject[I()];
        for (int i = 0; i < events.length; i++) {
            bellaDorObject e = events[i] = new bellaDorObject("Event");
            e.put("Short", T());
            int st = I();
            put(e, "StarterType", st);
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
            if (global.getB("BattleSystem"))
                skip(15);
        }
    }

    /**
     * Records of two text lines each (synonyms, ALRs).
     */
    private bellaDorObject[] pairs(String type, String k1, String k2)
    {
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
            if (v.getI("Type") == 0)
                put(v, "Value", I());
            else
                v.put("Value", T());
        }
        alrs = pairs("ALR", "Original", "Replacement");
        put(global, "SetFont", I());
        if (global.getI("SetFont") != 0)
            global.put("Font", T());
        global.put("CompileDate", T());
    }

    private static boolean isTaf(byte b[])
    {
        if (b.length < 22)
            return false;
        for (int i = 0; i < TAG400.length; i++)
            if (b[i] != TAG400[i])
                return false;
        return true;
    }

    private void read(InputStream is) throws IOException
    {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte buf[] = new byte[65536];
        for (int n; (n = is.read(buf)) > 0; )
            bo.write(buf, 0, n);
        is.close();
        data = bo.toByteArray();
        byte body[] = data;
        if (isTaf(data)) {
            media = Integer.parseInt(new String(data, 14, 8, "US-ASCII").trim());
            Inflater inf = new Inflater();
            inf.setInput(data, 22, data.length - 22);
            bo = new ByteArrayOutputStream();
            try {
                while (!inf.finished()) {
                    int n = inf.inflate(buf);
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
        text = new String(body, "windows-1252");
        pos = 0;
        resList = new Vector();

        readGlobals();
        readRooms();
        readObjects();
        readTasks();
        readEvents();
        readNPCs();
        readRest();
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

        DRooms = names(rooms, "Short");
        DVars = names(vars, "Name");
        DEvents = names(events, "Short");
        DNPCs = names(npcs, "Name");
        DObjects = new String[objects.length];
        for (int i = 0; i < objects.length; i++)
            DObjects[i] = ObjectName(i);

        commands = new bellaDorParser[tasks.length];
        reverses = new bellaDorParser[tasks.length];
        for (int i = 0; i < tasks.length; i++) {
            commands[i] = new bellaDorParser(this, tasks[i].getA("Command"));
            reverses[i] = new bellaDorParser(this, tasks[i].getA("ReverseCommand"));
        }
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
        for (int n = 0, o; (o = nth(n, kind)) >= 0; n++)
            if (o == obj)
                return n;
        return -1;
    }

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
        for (int i = 0; i < vars.length; i++)
            if (vars[i].getI("Type") == 0 && n-- == 0)
                return i;
        return -1;
    }

    String ObjectStateName(bellaDorObject obj, int k)
    {
        String s[] = obj.getS("States").split("\\|");
        return k >= 1 && k <= s.length ? s[k - 1] : "";
    }

    String ObjectName(int n)
    {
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
        synchronized (resources) {
            byte b[] = (byte[])resources.get(name);
            if (b != null || disposed)
                return b;
            Vector v = (Vector)game.get("ResourceList");
            for (int i = 0; i < v.size(); i++) {
                Hashtable h = (Hashtable)v.elementAt(i);
                int off = ((Integer)h.get("Offset")).intValue();
                int len = ((Integer)h.get("Length")).intValue();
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
        disposed = true;
        if (loader != null)
            loader.interrupt();
    }

    void showErrorln(String s)
    {
        System.err.println(s);
    }

    // RUNNER-STUB
    int refObject = -1, refCharacter = -1, refNumber;
    String refText = "";
    void runFirst() {}
    void runTurn(String c) {}
    void resetGame() {}
    String substitute(String s) { return s; }
    int findObject(String s, boolean v) { return -1; }
    int findNPC(String s) { return -1; }
    String positionName() { return ""; }
    String objectStatus(int i) { return ""; }
    String npcStatus(int i) { return ""; }
    // RUNNER-STUB-END

    bellaDorRun(String filename) throws IOException
    {
        read(new FileInputStream(filename));
    }

    bellaDorRun(InputStream is, boolean loadResources) throws IOException
    {
        read(is);
        if (loadResources) {
            loader = new bellaDorRun$1(this);
            loader.start();
        }
    }
}
