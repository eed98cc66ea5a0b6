package bellaDor;

import java.awt.TextArea;

/**
* bellaDorGameDebug is a dialog box to watch the game as a whole: turns, score, and where the
* player is.
* <br>
*/
class bellaDorGameDebug extends bellaDorDebug
{
    TextArea	source;

    void refresh()
    {
        bellaDorGameState s = jar.state;
        source.setText("Turns: " + s.turns + "\nScore: " + s.score + " of " +
            jar.global.getI("MaxScore") + "\nRoom: #" + s.room + ", " + jar.DRooms[s.room] +
            "\nPosition: " + jar.positionName() + "\n");
    }

    bellaDorGameDebug(bellaDorRun r)
    {
        super(r, "Global Watcher");

        source = layoutText(6, 40);

        refresh();
    }
}
