package bellaDor;

import java.awt.Choice;
import java.awt.Component;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The base of the debugger's watchers: a window over one game that shows its current state.
 * Closing it hides it and unticks its item in the main window's Debugger menu.
 */
abstract class bellaDorDebug extends Frame
{
    bellaDorRun jar;

    /**
     * Shows the current state; called after every turn while the window is visible.
     */
    abstract void refresh();

    void setChoice(Choice c, String items[])
    {
        for (int i = 0; i < items.length; i++)
            c.add(items[i]);
    }

    /**
     * Lays out a watcher of one item at a time: its list, a line of status, and its source text.
     */
    void layoutList(Choice list, Component status, Component source)
    {
        setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 100.0;

        gbc.gridx = 0; gbc.gridy = 0;
        add(list, gbc);

        gbc.gridy++;
        add(status, gbc);

        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 100.0;
        gbc.gridy++;
        add(source, gbc);

        pack();
    }

    /**
     * Lays out a watcher that is one read-only text.
     */
    TextArea layoutText(int rows, int columns)
    {
        TextArea source = new TextArea("", rows, columns, TextArea.SCROLLBARS_VERTICAL_ONLY);
        source.setEditable(false);
        add(source, "Center");
        pack();
        return source;
    }

    bellaDorDebug(bellaDorRun r, String title)
    {
        super(title);
        jar = r;
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent we)
            {
                setVisible(false);
                jar.os.jaw.debugWindowClosed(bellaDorDebug.this);
            }
        });
    }
}
