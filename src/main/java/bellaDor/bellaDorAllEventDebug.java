package bellaDor;

import java.awt.TextArea;

/**
* bellaDorAllEventDebug is a dialog box to watch every event's status at once.
* <br>
*/
class bellaDorAllEventDebug extends bellaDorDebug
{
    TextArea	source;

    void refresh()
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < jar.events.length; i++)
            sb.append("#" + i + " " + jar.DEvents[i] + ": " + jar.state.events[i] + "\n");
        source.setText(sb.toString());
    }

    bellaDorAllEventDebug(bellaDorRun r)
    {
        super(r, "All Event Watcher");

        source = layoutText(12, 60);

        refresh();
    }
}
