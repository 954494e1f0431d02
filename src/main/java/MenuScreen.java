/*
 * Runs the game's menu layer, where one state code picks what paint draws and which handler
 * handleKey calls. States 0 and 1 are the start and in-game menus; their cursor positions map
 * through optionIds to command ids, which index menuItems and which handleCommand acts on.
 * handleCommand switches to a sub-screen state or hands control to the board screen. onShow must
 * run before any painting or key input, because it builds menuEntries, cursors, the images and the
 * font; onHide drops them and closes the shared music player. Sub-screens that call drawHeader
 * title themselves with the menu item chosen in previousState.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;

public final class MenuScreen extends AbstractLayer {

	/**
	 * Labels indexed by command id, the same number handleCommand switches on. The array reference
	 * is final but its elements are not: updateSoundState rewrites index 2 so that it names the
	 * action the item would perform.
	 */
	static public final String menuItems[] = {
		"Start Game".			   toUpperCase(), // 0
		"Instructions".			   toUpperCase(), // 1
		"Sound OFF".			   toUpperCase(), // 2
		"Total Wins".			   toUpperCase(), // 3
		"Global Scorecard".		   toUpperCase(), // 4
		"About Brightgames".	   toUpperCase(), // 5
		"Continue".				   toUpperCase(), // 6
		"Main Menu".			   toUpperCase(), // 7
		"Exit".				       toUpperCase(), // 8
		"New Game".				   toUpperCase(), // 9
	};
	static private final String rulesText[] = {
		"Fill the grid so that every row, every column and every 3x3 box contains the digits 1 through 9",
	};

	
	/**
	 * Row index equals the menu state (0 or 1), so drawMenu and moveSelection use optionIds[state]
	 * directly. Each entry is a command id; for example, cursor 1 in state 1 gives id 9, "NEW
	 * GAME".
	 */
	static public int[] [] optionIds = {
		{ 0, 1, 2, 3, 4, 5, 8 }, // start menu, id = 0
		{ 6, 9, 2, 7, 8 }, // in-game menu, id = 1
	};
	
	/**
	 * Two palettes passed to BitmapFont.load; the code selects palette 0 for the highlighted
	 * letter and country and palette 1 for ordinary text.
	 */
	static public final int[] [] colors = { { 0xFF0000, 0xFF0000 }, { 0xFFFFFF, 0xFFFFFF } };
	
	private Image
	textArrow, background, buttonBg, titleImage, arrowLeft, arrowRight, levelImages[], levelTitleImages[];
	
	private ButtonImage buttonFrames;
	
	public MenuItem menuEntries[]; // the menu items
	/**
	 * Indexed by menu state; each value is a position within optionIds[state], not a command id.
	 * onShow resets all of them to 0.
	 */
	public int cursors[]; // the selected items for each menu
	
	/**
	 * drawHeader indexes optionIds with this value, so it must be 0 or 1 whenever a screen that
	 * draws a header is visible.
	 */
	private int previousState; 	// the menu state before opening a sub screen, used to draw the header
	
	/**
	 * Kept between 0 and 5 by handleScoreboardKey; reset to 0 when the scoreboard or the
	 * instructions screen is left.
	 */
	private int scrollOffset;	// default is 0, used to scroll the score list
	
	/**
	 * Static, so the chosen level survives onHide and onShow; the board receives selectedLevel +
	 * 1, which gives 1 to 4.
	 */
	static public int selectedLevel; // 0 --> levelImages.length - 1, used for level select
	
	public BitmapFont font; // font used for displaying menu items
	
	private Sudoku_N60 midlet;

	private Transition transition; // transition used to display the rules
	
	private String scores[]; // read from server
	
	private String[] statusMessages; // shown on the score screen when no scores are available

	public ScoreSubmitForm form;
	
	/**
	 * Nonzero while a level image slide is animating. The sign gives the direction, the draw
	 * methods halve it toward 0 each frame, and level keys are ignored until it reaches 0.
	 */
	private int slideOffset; // used for sliding the images
	
	/**
	 * The form and the transition are created here rather than in onShow, so they last across hide
	 * and show cycles, unlike the images and menu items.
	 */
	public MenuScreen(Sudoku_N60 midlet) {

		form = new ScoreSubmitForm(midlet);
		this.midlet = midlet;
		
		transition = Transition.create(280); // create the transition used for the rules
	}
	
	/**
	 * The background and title are drawn first on every frame, and the state's screen is drawn
	 * over them. A state with no case shows only the background.
	 */
	public final void paint(Graphics g) {

		drawBackground(g);

		switch(state) {
		
		case 102: // rules
			
			drawInstructions(g);
			
			break;

		case 20: // global scores
		
			drawScoreboard(g);
			
			break;

		case 0: // start menu
		case 1: // in-game menu
			
			drawMenu(g);
			
			break;
		
		case 104: // total wins
			
			drawWinsTotal(g);
			
			break;
		
		case 105: // score retrieval notice
			
			drawRetrieval(g);
			
			break;
			
		case 106: // about
			
			drawAboutScreen(g);
			
			break;
		
		case 21: // submit prompt
			
			drawSubmitPrompt(g);
			
			break;
		
		case 22: // country select
			
			drawCountrySelect(g);
			
			break;
		
		case 108: // level select
			
			drawLevelSelect(g);
			
			break;
			
		case 111: // history text
			
			drawTennisHistory(g);
			
			break;
		
		case 113: // blank count select
			
			drawBlankNumSelect(g);
			
			break;
		
		case 107: // wins summary
			
			drawWinsSummary(g);
			
			break;
		}
		
	}


	/**
	 * Uses the same state codes as paint; in state 105 the key handler is also the place where the
	 * score fetch starts.
	 */
	public final void handleKey(int key) {
		
		switch(state) {
		
		case 102: 
			
			handleInstructionsKey(key);
			
			break;

		case 20:
			
			handleScoreboardKey(key);
			
			break;
			
		case 0:
		case 1:
			
			moveSelection(key); // get the menu input from a sequence of key presses

			break;
		
		case 104:
			
			handleWinsKey(key);
			
			break;
		
		case 105:
			
			fetchGlobalScores(key);
			
			break;

		case 106:
			
			handleAboutKey(key);
			
			break;
			
		case 21:
			
			handleSubmitKey(key);
			
			break;
		
		case 22:
			
			handleCountryKey(key);
			
			break;
		
		case 108:
			
			handleLevelKey(key);
			
			break;
		
		case 111:
			
			handleHistoryKey(key);
			
			break;
		
		case 113:
			
			handleBlankNumKey(key);
			
			break;
		
		case 107:
			
			handleWinsSummaryKey(key);
			
			break;
		}

	}
	
	/**
	 * Rebuilds every MenuItem on each show, so focus and animation state start fresh and all
	 * cursors return to 0. If the font fails to load, the exception is only printed and font stays
	 * null.
	 */
	public final void onShow() {

		cursors = new int [4];
		menuEntries = new MenuItem[menuItems.length];
		
		for(int i = 0; i < menuEntries.length; ++i) menuEntries[i] = new MenuItem(menuItems[i]);
		
		arrowLeft = ResourceLoader.loadImage("/graphics/arr-l.png");
		arrowRight = ResourceLoader.loadImage("/graphics/arr-r.png");
		
		textArrow = ResourceLoader.loadImage("/text/arrow.png");
		background = ResourceLoader.loadImage("/graphics/mbg0.png");
		titleImage = ResourceLoader.loadImage("/graphics/mtitle.png");
		
		buttonBg = ResourceLoader.loadImage("/graphics/btn1.png");
		buttonFrames = new ButtonImage("/graphics/btn2.png", 0x666666, 4);

		levelImages = new Image[4];
		levelTitleImages = new Image[4];

		// Loads the pairs l1/l1-t through l4/l4-t into slots 0 to 3.
		for(int i = 1; i <= levelImages.length; ++i) {
		
			levelImages[i - 1] = ResourceLoader.loadImage("/graphics/l" + i + ".png");
			levelTitleImages[i - 1] = ResourceLoader.loadImage("/graphics/l" + i + "-t.png");
		}
		
		try {

			font = BitmapFont.load("/text/text_N60.fnt", colors);
		
		} catch (IOException e) {

			e.printStackTrace();
		}
		
		// The player is created only once and shared through IntroScreen.music. updateSoundState then
		// starts or stops it according to soundOn.
		if(IntroScreen.music == null) IntroScreen.music = ResourceLoader.loadPlayer("/sound/intro.mid", IntroScreen.music);
		updateSoundState();
	}
	
	/**
	 * Releases everything onShow loaded. The music player is stopped only if it is playing, then
	 * closed and set to null, so the next onShow creates a new one.
	 */
	public final void onHide() {

		textArrow = background = buttonBg = titleImage = arrowLeft = arrowRight = null;
		buttonFrames = null;
		levelImages = levelTitleImages = null;
		
		menuEntries = null; cursors = null;
		
		background = null;
		menuEntries = null;
		textArrow = null;
		font = null;

		if(IntroScreen.music != null) {
			
			if(IntroScreen.music.getState() == Player.STARTED) try {
				
				IntroScreen.music.stop();
				
			} catch(MediaException e) { e.printStackTrace(); }
			
			IntroScreen.music.close(); IntroScreen.music = null;
		}
	}
	
	/**
	 * id is a menuItems index obtained through optionIds. Cases that open a header screen store
	 * previousState first so that drawHeader can name the item that was chosen.
	 */
	private void handleCommand(int id) {
	
		switch(id) {
		
		case 0:
			
			state = 108;
			
			break;
			
		case 1: // display rules text
		
			previousState = state; transition.setText(null, font, rulesText[0]);
			state = 102;
			
			break;
			
		case 2:
			
			toggleSound();
			
			break;
			
		case 3: // display wins

			previousState = state; state = 104; 
			
			break;
		
		case 4: // display scores retrieve

			previousState = state; state = 105; 
			
			break;
		
		case 5: // display the about text

			previousState = state; state = 106; 
			
			break;
					
		case 6:
			
			// unpause
			BoardScreen.lastTick = System.currentTimeMillis();
			// lastTick is set to the current time before the board returns, so the board's next
			// time reference is the moment of resuming.
			GameCanvas.showLayer(Sudoku_N60.boardScreen, true, false, true);
			
			break;
		
		case 7:
			
			// exit to start menu
			
			state = 0;
			Sudoku_N60.boardScreen.hide();
			GameCanvas.showLayer(this, true, false, true);
			
			break;
		
		case 8:
			
			try {

				midlet.destroyApp(true);
			
			} catch(MIDletStateChangeException e) { e.printStackTrace(); }
			
			break;
		case 9:
		
			System.out.println("dage");
			
			// bring up the game screen for a new game
			Sudoku_N60.boardScreen.level = selectedLevel + 1;
			Sudoku_N60.boardScreen.markForReset();
			Sudoku_N60.boardScreen.hide();
			GameCanvas.showLayer(Sudoku_N60.boardScreen, true, false, true);
		
			break;
		}
	}

	/**
	 * Returns the previous, current and next images with wraparound. Adding images.length before
	 * subtracting 1 keeps the index non-negative; for example, length 4 and pivot 0 give indices
	 * 3, 0 and 1.
	 */
	static private final Image[] getAdjacentImages(Image images[], int pivot) {
		
		Image[] images3;
		(images3 = new Image[3])[0] = images[(pivot + images.length - 1) % images.length];
		images3[1] = images[pivot];
		images3[2] = images[(pivot + 1) % images.length];
		
		return images3;
	}
	
	/**
	 * Each image starts after the summed widths of the earlier ones plus i * spacingX. For
	 * example, three images 100 wide with spacing 20 land at x, x+120 and x+240.
	 */
	static private final void drawImageRow(Graphics g, Image[] images, int x, int y, int spacingX, int tLMask) {
		
		int cX = 0;
		
		// draw the images side by side
		for(int i = 0; i < images.length; ++i) {
			
 			g.drawImage(images[i], x + cX + i * spacingX, y, tLMask | Graphics.LEFT);
 			cX += images[i].getWidth();
		}		
	}
	
	/**
	 * The clip is saved, narrowed to the panel, and restored afterwards, so neighbouring images
	 * never draw outside the panel. The middle image sits at imageX + width0 + spacingX = x +
	 * slideOffset, which is exactly x when the slide is finished.
	 */
	private final void drawSlidingImages(Graphics g, Image images[], int x, int y, int width, int height, int spacingX) {

		int iCX = g.getClipX(), iCY = g.getClipY(), iCW = g.getClipWidth(), iCH = g.getClipHeight();
		
		// clip to the image panel
		g.setClip(x, y, width, height);
		
		int imageX = x - images[0].getWidth() - spacingX + slideOffset;
	
		drawImageRow(g, images, imageX, y, spacingX, Graphics.TOP);

		// restore clipping
		g.setClip(iCX, iCY, iCW, iCH);
	}
	
	/**
	 * Rows are 20 px apart from y 85, and the in-game menu is moved down 35 px. The frame shown
	 * depends on the item's animation value: a positive value uses frame 4 - animation, so 1 gives
	 * frame 3, and a negative value uses -animation - 1, so -1 gives frame 0. An item that is not
	 * animating shows frame 3 and the button background when it is highlighted or under the
	 * cursor, and frame 0 otherwise.
	 */
	private void drawMenu(Graphics g) {

		int optionsStart = 85
		,	shiftValue = (state == 1) ? 35 : 0
		;
		
		font.setPalette(1); font.widthScale = 1;

		// draw the menu, highlighting the selected button
		
		for(int i = 0; i < optionIds[state].length; ++i) {
			
			if(menuEntries[optionIds[state][i]].animation > 0) {
				
				g.drawImage(buttonFrames.getFrame(4 - menuEntries[optionIds[state][i]].animation), 160, shiftValue + optionsStart + i * 20, Graphics.HCENTER | Graphics.TOP);
			}else if(menuEntries[optionIds[state][i]].animation < 0) {
				
				g.drawImage(buttonFrames.getFrame(-menuEntries[optionIds[state][i]].animation - 1), 160, shiftValue + optionsStart + i * 20, Graphics.HCENTER | Graphics.TOP);
			} else if(menuEntries[optionIds[state][i]].highlighted || i == cursors[state]) {
			
				g.drawImage(buttonFrames.getFrame(3), 160, shiftValue + optionsStart + i * 20, Graphics.HCENTER | Graphics.TOP);
				g.drawImage(buttonBg, 160, shiftValue - 1 + optionsStart + i * 20, Graphics.HCENTER | Graphics.TOP);
			} else {
				
				g.drawImage(buttonFrames.getFrame(0), 160, shiftValue + optionsStart + i * 20, Graphics.HCENTER | Graphics.TOP);
			}
			
			// the text is drawn 3 pixels below the button
			menuEntries[optionIds[state][i]].draw(g, font, 160, shiftValue + 3 + optionsStart + i * 20, Graphics.HCENTER | Graphics.TOP);
		}
	}
	
	/**
	 * Draws the button bar at the same place as the first menu row and writes the label of the
	 * item chosen from previousState. For example, cursor 1 in state 0 gives id 1, "INSTRUCTIONS".
	 */
	private void drawHeader(Graphics g) {
		
		g.drawImage(buttonFrames.getFrame(3), 160, 85, Graphics.HCENTER | Graphics.TOP);
		g.drawImage(buttonBg, 160, 84, Graphics.HCENTER | Graphics.TOP);
			
		font.setPalette(1);
		font.drawString(g, menuItems[optionIds[previousState][cursors[previousState]]], 160, 88, Graphics.HCENTER | Graphics.TOP);
	}

	/**
	 * There are 26 groups, one per letter, in the same order as alphabet. Each group ends in
	 * "other", so no group is empty and countryIndex 0 is always valid.
	 */
	static private final String[] countries[] = {
			
			{ "Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other" },
			{ "Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other" },
			{ "Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other" },
			{ "Denmark", "other" },
			{ "Ecuador", "Egypt", "Estonia", "Ethiopia", "other" },
			{ "Finland", "France", "other" },
			{ "Germany", "Ghana", "Greece", "other" },
			{ "Hong Kong", "Hungary", "other" },
			{ "India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other" },
			{ "Jamaica", "Japan", "Jordan", "other" },
			{ "Kazakhstan", "Kenya", "Kuwait", "other" },
			{ "Latvia", "Lebanon", "Libya", "Lithuania", "other" },
			{ "Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other" },
			{ "Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other" },
			{ "Oman", "other" },
			{ "Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other" },
			{ "Qatar", "other" },
			{ "Romania", "Russia", "other" },
			{ "Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other" },
			{ "Taiwan", "Tanzania", "Thailand", "Turkey", "other" },
			{ "Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other" },
			{ "Venezuela", "Vietnam", "other" },
			{ "other" }, { "other" },
			{ "Yemen", "other" },
			{ "Zambia", "Zimbabwe", "other" }
	};
	
	/**
	 * One letter for each countries group, in the same order, so regionIndex indexes both arrays.
	 */
	static private final String[] alphabet = {
		
			"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"
	};
	
	/**
	 * regionIndex runs from 0 to 25; countryIndex is a position inside countries[regionIndex].
	 */
	private int countryIndex, regionIndex;
	
	/**
	 * The letters form a row 10 px apart starting at x 18, with the current letter in palette 0.
	 * The countries of the current group are listed below it, 10 px apart, with the current
	 * country highlighted in the same way.
	 */
	private void drawCountrySelect(Graphics g) {

		font.draw(g, "select your country".toUpperCase(), 160, 85, Graphics.HCENTER | Graphics.TOP, 0xFFFFFFFF);
	
		for(int i = 0; i < 26; ++i) if(regionIndex < 26) {
			
			if(i == regionIndex) font.setPalette(0);
			else font.setPalette(1);
			
			font.drawString(g, alphabet[i], 18 + i * 10, 105, Graphics.HCENTER | Graphics.TOP);
		} else {
			if(i == 25) font.setPalette(0);
			else font.setPalette(1);
			
			font.drawString(g, alphabet[i + (regionIndex - 25)], 18  + i * 10, 105, Graphics.HCENTER | Graphics.TOP);
		}

		for(int i = 0; i < countries[regionIndex].length; ++i) {
			
			if(i == countryIndex) font.setPalette(0);
			else font.setPalette(1);
			
			font.drawString(g, countries[regionIndex][i], 160, 125 + i * 10, Graphics.HCENTER | Graphics.TOP);
		}

	}

	/**
	 * UP and DOWN wrap within the current group. For the group {"Denmark", "other"}, UP at 0 moves
	 * to 1 and DOWN at 1 moves to 0. FIRE records the country and puts the score form on the
	 * display, leaving state at 22.
	 */
	private void handleCountryKey(int key) {

		switch(key) {
		
		case Canvas.DOWN:
		case Canvas.KEY_NUM8:
			
			countryIndex = (countryIndex >= countries[regionIndex].length - 1) 
			? 0 : countryIndex + 1
			;
			
			break;
			
		case Canvas.UP:
		case Canvas.KEY_NUM2:
			
			countryIndex = (countryIndex <= 0) 
			? countryIndex + (countries[regionIndex].length - 1) : countryIndex - 1
			;
			
			break;
			
		case Canvas.LEFT:
		case Canvas.KEY_NUM4:
			
			// regionIndex wraps between 0 and 25. countryIndex goes back to 0 because the new
			// group may be shorter than the old one.
			regionIndex = (regionIndex <= 0) ? regionIndex + 25 : regionIndex - 1;
			countryIndex = 0;
			break;
		
		case Canvas.RIGHT:
		case Canvas.KEY_NUM6:
			
			regionIndex = (regionIndex >= 25) ? 0 : regionIndex + 1;
			countryIndex = 0;
			break;
			
		case Canvas.FIRE:
		case Canvas.KEY_NUM5:
			
			Sudoku_N60.country = countries[regionIndex][countryIndex];
			Display.getDisplay(midlet).setCurrent(form);
			break;
		}
	}
	
	/**
	 * The flag is flipped before updateSoundState reads it, so the label and the playback follow
	 * the new value.
	 */
	private void toggleSound() { Sudoku_N60.soundEnabled = !Sudoku_N60.soundEnabled;	updateSoundState(); }
	
	/**
	 * When sound is on, the label reads "SOUND OFF", naming the action the item would take. The
	 * label is written into both menuItems and menuEntries so that drawHeader and drawMenu agree,
	 * which requires menuEntries to be built already, as onShow does before calling this. Playback
	 * starts only from the PREFETCHED state with a loop count of -1, which plays without end.
	 * Turning sound off only stops the player and leaves it open for a later restart.
	 */
	public final void updateSoundState() {

		if(Sudoku_N60.soundEnabled) {
			
			menuEntries[2].label = menuItems[2] = "Sound OFF".toUpperCase();
			
			if(IntroScreen.music == null) {
				
				IntroScreen.music = ResourceLoader.loadPlayer("/sound/intro.mid", IntroScreen.music);
				IntroScreen.music.setLoopCount(-1);
			
				if(IntroScreen.music.getState() == Player.PREFETCHED) try {

					IntroScreen.music.start();
					
				} catch(MediaException e) { e.printStackTrace(); }
				
			} else if(IntroScreen.music.getState() == Player.PREFETCHED) try {
	
				IntroScreen.music.setLoopCount(-1);
				IntroScreen.music.start();
			
			} catch(MediaException e) { e.printStackTrace(); }
		} else {
			
			menuEntries[2].label = menuItems[2] = "Sound ON".toUpperCase();
		
			if(IntroScreen.music != null) if(IntroScreen.music.getState() == Player.STARTED) try {

				IntroScreen.music.stop();
				
			} catch(MediaException e) { e.printStackTrace(); }
		}
	}
	
	/**
	 * The header names the menu item that opened this screen, and the transition draws the rules
	 * text given to it in handleCommand.
	 */
	private void drawInstructions(Graphics g) {

		drawHeader(g);
		
		font.setPalette(1);
		transition.draw(g, font, 160, 115, Graphics.HCENTER | Graphics.TOP, 1);
	}
		
	private void handleInstructionsKey(int key) {
		
		if(key == Canvas.FIRE || key == Canvas.KEY_NUM5) { 
			
			state = 0; scrollOffset = 0;
		}
	}
	
	private void drawAboutScreen(Graphics g) {

		drawHeader(g);
		
		font.setPalette(1);
		font.drawString(g, "Did you know that Fugu", 160, 108, Graphics.HCENTER | Graphics.TOP);
		font.drawString(g, "is a delicacy? Now ", 160, 123, Graphics.HCENTER | Graphics.TOP);
		font.drawString(g, "experience the same heart", 160, 138, Graphics.HCENTER | Graphics.TOP);
		font.drawString(g, "pounding but yet deliciously", 160, 153, Graphics.HCENTER | Graphics.TOP);
		font.drawString(g, "prepared menu of games", 160, 168, Graphics.HCENTER | Graphics.TOP);
		font.drawString(g, "@ www.brightgames.example. ", 160, 183, Graphics.HCENTER | Graphics.TOP);
		font.drawString(g, "What r u waiting for?", 160, 198, Graphics.HCENTER | Graphics.TOP);
		font.drawString(g, "Get Hooked!", 160, 213, Graphics.HCENTER | Graphics.TOP);
	}
		
	private void handleAboutKey(int key) {
		
		if(key == Canvas.FIRE) { 
			
			state = 0; 
		}
	}

	/**
	 * Thirteen fixed lines, 18 px apart, from y 60; leaving the screen goes back to level select,
	 * state 108.
	 */
	private void drawTennisHistory(Graphics g) {

		font.setPalette(1);
		font.drawString(g, "Unknown to most, tennis traces", 160, 60, Graphics.HCENTER | Graphics.TOP);
		font.drawString(g, "back its roots to a prehistoric", 160, 78, Graphics.HCENTER | Graphics.TOP);
		font.drawString(g, "age. Our early ancestors, not", 160, 96, Graphics.HCENTER | Graphics.TOP);
		font.drawString(g, "known for their table manners,", 160, 114, Graphics.HCENTER | Graphics.TOP);
		font.drawString(g, "played tennis to settle disputes", 160, 132, Graphics.HCENTER | Graphics.TOP);
		font.drawString(g, "involving dinner, with the winner", 160, 150, Graphics.HCENTER | Graphics.TOP);
		font.drawString(g, "being awarded a giant T-Rex steak.", 160, 168, Graphics.HCENTER | Graphics.TOP);
		font.drawString(g, "Matches were tough and played", 160, 186, Graphics.HCENTER | Graphics.TOP);
		font.drawString(g, "under extreme conditions and", 160, 204, Graphics.HCENTER | Graphics.TOP);
		font.drawString(g, "disputes with the match referee", 160, 222, Graphics.HCENTER | Graphics.TOP);
		font.drawString(g, "generally ending with the player", 160, 240, Graphics.HCENTER | Graphics.TOP);
		font.drawString(g, "being eaten (the referee's were", 160, 258, Graphics.HCENTER | Graphics.TOP);
		font.drawString(g, "meat eating dinosaurs)", 160, 276, Graphics.HCENTER | Graphics.TOP);
	}

	private void handleHistoryKey(int key) {

		if(key == Canvas.FIRE || key == Canvas.KEY_NUM5) {

			state = 108;
		}
	}
	
	/**
	 * The labels at the bottom match fetchGlobalScores: star continues and pound goes back.
	 */
	private void drawRetrieval(Graphics g) {

		drawHeader(g);
		
		font.setPalette(1);
		font.drawString(g, "Retrieval of Global", 160, 120, Graphics.HCENTER | Graphics.TOP);
		font.drawString(g, "Scorecard will depend", 160, 140, Graphics.HCENTER | Graphics.TOP);
		font.drawString(g, "carrier networks and", 160, 160, Graphics.HCENTER | Graphics.TOP);
		font.drawString(g, "handset compatibility.", 160, 180, Graphics.HCENTER | Graphics.TOP);
		font.drawString(g, "Continue(*)", 30, 220, Graphics.LEFT | Graphics.TOP);
		font.drawString(g, "Back(#)", 290, 220, Graphics.RIGHT | Graphics.TOP);
	}
	
	/**
	 * -6 or KEY_STAR starts the fetch; -7 or KEY_POUND returns to the start menu.
	 */
	private void fetchGlobalScores(int key) {
		
		if(key == -6 || key == Canvas.KEY_STAR) {

			statusMessages = new String[] {
				"Please wait while ",
				"retrieving online scores..."
			};
			
			// The fetch runs in a thread of its own, so the wait text shows until it returns.
			scores = null;
			// The fetch runs on its own thread. The thread assigns scores and then replaces the
			// waiting text with a failure message. Once scores is non-null, drawScoreboard shows
			// the table instead, so the failure text appears only when scores is still null.
			new Thread() {
				
				public void run() {
					
					try {
						
						scores = ResourceLoader.fetchLines("http://www.brightgames.example/backend/globalhighscore1.asp?game=Sudoku&name_uni=" + ScoreSubmitForm.urlEncode(String.valueOf(Sudoku_N60.playerName)) + "&email=" + ScoreSubmitForm.urlEncode(String.valueOf(Sudoku_N60.playerEmail)), "~~");
						
					} catch(IOException e) { e.printStackTrace(); }
					
					statusMessages = new String[] {
						"Couldn't retrieve",
						"data from the server.",
					};
				}
			}.start();
			
			// The state changes at once, so the scoreboard shows the waiting text while the thread
			// runs.
			state = 20;
				
		} else if(key == -7 || key == Canvas.KEY_POUND) {
			
			state = 0;
		}
	}
	
	private void drawWinsTotal(Graphics g) {

		font.drawString(g,	"Total Wins".toUpperCase(), 160, 85, Graphics.HCENTER | Graphics.TOP);
		
		font.setPalette(1);
		font.drawString(g, "" + Sudoku_N60.totalWins, 160, 165, Graphics.HCENTER | Graphics.TOP);
	}

	private void handleWinsKey(int key) {

		if(key == Canvas.FIRE || key == Canvas.KEY_NUM5) { 
			
			state = 0; 
		}
	}
	
	/**
	 * A white rectangle with a black one 2 px inside it forms a bordered box. Text rows sit at y
	 * 127 + 20j, with separator lines at 123 + 20j. For example, scrollOffset 2 shows scores[2] to
	 * scores[6].
	 */
	private void drawScoreboard(Graphics g) {

		font.setPalette(1);

		if(scores!= null) {

			drawHeader(g);
			
			final int 
			shift = 0
			; 
			
			g.setColor(0xFFFFFF);
			g.fillRect(90, 105 + shift, 140, 120);
			g.setColor(0x000000);
			g.fillRect(92, 107 + shift, 136, 116);
			g.setColor(0xFFFFFF);
			
			// Five rows are shown, starting at scrollOffset, which is capped at 5. A row past the
			// end of scores shows no text.
			for(int j = 0; j < 5; j += 1) {

				if(scrollOffset + j < scores.length && scores[scrollOffset + j] != null)
					font.drawString(g, scores[scrollOffset + j], 160, 127 + shift + 20 * j, Graphics.HCENTER | Graphics.TOP);

				g.drawLine(94, 123 + shift + 20 * j, 225, 123 + shift + 20 * j);
			}
			
			font.drawString(g, "Name", 142, 112 + shift, Graphics.HCENTER | Graphics.TOP);
			font.drawString(g, "Score", 195, 112 + shift, Graphics.HCENTER | Graphics.TOP);
			font.drawString(g, "No", 107, 112 + shift, Graphics.HCENTER | Graphics.TOP);
		} else {
		
			for(int i = 0; i < statusMessages.length; ++i) {
				
				font.drawString(g, statusMessages[i], 160, 125 + i * 15, Graphics.HCENTER | Graphics.TOP);
			}
		}
	}
	
	/**
	 * FIRE leaves the screen and resets scrolling; UP and DOWN move scrollOffset by one within 0
	 * to 5.
	 */
	private void handleScoreboardKey(int key) {
		
		if(key == Canvas.FIRE || key == Canvas.KEY_NUM5) { state = 0; scrollOffset = 0; return; }
		else if(key == Canvas.UP || key == Canvas.KEY_NUM2) { if(scrollOffset > 0) scrollOffset--; }
		else if(key == Canvas.DOWN || key == Canvas.KEY_NUM8) { if(scrollOffset < 5) scrollOffset++; }
	}
	
	/**
	 * Draws the same bar as drawHeader but with a fixed title, because this screen is not opened
	 * from a menu item.
	 */
	private void drawSubmitPrompt(Graphics g) {

		g.drawImage(buttonFrames.getFrame(3), 160, 85, Graphics.HCENTER | Graphics.TOP);
		g.drawImage(buttonBg, 160, 84, Graphics.HCENTER | Graphics.TOP);
		
		font.setPalette(1);
		font.drawString(g,	"SUBMIT YOUR SCORE", 160, 88, Graphics.HCENTER | Graphics.TOP); 

		font.setPalette(1);
		font.drawString(g,	"Submit your score to", 160, 110, Graphics.HCENTER | Graphics.TOP);
		font.drawString(g,	"compete with gamers all", 160, 125, Graphics.HCENTER | Graphics.TOP);
		font.drawString(g,	"round the globe. (This", 160, 140, Graphics.HCENTER | Graphics.TOP);
		font.drawString(g,	"feature will depend on", 160, 155, Graphics.HCENTER | Graphics.TOP);
		font.drawString(g,	"carrier networks and", 160, 170, Graphics.HCENTER | Graphics.TOP);
		font.drawString(g,	"handset compatibility.", 160, 185, Graphics.HCENTER | Graphics.TOP);
		
		font.drawString(g, "Yes(*)", 30, 220, Graphics.LEFT | Graphics.TOP);
		font.drawString(g, "No(#)", 290, 220, Graphics.RIGHT | Graphics.TOP);
	}

	/**
	 * Both answers pass totalWins to the form along with the choice. Yes goes on to country
	 * select, which then shows the form; No returns to the start menu.
	 */
	private void handleSubmitKey(int key) {
		
		if(key == Canvas.KEY_STAR || key == -6) {
			
			form.setScore(true, Sudoku_N60.totalWins);
			
			state = 22;
		} else if(key == Canvas.KEY_POUND || key == -7) {
			
			form.setScore(false, Sudoku_N60.totalWins);
			state = 0;
		}
	}

	/**
	 * While sliding, the previous, current and next images are drawn clipped to the current
	 * image's area, and slideOffset is halved each frame. For example, 120 goes to 60, 30, 15, 8,
	 * 4, 2, 1 and then 0, because 1 >> 1 is 0; negative values also reach 0, ending with -1 -
	 * (-1). The title is drawn only once the image is still. Four indicator squares sit 22 px
	 * apart from x 219, with the current one filled red.
	 */
	private void drawLevelSelect(Graphics g) {
		
		if(slideOffset != 0) {
			
			int currentImageX = (320 - levelImages[selectedLevel].getWidth()) >> 1;

			drawSlidingImages(g,
				getAdjacentImages(levelImages, selectedLevel),
				currentImageX,
				85,
				levelImages[selectedLevel].getWidth(),
				levelImages[selectedLevel].getHeight(),
				20
			);
			
			if(slideOffset >> 1 != 0) slideOffset -= (slideOffset >> 1);
			else slideOffset = 0;
		} else {
		
			g.drawImage(levelImages[selectedLevel], 160, 85, Graphics.HCENTER | Graphics.TOP);
		}
		
		if(slideOffset == 0) g.drawImage(levelTitleImages[selectedLevel], 160,  90 + levelImages[selectedLevel].getHeight(), Graphics.HCENTER | Graphics.TOP);

		for(int i = 0; i < levelImages.length; ++i) {

			if(i == selectedLevel) {
				
				g.setColor(0xFF0000);
				g.fillRect(219 + i * 22, 210, 15, 15);
			}
			
			g.setColor(0xFFFFFF);
			g.drawRect(219 + i * 22, 210, 15, 15);
		}
		
		// draw arrows on the sides of the image
		g.drawImage(arrowLeft, 150 - (levelImages[selectedLevel].getWidth() >> 1) 
		- (ResourceLoader.random.nextInt() & 1),  85 + (levelImages[selectedLevel].getHeight() >> 1),
		Graphics.VCENTER | Graphics.RIGHT);
		g.drawImage(arrowRight, 170 + (levelImages[selectedLevel].getWidth() >> 1) 
		+ (ResourceLoader.random.nextInt() & 1),  85 + (levelImages[selectedLevel].getHeight() >> 1),
		Graphics.VCENTER | Graphics.LEFT);
	}
	
	/**
	 * All keys are ignored while a slide is running. RIGHT or KEY_NUM4 moves to the next level
	 * with a positive offset, so with equal widths the old image starts at the panel and slides
	 * out. LEFT or KEY_NUM2 does the reverse. FIRE on level index 3 opens the blank count screen
	 * instead of starting the game.
	 */
	private void handleLevelKey(final int key) {

		if(key == Canvas.FIRE || key == Canvas.KEY_NUM5) { 

			if(slideOffset == 0) {
				
			if(selectedLevel == 3) state = 113;
			else {
				
			Sudoku_N60.boardScreen.level = selectedLevel + 1;
			Sudoku_N60.boardScreen.markForReset();
			GameCanvas.showLayer(Sudoku_N60.boardScreen, true, false, true);
			}
			}
		} else if(key == Canvas.RIGHT || key == Canvas.KEY_NUM4) {
		
			if(slideOffset == 0) { 
				
			slideOffset = levelImages[selectedLevel].getWidth() + 20;
			
			selectedLevel = (selectedLevel + 1) % levelImages.length;
		} 
		} else if(key == Canvas.LEFT || key == Canvas.KEY_NUM2) { 

			if(slideOffset == 0) {
			
			slideOffset = -levelImages[selectedLevel].getWidth() - 20;
			
			selectedLevel = (selectedLevel + levelImages.length - 1) % levelImages.length;
			}
		}
	}
	
	/**
	 * Uses the same slide logic as drawLevelSelect, then shows the blank count for slot 3. The up
	 * arrow is hidden at the lower limit of 30 and the down arrow at the upper limit of 52.
	 */
	private void drawBlankNumSelect(Graphics g) {
		
		if(slideOffset != 0) {
			
			int currentImageX = (320 - levelImages[selectedLevel].getWidth()) >> 1;

			drawSlidingImages(g,
				getAdjacentImages(levelImages, selectedLevel),
				currentImageX,
				85,
				levelImages[selectedLevel].getWidth(),
				levelImages[selectedLevel].getHeight(),
				20
			);
			
			if(slideOffset >> 1 != 0) slideOffset -= (slideOffset >> 1);
			else slideOffset = 0;
		} else {
		
			g.drawImage(levelImages[selectedLevel], 160, 85, Graphics.HCENTER | Graphics.TOP);
		}
		
		font.drawString(g, "Set Blank Num(30 - 52):", 10,  
			90 + levelImages[selectedLevel].getHeight(), Graphics.LEFT | Graphics.TOP);
		
		// draw the blank count box
		g.setColor(0xFFFFFF);
		g.drawRect(125, 95 + levelImages[selectedLevel].getHeight() + 5, 70, 20);
		
		font.drawString(g, "" + GameSettings.blankCounts[3], 160, 
				85 + levelImages[selectedLevel].getHeight() + 25, Graphics.VCENTER | Graphics.HCENTER); 

		if(GameSettings.blankCounts[3] != 30)
		ResourceLoader.drawArrow(g, 160,  90 + levelImages[selectedLevel].getHeight() + 8, Graphics.BOTTOM | Graphics.HCENTER, 0, textArrow);
		
		if(GameSettings.blankCounts[3] != 52)
		ResourceLoader.drawArrow(g, 160,  90 + levelImages[selectedLevel].getHeight() + 32, Graphics.TOP | Graphics.HCENTER, 1, textArrow);

	}
	
	/**
	 * Static because it touches only static fields, selectedLevel and GameSettings.blankCounts.
	 */
	private static void handleBlankNumKey(int key) {

		// The game starts at the current level once the count is confirmed.
		if(key == Canvas.FIRE || key == Canvas.KEY_NUM5) { 
			
			Sudoku_N60.boardScreen.level = selectedLevel + 1;
			Sudoku_N60.boardScreen.markForReset();
			GameCanvas.showLayer(Sudoku_N60.boardScreen, true, false, true);
		} else if(key == Canvas.UP || key == Canvas.KEY_NUM2) {

			if(GameSettings.blankCounts[3] > 30) GameSettings.blankCounts[3]--;
		} else if(key == Canvas.DOWN || key == Canvas.KEY_NUM8) {

			if(GameSettings.blankCounts[3] < 52) GameSettings.blankCounts[3]++;
		}
	}
	
	private void drawWinsSummary(Graphics g) {
		
		font.drawString(g,	"Total Wins".toUpperCase(), 160, 85, Graphics.HCENTER | Graphics.TOP);
		
		font.setPalette(1);
		font.drawString(g, "" + Sudoku_N60.totalWins, 160, 165, Graphics.HCENTER | Graphics.TOP);
	}
	
	/**
	 * FIRE moves on to the score submission prompt, state 21.
	 */
	private void handleWinsSummaryKey(int key) {
		if(key == Canvas.FIRE || key == Canvas.KEY_NUM5) { 
			
			state = 21; 
		}
	}

	
	/**
	 * The old item loses focus before the cursor moves, and the new item gains it afterwards.
	 * Adding the menu length before stepping keeps the modulo non-negative; for 7 items, UP from 0
	 * gives (0 + 7 - 1) % 7 = 6.
	 */
	private void moveSelection(int key) {
		
		if(key == Canvas.UP || key == Canvas.DOWN || key == Canvas.KEY_NUM2 || key == Canvas.KEY_NUM8) {
			
			menuEntries[optionIds[state][cursors[state]]].setFocused(false, 4);
			
			// wrap around both ends of the menu
			cursors[state] += optionIds[state].length;
			
			cursors[state] += (key == Canvas.UP || key == Canvas.KEY_NUM2) ? -1 : 1; 
			cursors[state] %= optionIds[state].length;
			
			menuEntries[optionIds[state][cursors[state]]].setFocused(true, 4); 
		} else if(key == Canvas.FIRE || key == Canvas.KEY_NUM5) {
		
			handleCommand(optionIds[state][cursors[state]]);
		}		
	}
	
	/**
	 * Frame counter for the background scroll, cycling from 1 to 100 before it resets.
	 */
	private int animTick;
	
	/**
	 * Each frame clears the 320x240 screen and draws three background copies that move left
	 * 228/100 px (integer division) and down 1 px per tick. At tick 100 the second copy reaches
	 * (-130, 0), where the first copy started at tick 0, and the third reaches (98, -100), the
	 * second's start, so resetting animTick makes the cycle repeat without a jump.
	 */
	private void drawBackground(Graphics g) {
		
		g.setColor(0x000000);
		g.fillRect(0, 0, 320, 240);
		
		animTick++;
		
		g.drawImage(background, -130 - animTick * 228 / 100, animTick, Graphics.TOP | Graphics.LEFT);
		g.drawImage(background, 98 - animTick * 228 / 100, -100 + animTick,  Graphics.TOP | Graphics.LEFT);
		g.drawImage(background, 326 - animTick * 228 / 100, -200 + animTick,  Graphics.TOP | Graphics.LEFT);
		
		if(animTick == 100) animTick = 0;
		
		g.drawImage(titleImage, 160, 5, Graphics.HCENTER | Graphics.TOP);
	}

	
	public final int getState() { return state; }
}
