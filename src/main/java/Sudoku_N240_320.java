/*
 * Sets up and shows the game screens and restores saved settings for this MIDlet. Start and
 * unconditional destroy hand off to VSERV_BCI_CLASS_000 with this MIDlet.
 * VSERV_BCI_orgApp_Start_000 builds the screens and the canvas that opens on the intro, then
 * parses settings from loaded score data. VSERV_BCI_orgApp_Start_001 shows gameCanvas, the canvas
 * that 000 creates.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDletStateChangeException;

public class Sudoku_N240_320 extends Sudoku_N60
{
	public static IntroScreen intro;
	public static BoardScreen board;
	public static MainMenuScreen menu;
	public static boolean active;
	public static int savedWins =0;
	public static String savedName, savedEmail,
			savedCountry;

	public void pauseApp()
	{
	}

	public void destroyApp(final boolean unconditional)
			throws MIDletStateChangeException
	{
		// A conditional destroy request does nothing here and throws nothing.
		if (unconditional)
		{
			new VSERV_BCI_CLASS_000(this).showAtEnd();
		}
	}


	public void startApp()
	{
		new VSERV_BCI_CLASS_000(this).showAtStart();
	}

	public void VSERV_BCI_orgApp_Start_001()
			throws MIDletStateChangeException
	{
		final Display display = Display.getDisplay(this);
		display.setCurrent(gameCanvas);
	}

	// Settings string layout: savedWins%savedName&savedEmail$
	public static void parseSettings(final String string)
	{
		System.out.println("temp " + string);
		// If a delimiter is missing, indexOf gives -1 and substring throws; fields set before that
		// point keep their new values. A null string also ends up in this catch.
		try
		{
			// Example: "2%ab&cd$" gives savedWins 2, savedName "ab", savedEmail "cd".
			savedWins = Integer.parseInt(string.substring(0,
					string.indexOf('%')));
			savedName = string.substring(string.indexOf('%') + 1,
					string.indexOf('&'));
			savedEmail = string.substring(string.indexOf('&') + 1,
					string.indexOf('$'));
		}
		catch (final Exception error)
		{
			error.printStackTrace();
			System.out.println("Here is an exception in reading Game settings"
					+ error);
		}
	}

	public void VSERV_BCI_orgApp_Start_000()
	{
		intro = introScreen = new IntroScreen();
		menu = mainMenu = new MainMenuScreen(this);
		board = boardScreen = new BoardScreen();
		gameCanvas = new GameCanvas(intro, new KeypadListener());
		// Score data is loaded first because parseSettings reads ScoreSubmitForm.scoreData.
		ScoreSubmitForm.loadScoreData();
		parseSettings(ScoreSubmitForm.scoreData);
	}

}
