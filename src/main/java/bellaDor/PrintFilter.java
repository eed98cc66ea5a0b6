package bellaDor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Everything the game prints passes through here: flush() substitutes variables and the
 * built-in values, then the ALRs, and hands the text to the window.
 */
class PrintFilter
{
    final bellaDorRun jar;
    final bellaDorWindow jaw;
    private final StringBuffer buf = new StringBuffer();
    private boolean useVar = true, useALR = true;

    void setUseVar(boolean b)
    {
        useVar = b;
    }

    void setUseALR(boolean b)
    {
        useALR = b;
    }

    synchronized void print(String s)
    {
        buf.append(s);
    }

    /**
     * Replaces each %key% by its value, the keys matched in any case.
     */
    static String replace(String s, String key, String value)
    {
        if (s.indexOf('%') < 0)
            return s;
        return Pattern.compile("%" + Pattern.quote(key) + "%", Pattern.CASE_INSENSITIVE)
            .matcher(s).replaceAll(Matcher.quoteReplacement(value));
    }

    String filter(String s)
    {
        if (useVar)
            s = jar.substitute(s);
        if (useALR)
            for (int i = 0; i < jar.alrs.length; i++) {
                String o = jar.alrs[i].getS("Original");
                if (o.length() > 0)
                    s = s.replace(o, jar.alrs[i].getS("Replacement"));
            }
        return s;
    }

    void flush()
    {
        String s;
        synchronized (this) {
            s = buf.toString();
            buf.setLength(0);
        }
        // The window aborts a message at a '<' with no '>'; the game goes on.
        try {
            if (s.length() > 0)
                jaw.append(filter(s));
        } catch (RuntimeException re) {
            jar.showErrorln(re.getMessage());
        }
    }

    PrintFilter(bellaDorRun jar, bellaDorWindow jaw)
    {
        this.jar = jar;
        this.jaw = jaw;
    }
}
