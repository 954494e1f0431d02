import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Sudoku_N60 extends MIDlet {
    public static int totalWins = 0;
    public static BoardScreen boardScreen;
    public static GameCanvas gameCanvas;
    public static MainMenuScreen mainMenu;
    public static IntroScreen introScreen;
    public static boolean soundEnabled;
    public static String playerName;
    public static String playerEmail;
    public static String country;


    public Sudoku_N60() {
        // loadScoreData must run first, because it fills scoreData, which is the string that
        // loadSettings parses; the score form in MainMenuScreen reads the name and email it sets.
        ScoreSubmitForm.loadScoreData();
        loadSettings(ScoreSubmitForm.scoreData);
        introScreen = new IntroScreen();
       mainMenu = new MainMenuScreen(this);

       boardScreen = new BoardScreen();
       gameCanvas = new GameCanvas(introScreen, new KeypadListener());
    }

    public void destroyApp( boolean unconditional ) throws MIDletStateChangeException {
        // Only an unconditional request calls notifyDestroyed. A conditional request returns
        // without it.
        if( unconditional ) {
           notifyDestroyed();
        }
    }

    public void pauseApp() {}

    public void startApp() throws MIDletStateChangeException {

        Display.getDisplay(this).setCurrent( gameCanvas );
    }

    public static void loadSettings(String settings) {
        System.out.println("temp "+settings);
        try{
            // Parses "wins%name&email$country+". For "3%abc&x@y$+" this gives 3 wins, name "abc"
            // and email "x@y". Country is not read. A null or malformed string is only logged, and
            // any fields parsed before the failure keep their new values.
            totalWins = Integer.parseInt(settings.substring(0, settings.indexOf('%')));
            playerName = settings.substring(settings.indexOf('%')+1, settings.indexOf('&'));
            playerEmail = settings.substring(settings.indexOf('&')+1, settings.indexOf('$'));
        }catch(Exception e){
            e.printStackTrace();
            System.out.println("Here is an exception in reading Game settings" + e);
        }
    }

}
