/*
 * Builds a debug window with a variable chooser and a text field showing the chosen variable's
 * current value. Selecting a variable calls refresh, which looks the value up in the game state by
 * that variable's "Name".
 */
package bellaDor;

import java.awt.Choice;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.TextField;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;

/**
* bellaDorVarDebug is a dialog box to watch variable values.
* <br>
*/
class bellaDorVarDebug extends bellaDorDebug implements ItemListener, TextListener
{
    Choice	var_list;
    TextField	value;

    void refresh()
    {
        int i = var_list.getSelectedIndex();
        // The choice index is also the index into jar.vars, so the DVars list must follow the same
        // order.
        Object o = jar.state.getVar(jar.vars[i].getS("Name"));
        // A null value shows as the text null instead of failing.
        value.setText(o + "");	// Forces string conversion on objects
    }
    
    public void itemStateChanged(ItemEvent ie)
    {
        refresh();
    }

    public void textValueChanged(TextEvent te)
    {
    }

    bellaDorVarDebug(bellaDorRun r)
    {
        super(r, "Variable Watcher");

        var_list = new Choice();
        setChoice(var_list, jar.DVars);
        var_list.addItemListener(this);

        value = new TextField();
        value.addTextListener(this);

        setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        add(var_list, gbc);

        // gridx++ puts the field in the next column, and its weights give it all leftover space.
        gbc.weightx = 100.0; gbc.weighty = 100.0; gbc.gridx++;
        add(value, gbc);

        pack();

        refresh();
    }
}
