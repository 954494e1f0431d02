/*
 * Drives BoardScreen by key presses through the emulator and reads its private fields by
 * reflection. startLevel reaches the main menu and picks a 1-based level, moveTo walks the cursor
 * row first and then column, and open and solution read GameSettings.puzzle. The tests cover the
 * entry rules, the pixels of given and empty cells, and filling the board to reach the completion
 * prompt. They also cover the won and lost results and the in-game menu's clock pause, restart,
 * sound switch and exit.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/** Play, the check and result, and the in-game menu through BoardScreen, started from the level select. */
public class BoardTest {

    /**
     * The level is 1-based; chooseLevel takes the carousel index, so level 1 is index 0.
     */
    private static BoardScreen startLevel( int level ) {
        MainMenuScreen menu = Emulator.startMenu();
        Emulator.key( Emulator.FIRE );
        Emulator.chooseLevel( menu, level - 1 );
        Emulator.key( Emulator.FIRE );
        assertSame( Sudoku_N60.boardScreen, GameCanvas.topLayer() );
        return Sudoku_N60.boardScreen;
    }

    private static GameSettings settings() {
        return Emulator.field( Sudoku_N60.boardScreen, "settings" );
    }

    private static int cursor() {
        return Emulator.<Integer>field( Sudoku_N60.boardScreen, "cursorIndex" );
    }

    /**
     * Relies on each arrow moving one cell; the final assert fails if the cursor did not land on
     * the cell.
     */
    private static void moveTo( int cell ) {
        while( cursor() / 9 > cell / 9 ) Emulator.key( Emulator.UP );
        while( cursor() / 9 < cell / 9 ) Emulator.key( Emulator.DOWN );
        while( cursor() % 9 > cell % 9 ) Emulator.key( Emulator.LEFT );
        while( cursor() % 9 < cell % 9 ) Emulator.key( Emulator.RIGHT );
        assertEquals( cell, cursor() );
    }

    private static boolean open( int cell ) {
        // Given cells hold 0..8 and open cells OPEN (16) plus the solution, so any value above 9
        // after the mask marks an open cell.
        return ( settings().puzzle[ cell ] & ~130816 ) > 9;
    }

    private static int solution( int cell ) {
        // Keeps the solution 0..8 and drops the OPEN bit 16.
        return settings().puzzle[ cell ] & 15;
    }

    @Test
    public void playPutsDigitsInOpenCellsOnly() {
        BoardScreen board = startLevel( 1 );
        GameSettings settings = settings();
        int openCells = 0;
        for( int cell = 0; cell < 81; cell++ ) {
            openCells += open( cell ) ? 1 : 0;
        }
        // Level 1 uses blankCounts[0].
        assertEquals( GameSettings.blankCounts[0], openCells );
        assertTrue( Emulator.<Integer>field( board, "gameId" ) >= 0 );
        long before = board.elapsedTime;
        Emulator.pause( 1100 );
        // Waits until at least a second has been added to the board clock.
        Emulator.waitFor( () -> board.elapsedTime >= before + 1000 );

        Emulator.keys( Emulator.UP, 2 );
        Emulator.keys( Emulator.LEFT, 2 );
        // Extra presses at the edge are expected to leave the cursor clamped at cell 0.
        assertEquals( "the cursor stops at the top left", 0, cursor() );
        Emulator.keys( Emulator.RIGHT, 12 );
        Emulator.keys( Emulator.DOWN, 12 );
        assertEquals( "and at the bottom right", 80, cursor() );

        int given = 0;
        while( open( given ) ) given++;
        int free = 0;
        while( !open( free ) ) free++;
        moveTo( given );
        // Digits on a given cell must leave its entry empty.
        Emulator.key( '3' );
        Emulator.key( '0' );
        assertEquals( -1, settings.entries[ given ] );
        moveTo( free );
        Emulator.key( '7' );
        // Key '7' is stored as value 6, since keys '1'..'9' map to values 0..8.
        assertEquals( 6, settings.entries[ free ] );
        Emulator.key( '0' );
        // '0' clears an open cell back to -1.
        assertEquals( -1, settings.entries[ free ] );
        moveTo( given );

        // a given cell shows its glyph, an empty open cell stays blank
        int[] pixels = Emulator.frame();
        int[][] positions = Emulator.field( board, "cellPositions" );
        // Index y*176+x, so this samples pixel (1,20) as the background colour.
        int background = pixels[ 20 * 176 + 1 ];
        // Checks two pixels right of the cell's stored position.
        assertNotEquals( background, pixels[ positions[ given ][1] * 176 + positions[ given ][0] + 2 ] );
        assertEquals( background, pixels[ positions[ free ][1] * 176 + positions[ free ][0] + 2 ] );
    }

