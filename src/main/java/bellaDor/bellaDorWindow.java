/*
 * An AWT frame shows a game's output in a read-only text area and reads player commands from a
 * text field, running the game on its own runner thread. On Enter, the event thread stores the
 * text in cmd and notifies on tf. The runner waits in getCommand, passes the command to
 * jar.runTurn, ticks the debug windows and unlocks the field. Menu actions open, restart, save,
 * restore and quit, and they steer the runner through jar.gamerunning, interrupts, closing_up and
 * the runner field; swapping that field retires the old thread. append writes text to the area and
 * acts on a small set of angle-bracket tags.
 */
package bellaDor;

import java.awt.CheckboxMenuItem;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class bellaDorWindow extends Frame  implements ActionListener, ItemListener, Runnable
{
/**
 * The handlers compare menu labels with ==, so every item must be built from these same constants.
 */
static final String
 CM_ALRs="Disable ALR substitution",
 CM_VARs="Disable Variable substitution",
 CM_ABOUT="About bellaDor",
 CM_ABOUTG="About Game",
 F_OPEN="Open",
 F_RESTART="Restart",
 F_QUIT="Quit",
 F_SAVE="Save",
 F_RESTORE="Restore";
/**
 * Static table shared by all windows; each entry's label names a Debugger checkbox, and the
 * checkbox, window lookup, closing and ticking all go through it.
 */
static final DebugWindowInfo dwi[] =
{
	new DebugWindowInfo ("Global Watcher", bellaDorGameDebug.class),
	new DebugWindowInfo ("Object Watcher", bellaDorObjectDebug.class),
	new DebugWindowInfo("Event Watcher", bellaDorEventDebug.class),
	new DebugWindowInfo("All Event Watcher", bellaDorAllEventDebug.class),
	new DebugWindowInfo("Task Watcher", bellaDorTaskDebug.class),
	new DebugWindowInfo("All Task Watcher", bellaDorAllTaskDebug.class),
	new DebugWindowInfo("NPC Watcher", bellaDorNPCDebug.class),
    new DebugWindowInfo("Variable Watcher", bellaDorVarDebug.class),
    new DebugWindowInfo("Room Watcher", bellaDorRoomDebug.class)
};
static final String gameExts[] = { ".taf", ".dec"};
static final String saveExts[] = { ".tas", ".tau", ".jtas", ".jtau"};
/**
 * If building a filter throws, the trace is printed and the field stays null.
 */
static FilenameChecker gameFilter, saveFilter;

static {
	try {
		gameFilter = new FilenameChecker(gameExts);
		saveFilter = new FilenameChecker(saveExts);
	} catch (Throwable t) {
		t.printStackTrace();
	}
}

/**
 * Read by the constructor, so main must set it from +debug before the window is built.
 */
static boolean UseDebug=false;

private static final String WelcomeText=
"Welcome to bellaDor\n\n"+
"To use, click File->Open and select a .TAF file.\n\n"+
"Afterwards, please email the author at author@mail.example or "+
"coauthor@mail.example with any thoughts about the program.\n"+
"Please put BELLADOR in the email's subject line.\n";

private TextArea ta;
TextField tf;
private AboutWindow aw;
private AboutGameWindow agw;
private boolean isApplet;
/**
 * The command last entered on the event thread; getCommand takes it and resets it to null under
 * tf's lock.
 */
String cmd;
bellaDorRun jar;
/**
 * run and getCommand compare this with the current thread, so nulling or replacing it makes the
 * old runner stop.
 */
Thread runner;
/**
 * Set only by closeup; makes a waiting runner return instead of waiting again.
 */
private boolean closing_up;
FocusListener fl;

/**
 * Flushes pending game output first, ignoring any failure such as jar still being null, then
 * writes the trace to both stderr and the text area.
 */
void dump(Throwable t)
{
try {
	try {
		jar.os.flush();
	} catch (Throwable t1) {}
	ta.append("Fatal error: bellaDor cannot continue.  Please enclose "+
	 "following information with any bug reports.\n\n");
	t.printStackTrace();
	StringWriter str=new StringWriter();
	t.printStackTrace(new PrintWriter(str));
	ta.append(str.toString());
} catch(Throwable t1) { t1.printStackTrace(); }
}

public void closeup()
{
System.out.println("In closeup()");
System.out.println("Set closing_up to true.");

// Set before closeChildren interrupts the runner, so the runner sees it once its wait ends.
closing_up=true;
closeChildren();
setVisible(false);
dispose();
}

void closeChildren()
{
// Clearing gamerunning and runner, then interrupting, lets the runner leave its turn loop and its
// waits before jar is disposed.
if (runner!=null) {
	jar.gamerunning=false;
	final Thread old=runner;
	runner=null;
	old.interrupt();
}
for (int i=0; i< dwi.length; i++)
	dwi[i].close();

if (aw!=null) { aw.dispose(); aw=null; }
if (agw!=null) { agw.dispose(); agw=null; }
if (jar!=null)
	jar.dispose();
}


/**
 * Writes the text before the first tag, acts on that tag and returns what follows its '>'. With no
 * '<' left, it writes everything and returns null. Tags match case-insensitively. For example,
 * "a<br>b" writes "a" and a newline and returns "b"; the next call writes "b" and returns null.
 */
private final String _append(String msg)
{
for (int i=0; i<msg.length(); i++)
if (msg.charAt(i)=='<') {
	// Skips the empty prefix when the tag starts the text.
	if (i>0)
		ta.append(msg.substring(0, i));
	int j=msg.indexOf('>', i);
	if (j==-1)
		throw new RuntimeException("Unterminated Tag in "+msg);
	String tag=msg.substring(i, j+1);
	if (is(tag, "<br>"))
		ta.append("\n");
	else
	if (is(tag, "<center>")||is(tag, "</center>")||
	    is(tag, "<centre>")||is(tag, "</centre>"))
	//Centering isn't supported; start a new line instead.
		ta.append("\n");
	else
	if (is(tag, "<b>")||is(tag, "</b>")||
	    is(tag, "<c>")||is(tag, "</c>")||
	    is(tag, "<i>")||is(tag, "</i>")||
	    is(tag, "<u>")||is(tag, "</u>"))
	//Text styles are ignored.
		ta.append("");
	else
	if (is(tag, "<waitkey>"))
		pause();
	else
	if (is(tag, "<cls>"))
		ta.setText("");
	else
		System.err.println("[Unsupported Tag "+tag+"]");
	return msg.substring(j+1, msg.length());
}
ta.append(msg);
return null;
}

static void sleep(int sec)
{
try
{
Thread.sleep(1000*sec);
} catch (InterruptedException ie) {}
}

   boolean is(String s1, String s2)
{
return s1.equalsIgnoreCase(s2);
}

public void append(String msg)
{
// Moving the caret to the end keeps new text in view; the loop feeds each remainder back to
// _append until it returns null.
ta.setCaretPosition(ta.getText().length());
while ((msg=_append(msg))!=null) ;
}

public void actionPerformed(ActionEvent e)
{
if (e.getSource() instanceof TextField) {
	cmd=e.getActionCommand();
	tf.setText("");
	// The field stays locked until the runner finishes the turn and calls unlock, so at most one
	// command is pending.
	tf.setEditable(false);
	synchronized (tf) {
	tf.notifyAll();
	}
} else
if (e.getSource() instanceof MenuItem) {
	String cmd=((MenuItem)e.getSource()).getLabel();
	if (cmd==CM_ABOUT) {
		if (aw==null)
			aw=new AboutWindow();
		aw.setVisible(true);
	} else
	if (cmd==CM_ABOUTG) {
		if (agw==null)
			agw=new AboutGameWindow(jar);
		agw.setVisible(true);
	} else
	if (cmd==F_OPEN) {
		try {
		final FileDialog fd=new FileDialog(this, "Pick File",
			FileDialog.LOAD);
		fd.setDirectory(".");
		fd.setFilenameFilter(gameFilter);
		// Modal, so the call returns only after the user picks a file or cancels.
		fd.show();
		if (fd.getFile()!=null)
			openFile(fd.getDirectory()+fd.getFile());
		fd.dispose();
		} catch (Throwable t) { dump(t); }
	} else
	if (cmd==F_RESTART&&jar!=null) {
		// Ending gamerunning drops the runner out of its turn loop, and the interrupt ends its
		// wait so the loop starts over on the reset game.
		jar.gamerunning=false;
		jar.resetGame();
		runner.interrupt();
		unlock();
	} else
	if (cmd==F_QUIT) {
		jar.gamerunning=false;
		closeup();
	} else
	if (cmd==F_SAVE) {
		if (jar!=null&&jar.gamerunning) {
			try {
			final FileDialog fd=new FileDialog(this, "Save to ",
				FileDialog.SAVE);
			fd.setFilenameFilter(saveFilter);
			fd.setDirectory(".");
			fd.show();
			final String fn;
			if ((fn=fd.getFile())!=null)
			{
				final File dir=new File(fd.getDirectory());
				final String st;
				// A name saveFilter rejects gets .jtau appended, so "mygame" is saved as
				// "mygame.jtau".
				if (saveFilter.accept(dir, fn))
					st=fn;
				else
					st=fn+".jtau";
				jar.state.SaveGame(new File(dir, st));
			}
			fd.dispose();
			} catch (Throwable t) { dump(t); }
		}
	} else
	if (cmd==F_RESTORE&&jar!=null) {
		try {
		final FileDialog fd=new FileDialog(this, "Restore from ",
			FileDialog.LOAD);
		fd.setDirectory(".");
		fd.setFilenameFilter(saveFilter);
		fd.show();
		final boolean running=jar.gamerunning;
		if (fd.getFile()!=null)
			jar.state.RestoreGame(
				new File(fd.getDirectory(), fd.getFile()));
		fd.dispose();
		// If the restore starts a game that was not running, the runner is woken as for
		// Restart, but without resetting the restored position.
		if (jar.gamerunning&&!running) {
			runner.interrupt();
			unlock();
		}
		} catch (Throwable t) { dump(t); }
	}
}
}

/**
 * Shows a prompt, waits for Enter through getCommand, discards that input and clears the prompt.
 */
void pause()
{
tf.setEditable(true);
tf.setEditable(false);
tf.setText("<PRESS ENTER>");
getCommand();
tf.setText("");
}

/**
 * Called after the opening text and after each turn so that the next command can be typed.
 */
public void unlock()
{
tf.setEditable(true);
}

public String getCommand()
{
synchronized (tf) {
	// Only the runner takes commands: Restart's opening text, printed on the event thread, and a
	// replaced runner don't wait. Interrupts keep the wait going unless the window is closing or
	// this runner was replaced; each command is cleared once taken.
	if (runner!=Thread.currentThread())
		return null;
	// An interrupt does not end this loop unless closing_up is set or the runner was replaced; in
	// both cases null is returned.
	while (cmd==null) {
		try {
		tf.wait();
		} catch (InterruptedException ie)
		{
		if (closing_up||runner!=Thread.currentThread())
			return null;
		}
	}
	String s=cmd;
	cmd=null;
	return s;
}
}

/**
 * A "+debug" argument sets UseDebug and "-debug" clears it; the first other argument is the game
 * file and further ones are reported. With "+debug game.taf x", debugging is on, game.taf opens
 * and "More than one file, ignoring x" is shown.
 */
public static void main(String args[])
{
bellaDorWindow jaw=null;
try {
	String name="Demo Window";
	String filename=null;
	StringBuffer sb=new StringBuffer();
	for (int i=0; i<args.length; i++)
	{
		String s=args[i];
		if (s.charAt(0)=='+')
		{
			if (s.equals("+debug"))
				UseDebug=true;
			else
				sb.append("Unknown argument "+s+"\n");
		} else
		if (s.charAt(0)=='-')
		{
			if (s.equals("-debug"))
				UseDebug=false;
			else
				sb.append("Unknown argument "+s+"\n");
		} else
		if (filename==null)
			filename=s;
		else
			sb.append("More than one file, ignoring "+s+"\n");
	}
	jaw=new bellaDorWindow(name);
	jaw.ta.append(sb.toString());
	jaw.show();
	if (filename!=null)
		jaw.openFile(filename);
	// The welcome text appears only with no arguments, and it replaces whatever the area held.
	if (args.length==0)
		jaw.ta.setText(WelcomeText);
} catch (Throwable t) {
	t.printStackTrace();
	if (jaw!=null)
		jaw.dump(t);
}
}

void openFile(String filename) throws IOException
{
openStream(new FileInputStream(filename));
}

void openStream(InputStream is) throws IOException
{
try {
	// Retires any previous runner and closes its windows before the new game replaces jar.
	closeChildren();
	jar=new bellaDorRun(is, true);
	// Game output goes through PrintFilter into this window.
	jar.os=new PrintFilter(jar, this);
	setTitle(jar.global.getS("GameName")+", by "+
		 jar.global.getS("GameAuthor"));
	runner=new Thread(this);
	runner.start();
} catch (Throwable t) {
	// Failures are shown in the text area rather than thrown to the caller.
	ta.append("Error opening stream:\n");
	dump(t);
}
}

/**
 * A debug checkbox is matched to its dwi entry by label; ticking it shows and refreshes that
 * window, and unticking hides it. The ALR and variable items disable a feature when ticked, so use
 * is turned on when the item is deselected.
 */
public void itemStateChanged(ItemEvent ie)
{
if (jar==null)
	return;
Object o=ie.getItem();
if (o instanceof String) {
	String cmd=(String)o;
	bellaDorDebug jadtmp=null;
	for (int i=0; i<dwi.length; i++)
	if (cmd==dwi[i].cmd) {
		jadtmp=dwi[i].getWindow(jar);
	}
	if (cmd==CM_ALRs)
		jar.os.setUseALR(ie.getStateChange()==ItemEvent.DESELECTED);
	else if (cmd==CM_VARs)
		jar.os.setUseVar(ie.getStateChange()==ItemEvent.DESELECTED);
	if (jadtmp!=null) {
		if (ie.getStateChange()==ItemEvent.SELECTED) {
			jadtmp.setVisible(true);
			jadtmp.refresh();
		} else
		if (ie.getStateChange()==ItemEvent.DESELECTED)
			jadtmp.setVisible(false);
		else
			jar.showErrorln("Weird Item Event: "+ie);
	}
}
}

/**
 * Unticks the checkbox of a debug window that was closed on its own, matching the window by
 * identity.
 */
void debugWindowClosed(bellaDorDebug jdb)
{
for (int i=0; i<dwi.length; i++)
	if (dwi[i].jad==jdb)
		dwi[i].cmi.setState(false);
}

void tick()
{
for (int i=0; i<dwi.length; i++)
	dwi[i].tick();
}

/**
 * Runs the game's opening once, then loops over turns: take a command, run it, tick the debug
 * windows, flush the output and unlock the field. When gamerunning goes false, the field is locked
 * and the thread waits on this window. It stops when closing_up is set or it is no longer the
 * runner.
 */
public void run()
{
	try {
		if (!jar.gamestarted) {
			jar.runFirst();
			jar.os.flush();
		}
		unlock();
		do {
		jar.gamerunning=true;
		while (jar.gamerunning) {
			String cmd=getCommand();
			// getCommand returns null only in these cases, so runTurn is never given null from
			// here.
			if (closing_up||runner!=Thread.currentThread()) {
				System.out.println("jaw.run() over1");
				return;
			}
			jar.runTurn(cmd);
			tick();
			jar.os.flush();
			unlock();
		}
		// The field stays locked while no game is running.
		tf.setEditable(false);
		synchronized (this) {
		//An interrupt (e.g. from Restart) ends the wait and restarts the game loop.
		try {
			while (!jar.gamerunning&&!closing_up)
				wait();
		} catch (InterruptedException ie) {}
		}
		} while (!closing_up&&runner==Thread.currentThread());
		System.out.println("jaw.run() over2");
	} catch (Throwable t) {
		ta.append("Fatal error:"+t.toString()+'\n');
		dump(t);
	}
}

/**
 * Runs before any component exists; the constructor attaches fl to the text area.
 */
private final void initialize()
{
   cmd=null;      
   closing_up=false;      
   fl=new FocusAdapter()	// Keep the keyboard focus in the input field.
   {
	public final void focusGained(FocusEvent fe)
	{
	tf.requestFocus();
	}
   };
}

bellaDorWindow(String title)
{
this(title, false);
}

/**
 * In applet mode the Open item and the Debugger menu are left out. The text area fills the centre,
 * the input field sits at the bottom, and Quit is created disabled.
 */
bellaDorWindow(String title, boolean isApplet)
{
super(title);
initialize();
this.isApplet=isApplet;

ta=new TextArea("", 20, 80, TextArea.SCROLLBARS_VERTICAL_ONLY);
ta.setEditable(false);

add(ta, "Center");
ta.addFocusListener(fl);
tf=new TextField(10);
tf.setEditable(true);
add(tf, "South");

MenuBar mb=new MenuBar();
Menu m=new Menu("File");
if (!isApplet) {
	MenuItem mi=new MenuItem(F_OPEN);
	mi.addActionListener(this);
	m.add(mi);
}
MenuItem mi=new MenuItem(F_RESTART);
mi.addActionListener(this);
m.add(mi);
mi=new MenuItem(F_QUIT);
mi.setEnabled(false);
mi.addActionListener(this);
m.add(mi);
mi=new MenuItem(F_SAVE);
mi.addActionListener(this);
m.add(mi);
mi=new MenuItem(F_RESTORE);
mi.addActionListener(this);
m.add(mi);
mb.add(m);

// The checkboxes are stored in the static dwi entries so that debugWindowClosed can untick them.
if (UseDebug&&!isApplet) {
	m=new Menu("Debugger");
	CheckboxMenuItem cmi;
	for (int i=0; i<dwi.length; i++) {
		cmi=new CheckboxMenuItem(dwi[i].cmd);
		dwi[i].cmi=cmi;
		cmi.addItemListener(this);
		m.add(cmi);
	}
	cmi=new CheckboxMenuItem(CM_ALRs);
	cmi.addItemListener(this);
	m.add(cmi);
	cmi=new CheckboxMenuItem(CM_VARs);
	cmi.addItemListener(this);
	m.add(cmi);
	mb.add(m);
}

m=new Menu("Other");
mi=new MenuItem(CM_ABOUT);
mi.addActionListener(this);
m.add(mi);
mi=new MenuItem(CM_ABOUTG);
mi.addActionListener(this);
m.add(mi);
mb.add(m);

setMenuBar(mb);

    pack();

    // Registered after pack, once every component is in place.
    tf.addActionListener(this);
    addWindowListener(new ClosingWindowListener(this));
}
}
