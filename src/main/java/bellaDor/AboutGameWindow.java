package bellaDor;

/**
 * A small window with the open game's name, author and introduction; closing it hides it.
 */
class AboutGameWindow extends AboutWindow
{
    AboutGameWindow(bellaDorRun jar)
    {
        super("About Game", jar == null ? "No game is open.\n" :
            (jar.global.getS("GameName") + "\nby " + jar.global.getS("GameAuthor") + "\n\n" +
            jar.global.getS("Intro") + "\n").replaceAll("(?i)<br>", "\n").replaceAll("<[^>]*>", ""));
    }
}