    /** Fills every open cell with its solution, the first one with the wrong digit when asked. */
    private static void fill( boolean wrongFirst ) {
        int first = 0;
        while( !open( first ) ) first++;
        int last = 80;
        while( !open( last ) ) last--;
        for( int cell = 0; cell <= last; cell++ ) {
            if( open( cell ) ) {
                moveTo( cell );
                // For solution 3 this types '4', or '5' for a wrong first cell; solution 8 with
                // the wrong offset wraps to '1'.
                Emulator.key( '1' + ( solution( cell ) + ( wrongFirst && cell == first ? 1 : 0 ) ) % 9 );
                // setValue reports the board full only when no open cell is empty, and cells are
                // filled in order, so only the last one reaches state 4.
                assertEquals( "only the last open cell opens the prompt", cell == last ? 4 : 0, Sudoku_N60.boardScreen.state );
            }
        }
    }

    @Test
    public void fillingTheBoardAndAnsweringYesWins() throws Exception {
        BoardScreen board = startLevel( 1 );
        int wins = Sudoku_N60.totalWins;
        fill( false );
        // FIRE on the prompt's default answer returns to play, state 0.
        Emulator.key( Emulator.FIRE );
        assertEquals( "No returns to play", 0, board.state );
        // The cursor is still on the last open cell, and the board is still full, so the prompt
        // comes back.
        Emulator.key( '#' );
        assertEquals( "Hint on an open cell opens the prompt again", 4, board.state );
        Emulator.key( '2' );
        Emulator.key( '5' );
        assertEquals( "Yes runs the sweep", 1, board.state );
        // Waits for the result state and a few sweep frames before reading solved.
        Emulator.waitFor( () -> board.state == 2 && board.animFrame > 4 );
        assertTrue( Emulator.<Boolean>field( board, "solved" ) );

        Emulator.key( '9' );
        assertEquals( wins + 1, Sudoku_N60.totalWins );
        ScoreSubmitForm.loadScoreData();
        // The stored score data starts with the win count followed by '%'.
        assertTrue( ScoreSubmitForm.scoreData.startsWith( ( wins + 1 ) + "%" ) );
        assertSame( Sudoku_N60.mainMenu, GameCanvas.topLayer() );
        assertEquals( 107, Sudoku_N60.mainMenu.state );
        Emulator.key( Emulator.FIRE );
        assertEquals( "the submit prompt follows", 21, Sudoku_N60.mainMenu.state );
    }

    @Test
    public void aWrongEntryLoses() {
        BoardScreen board = startLevel( 2 );
        int wins = Sudoku_N60.totalWins;
        fill( true );
        // DOWN changes the prompt's choice, so FIRE runs the sweep instead of returning to play.
        Emulator.key( Emulator.DOWN );
        Emulator.key( Emulator.FIRE );
        Emulator.waitFor( () -> board.state == 2 && board.animFrame > 4 );
        assertFalse( Emulator.<Boolean>field( board, "solved" ) );
        Emulator.key( Emulator.FIRE );
        assertEquals( wins, Sudoku_N60.totalWins );
    }

    @Test
    public void inGameMenuResumesRestartsAndLeaves() {
        BoardScreen board = startLevel( 3 );
        // A copy, so the later restart can be compared with this puzzle.
        int[] puzzle = settings().puzzle.clone();
        Emulator.key( Emulator.SOFT_LEFT );
        assertTrue( GameCanvas.topLayer() instanceof OptionsMenu );
        MainMenuScreen menu = Sudoku_N60.mainMenu;
        assertEquals( "NEW GAME", menu.menuEntries[ MainMenuScreen.menuItemOrder[1][1] ].label );
        long frozen = board.elapsedTime;
        Emulator.pause( 300 );
        // The board is only a picture under the covering layer, so its clock does not advance.
        assertEquals( "the clock stops under the menu", frozen, board.elapsedTime );

        Emulator.key( Emulator.FIRE );
        assertSame( "CONTINUE", board, GameCanvas.topLayer() );
        assertArrayEquals( puzzle, settings().puzzle );
        Emulator.waitFor( () -> board.elapsedTime > frozen );
        // The 300 ms spent under the menu must not have been counted.
        assertTrue( board.elapsedTime < frozen + 300 );

        Emulator.key( '*' );
        Emulator.key( Emulator.DOWN );
        Emulator.key( Emulator.FIRE );
        assertSame( "NEW GAME", board, GameCanvas.topLayer() );
        assertEquals( 3, board.level );
        // A new puzzle is generated at the same level.
        assertFalse( java.util.Arrays.equals( puzzle, settings().puzzle ) );

        Emulator.key( '*' );
        Emulator.keys( Emulator.DOWN, 2 );
        boolean sound = Sudoku_N60.soundEnabled;
        Emulator.key( Emulator.FIRE );
        // FIRE on the third entry flips the sound flag.
        assertEquals( "SOUND", !sound, Sudoku_N60.soundEnabled );
        Emulator.key( Emulator.DOWN );
        Emulator.key( Emulator.FIRE );
        assertSame( "MAIN MENU", menu, GameCanvas.topLayer() );
        assertEquals( 0, menu.state );
        // Returning to the main menu hides the board.
        assertFalse( board.visible );
    }
}
