package bellaDor;

import java.io.IOException;

/**
 * Saved state for one room, which holds only its seen flag.
 */
class bellaDorRoomState
{
    bellaDorGameState jags;

    private boolean visited;

    public boolean getSeen()
    {
        return visited;
    }

    public void setSeen(boolean new_v)
    {
        visited = new_v;
    }

  /**
    * Static method to read and create an array of room state objects
    * from a javasea object tree of rooms
    */
    static bellaDorRoomState[] read(bellaDorGameState jags, Object objs[])
    {
        // Builds one state per entry in objs, in the same order, so room i maps to arr[i].
        bellaDorRoomState arr[] = new bellaDorRoomState[objs.length];

        for (int i = 0; i < arr.length; i++)
            arr[i] = new bellaDorRoomState(jags, (bellaDorObject)objs[i]);

        return arr;
    }

  /*
    * Write out the room state information to file's stream
    */
    void save(bellaDorGameState jags, int game_version)
    {
        // Writes exactly one boolean per room, which read must take back in the same place.
        jags.save(visited);
    }

  /*
    * Read in room state info
    */
    void read(bellaDorGameState jags, int game_version) throws IOException
    {
/*
 * Ordering dependent
 */
        visited = jags.readB();
    }

    bellaDorRoomState(bellaDorGameState jags, bellaDorObject obj)
    {
        this.jags = jags;

        // Every room starts unseen.
        visited = false;
    }
}
