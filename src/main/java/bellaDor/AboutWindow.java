/*
 * Shows a block of text in its own frame, in a read-only text area that scrolls only vertically.
 * The no-argument form uses the built-in description, and subclasses pass their own title and
 * text. Closing the frame only hides it, so the same instance can be shown again.
 */
package bellaDor;

import java.awt.Frame;
import java.awt.TextArea;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * A small window about bellaDor; closing it hides it.
 */
class AboutWindow extends Frame
{
    static final String Text =
        "bellaDor\n\n" +
        "A player for ADRIFT 4.00 text adventures (.taf files).\n" +
        "Open a game with File->Open, type commands in the field below the text.\n";

    final TextArea ta;

    AboutWindow()
    {
        this("About bellaDor", Text);
    }

    AboutWindow(String title, String text)
    {
        super(title);
        ta = new TextArea(text, 12, 50, TextArea.SCROLLBARS_VERTICAL_ONLY);
        ta.setEditable(false);
        add(ta, "Center");
        addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent we)
            {
                setVisible(false);
            }
        });
        // Sizes the frame to the text area's requested 12 rows by 50 columns.
        pack();
    }
}
