package bellaDor;

import java.awt.TextArea;

/**
* bellaDorAllTaskDebug is a dialog box to watch every task's done and scored flags at once.
* <br>
*/
class bellaDorAllTaskDebug extends bellaDorDebug
{
    TextArea	source;

    void refresh()
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < jar.tasks.length; i++) {
            bellaDorTaskState t = jar.state.tasks[i];
            sb.append("#" + i + " " + jar.jad.TaskName(i) + ": " +
                (t.getDone() ? "done" : "not done") + (t.getScored() ? ", scored" : "") + "\n");
        }
        source.setText(sb.toString());
    }

    bellaDorAllTaskDebug(bellaDorRun r)
    {
        super(r, "All Task Watcher");

        source = layoutText(12, 60);

        refresh();
    }
}
