import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDletStateChangeException;

public class Sudoku_N240_320 extends Sudoku_N60
{
	public static IntroScreen store;
	public static BoardScreen resources;
	public static MainMenuScreen controller;
	public static boolean active;
	public static int difficulty =0;
	public static String valueOne, valueTwo,
			valueThree;

	public void pauseApp()
	{
	}

	public void destroyApp(final boolean unconditional)
			throws MIDletStateChangeException
	{
		// showAtEnd runs only when destruction is unconditional.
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

	// Settings string layout: difficulty%valueOne&valueTwo$
	public static void parseSettings(final String string)
	{
		System.out.println("temp " + string);
		// A missing marker makes indexOf return -1 and substring throw; fields assigned before the
		// failure keep their new values, later ones keep their old ones.
		try
		{
			// Example: "2%ab&cd$" gives difficulty 2, valueOne "ab", valueTwo "cd".
			difficulty = Integer.parseInt(string.substring(0,
					string.indexOf('%')));
			valueOne = string.substring(string.indexOf('%') + 1,
					string.indexOf('&'));
			valueTwo = string.substring(string.indexOf('&') + 1,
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
		store = assets = new IntroScreen();
		controller = mainMenu = new MainMenuScreen(this);
		resources = boardScreen = new BoardScreen();
		gameCanvas = new GameCanvas(store, new KeypadListener());
		ScoreSubmitForm.loadScoreData();
		parseSettings(ScoreSubmitForm.scoreData);
	}

}
