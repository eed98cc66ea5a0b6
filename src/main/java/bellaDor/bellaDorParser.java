package bellaDor;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A task's command patterns, compiled to regular expressions that match the player's whole,
 * normalised input. `*` is any text, `[a/b]` one choice, `{a/b}` an optional choice (groups
 * nest), spaces between parts are optional, and %object%, %character%, %text% and %number%
 * capture what they name; a match sets the run's referenced object, character, text and number.
 */
class bellaDorParser
{
    static final String REFS[] = { "object", "character", "text", "number" };

    final bellaDorRun jar;
    private final Pattern pats[];
    /**
     * For each pattern, the kind (an index of REFS) of each capturing group in order.
     */
    private final int kinds[][];

    private String src;
    private int at;
    private Vector groups;

    private String alternatives(char close)
    {
        StringBuffer sb = new StringBuffer(sequence());
        while (at < src.length() && src.charAt(at) == '/') {
            at++;
            sb.append('|').append(sequence());
        }
        if (at < src.length() && src.charAt(at) == close)
            at++;
        return sb.toString();
    }

    private String sequence()
    {
        StringBuffer sb = new StringBuffer();
        while (at < src.length()) {
            char c = src.charAt(at);
            if (c == '/' || c == ']' || c == '}')
                break;
            at++;
            if (c == '[')
                sb.append(" *(?:").append(alternatives(']')).append(") *");
            else if (c == '{')
                sb.append(" *(?:").append(alternatives('}')).append(")? *");
            else if (c == '*')
                sb.append(".*?");
            else if (c == ' ')
                sb.append(" *");
            else if (c == '%' && ref(sb))
                ;
            else
                sb.append(Pattern.quote(String.valueOf(c)));
        }
        return sb.toString();
    }

    /**
     * A %reference% at the current place becomes a capturing group.
     */
    private boolean ref(StringBuffer sb)
    {
        int j = src.indexOf('%', at);
        if (j < 0)
            return false;
        String name = src.substring(at, j).replaceAll("[0-9]+$", "");
        for (int k = 0; k < REFS.length; k++)
            if (REFS[k].equals(name)) {
                groups.addElement(Integer.valueOf(k));
                sb.append(k == 3 ? "(-?[0-9]+)" : "(.+?)");
                at = j + 1;
                return true;
            }
        return false;
    }

    private Pattern compile(String p, int n)
    {
        src = p.trim().toLowerCase();
        at = 0;
        groups = new Vector();
        StringBuffer sb = new StringBuffer();
        while (at < src.length()) {
            sb.append(sb.length() > 0 ? "|" : "").append(alternatives('\0'));
            if (at < src.length())
                at++;	// A close with no open
        }
        kinds[n] = new int[groups.size()];
        for (int i = 0; i < kinds[n].length; i++)
            kinds[n][i] = ((Integer)groups.elementAt(i)).intValue();
        return Pattern.compile(" *(?:" + sb + ") *");
    }

    /**
     * True when some pattern can be typed: one that does not start with '#'.
     */
    boolean typable()
    {
        for (int i = 0; i < pats.length; i++)
            if (pats[i] != null)
                return true;
        return false;
    }

    /**
     * Matches normalised input; on a match whose references all resolve, sets them in the run.
     */
    boolean matches(String input)
    {
        for (int i = 0; i < pats.length; i++) {
            if (pats[i] == null)
                continue;
            Matcher m = pats[i].matcher(input);
            if (!m.matches())
                continue;
            int obj = -1, chr = -1, num = 0;
            String txt = null;
            boolean ok = true;
            for (int g = 0; g < kinds[i].length && ok; g++) {
                String s = m.group(g + 1).trim();
                switch (kinds[i][g]) {
                case 0: ok = (obj = jar.findObject(s, true)) >= 0; break;
                case 1: ok = (chr = jar.findNPC(s)) >= 0; break;
                case 2: txt = s; break;
                default:
                    try {
                        num = Integer.parseInt(s);
                    } catch (NumberFormatException nfe) {
                        ok = false;
                    }
                }
            }
            if (!ok)
                continue;
            for (int g = 0; g < kinds[i].length; g++)
                switch (kinds[i][g]) {
                case 0: jar.refObject = obj; break;
                case 1: jar.refCharacter = chr; break;
                case 2: jar.refText = txt; break;
                default: jar.refNumber = num;
                }
            return true;
        }
        return false;
    }

    bellaDorParser(bellaDorRun jar, Object cmds[])
    {
        this.jar = jar;
        pats = new Pattern[cmds.length];
        kinds = new int[cmds.length][];
        for (int i = 0; i < cmds.length; i++) {
            String s = (String)cmds[i];
            if (!s.startsWith("#") && s.trim().length() > 0)
                pats[i] = compile(s, i);
        }
    }
}
