package bellaDor;

import java.io.IOException;

/**
 * Saved state for one event: waiting, running, paused or finished, and the turns left until it
 * starts (waiting) or ends (running, paused).
 */
class bellaDorEventState
{
    static final int WAITING = 0, RUNNING = 1, PAUSED = 2, FINISHED = 3;
    static final String names[] = { "waiting", "running", "paused", "finished" };

    bellaDorGameState jags;

    private int status;
    private int left;

    public int getStatus()
    {
        return status;
    }

    public int getLeft()
    {
        return left;
    }

    public void setStatus(int new_status, int new_left)
    {
        status = new_status;
        left = new_left;
    }

    public String toString()
    {
        return names[status] + (status == FINISHED ? "" : ", " + left + " turns left");
    }

  /**
    * Static method to read and create an array of event state objects
    * from a javasea object tree of events
    */
    static bellaDorEventState[] read(bellaDorGameState jags, Object objs[])
    {
        bellaDorEventState arr[] = new bellaDorEventState[objs.length];

        for (int i = 0; i < arr.length; i++)
            arr[i] = new bellaDorEventState(jags, (bellaDorObject)objs[i]);

        return arr;
    }

  /*
    * Write out the event state information to file's stream
    */
    void save(bellaDorGameState jags, int game_version)
    {
        jags.save(status);
        jags.save(left);
    }

  /*
    * Read in event state info
    */
    void read(bellaDorGameState jags, int game_version) throws IOException
    {
/*
 * Ordering dependent
 */
        status = jags.readI();
        left = jags.readI();
    }

    bellaDorEventState(bellaDorGameState jags, bellaDorObject obj)
    {
        this.jags = jags;

        // Every event starts waiting; the runner starts it, at once or later, by its StarterType.
        status = WAITING;
        left = 0;
    }
}
