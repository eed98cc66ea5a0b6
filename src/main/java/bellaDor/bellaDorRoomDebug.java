/*
 * Builds a debug window with a room chooser, a Seen checkbox and a read-only text area, all kept
 * in step with the game state's room array. Choosing a room or ticking Seen goes through
 * itemStateChanged to refresh, which reads the selected room's flag back from the state and
 * reloads the text only when the selection has changed.
 */
package bellaDor;

import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.TextArea;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

/**
* bellaDorRoomDebug is a dialog box to watch the state of a room in Sea
* and watch all of it's various aspects and all.
* <br>
*/
class bellaDorRoomDebug extends bellaDorDebug implements ItemListener
{
    Choice	room_list;
    Checkbox	seen;
    TextArea	source;
    /**
     * Index of the room whose text is in the area; it starts at -1, so the first refresh always
     * loads the text.
     */
    int		last_room;

    void refresh()
    {
        int i = room_list.getSelectedIndex();

        // The choice's index is used directly as the room array index, so the list built from
        // DRooms must keep the same order and length as the rooms array.
        bellaDorRoomState r_rs = jar.state.rooms[i];
        seen.setState(r_rs.getSeen());

        if (last_room != i) {
            source.setText(jar.jad.StringRoom(i));
            last_room = i;
        }
    }
    
    public void itemStateChanged(ItemEvent ie)
    {
        Object	o = ie.getSource();

        int i = room_list.getSelectedIndex();
        // Picking another room changes no state; only the Seen box writes back.
        if (o == seen)
            jar.state.rooms[i].setSeen(seen.getState());

        refresh();
    }

    private final void init()
    {
        last_room = -1;
    }

    bellaDorRoomDebug(bellaDorRun r)
    {
        super(r, "Room Watcher");

        init();

        room_list = new Choice();
        setChoice(room_list, jar.DRooms);
        room_list.addItemListener(this);

        seen = new Checkbox("Seen");
        seen.addItemListener(this);

        source = new TextArea("", 0, 0, TextArea.SCROLLBARS_VERTICAL_ONLY);
        source.setEditable(false);

        setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;

        gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 2; gbc.gridheight = 1;
        add(room_list, gbc);

        gbc.fill = GridBagConstraints.NONE;

        gbc.gridy++; gbc.gridwidth = 1;
        gbc.weightx = 100.0;
        add(seen, gbc);

        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 100.0;
        gbc.gridy++; gbc.gridx = 0; gbc.gridwidth = 2;
        add(source, gbc);


        pack();

        refresh();
    }
}
