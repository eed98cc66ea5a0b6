package bellaDor;

import java.io.IOException;

/**
 * Saved state for one object: where it is, open/closed/locked, its current state, and whether it
 * has been moved.
 */
class bellaDorObjectState
{
    bellaDorGameState jags;

    /**
     * Coded as InitialPosition: 0 hidden, 1 held, 2 in a container, 3 on a surface, 4.. a room
     * (value-4), rooms+4 worn. -1 for a static object that is where the game file puts it.
     */
    private int position;
    /**
     * Held or worn: 0 the player, n NPC n-1. In or on: the 0-based container or surface.
     */
    private int parent;
    /**
     * Coded as Openable: 0 not openable, 5 open, 6 closed, 7 locked.
     */
    private int openable;
    /**
     * The 1-based current state, 0 for an object with no states.
     */
    private int current;
    private boolean moved;

    public int getPosition()
    {
        return position;
    }

    public int getParent()
    {
        return parent;
    }

    public int getOpenable()
    {
        return openable;
    }

    public int getCurrent()
    {
        return current;
    }

    public boolean getMoved()
    {
        return moved;
    }

    public void setPosition(int new_p, int new_parent)
    {
        position = new_p;
        parent = new_parent;
        moved = true;
    }

    public void setOpenable(int new_v)
    {
        openable = new_v;
    }

    public void setCurrent(int new_v)
    {
        current = new_v;
    }

  /**
    * Static method to read and create an array of object state objects
    * from a javasea object tree of objects
    */
    static bellaDorObjectState[] read(bellaDorGameState jags, Object objs[])
    {
        bellaDorObjectState arr[] = new bellaDorObjectState[objs.length];

        for (int i = 0; i < arr.length; i++)
            arr[i] = new bellaDorObjectState(jags, (bellaDorObject)objs[i]);

        return arr;
    }

  /*
    * Write out the object state information to file's stream
    */
    void save(bellaDorGameState jags, int game_version)
    {
        jags.save(position);
        jags.save(parent);
        jags.save(openable);
        jags.save(current);
        jags.save(moved);
    }

  /*
    * Read in object state info
    */
    void read(bellaDorGameState jags, int game_version) throws IOException
    {
/*
 * Ordering dependent
 */
        position = jags.readI();
        parent = jags.readI();
        openable = jags.readI();
        current = jags.readI();
        moved = jags.readB();
    }

    bellaDorObjectState(bellaDorGameState jags, bellaDorObject obj)
    {
        this.jags = jags;

        position = obj.getB("Static") ? -1 : obj.getI("InitialPosition");
        parent = obj.getI("Parent");
        openable = obj.getI("Openable");
        current = obj.getI("CurrentState");
        moved = false;
    }
}
