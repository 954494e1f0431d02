/*
 * Drives the level carousel through the emulator. FIRE on START GAME opens it; RIGHT, the '2' and
 * '4' keys and chooseLevel then move levelIndex. FIRE pressed mid-slide leaves the menu on top, so
 * each later key waits for slideOffset to settle at 0. The open cells counted from the board's
 * settings must match the chosen level's blank count.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/** The level carousel and level 4's blank count. */
public class LevelSelectTest {

    private static int openCells() {
        GameSettings settings = Emulator.field( Sudoku_N60.boardScreen, "settings" );
        int count = 0;
        for( int cell = 0; cell < 81; cell++ ) {
            // Uses the same open-cell rule as the board: a masked value above 9.
            count += ( settings.puzzle[ cell ] & ~130816 ) > 9 ? 1 : 0;
        }
        return count;
    }

    @Test
    public void carouselSlidesAndFireStartsThatLevel() {
        MainMenuScreen menu = Emulator.startMenu();
        Emulator.key( Emulator.FIRE );
        assertEquals( 108, menu.state );
        Emulator.chooseLevel( menu, 0 );
        Emulator.key( Emulator.RIGHT );
        assertEquals( 1, MainMenuScreen.levelIndex );
        Emulator.key( Emulator.FIRE );
        assertSame( "FIRE waits for the slide", menu, GameCanvas.topLayer() );
        Emulator.waitFor( () -> (int) Emulator.<Integer>field( menu, "slideOffset" ) == 0 );
        Emulator.key( '2' );
        assertEquals( 0, MainMenuScreen.levelIndex );
        Emulator.waitFor( () -> (int) Emulator.<Integer>field( menu, "slideOffset" ) == 0 );
        Emulator.key( '4' );
        Emulator.waitFor( () -> (int) Emulator.<Integer>field( menu, "slideOffset" ) == 0 );
        Emulator.key( Emulator.FIRE );
        assertSame( Sudoku_N60.boardScreen, GameCanvas.topLayer() );
        // boardScreen.level is one more than levelIndex, so index 1 gives level 2. blankCounts is
        // indexed by levelIndex, hence blankCounts[1].
        assertEquals( 2, Sudoku_N60.boardScreen.level );
        assertEquals( GameSettings.blankCounts[1], openCells() );
    }

    @Test
    public void levelFourAsksForTheBlankCount() {
        MainMenuScreen menu = Emulator.startMenu();
        Emulator.key( Emulator.FIRE );
        Emulator.chooseLevel( menu, 3 );
        Emulator.key( Emulator.FIRE );
        assertEquals( 113, menu.state );
        // Level 4 opens a blank-count prompt (state 113), and these presses set blankCounts[3]
        // directly: thirty UPs leave it at 30, and thirty '8's at 52.
        Emulator.keys( Emulator.UP, 30 );
        assertEquals( 30, GameSettings.blankCounts[3] );
        Emulator.keys( '8', 30 );
        assertEquals( 52, GameSettings.blankCounts[3] );
        Emulator.key( '2' );
        Emulator.key( Emulator.FIRE );
        assertSame( Sudoku_N60.boardScreen, GameCanvas.topLayer() );
        assertEquals( 4, Sudoku_N60.boardScreen.level );
        // The '2' key lowers the count from 52 to 51, and the generated board opens exactly that
        // many cells.
        assertEquals( 51, openCells() );
    }
}
