package bellaDor;

import java.io.IOException;
import java.io.Serializable;

/**
 * Saved state for one task, holding its done and scored flags.
 */
class bellaDorTaskState implements Cloneable, Serializable
{
    bellaDorGameState jags;

    private boolean done;
    private boolean scored;

    public boolean getDone()
    {
        return done;
    }

    public boolean getScored()
    {
        return scored;
    }

    public void setDone(boolean new_v)
    {
        done = new_v;
    }

    public void setScored(boolean new_v)
    {
        scored = new_v;
    }

  /**
    * Static method to read and create an array of task state objects
    * from a javasea object tree of tasks
    */
    static bellaDorTaskState[] read(bellaDorGameState jags, Object objs[])
    {
        // Builds one state per entry in objs, in the same order, so task i maps to arr[i].
        bellaDorTaskState arr[] = new bellaDorTaskState[objs.length];

        for (int i = 0; i < arr.length; i++)
            arr[i] = new bellaDorTaskState(jags, (bellaDorObject)objs[i]);

        return arr;
    }

  /*
    * Write out the task state information to file's stream
    */
    void save(bellaDorGameState jags, int game_version)
    {
        // Writes two booleans per task, done then scored; read must take them back in that order.
        jags.save(done);
        jags.save(scored);
    }

  /*
    * Read in task state info
    */
    void read(bellaDorGameState jags, int game_version) throws IOException
    {
/*
 * Ordering dependent
 */
        done = jags.readB();
        scored = jags.readB();
    }

    private final void init()
    {
        done = false;
        scored = false;
    }
    
    bellaDorTaskState(bellaDorGameState jags, bellaDorObject obj)
    {
        // Every task starts neither done nor scored.
        init();
        this.jags = jags;
    }
}
