package bellaDor;

import java.awt.Choice;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
* bellaDorObjectDebug is a dialog box to watch the state of an object: where it is, whether it
* is open, and its state.
* <br>
*/
class bellaDorObjectDebug extends bellaDorDebug implements ItemListener
{
    Choice	object_list;
    TextField	status;
    TextArea	source;
    /**
     * Index of the object whose source text is showing; -1 until the first refresh.
     */
    int		last_object;

    void refresh()
    {
        int i = object_list.getSelectedIndex();
        // A game with none of these has nothing to show.
        if (i < 0)
            return;

        status.setText(jar.objectStatus(i));

        if (last_object != i) {
            source.setText(jar.jad.StringObject(i));
            last_object = i;
        }
    }

    public void itemStateChanged(ItemEvent ie)
    {
        refresh();
    }

    bellaDorObjectDebug(bellaDorRun r)
    {
        super(r, "Object Watcher");

        last_object = -1;

        object_list = new Choice();
        setChoice(object_list, jar.DObjects);
        object_list.addItemListener(this);

        status = new TextField(40);
        status.setEditable(false);

        source = new TextArea("", 0, 0, TextArea.SCROLLBARS_VERTICAL_ONLY);
        source.setEditable(false);

        layoutList(object_list, status, source);

        refresh();
    }
}
