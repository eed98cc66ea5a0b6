package bellaDor;

import java.io.IOException;

/**
 * Saved state for one character: its room, and for each of its walks whether it has started,
 * which stop it is at, the turns left there, and whether it has finished.
 */
class bellaDorNPCState
{
    bellaDorGameState jags;

    /**
     * 0 hidden, otherwise the 1-based room.
     */
    private int room;
    private boolean started[], finished[];
    private int stop[], left[];

    public int getRoom()
    {
        return room;
    }

    public void setRoom(int new_v)
    {
        room = new_v;
    }

    public int walks()
    {
        return stop.length;
    }

    public boolean getStarted(int w)
    {
        return started[w];
    }

    public boolean getFinished(int w)
    {
        return finished[w];
    }

    public int getStop(int w)
    {
        return stop[w];
    }

    public int getLeft(int w)
    {
        return left[w];
    }

    public void setWalk(int w, boolean new_started, int new_stop, int new_left, boolean new_finished)
    {
        started[w] = new_started;
        stop[w] = new_stop;
        left[w] = new_left;
        finished[w] = new_finished;
    }

  /**
    * Static method to read and create an array of character state objects
    * from a javasea object tree of characters
    */
    static bellaDorNPCState[] read(bellaDorGameState jags, Object objs[])
    {
        bellaDorNPCState arr[] = new bellaDorNPCState[objs.length];

        for (int i = 0; i < arr.length; i++)
            arr[i] = new bellaDorNPCState(jags, (bellaDorObject)objs[i]);

        return arr;
    }

  /*
    * Write out the character state information to file's stream
    */
    void save(bellaDorGameState jags, int game_version)
    {
        jags.save(room);
        for (int w = 0; w < stop.length; w++) {
            jags.save(started[w]);
            jags.save(stop[w]);
            jags.save(left[w]);
            jags.save(finished[w]);
        }
    }

  /*
    * Read in character state info
    */
    void read(bellaDorGameState jags, int game_version) throws IOException
    {
/*
 * Ordering dependent
 */
        room = jags.readI();
        for (int w = 0; w < stop.length; w++) {
            started[w] = jags.readB();
            stop[w] = jags.readI();
            left[w] = jags.readI();
            finished[w] = jags.readB();
        }
    }

    bellaDorNPCState(bellaDorGameState jags, bellaDorObject obj)
    {
        this.jags = jags;

        room = obj.getI("StartRoom");
        int n = obj.getA("Walks").length;
        started = new boolean[n];
        finished = new boolean[n];
        stop = new int[n];
        left = new int[n];
    }
}
