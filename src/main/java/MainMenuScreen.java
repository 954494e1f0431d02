/*
 * Runs the main menu layer of a Sudoku game as a state machine: handleKey and paint both switch on
 * the inherited state field, so each screen (start and in-game menu, instructions, about, wins,
 * global score table, score submission with country choice, level carousel, blank-cell count) has
 * a key handler and a draw method. onShow must run before any paint or key, since it builds
 * menuEntries, loads the images and font and calls updateSoundState. onHide drops those references
 * and stops and closes the shared IntroScreen.music player if there is one. Menu choices change
 * state, start or resume the board layer through GameCanvas.showLayer, or toggle the sound. The
 * level and blank-count screens share levelIndex and slideOffset, and a background thread fills
 * the score table.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDletStateChangeException;

public final class
MainMenuScreen extends AbstractLayer
{
    /**
     * Positions here are the case numbers in handleMenuSelectKey. Entry 2 is rewritten by
     * updateSoundState, so entries rebuilt in onShow keep the current sound label.
     */
    public static final String[] menuLabels = {
        "Start Game".toUpperCase(),
        "Instructions".toUpperCase(),
        "Sound OFF".toUpperCase(),
        "Total Wins".toUpperCase(),
        "Global Scorecard".toUpperCase(),
        "About Kestrelsoft".toUpperCase(),
        "Continue".toUpperCase(),
        "Main Menu".toUpperCase(),
        "Exit".toUpperCase(),
        "New Game".toUpperCase()
    };
    /**
     * Only entry 0 is read, by the Instructions case, which hands it to transition for drawing.
     */
    private static final String[] instructionText = {
        "Fill the grid so that every row, every column and every 3x3 box contains the digits 1 through 9",
    };
    /**
     * Row 0 is the start menu and row 1 the in-game menu. Rows are picked by state, so
     * STATE_START_MENU and STATE_GAME_MENU must stay 0 and 1. Entries are indexes into menuLabels
     * and match the case numbers in handleMenuSelectKey.
     */
    public static int[][] menuItemOrder = {
        {0,1,2,3,4,5,8},
        {6,9,2,7,8},
    };

    // Screen states.
    private static final int STATE_START_MENU = 0;
    private static final int STATE_GAME_MENU = 1;
    /**
     * In this class only the two menu states are used as array indexes; the larger values are only
     * compared in the switch statements.
     */
    private static final int STATE_HIGHSCORE_TABLE = 20;
    private static final int STATE_SUBMIT_PROMPT = 21;
    private static final int STATE_COUNTRY_SELECT = 22;
    private static final int STATE_INSTRUCTIONS = 102;
    private static final int STATE_SHOW_TOTAL_WINS = 104;
    private static final int STATE_SCORECARD_INFO = 105;
    private static final int STATE_ABOUT = 106;
    private static final int STATE_WINS_SUMMARY = 107;
    private static final int STATE_LEVEL_SELECT = 108;
    private static final int STATE_BLANK_SELECT = 113;
    private static final int STATE_TENNIS_HISTORY = 111;
    
    /**
     * Menu row (0 or 1) that was active when Instructions, Total Wins, Global Scorecard or About
     * was chosen; drawHeader reads it with selectedItems to redraw the chosen label as a title.
     */
    private int previousState;
    public BitmapFont font;
    /**
     * One MenuItem per menuLabels entry, indexed by label index rather than by on-screen row; null
     * between onHide and the next onShow.
     */
    public MenuItem[] menuEntries;
    private Sudoku_N60 midlet;
    private Image backgroundImage;
    private ButtonImage buttonBackground;
    private Image selectorImage;
    private Image arrowImage;
    private Image titleImage;
    private Image leftArrowImage;
    private Image rightArrowImage;
    private Image[] levelImages;
    private Image[] levelTitleImages;
    /**
     * First score row shown by drawHighscoreTable, kept in 0 to 5 by handleHighscoreKey and reset
     * to 0 when the table or the instructions are left.
     */
    private int scrollOffset;
    /**
     * Zero-based level shown in the carousel, 0 to 3; the board level is levelIndex + 1. Being
     * static, it survives onHide, so New Game in the in-game menu starts at the last level picked.
     */
    public static int levelIndex;
    public ScoreSubmitForm scoreForm;
    /**
     * Highlighted row for each menu, indexed by state; rebuilt as zeros in every onShow, so each
     * menu opens on its first row.
     */
    public int[] selectedItems;
    
    // hiscore and country selection related variables
    private String[] statusMessages;
    
    
    // font colours: index 0 red (highlighted), index 1 white
    public static final int[][] colorPalette = {{0x00ff0000, 0x00ff0000},{0x00ffffff, 0x00ffffff}};

    
    
    /**
     * Frame counter for the scrolling background, cycling 1 to 100 in drawBackground.
     */
    private int backgroundOffset;
    /**
     * Lines returned by the score fetch; null before and during a fetch and after one that threw,
     * which makes drawHighscoreTable show statusMessages instead.
     */
    private String[] highscores;
    private Transition transition;
    /**
     * Remaining carousel shift in pixels; nonzero while a slide animates, negative after LEFT and
     * positive after RIGHT, and halved toward 0 on each draw.
     */
    private int slideOffset;
    /**
     * Only the score form, midlet and transition are set here; images, font and menuEntries wait
     * for onShow.
     */
    public MainMenuScreen(Sudoku_N60 midlet)
    {
        scoreForm = new ScoreSubmitForm(midlet);
        
        this.midlet = midlet;
        transition = Transition.create(0x88);
    }
    public final void onShow()
    {
        selectedItems = new int[4];
        
        menuEntries = new MenuItem[menuLabels.length];
        for (int i = 0; i < menuEntries.length; ++i)
            menuEntries[i] = new MenuItem(menuLabels[i]);
        
        leftArrowImage = ResourceLoader.loadImage("/graphics/arr-l.png");
        rightArrowImage = ResourceLoader.loadImage("/graphics/arr-r.png");
        arrowImage = ResourceLoader.loadImage("/text/arrow.png");
        
        backgroundImage = ResourceLoader.loadImage("/graphics/mbg0.png");
        titleImage = ResourceLoader.loadImage("/graphics/mtitle.png");
        selectorImage = ResourceLoader.loadImage("/graphics/btn1.png");
        // drawMainMenu and drawHeader pick frames of this image by number, with frame 3 marking
        // the selected row.
        buttonBackground = new ButtonImage("/graphics/btn2.png",0x666666,4);
        levelImages = new Image[4];
        levelTitleImages = new Image[levelImages.length];
        // Files are numbered from 1, so file i goes to index i - 1: l1.png and l1-t.png fill slot
        // 0, l4.png and l4-t.png slot 3.
        for (int i = 1; i <= levelImages.length; ++i)
        {
            levelImages[i - 1] = ResourceLoader.loadImage("/graphics/l" + i + ".png");
            levelTitleImages[i - 1] = ResourceLoader.loadImage("/graphics/l" + i + "-t.png");
        }
        
        // A load failure is only printed; font then keeps its earlier value, which is null after
        // onHide, and every draw method here uses it.
        try
        {
            font = BitmapFont.load("/text/text_N60.fnt", colorPalette);
        }
        catch (IOException error)
        {
            error.printStackTrace();
        }

        /*
         * Initialize the music object.
         */
        if (IntroScreen.music == null)
        {
            // A player left open by IntroScreen is reused. A new one is loaded only when none
            // exists, as after onHide.
            IntroScreen.music = ResourceLoader.loadPlayer("/sound/intro.mid", IntroScreen.music);
        }

        // updateSoundState writes menuEntries[2], so it must come after menuEntries is built
        // above; it also starts or stops the music to match soundEnabled.
        updateSoundState();
    }

    /**
     * Drops this screen's images, font and menu references; onShow must run again before the next
     * paint or key, since the draw and menu code uses them.
     */
    public final void onHide()
    {
        arrowImage = null;
        backgroundImage = null;
        buttonBackground = null;
        selectorImage = null;
        titleImage = null;
        leftArrowImage = null;
        rightArrowImage = null;
        menuEntries = null;
        selectedItems = null;
        
        levelImages = null;
        levelTitleImages = null;

        backgroundImage = null;
        menuEntries = null;
        arrowImage = null;
        font = null;

        // The music is stopped before it is closed, and the shared reference is cleared. The next
        // onShow or updateSoundState then loads a fresh player instead of using a closed one.
        if (IntroScreen.music != null)
        {
            if (IntroScreen.music.getState() == Player.STARTED)
            {
                try
                {
                    IntroScreen.music.stop();
                }
                catch (MediaException error)
                {
                    error.printStackTrace();
                }
            }
            IntroScreen.music.close();
            IntroScreen.music = null;
        }
    }

    private void handleMenuSelectKey(int idx) // idx is the label index taken from menuItemOrder, not the row position
    {
        
        // Cases 1, 3, 4 and 5 record previousState before switching, because drawHeader reads it
        // to title the new screen; case 0 does not, as the level screens draw no header.
        switch (idx)
        {
            case 0: //START GAME
            {
                //set up level screen
                this.state = STATE_LEVEL_SELECT;
                break;
            }
            case 1: //INSTRUCTIONS
            {
                previousState = state;
                // Relies on font, which onShow loads.
                transition.setText(null, font, instructionText[0]);
                this.state = STATE_INSTRUCTIONS;
                break;
            }
            case 2: //SOUND
            {
                toggleSound();
                break;
            }
            case 3: //TOTAL WINS
            {
                previousState = state;
                this.state = STATE_SHOW_TOTAL_WINS;
                break;
            }
            case 4: //GLOBAL SCORECARD
            {
                previousState = state;
                this.state = STATE_SCORECARD_INFO;
                break;
            }
            case 5: //ABOUT
            {
                previousState = state;
                this.state = STATE_ABOUT;
                break;
            }
            case 6: //CONTINUE
            {
                BoardScreen.lastTick = System.currentTimeMillis();
                // Shows the board layer again without markForReset, unlike New Game and the level
                // screens, after refreshing BoardScreen.lastTick to the current time.
                GameCanvas.showLayer(Sudoku_N60.boardScreen, true, false, true);
                break;
            }
            case 7: //MAIN MENU
            {
                // state is set before this layer is shown again, so it returns on the start menu
                // row.
                this.state = STATE_START_MENU;
                Sudoku_N60.boardScreen.hide();
                GameCanvas.showLayer(this, true, false, true);
                break;
            }
            case 8: //EXIT
            {
                try
                {
                    midlet.destroyApp(true);
                }
                catch (MIDletStateChangeException e)
                {
                    e.printStackTrace();
                }
                break;
            }
            case 9://NEW GAME
            {
                System.out.println("dage");
                // Starts a fresh board at the last picked level; with no pick since start-up
                // levelIndex is 0, giving level 1.
                Sudoku_N60.boardScreen.level = levelIndex + 1;
                Sudoku_N60.boardScreen.markForReset();

                Sudoku_N60.boardScreen.hide();
                GameCanvas.showLayer(Sudoku_N60.boardScreen, true, false, true);
        
                break;
            }
        }
    }
    private void handleMenuKey(int key)
    {
        if (key == Canvas.UP || key == '2' || key == Canvas.DOWN || key == '8')
        {
            // menuItemOrder and selectedItems are indexed by state, so this only works while state
            // is STATE_START_MENU (0) or STATE_GAME_MENU (1).
            menuEntries[menuItemOrder[state][selectedItems[state]]].setFocused(false, 4);
            // Adding the row count before stepping keeps the sum non-negative, since Java's %
            // keeps the sign of a negative left side. With 7 rows, UP from row 0 gives 0 + 7 - 1 =
            // 6 and 6 % 7 = 6, the last row; DOWN from 6 gives 6 + 7 + 1 = 14 and 14 % 7 = 0.
            selectedItems[state] += menuItemOrder[state].length;
            selectedItems[state] += (key == Canvas.UP || key == '2') ? -1 : 1;
            selectedItems[state] %= menuItemOrder[state].length;
            menuEntries[menuItemOrder[state][selectedItems[state]]].setFocused(true, 4);
        }
        else if (key == Canvas.FIRE || key == '5')
        {
            // FIRE passes the label index, not the row, so one case handles an item in both menus;
            // SOUND is label 2 in each row.
            handleMenuSelectKey(menuItemOrder[state][selectedItems[state]]);
        }
    }
    /**
     * Routes a key to the handler for the current state; handlers may change state, so the next
     * key and paint go to the new screen.
     */
    public final void handleKey(int key)
    {
        switch(state)
        {
            case STATE_START_MENU:
            case STATE_GAME_MENU:
            {
                handleMenuKey(key);
                break;
            }
            case STATE_SHOW_TOTAL_WINS:
            {
                handleTotalWinsKey(key);
                break;
            }
            case STATE_INSTRUCTIONS:
            {
                handleInstructionsKey(key);
                break;
            }
            case STATE_HIGHSCORE_TABLE:
            {
                handleHighscoreKey(key);
                break;
            }
            case STATE_SUBMIT_PROMPT:
            {
                handleSubmitKey(key);
                break;
            }
            case STATE_COUNTRY_SELECT:
            {
                handleCountryKey(key);
                break;
            }
            case  STATE_SCORECARD_INFO:
            {
            
                fetchGlobalScores(key);
                
                break;
            }
            case STATE_ABOUT:
            {
            
                handleAboutKey(key);
                
                break;
            }
            case STATE_WINS_SUMMARY:
            {
                handleWinsSummaryKey(key);
                break;
            }
            case STATE_LEVEL_SELECT:
            {
                handleLevelKey(key);
                break;
            }
            case STATE_TENNIS_HISTORY:
            {
                handleTennisHistoryKey(key);
                break;
            }
            case STATE_BLANK_SELECT:
            {
                handleBlankNumKey(key);
                break;
            }
        }
        
    }

    /**
     * The background, and outside the level screens the title, are drawn first, then the view for
     * the current state on top.
     */
    public final void paint(Graphics graphics)
    {
        drawBackground(graphics);
        switch (state)
        {
            case STATE_START_MENU:
            case STATE_GAME_MENU:
            {
                drawMainMenu(graphics);
                break;
            }
            case STATE_SHOW_TOTAL_WINS:
            {
                drawTotalWins(graphics);
                break;
            }
            case STATE_HIGHSCORE_TABLE:
            {
                drawHighscoreTable(graphics);
                break;
            }
            case STATE_SUBMIT_PROMPT:
            {
                drawSubmitPrompt(graphics);
                break;
            }
            case STATE_COUNTRY_SELECT:
            {
                drawCountrySelect(graphics);
                break;
            }
            case STATE_INSTRUCTIONS:
            {
                drawInstructions(graphics);
                break;
            }
            case  STATE_SCORECARD_INFO:
            {
            
                drawScorecardInfo(graphics);
                
                break;
            }
            case STATE_ABOUT:
            {
            
                drawAboutScreen(graphics);
                
                break;
            }
            case STATE_WINS_SUMMARY:
            {
                drawWinsSummary(graphics);
                break;
            }
            
            case STATE_LEVEL_SELECT:
            {
                drawLevelSelect(graphics);
                break;
            }
            case STATE_TENNIS_HISTORY:
            {
                drawTennisHistory(graphics);
                break;
            }
            case STATE_BLANK_SELECT:
            {
                drawBlankNumSelect(graphics);
                break;
            }
        }
    }
    

    private void drawMainMenu(Graphics graphics)
    {
        // The in-game menu sits 35 pixels lower. Row i is at y = 70 + 20i plus that offset, so row
        // 3 is at 130 in the start menu and 165 in the in-game menu.
        int selectedItemOffset=0;
        
        if(state==STATE_GAME_MENU)
        {
            selectedItemOffset=35;
            
        }
        font.setPalette(1);
        font.widthScale = 1 ;
        for (int i = 0; i < menuItemOrder[state].length; ++i)
        {
            // A nonzero animation value picks a button frame: positive values map to frame 4 -
            // value and negative ones to -value - 1, so 1..4 give frames 3..0 and -1..-4 give
            // frames 0..3. Only an entry at rest that is highlighted or selected gets frame 3 plus
            // the selector image.
            if (menuEntries[menuItemOrder[state][i]].animation > 0)
            {
                graphics.drawImage(buttonBackground.getFrame(4 - menuEntries[menuItemOrder[state][i]].animation), 88, selectedItemOffset + 70 + i * 20, Graphics.TOP | Graphics.HCENTER);
            }
            else if (menuEntries[menuItemOrder[state][i]].animation < 0)
            {
                graphics.drawImage(buttonBackground.getFrame(-menuEntries[menuItemOrder[state][i]].animation - 1), 88, selectedItemOffset + 70 + i * 20, Graphics.TOP | Graphics.HCENTER);
            }
            else if (menuEntries[menuItemOrder[state][i]].highlighted || i == selectedItems[state])
            {
                graphics.drawImage(buttonBackground.getFrame(3), 88, selectedItemOffset + 70 + i * 20, Graphics.TOP | Graphics.HCENTER);
                graphics.drawImage(selectorImage, 88, selectedItemOffset-1 + 70 + i * 20, Graphics.TOP | Graphics.HCENTER);
            }
            else
            {
                graphics.drawImage(buttonBackground.getFrame(0), 88, selectedItemOffset + 70 + i * 20, Graphics.TOP | Graphics.HCENTER);
            }
            // Label text starts 3 pixels below the button top, centred at x 88 with anchor 17,
            // which is Graphics.TOP | Graphics.HCENTER.
            menuEntries[menuItemOrder[state][i]].draw(graphics, font, 88, selectedItemOffset + 2 + 1 + 70 + i * 20, 17);
        }
    }
    /**
     * Draws the menu item that opened an info screen as a highlighted title button, using
     * previousState and that menu's current selection.
     */
    private void drawHeader(Graphics graphics)
    {
        graphics.drawImage(buttonBackground.getFrame(3), 88, 70, Graphics.TOP | Graphics.HCENTER);
        graphics.drawImage(selectorImage, 88, 69, Graphics.TOP | Graphics.HCENTER);
        font.setPalette(1);
        font.drawString(graphics, menuLabels[menuItemOrder[previousState][selectedItems[previousState]]], 88, 70 + 3, 17);
    }
    /**
     * One row per letter in regionLetters, in the same order, each ending with "other"; rows 22
     * and 23 hold only "other". The country handlers assume both arrays have the same length, 26.
     */
    private static final String[][] countriesByRegion = {
            {"Algeria", "Argentina", "Armenia", "Australia", "Austria", "Azerbaijan", "other"},
            {"Bahrain", "Bangladesh", "Belgium", "Bolivia", "Bosnia", "Botswana", "Brazil", "Brunei", "Bulgaria", "other"},
            {"Cambodia", "Canada", "Chile", "China", "Colombia", "Croatia", "Cuba", "Cyprus", "Czech Republic", "other"},
            {"Denmark", "other"},
            {"Ecuador", "Egypt", "Estonia", "Ethiopia", "other"},
            {"Finland", "France", "other"},
            {"Germany", "Ghana", "Greece", "other"},
            {"Hong Kong", "Hungary", "other"},
            {"India", "Indonesia", "Iran", "Ireland", "Israel", "Italy", "other"},
            {"Jamaica", "Japan", "Jordan", "other"},
            {"Kazakhstan", "Kenya", "Kuwait", "other"},
            {"Latvia", "Lebanon", "Libya", "Lithuania", "other"},
            {"Macao", "Macedonia", "Malaysia", "Mauritius", "Mexico", "Morocco", "other"},
            {"Namibia", "Nepal", "Netherlands", "New Zealand", "Nigeria", "Norway", "other"},
            {"Oman", "other"},
            {"Pakistan", "Paraguay", "Peru", "Philippines", "Poland", "Portugal", "other"},
            {"Qatar", "other"},
            {"Romania", "Russia", "other"},
            {"Saudi Arabia", "Serbia", "Singapore", "Slovakia", "Slovenia", "South Africa", "Spain", "Sri Lanka", "Sweden", "Switzerland", "Syria", "other"},
            {"Taiwan", "Tanzania", "Thailand", "Turkey", "other"},
            {"Uganda", "Ukraine", "United Arab Emirates", "United Kingdom", "United States", "Uruguay", "other"},
            {"Venezuela", "Vietnam", "other"},
            {"other"},
            {"other"},
            {"Yemen", "other"},
            {"Zambia", "Zimbabwe", "other"},
    };
    private static final String[] regionLetters = {"a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z"};
    /**
     * Letter and country picked on the country screen; countryIndex goes back to 0 on every letter
     * change, as the new row may be shorter.
     */
    private int regionIndex;
    private int countryIndex;
    private void drawCountrySelect(Graphics graphics)
    {
        font.draw(graphics, "select your country".toUpperCase(), 88, 70, 17, 0xffffffff);
        // Only 15 of the 26 letters fit. Up to letter 14 the strip shows letters 0 to 14 with the
        // selection in place; past that the strip scrolls so the selection stays in the last slot.
        // For regionIndex 20, slot i shows letter i + 6, so letters 6 to 20 appear and slot 14 is
        // red.
        for (int i = 0; i < 15; ++i)
        {
                if(regionIndex<15)
                {

                    if (i == regionIndex)
                    {
                        font.setPalette(0);
                    }
                    else
                    {
                        font.setPalette(1);
                    }
                    // Slots are 10 pixels apart from x 18, so slot 14 is at x 158.
                    font.drawString(graphics, regionLetters[i], 18 + i * 10, 90, 17);
                }
                else
                {
                    if (i == 14)
                    {
                        font.setPalette(0);
                    }
                    else
                    {
                        font.setPalette(1);
                    }
                    font.drawString(graphics, regionLetters[i + (regionIndex-14)], 18 + i * 10, 90, 17);

                }
        }
        // Countries of the current letter are listed 10 pixels apart from y 110, the one at
        // countryIndex in palette 0 (red).
        for (int i = 0; i < countriesByRegion[regionIndex].length; ++i)
        {
            if (i == countryIndex)
            {
                font.setPalette(0);
            }
            else
            {
                font.setPalette(1);
            }
            font.drawString(graphics, countriesByRegion[regionIndex][i], 88, 110 + 10 * i, 17);
        }
    }

    private void handleCountryKey(int key)
    {
        switch (key)
        {
            case Canvas.UP : case '2' :
            {
                // Both axes wrap: UP from the first country goes to the last, DOWN from the last
                // to 0, LEFT from a to z and RIGHT from z to a.
                countryIndex = countryIndex <= 0 ? countryIndex + (countriesByRegion[regionIndex].length - 1) : countryIndex - 1;
                break;
            }
            case Canvas.DOWN : case '8' :
            {
                countryIndex = countryIndex >= countriesByRegion[regionIndex].length - 1 ? 0 : countryIndex + 1;
                break;
            }
            case Canvas.LEFT : case '4' :
            {
                regionIndex = regionIndex <= 0 ? regionIndex + (regionLetters.length - 1) : regionIndex - 1;
                countryIndex = 0;
                break;
            }
            case Canvas.RIGHT : case '6' :
            {
                regionIndex = regionIndex >= regionLetters.length - 1 ? 0 : regionIndex + 1;
                countryIndex = 0;
                break;
            }
            case Canvas.FIRE : case '5' : 
            {
                // Stores the chosen country on the midlet class and puts the score form on the
                // display in place of this canvas; the form got its score in handleSubmitKey.
                Sudoku_N60.country = countriesByRegion[regionIndex][countryIndex];
                Display.getDisplay(midlet).setCurrent(scoreForm);
            
                break;
            }
        }
    }

    /**
     * Flips the shared flag and lets updateSoundState set the label and music; only the sound menu
     * item calls it.
     */
    private void toggleSound()
    {
        Sudoku_N60.soundEnabled = ! Sudoku_N60.soundEnabled;
        updateSoundState();
    }

    /**
     * Needs menuEntries, so it may run only between onShow and onHide.
     */
    public final void updateSoundState()
    {
        // soundEnabled true means sound is on. The label names the action the item will take, so
        // it reads "SOUND OFF" while music can play.
        if (Sudoku_N60.soundEnabled)
        {
            menuEntries[2].label = "Sound OFF".toUpperCase();
            menuLabels[2] = "Sound OFF".toUpperCase();

            if (IntroScreen.music == null)
            {
                IntroScreen.music = ResourceLoader.loadPlayer("/sound/intro.mid", IntroScreen.music);
                IntroScreen.music.setLoopCount(-1);
            }

            // After stop() a Player falls back to PREFETCHED, so this branch also resumes the
            // music when sound is switched back on. The loop count is set here, because a player
            // loaded by onShow or IntroScreen may not have it.
            if (IntroScreen.music.getState() == Player.PREFETCHED)
            {
                try
                {
                    IntroScreen.music.setLoopCount(-1);
                    IntroScreen.music.start();
                }
                catch (MediaException error)
                {
                    error.printStackTrace();
                }
            }
        }
        else
        {
            menuEntries[2].label = "Sound ON".toUpperCase();
            menuLabels[2] = "Sound ON".toUpperCase();

            // Switching off only stops the player and keeps it open, so switching on again resumes
            // it through the PREFETCHED branch above without reloading.
            if (IntroScreen.music != null)
            {
                if (IntroScreen.music.getState() == Player.STARTED)
                {
                    try
                    {
                        IntroScreen.music.stop();
                    }
                    catch (MediaException error)
                    {
                        error.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Draws the header, then the text handed to transition when Instructions was chosen.
     */
    private void drawInstructions(Graphics graphics)
    {
        
        drawHeader(graphics);
        font.setPalette(1);
        transition.draw(graphics, font, 88, 100, 17, 1);

    }
    /**
     * Returns to the start menu, the only menu listing Instructions, and clears scrollOffset.
     */
    private void handleInstructionsKey(int key)
    {
        if (key == Canvas.FIRE || key== '5') 
        {
            this.state=STATE_START_MENU;
            scrollOffset = 0;
        }
    }

    private void drawAboutScreen(Graphics graphics)
    {
        drawHeader(graphics);
        font.setPalette(1);
        font.drawString(graphics, "Did you know that Fugu", 88, 93, 17);
        font.drawString(graphics, "is a delicacy? Now", 88, 106, 17);
        font.drawString(graphics, "experience the same heart", 88, 119, 17);
        font.drawString(graphics, "pounding but yet deliciously", 88, 132, 17);
        font.drawString(graphics, "prepared menu of games", 88, 145, 17);
        font.drawString(graphics, "@ www.kestrelsoft.example. ", 88, 158, 17);
        font.drawString(graphics, "What r u waiting for?", 88, 171, 17);
        font.drawString(graphics, "Get Hooked!", 88, 184, 17);

    }
    /**
     * Only Canvas.FIRE returns to the start menu; the '5' key accepted on other screens does
     * nothing here.
     */
    private void handleAboutKey(int key)
    {
        if (key == Canvas.FIRE) 
        {
            this.state=STATE_START_MENU;
        }
    }

    private void drawTennisHistory(Graphics graphics)
    {
        font.setPalette(1);
        font.drawString(graphics, "Unknown to most, tennis traces", 88, 45, 17);
        font.drawString(graphics, "back its roots to a prehistoric", 88, 63, 17);
        font.drawString(graphics, "age. Our early ancestors, not", 88, 81, 17);
        font.drawString(graphics, "known for their table manners,", 88, 99, 17);
        font.drawString(graphics, "played tennis to settle disputes", 88, 117, 17);
        font.drawString(graphics, "involving dinner, with the winner", 88, 135, 17);
        font.drawString(graphics, "being awarded a giant T-Rex steak.", 88, 153, 17);
        font.drawString(graphics, "Matches were tough and played", 88, 171, 17);
        font.drawString(graphics, "under extreme conditions and", 88, 189, 17);        
        font.drawString(graphics, "disputes with the match referee", 88, 207, 17);        
        font.drawString(graphics, "generally ending with the player", 88, 225, 17);        
        font.drawString(graphics, "being eaten (the referee's were", 88, 243, 17);        
        font.drawString(graphics, "meat eating dinosaurs)", 88, 261, 17);        

    }
    /**
     * FIRE goes to the level carousel rather than to a menu.
     */
    private void handleTennisHistoryKey(int key)
    {
        if (key == Canvas.FIRE || key== '5') 
        {
            this.state=STATE_LEVEL_SELECT;
        }
    }

    /**
     * The footer puts star for continue on the left and hash for back on the right, matching the
     * keys fetchGlobalScores accepts.
     */
    private void drawScorecardInfo(Graphics graphics)
    {
        drawHeader(graphics);
        font.setPalette(1);
        font.drawString(graphics, "Retrieval of Global", 88, 105, 17);
        font.drawString(graphics, "Scorecard will depend", 88, 120, 17);
        font.drawString(graphics, "carrier networks and", 88, 135, 17);
        font.drawString(graphics, "handset compatibility.", 88, 150, 17);

        font.drawString(graphics, "Continue(*)", 10, 188, Graphics.TOP|Graphics.LEFT);
        font.drawString(graphics, "Back(#)", 176-10, 188, Graphics.TOP|Graphics.RIGHT);

    }
    /**
     * '*' or key code -6 starts the fetch and shows the table at once; '#' or key code -7 goes
     * back to the start menu. Other keys are ignored.
     */
    private void fetchGlobalScores(int key)
    {
        switch (key)
        {
            case -6: case '*':
            {
                statusMessages = new String[]{
                    "Please wait while ",
                    "retrieving online scores...",
                };
                // fetchLines runs in a thread of its own, so the table screen shows the wait
                // message until it returns. If highscores is null, it shows statusMessages.
                highscores = null;
                new Thread()
                {
                    public void run()
                    {
                        try
                        {
                            highscores = ResourceLoader.fetchLines(
                                    "http://www.kestrelsoft.example/backend/globalhighscore1.asp?game=Sudoku&name_uni="+ ScoreSubmitForm.urlEncode(String.valueOf(Sudoku_N60.playerName)) + "&email=" + ScoreSubmitForm.urlEncode(String.valueOf(Sudoku_N60.playerEmail)),
                                    "~~"
                                    );
                        }
                        catch (IOException error)
                        {
                            error.printStackTrace();
                        }
                        // shown only when no scores came back
                        statusMessages = new String[]{
                            "Couldn't retrieve",
                            "data from the server.",
                        };
                    }
                }.start();
                
                state = STATE_HIGHSCORE_TABLE;
                break;
            }
            case -7  :
            case '#' :
            {
                state = STATE_START_MENU;
                break;
            }
        }
    }
    private void drawTotalWins(Graphics graphics)
    {   
        font.drawString(graphics, "Total Wins".toUpperCase(), 88, 70, 17);
        font.setPalette(1);
        font.drawString(graphics, Sudoku_N60.totalWins+"", 88, 150, 17);

    }
    private void handleTotalWinsKey(int key)
    {
        if (key == Canvas.FIRE || key== '5') 
        {
            this.state = STATE_START_MENU;
        }
    }

    private void drawHighscoreTable(Graphics graphics)
    {
        font.setPalette(1);
        if (highscores != null)
        {
            drawHeader(graphics);
            // Draws a white 140 by 100 box at (18, 100) and fills it black 2 pixels in, leaving a
            // white frame.
            graphics.setColor(0x00ffffff);
            graphics.fillRect(18, 100, 140, 100);
            graphics.setColor(0x00000000);
            graphics.fillRect(20, 102, 136, 96);
            graphics.setColor(0x00ffffff);
            
            // Five rows are drawn starting at scrollOffset, which stays in 0 to 5. A row past the
            // end of highscores, or a null entry, skips its text but keeps its divider line.
            for (int i = 0; i < 5; ++i)
            {
                // With scrollOffset 2 the five rows show highscores[2] to highscores[6]; dividers
                // sit 6 pixels above each text line.
                if(scrollOffset + i < highscores.length && highscores[scrollOffset + i]!=null)
                    font.drawString(graphics, highscores[scrollOffset + i], 88, 122 + 17 * i, 17);
                graphics.drawLine( 22 , 116 + 17 * i, 153, 116 + 17 * i);
            }
            
            font.drawString(graphics, "Name", 70, 107, 17);
            font.drawString(graphics, "Score", 123, 107, 17);
            font.drawString(graphics, "No", 35, 107, 17);
          
            }
        else
        {
            // statusMessages first holds the wait lines and, once the fetch thread ends, the
            // failure lines.
            for (int i = 0; i < statusMessages.length; ++i)
            {
                font.drawString(graphics, statusMessages[i], 88, 110 + 15 * i, 17);
            }
        }
    }
    /**
     * FIRE returns to the start menu (state 0) and resets the scroll; UP and DOWN move
     * scrollOffset by one within 0 to 5, whatever the number of lines fetched.
     */
    private void handleHighscoreKey(int key)
    {
        if (key == Canvas.FIRE || key == '5')
        {
            state = 0;
            scrollOffset = 0;
        }
        else if (key == Canvas.UP || key == '2')
        {
            if (scrollOffset > 0)
            {
                --scrollOffset;
            }
        }
        else if (key == Canvas.DOWN || key == '8')
        {
            if (scrollOffset < 5)
            {
                ++scrollOffset;
            }
        }
    }
    /**
     * Draws a fixed "SUBMIT YOUR SCORE" title in the same button style as drawHeader.
     */
    private void drawSubmitPrompt(Graphics graphics)
    {
        graphics.drawImage(buttonBackground.getFrame(3), 88, 70, Graphics.TOP | Graphics.HCENTER);
        graphics.drawImage(selectorImage, 88, 69, Graphics.TOP | Graphics.HCENTER);
        font.setPalette(1);
        font.drawString(graphics, "SUBMIT YOUR SCORE", 88, 70 + 3, 17);
        font.setPalette(1);
        font.drawString(graphics, "Submit your score to", 88, 95, 17);
        font.drawString(graphics, "compete with gamers all", 88, 110, 17);
        font.drawString(graphics, "round the globe. (This", 88, 125, 17);
        font.drawString(graphics, "feature will depend on", 88, 140, 17);
        font.drawString(graphics, "carrier networks and", 88, 155, 17);
        font.drawString(graphics, "handset compatibility.", 88, 170, 17);
        font.drawString(graphics, "Yes(*)", 10, 188, Graphics.TOP|Graphics.LEFT);
        font.drawString(graphics, "No(#)", 176-10, 188, Graphics.TOP|Graphics.RIGHT);
    }
    /**
     * '#' or key code -7 declines and returns to the start menu; '*' or key code -6 accepts and
     * opens the country screen.
     */
    private void handleSubmitKey(int key)
    {
        if (key == '#' || key==-7) 
        {
            // Both answers pass Sudoku_N60.totalWins to the form. Only acceptance goes on to country
            // selection, whose FIRE then shows scoreForm.
            this.scoreForm.setScore(false, Sudoku_N60.totalWins);
            this.state = STATE_START_MENU;
        }
        else if (key == '*' || key==-6) 
        {
            this.scoreForm.setScore(true, Sudoku_N60.totalWins);
            this.state = STATE_COUNTRY_SELECT;
        }
    }
    /**
     * While slideOffset is nonzero, the previous, current and next level images slide through a
     * clipped window, each frame removing half the rest. From 120: 60, 30, 15, 8, 4, 2, 1, then 0
     * as 1 >> 1 is 0. From -120: -60, -30, -15, -7, -3, -1, then 0, because -1 >> 1 stays -1 and
     * subtracting it gives 0.
     */
    private void drawLevelSelect(Graphics graphics)
    {
        if (slideOffset != 0)
        {
            // x is (176 - width) >> 1, since - binds tighter than >>, which centres the window on
            // the 176-pixel screen; the padding 20 matches the 20 added to slideOffset in
            // handleLevelKey.
            drawSlidingImages(graphics, pickCarouselImages(levelImages, levelIndex), 176 - levelImages[levelIndex].getWidth() >> 1, 10, levelImages[levelIndex].getWidth(), levelImages[levelIndex].getHeight(), 20);
            if ((slideOffset >> 1) != 0)
            {
                slideOffset -= slideOffset >> 1;
            }
            else
            {
                slideOffset = 0;
            }
        }
        else
        {
                graphics.drawImage(levelImages[levelIndex], 88, 10, Graphics.TOP | Graphics.HCENTER);
        }
        // The level title appears under the image only once the slide has ended.
        if (slideOffset == 0)
             graphics.drawImage(levelTitleImages[levelIndex], 88, 15 + levelImages[levelIndex].getHeight(), Graphics.TOP | Graphics.HCENTER);
        // Four squares 22 pixels apart from x 47 mark the levels, the current one filled red.
        for (int i = 0; i < 4; ++i)
        {
                if (i == levelIndex)
                {
                    graphics.setColor(0x00ff0000);
                    graphics.fillRect(47 + i * 22, 178, 15, 15);
                }
                graphics.setColor(0x00ffffff);
                graphics.drawRect(47 + i * 22, 178, 15, 15);
        }
        // The arrows sit 10 pixels outside the image edges, and each moves outward by 0 or 1 pixel
        // per frame from the low bit of nextInt, which makes them twitch.
        graphics.drawImage(leftArrowImage, 78 - (levelImages[levelIndex].getWidth() >>1) - (ResourceLoader.random.nextInt() & 1), 10 + (levelImages[levelIndex].getHeight() >> 1), Graphics.VCENTER | Graphics.RIGHT);
        graphics.drawImage(rightArrowImage, 98 + (levelImages[levelIndex].getWidth() >> 1)+ (ResourceLoader.random.nextInt() & 1), 10 + (levelImages[levelIndex].getHeight() >> 1), Graphics.VCENTER | Graphics.LEFT);
    }
    /**
     * FIRE is ignored while a slide runs, so a level is picked only once the image has settled.
     */
    private void handleLevelKey(int key)
    {
        if (key == Canvas.FIRE || key == '5')
        {
            if (slideOffset != 0)
            {
                
            }
            else
            {
                // Entries 0 to 2 start the board at once as levels 1 to 3; the fourth opens the
                // blank-count screen, whose FIRE starts level 4.
                if (levelIndex != 3)
                {
                    Sudoku_N60.boardScreen.level = levelIndex + 1;
                    Sudoku_N60.boardScreen.markForReset();
                    GameCanvas.showLayer(Sudoku_N60.boardScreen, true, false, true);
                }
                else
                {
                    //blank num
                    this.state = STATE_BLANK_SELECT;
                }
            }
        }
        else if (key == Canvas.LEFT || key == '2')
        {
            if (slideOffset == 0)
            {
            // Sliding left starts at -(width + 20), which puts the old image, now third in the
            // carousel, in the window; the row then moves right until the new current image is
            // centred. With a 100-pixel image that is -120. The index wraps, so LEFT from 0 gives
            // 3.
            slideOffset = -levelImages[levelIndex].getWidth() - 20;
            levelIndex = (levelIndex + levelImages.length - 1) % levelImages.length;
            }
        }
        else if (key == Canvas.RIGHT || key == '4')
        {
            if (slideOffset == 0)
            {
                // Sliding right starts at width + 20, which puts the old image, now first in the
                // carousel, in the window; the row then moves left. RIGHT from 3 wraps to 0.
                slideOffset = levelImages[levelIndex].getWidth() + 20;
                levelIndex = (levelIndex + 1) % levelImages.length;
            }
        }
    }

    private void drawBlankNumSelect(Graphics graphics)
    {
        if (slideOffset != 0)
        {
            drawSlidingImages(graphics, pickCarouselImages(levelImages, levelIndex), 176 - levelImages[levelIndex].getWidth() >> 1, 10, levelImages[levelIndex].getWidth(), levelImages[levelIndex].getHeight(), 20);
            if ((slideOffset >> 1) != 0)
            {
                slideOffset -= slideOffset >> 1;
            }
            else
            {
                slideOffset = 0;
            }
        }
        else
        {
                graphics.drawImage(levelImages[levelIndex], 88, 10, Graphics.TOP | Graphics.HCENTER);
        }

        // Shows the prompt under the current level image and a 70 by 20 box 30 pixels lower
        // holding blankCounts[3].
        font.drawString(graphics, "Set Blank Num(30 - 52):", 88, 15 + levelImages[levelIndex].getHeight() , Graphics.TOP | Graphics.HCENTER);
            
                    graphics.setColor(0x00ffffff);
                  graphics.drawRect( 53, 15 + levelImages[levelIndex].getHeight() +30, 70, 20);
                  // settings slot 3 holds the number of blank cells
                  font.drawString(graphics, GameSettings.blankCounts[3]+"", 88, 15 + levelImages[levelIndex].getHeight() +40, Graphics.HCENTER|Graphics.VCENTER);
                  // The arrow above the box is hidden at the lower bound 30 and the one below it
                  // at the upper bound 52, matching the limits in handleBlankNumKey.
                  if(GameSettings.blankCounts[3]!= 30)
                      ResourceLoader.drawArrow(graphics,88,15+levelImages[levelIndex].getHeight() +30-2 ,33,0, arrowImage);
                  if(GameSettings.blankCounts[3]!= 52)
                      ResourceLoader.drawArrow(graphics,88,15+levelImages[levelIndex].getHeight() + 52, 17, 1, arrowImage);
    }
        /**
         * Uses only static state. UP lowers and DOWN raises GameSettings.blankCounts[3] by one
         * within 30 to 52, so UP at 30 leaves 30. FIRE starts the board at levelIndex + 1, which
         * is 4 when this screen is opened from the fourth carousel entry.
         */
        private static void handleBlankNumKey(int key)
    {
        if (key == Canvas.FIRE || key == '5')
        {
                    Sudoku_N60.boardScreen.level = levelIndex + 1;
                    Sudoku_N60.boardScreen.markForReset();
                    GameCanvas.showLayer(Sudoku_N60.boardScreen, true, false, true);
        }
        else if (key == Canvas.UP || key == '2')
        {
            if (GameSettings.blankCounts[3]>30)
            GameSettings.blankCounts[3]--;
        }
        else if (key == Canvas.DOWN || key == '8')
        {
            if (GameSettings.blankCounts[3]< 52)
            GameSettings.blankCounts[3]++;
        }
    }
    /**
     * Draws the same wins heading and count as drawTotalWins.
     */
    private void drawWinsSummary(Graphics graphics)
    {
        font.drawString(graphics, "Total Wins".toUpperCase(), 88, 70, 17);
        font.setPalette(1);
        font.drawString(graphics, Sudoku_N60.totalWins+"", 88, 150, 17);

    }
    /**
     * FIRE leads to the score submission prompt rather than back to a menu.
     */
    private void handleWinsSummaryKey(int key)
    {
        if (key == Canvas.FIRE || key == '5') 
        {
            this.state = STATE_SUBMIT_PROMPT;
        }
    }

    /**
     * Clips to the window of one image at (x, y), draws the three-image row shifted by
     * slideOffset, then restores the caller's clip so later drawing is not cut off. The row starts
     * one image plus padding left of x, so at slideOffset 0 the middle image fills the window.
     */
    private void drawSlidingImages(Graphics graphics, Image[] images, int x, int y, int width, int height, int paddingWidth)
    {
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        graphics.setClip(x, y, width, height);
        drawImageRow(graphics, images, x - images[0].getWidth() - paddingWidth + slideOffset, y, paddingWidth, Graphics.TOP);
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Lays images left to right from x, each paddingWidth after the previous one's right edge:
     * with widths 100 and padding 20 the left edges are x, x + 120 and x + 240. LEFT is added to
     * the caller's vertical anchor.
     */
    private static void drawImageRow(Graphics graphics, Image[] images, int x, int y, int paddingWidth, int anchor)
    {
        int offset = 0;
        for (int i = 0; i < images.length; ++i)
        {
            graphics.drawImage(images[i], x + offset + i * paddingWidth, y, anchor | Graphics.LEFT);
            offset += images[i].getWidth();
        }
    }

    /**
     * Returns the previous, given and next images with wraparound; adding the length before
     * subtracting keeps the index non-negative, so index 0 of four gives 3, 0, 1.
     */
    private static Image[] pickCarouselImages(Image[] images, int index)
    {
        return new Image[]
                {
                    images[(index + images.length - 1) % images.length],
                    images[index],
                    images[(index + 1) % images.length],
                };
    }

    /**
     * Clears the 176 by 208 screen, then draws three copies of one background image drifting down
     * and left, about 2.28 pixels left per pixel down.
     */
    private void drawBackground(Graphics graphics)
    {
        graphics.setColor(0x00000000);
        graphics.fillRect(0, 0, 176, 208);
        // The offset runs 1 to 100. Copies are 228 apart in x and 100 in y, so after 100 frames
        // each copy lands where the next began: the second starts at (98, -100) and reaches (98 -
        // 228, 0) = (-130, 0), the first copy's start, and the reset to 0 shows no jump.
        backgroundOffset++;
        graphics.drawImage(backgroundImage, -130 - ((backgroundOffset * 228) / 100), backgroundOffset, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(backgroundImage, 98-((backgroundOffset*228)/100), -100 + backgroundOffset, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(backgroundImage, 326-((backgroundOffset*228)/100), -200 + backgroundOffset, Graphics.LEFT | Graphics.TOP);
        if (backgroundOffset == 100)
        {
            backgroundOffset = 0;
        }
        {
            // The title is skipped on the level and blank-count screens, where the level image is
            // drawn at the top.
            if (state == STATE_LEVEL_SELECT || state==STATE_BLANK_SELECT)
            {
            }
            else
                graphics.drawImage(titleImage, 88, 5, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * Returns the inherited state so other classes can tell which screen is showing.
     */
    public final int getState()
    {
            return state;
    }
}
