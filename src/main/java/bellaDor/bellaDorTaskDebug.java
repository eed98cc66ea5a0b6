/*
 * Builds a debug window that lists each task by number and first command, with Done and Scored
 * checkboxes and a read-only text area tied to the game state's task array. A checkbox click
 * writes the selected task's flag into the state; refresh then reads both flags back and reloads
 * the text only when the selected task has changed.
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
* bellaDorTaskDebug is a dialog box to watch the state of a task in Sea
* <br>
*/
class bellaDorTaskDebug extends bellaDorDebug implements ItemListener
{
    /**
     * Longest command prefix shown in a list label, so a 55-character command keeps only its first
     * 40 characters.
     */
    final static int maxTaskLength=40;
    Choice        task_list;
    Checkbox      done;
    Checkbox      scored;
    TextArea      source;
    int           last_task;

    void refresh()
    {
        int i = task_list.getSelectedIndex();

        bellaDorTaskState t_ts = jar.state.tasks[i];
        done.setState(t_ts.getDone());
        scored.setState(t_ts.getScored());

        // last_task starts at -1, so the first refresh always loads the text, and later calls skip
        // reloading while the same task stays selected.
        if (last_task != i) {
            source.setText(jar.jad.StringTask(i));
            last_task = i;
        }
    }
    
    public void itemStateChanged(ItemEvent ie)
    {
       Object         o = ie.getSource();
       int i = task_list.getSelectedIndex();
       if (o == done)
           jar.state.tasks[i].setDone(done.getState());
       else
       if (o == scored)
           jar.state.tasks[i].setScored(scored.getState());
       refresh();
    }

    private final void init()
    {
        last_task = -1;
    }

    bellaDorTaskDebug(bellaDorRun r)
    {
        super(r, "Task Watcher");
       String s;
        init();

        task_list = new Choice();
       for(int i=0;i<jar.tasks.length;i++){
           // Uses the first element of the task's "Command" array; items are added in task order,
           // so list index 3 is labelled "#3 <...>" and maps to tasks[3].
           s=(String)jar.tasks[i].getA("Command")[0];
           if (s.length()>maxTaskLength) s=s.substring(0,maxTaskLength);
           task_list.addItem("#"+i+" <"+s+'>');
        }
        task_list.addItemListener(this);

        done = new Checkbox("Done");
        done.addItemListener(this);

        scored = new Checkbox("Scored");
        scored.addItemListener(this);

        source = new TextArea("", 0, 0, TextArea.SCROLLBARS_VERTICAL_ONLY);
        source.setEditable(false);

        setLayout(new GridBagLayout());

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.anchor = GridBagConstraints.WEST;

        gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 2; gbc.gridheight = 1;
        add(task_list, gbc);

        gbc.fill = GridBagConstraints.NONE;

        gbc.gridy++; gbc.gridwidth = 1;
        // Both checkboxes share one row with equal weight, so extra width is split evenly between
        // them.
        gbc.weightx = 50.0;
        add(done, gbc);
        gbc.gridx++;
        add(scored, gbc);

        gbc.weightx = 0.0;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.weighty = 100.0;
        gbc.gridy++; gbc.gridx = 0; gbc.gridwidth = 2;
        add(source, gbc);

        pack();

        refresh();
    }
}
