package bellaDor;

import java.lang.reflect.Array;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * One record of the game tree (a room, an exit, a task ...): its lines by name, and its kind.
 */
class bellaDorObject extends Hashtable
{
    String type;

    /**
     * An integer line; a Boolean counts 1 or 0, and an absent key 0.
     */
    int getI(String k)
    {
        Object o = get(k);
        if (o instanceof Integer)
            return ((Integer)o).intValue();
        if (o instanceof Boolean)
            return ((Boolean)o).booleanValue() ? 1 : 0;
        return 0;
    }

    String getS(String k)
    {
        Object o = get(k);
        return o == null ? "" : o.toString();
    }

    boolean getB(String k)
    {
        return getI(k) != 0;
    }

    boolean getBI(String k)
    {
        return getI(k) != 0;
    }

    boolean getBS(String k)
    {
        return getS(k).length() > 0;
    }

    boolean getBA(String k)
    {
        Object a[] = getA(k);
        return a != null && a.length > 0;
    }

    Object[] getA(String k)
    {
        Object o = get(k);
        return o instanceof Object[] ? (Object[])o : null;
    }

    Object getO(String k)
    {
        return get(k);
    }

    /**
     * A value as text, arrays element by element.
     */
    static String show(Object o)
    {
        if (o == null || !o.getClass().isArray())
            return String.valueOf(o);
        StringBuffer sb = new StringBuffer("[");
        for (int i = 0; i < Array.getLength(o); i++)
            sb.append(i > 0 ? ", " : "").append(show(Array.get(o, i)));
        return sb.append(']').toString();
    }

    public synchronized String toString()
    {
        StringBuffer sb = new StringBuffer(type + " {");
        for (Enumeration en = keys(); en.hasMoreElements(); ) {
            Object k = en.nextElement();
            sb.append(' ').append(k).append('=').append(show(get(k))).append(';');
        }
        return sb.append(" }").toString();
    }

    bellaDorObject(String type)
    {
        this.type = type;
    }
}
