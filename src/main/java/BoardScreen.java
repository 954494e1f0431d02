/*
 * Runs the game screen: it draws a 9x9 board from a GameSettings puzzle, moves a cursor, takes
 * digit, hint and erase keys, and plays the end-of-game sequence. The state field selects the
 * mode: 0 is play, 4 a yes/no prompt, 1 a bar animation with the cursor sweeping the cells, 2 the
 * blinking win or lose picture, and 3 blinking hint cells. handleKey changes state on key presses,
 * while paint advances animFrame once per call, so animation speed follows the paint rate. onShow
 * loads every image and font that paint uses and onHide drops them, so paint needs onShow first.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BoardScreen extends AbstractLayer {

    private GameSettings settings;
    /**
     * Level number starting at 1. It picks the resource folder, so level 1 reads from
     * /graphics/l1/, and newGame passes it to generate minus one.
     */
    public int level = 1;

    /**
     * Play time in milliseconds. It grows by the gap between paints, but only in states 0 and 3.
     * The static lastTick holds the time of the last such paint and is reset in onShow and after a
     * "no" on the prompt, so time spent paused is not counted.
     */
    public long elapsedTime;
    public static long lastTick;

    /**
     * Two palettes handed to BitmapFont.load. paint switches the text font between index 0 and
     * index 1 with setPalette.
     */
    private static final int[][] colors = {{0xffffff, 0},
    {0xff0000, 0}};
    //cursor positions
    private static final int[][] cellPositions = {
        {   13, 28}, {  31, 28}, {  50, 28}, {  70, 28}, {  88, 28}, {  107, 28}, { 127, 28}, { 145, 28}, { 163, 28},
        {   13, 46}, {  31, 46}, {  50, 46}, {  70, 46}, {  88, 46}, {  107, 46}, { 127, 46}, { 145, 46}, { 163, 46},
        {   13, 64}, {  31, 64}, {  50, 64}, {  70, 64}, {  88, 64}, {  107, 64}, { 127, 64}, { 145, 64}, { 163, 64},
        {   13, 84}, {  31, 84}, {  50, 84}, {  70, 84}, {  88, 84}, {  107, 84}, { 127, 84}, { 145, 84}, { 163, 84},
        {   13, 102}, {  31, 102}, {  50, 102}, {  70, 102}, {  88, 102}, {  107, 102}, { 127, 102}, { 145, 102}, { 163, 102},
        {   13, 120}, {  31, 120}, {  50, 120}, {  70, 120}, {  88, 120}, {  107, 120}, { 127, 120}, { 145, 120}, { 163, 120},
        {   13, 141}, {  31, 141}, {  50, 141}, {  70, 141}, {  88, 141}, {  107, 141}, { 127, 141}, { 145, 141}, { 163, 141},
        {   13, 158}, {  31, 158}, {  50, 158}, {  70, 158}, {  88, 158}, {  107, 158}, { 127, 158}, { 145, 158}, { 163, 158},
        {   13, 177}, {  31, 177}, {  50, 177}, {  70, 177}, {  88, 177}, {  107, 177}, { 127, 177}, { 145, 177}, { 163, 177},
    };

    //layer objects
    private Image background;
    private GlyphFont givenFont;
    private GlyphFont correctFont;
    private GlyphFont pencilFont;
    private Image cursorImage;

    //lose - win animation
    private Image barBackground;
    private Image bar;
    private Image barText;
    private Image loseImage;
    private Image winImage;
    private Image yesImage;
    private Image noImage;
    
    private BitmapFont textFont;

    /**
     * Frame counter for the animated states: it counts down from 80 in state 1, counts up in state
     * 2, and counts down to 0 in state 3.
     */
    public int animFrame;

    /**
     * Board cell under the cursor, from 0 to 80. Cells are numbered row by row, the same order as
     * cellPositions, so index = row*9 + column.
     */
    private int cursorIndex;
    /**
     * Set by markForReset. The next onShow then starts a new game instead of resuming the current
     * one.
     */
    private boolean needsReset;
    /**
     * Recomputed by every drawBoard call. It is read by the result picture in state 2 and by the
     * win count in handleKey.
     */
    private boolean solved;    
    /**
     * Marks the highlighted prompt choice: true for yes, false for no.
     */
    private boolean confirmSelected;
    private int gameId;

    public BoardScreen() {
        // The constructor makes no puzzle. newGame only runs from onShow after markForReset.
        settings = new GameSettings();
    }

    private void newGame()  {
        state = 0;
        elapsedTime = 0;

        // Masking with 0x7fffff keeps the low 23 bits, so the id is between 0 and 8388607 and
        // never negative.
        gameId = ResourceLoader.random.nextInt() & 0x7fffff;

        settings.reset();
        settings.generate(level - 1);       
    }

    public final void onShow() {
        if( needsReset ) {
            newGame();
            needsReset = false;
        }
        // Restarting the tick here keeps the time spent while the layer was hidden out of
        // elapsedTime.
        lastTick = System.currentTimeMillis();
        //load level resources
        loadLevelImages();

        //load common resources
        try {            
            // A failed load is only printed, and textFont keeps its previous value, which is null
            // after onHide.
            textFont = BitmapFont.load( "/text/text_N60.fnt", colors );
        }
        catch( IOException ioe ) {
            ioe.printStackTrace();
        }

        ResourceLoader.loadImage( "/graphics/select.png" );
        barBackground = ResourceLoader.loadImage("/graphics/barbg.png");
        bar = ResourceLoader.loadImage("/graphics/bar.png");
        barText = ResourceLoader.loadImage( "/graphics/bartxt.png");
        loseImage = ResourceLoader.loadImage( "/graphics/go-lose.png");
        winImage = ResourceLoader.loadImage( "/graphics/go-win.png" );
        yesImage = ResourceLoader.loadImage( "/graphics/yes.png");
        noImage = ResourceLoader.loadImage( "/graphics/no.png");
    }

    private void loadLevelImages() {
        // Each level has its own folder; for level 2 the background comes from
        // /graphics/l2/bg.png.
        background = ResourceLoader.loadImage( "/graphics/l" + level + "/bg.png");
        givenFont = new GlyphFont( "/graphics/l" + level + "/font1.png", 10, 13 );
        correctFont = new GlyphFont( "/graphics/l" + level + "/font2.png", 10, 13 );
        pencilFont = new GlyphFont( "/graphics/l" + level + "/font3.png", 10, 13 );
        cursorImage = ResourceLoader.loadImage( "/graphics/l" + level + "/cursor.png" );
    }

    /**
     * Draws the background and then every cell in the order of cellPositions, which has 81
     * entries, so puzzle.length must not exceed 81. solved starts true and turns false at any cell
     * that falls back to entries and fails isCorrect. A cell whose fallback drawGlyph also throws
     * is left showing only the background.
     */
    private void drawBoard( Graphics graphics ) {
        solved = true;
        graphics.drawImage( background, 0, 0, Graphics.LEFT | Graphics.TOP );
        for( int i = 0; i < settings.puzzle.length; ++i ) {
            try {
                // The mask clears bits 8 to 16 (0x1FF00). If the masked value makes drawGlyph
                // throw IndexOutOfBoundsException, the cell is drawn from entries instead:
                // correctFont when isCorrect holds, pencilFont otherwise.
                givenFont.drawGlyph( graphics, settings.puzzle[i] & ~130816, 0,
                        cellPositions[i][0], cellPositions[i][1], Graphics.VCENTER | Graphics.HCENTER );
            }catch( IndexOutOfBoundsException ioobe ) {
                try {
                    if( settings.isCorrect( i ) ){
                        correctFont.drawGlyph( graphics, settings.entries[i], 0, cellPositions[i][0], cellPositions[i][1], Graphics.VCENTER | Graphics.HCENTER );
                    }
                    else {
                        solved = false;
                        pencilFont.drawGlyph( graphics, settings.entries[i], 0, cellPositions[i][0], cellPositions[i][1], Graphics.VCENTER | Graphics.HCENTER );
                    }
                }catch( IndexOutOfBoundsException ioobe2 ) {
                }
            }
        }
    }

    public final void paint( Graphics graphics ) {
        if( state == 0 ) {
            //playing
            elapsedTime += System.currentTimeMillis() - lastTick;
            lastTick = System.currentTimeMillis();

            drawBoard( graphics );
            // The cursor is drawn after the board so it sits on top of the digit.
            graphics.drawImage( cursorImage, cellPositions[ cursorIndex ][0], cellPositions[ cursorIndex ][1], Graphics.VCENTER | Graphics.HCENTER );
        }
        else if( state == 4 ) {
            drawBoard( graphics );
            //draw yes/no choice
            graphics.drawImage( yesImage, 88, 148, Graphics.TOP | Graphics.HCENTER );
            graphics.drawImage( noImage, 88, 158 + yesImage.getHeight(), Graphics.TOP | Graphics.HCENTER );
            graphics.setColor( 0xff0000 );
            // Yes sits at y 148 and no at 158 plus the yes height, both centred on x 88. The two
            // nested red rectangles form a 2-pixel frame around the selected choice, sized from
            // yesImage for either choice.
            graphics.drawRect( (176 - yesImage.getWidth())>>1, confirmSelected ?
                                                               148 :
                                                               158 + yesImage.getHeight(),
                                                               yesImage.getWidth(),
                                                               yesImage.getHeight() );
            graphics.drawRect( 1 + ((176 - yesImage.getWidth())>>1), confirmSelected ?
                                                               149 :
                                                               159 + yesImage.getHeight(),
                                                               yesImage.getWidth() - 2,
                                                               yesImage.getHeight() - 2 );
        }
        else if( state == 1 ) {
            // As animFrame counts down from 80, the cursor sweeps from the last cell, 80, back to
            // cell 0.
            cursorIndex = animFrame;
            drawBoard( graphics );
            //draw cursor
            graphics.setColor( 0xffffff );
          // White frame twice the cursor image's size, centred on the cell.
          graphics.drawRect( cellPositions[ cursorIndex ][0] - cursorImage.getWidth(), cellPositions[ cursorIndex ][1] - cursorImage.getHeight(),
                cursorImage.getWidth() << 1, cursorImage.getHeight() << 1 );
            graphics.drawImage( cursorImage, cellPositions[ cursorIndex ][0], cellPositions[ cursorIndex ][1], Graphics.VCENTER | Graphics.HCENTER );
            //draw bar animation
            graphics.drawImage( barText, 88, 183, Graphics.TOP | Graphics.HCENTER );
            graphics.drawImage( barBackground, 88, 168, Graphics.TOP | Graphics.HCENTER );
            // The clip confines the bar to its slot in barBackground. The two copies sit one bar
            // width apart and shift by animFrame % width, so together they fill the slot and
            // scroll as animFrame drops. With a bar 40 wide at frame 45, the centres land at 53
            // and 93.
            graphics.setClip( (176 - this.bar.getWidth())>>1, 169, bar.getWidth(), bar.getHeight() );
            graphics.drawImage( bar, 88 - bar.getWidth() + (animFrame % bar.getWidth()), 169, Graphics.TOP | Graphics.HCENTER );
            graphics.drawImage( bar, 88 + (animFrame % bar.getWidth()), 169, Graphics.TOP | Graphics.HCENTER );
            graphics.setClip( 0, 0, 176, 208 );

            // At frame 0 the result state begins. The decrement below still runs, so state 2
            // starts with animFrame at -1.
            if( animFrame == 0 ) {
              showResult();
            }
            --animFrame;
        }
        else if( state == 2 ) {
            drawBoard( graphics );
            // Since -1 & 4 is nonzero, the picture shows on the first result frame. It is then
            // hidden for frames 0 to 3, shown for 4 to 7, and so on in blocks of four.
            if( ( animFrame & 4 ) != 0 ) {
                //draw lose or win image
                if( solved ) {
                      graphics.drawImage( winImage, 88, 104, Graphics.VCENTER | Graphics.HCENTER );
                }
                else {
                    graphics.drawImage( loseImage, 88, 104, Graphics.VCENTER | Graphics.HCENTER );
                }
            }
            ++animFrame;
        }
        else if( state == 3 ) {
            elapsedTime += System.currentTimeMillis() - lastTick;
            lastTick = System.currentTimeMillis();
            //redraw the board, blinking the hinted cells
            graphics.drawImage( background, 0, 0, Graphics.LEFT | Graphics.TOP );
            //draw digits
            for( int i = 0; i < settings.puzzle.length; i++ )  {
                // Cells in hintCells are drawn only on odd frames, so they blink. The other cells
                // are drawn as in drawBoard, but solved is left unchanged here.
                if( !settings.hintCells.contains( new Integer( i ) ) ) {
                    try {
                        givenFont.drawGlyph( graphics, settings.puzzle[i] & ~130816, 0, cellPositions[i][0], cellPositions[i][1], Graphics.VCENTER | Graphics.HCENTER );
                    }catch( IndexOutOfBoundsException ioobe ) {
                        try {
                              if( settings.isCorrect( i ) ){
                                  correctFont.drawGlyph( graphics, settings.entries[i], 0, cellPositions[i][0], cellPositions[i][1], Graphics.VCENTER | Graphics.HCENTER );
                              }
                              else {
                                  pencilFont.drawGlyph( graphics, settings.entries[i], 0, cellPositions[i][0], cellPositions[i][1], Graphics.VCENTER | Graphics.HCENTER );
                              }
                          }catch( IndexOutOfBoundsException ioobe2 ) {}
                    }
                }
                else if( (animFrame & 1) != 0 ){
                    //blink hinted cells
                    try {
                        // A hinted cell shows its masked puzzle value in pencilFont, or its entry
                        // if that glyph is rejected.
                        pencilFont.drawGlyph( graphics, settings.puzzle[i] & ~130816, 0, cellPositions[i][0], cellPositions[i][1], Graphics.VCENTER | Graphics.HCENTER );
                    }catch( IndexOutOfBoundsException ioobe ) {
                        pencilFont.drawGlyph( graphics, settings.entries[i], 0, cellPositions[i][0], cellPositions[i][1], Graphics.VCENTER | Graphics.HCENTER );
                    }
                }
            }
            --animFrame;
            // When the countdown reaches 0, play resumes and the hint list is emptied, so the next
            // hint starts a fresh set.
            if( animFrame == 0 ) {
                state = 0;
                settings.hintCells.removeAllElements();
            }
        }
        // Black bands at the top and bottom are painted after the board and cover it, giving a
        // backing for the status text.
        graphics.setColor( 0x000000 );
        graphics.fillRect( 0, 197, 320, 11 );
        graphics.fillRect( 0, 0, 176, 11 );

        // An elapsedTime of 125000 ms gives 2 minutes and 5 seconds, shown as 02:05. Minutes are
        // not wrapped, so beyond 99 they print three digits.
        int minutes = (int)((elapsedTime/60000L));
        int seconds = (int)((elapsedTime/1000L)%60);

            // The id line is drawn in palette 0, then the label alone is drawn again in palette 1
            // at the same spot, so the label and the number end up in different palettes.
            textFont.setPalette( 0 );
            textFont.drawString( graphics, "GAME ID: " + gameId, 10, 1, Graphics.TOP | Graphics.LEFT );
            textFont.setPalette( 1 );
            textFont.drawString( graphics, "GAME ID: ", 10, 1, Graphics.TOP | Graphics.LEFT );
            // The full time text is drawn in palette 1, right-aligned at 166. Then only the digits
            // are drawn in palette 0 against the same edge, leaving "TIME: " in palette 1.
            textFont.drawString( graphics, "TIME: " + ( minutes < 10 ?  "0" + minutes : ""+minutes ) + ":" + ( seconds < 10 ? "0" + seconds : ""+seconds ), 166, 1, Graphics.TOP | Graphics.RIGHT );

            textFont.setPalette( 0 );
            textFont.drawString( graphics, "" + ( minutes < 10 ?  "0" + minutes : ""+minutes ) + ":" + ( seconds < 10 ? "0" + seconds : ""+seconds ), 166, 1, Graphics.TOP | Graphics.RIGHT );
            textFont.setPalette( 1 );

         //draw options
         textFont.drawString( graphics, "Menu", 10, 208, Graphics.BOTTOM | Graphics.LEFT );

         textFont.drawString( graphics, "Hint", 166, 208, Graphics.BOTTOM | Graphics.RIGHT );
         textFont.setPalette( 0 );

        textFont.drawString( graphics, "\"0\" to erase", 88, 208, Graphics.BOTTOM | Graphics.HCENTER );

        
    }

    /**
     * Keys act by state. In state 0 they move the cursor, enter digits, erase, ask for a hint or
     * open the menu. In state 2 any key leaves the screen. In state 4, up/down or 2/8 toggle the
     * choice and FIRE or 5 confirms it. States 1 and 3 ignore keys.
     */
    public final void handleKey( int keyCode ) {
        if( state == 0 ) {
            switch( keyCode ) {
                case -6:
                case Canvas.KEY_STAR:
                    // The main menu's state is set before OptionsMenu is shown. Coming back keeps
                    // this board, because onShow only starts a new game when marked for reset.
                    Sudoku_N60.mainMenu.state = 1;
                    GameCanvas.showLayer( new OptionsMenu(), false, false, false );
                    break;
                case -7:
                case Canvas.KEY_POUND:
                    // If giveHint returns false, nothing changes. If it returns true, the yes/no
                    // prompt opens, the same as a move that setValue reports with true.
                    if( !settings.giveHint( cursorIndex ) ) {
                        break;
                    }
                    showConfirm();
                    break;
                // Keys 1 to 9 pass values 0 to 8 to setValue. When it returns true the prompt
                // opens, and choosing yes there starts the end sequence.
                case Canvas.KEY_NUM1:
                    if( settings.setValue( cursorIndex, 0 ) ) {
                        showConfirm();
                    }
                    break;
                case Canvas.KEY_NUM2:
                    if( settings.setValue( cursorIndex, 1 ) ) {
                        showConfirm();
                    }
                    break;
                case Canvas.KEY_NUM3:
                    if( settings.setValue( cursorIndex, 2 ) ) {
                        showConfirm();
                    }
                    break;
                case Canvas.KEY_NUM4:
                    if( settings.setValue( cursorIndex, 3 ) ) {
                        showConfirm();
                    }
                    break;
                case Canvas.KEY_NUM5:
                    if( settings.setValue( cursorIndex, 4 ) ) {
                        showConfirm();
                    }
                    break;
                case Canvas.KEY_NUM6:
                    if( settings.setValue( cursorIndex, 5 ) ) {
                        showConfirm();
                    }
                    break;
                case Canvas.KEY_NUM7:
                    if( settings.setValue( cursorIndex, 6 ) ) {
                        showConfirm();
                    }
                    break;
                case Canvas.KEY_NUM8:
                    if( settings.setValue( cursorIndex, 7 ) ) {
                        showConfirm();
                    }
                    break;
                case Canvas.KEY_NUM9:
                    if( settings.setValue( cursorIndex, 8 ) ) {
                        showConfirm();
                    }
                    break;
                case Canvas.KEY_NUM0:
                    // Only cells whose masked puzzle value is above 9 can be erased; cells with
                    // lower values are left untouched.
                    if( ( settings.puzzle[ cursorIndex ] & ~130816 ) <= 9 ) {
                        break;
                    }                    
                    settings.entries[ cursorIndex ] = -1;
                    break;
                case Canvas.UP:
                    // Cells run row by row, 9 per row, so a step of 9 moves one row. The row and
                    // column checks keep the cursor on the board.
                    if( GameSettings.rowOf( cursorIndex ) > 0 ) {
                        cursorIndex -= 9;
                    }
                    break;
                case Canvas.DOWN:
                    if( GameSettings.rowOf( cursorIndex ) < 8 ) {
                        cursorIndex += 9;
                    }
                    break;
                case Canvas.LEFT:
                    if( GameSettings.columnOf( cursorIndex )  != 0 ) {
                        --cursorIndex;
                    }
                    break;
                case Canvas.RIGHT:
                    if( GameSettings.columnOf( cursorIndex ) != 8 ) {
                        ++cursorIndex;
                    }
                    break;
            }            
            return;
        }

        if( state == 2 ) {
            // Any key ends the result screen. Solving adds one to the total wins and saves it offline
            // as the score, so the next load starts from that count.
            if( solved ) {
                Sudoku_N60.totalWins++;
                Sudoku_N60.mainMenu.scoreForm.setScore(false,Sudoku_N60.totalWins);
                Sudoku_N60.mainMenu.scoreForm.saveScore();
            }
            Sudoku_N60.mainMenu.state = 107;
            GameCanvas.showLayer( Sudoku_N60.mainMenu, false, false, true );
            
            
            return;
        }

        if( state == 4 ) {
              switch( keyCode ) {
                case Canvas.KEY_NUM8:
                case Canvas.KEY_NUM2:
                case Canvas.UP:
                case Canvas.DOWN:
                    confirmSelected = !confirmSelected;
                 break;
                case Canvas.FIRE:
                case Canvas.KEY_NUM5:
                    // Yes starts the bar animation and then the result. No returns to play.
                    if( confirmSelected ) {
                        startWinAnimation();
                    }
                    else {
                        // The clock stood still under the prompt.
                        lastTick = System.currentTimeMillis();
                        state = 0;
                    }
                 break;
             }
        }
    }

    /**
     * Dropping these references lets the images be reclaimed while another layer is up. paint must
     * not run again until onShow reloads them.
     */
    public final void onHide() {
        /*release resources*/
        //image
        background = null;
        givenFont = null;
        correctFont = null;
        pencilFont = null;
        cursorImage = null;
        //lose - win animation images
        barBackground = null;
        bar = null;
        barText = null;
        loseImage = null;
        winImage = null;
        yesImage = null;
        noImage = null;
        //text
        textFont = null;
    }

    public final void markForReset() {
        needsReset = true;
    }
    
    /**
     * Starting at 80 makes the state 1 cursor begin at the last cell and reach cell 0 just as the
     * result shows.
     */
    private void startWinAnimation() {
        state = 1;
        animFrame = 80;
    }

    private void showResult() {
        state = 2;
    }

    /**
     * The prompt always opens with no highlighted, so pressing FIRE straight away returns to play.
     */
    private void showConfirm() {
        state = 4;
        confirmSelected = false;
    }

}
