package bellaDor;

import java.awt.Choice;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
* bellaDorEventDebug is a dialog box to watch the state of an event: waiting, running, paused or
* finished, and the turns it has left.
* <br>
*/
class bellaDorEventDebug extends bellaDorDebug implements ItemListener
{
    Choice	event_list;
    TextField	status;
    TextArea	source;
    /**
     * Index of the event whose source text is showing; -1 until the first refresh.
     */
    int		last_event;

    void refresh()
    {
        int i = event_list.getSelectedIndex();
        // A game with none of these has nothing to show.
        if (i < 0)
            return;

        status.setText(jar.state.events[i].toString());

        if (last_event != i) {
            source.setText(jar.jad.StringEvent(i));
            last_event = i;
        }
    }

    public void itemStateChanged(ItemEvent ie)
    {
        refresh();
    }

    bellaDorEventDebug(bellaDorRun r)
    {
        super(r, "Event Watcher");

        last_event = -1;

        event_list = new Choice();
        setChoice(event_list, jar.DEvents);
        event_list.addItemListener(this);

        status = new TextField(40);
        status.setEditable(false);

        source = new TextArea("", 0, 0, TextArea.SCROLLBARS_VERTICAL_ONLY);
        source.setEditable(false);

        layoutList(event_list, status, source);

        refresh();
    }
}
