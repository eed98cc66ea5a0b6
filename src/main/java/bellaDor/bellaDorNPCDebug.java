package bellaDor;

import java.awt.Choice;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
* bellaDorNPCDebug is a dialog box to watch the state of a character: its room and
* where it is on its walks.
* <br>
*/
class bellaDorNPCDebug extends bellaDorDebug implements ItemListener
{
    Choice	npc_list;
    TextField	status;
    TextArea	source;
    /**
     * Index of the character whose source text is showing; -1 until the first refresh.
     */
    int		last_npc;

    void refresh()
    {
        int i = npc_list.getSelectedIndex();
        // A game with none of these has nothing to show.
        if (i < 0)
            return;

        status.setText(jar.npcStatus(i));

        if (last_npc != i) {
            source.setText(jar.jad.StringNPC(i));
            last_npc = i;
        }
    }

    public void itemStateChanged(ItemEvent ie)
    {
        refresh();
    }

    bellaDorNPCDebug(bellaDorRun r)
    {
        super(r, "NPC Watcher");

        last_npc = -1;

        npc_list = new Choice();
        setChoice(npc_list, jar.DNPCs);
        npc_list.addItemListener(this);

        status = new TextField(40);
        status.setEditable(false);

        source = new TextArea("", 0, 0, TextArea.SCROLLBARS_VERTICAL_ONLY);
        source.setEditable(false);

        layoutList(npc_list, status, source);

        refresh();
    }
}
