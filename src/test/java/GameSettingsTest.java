/*
 * Checks GameSettings directly, with no emulator. Each test builds a board with reset and then
 * generate(level), and reads the public puzzle, entries and hintCells. A puzzle value masked with
 * ~130816 marks an open cell when above 9; otherwise the masked value is the given digit. Hinting
 * every open cell fills entries, after which every row, column and box must hold all nine digits.
 */
import org.junit.Test;

import static org.junit.Assert.*;

/** The Sudoku rules behind the board. */
public class GameSettingsTest {

    private static GameSettings generated( int level ) {
        GameSettings settings = new GameSettings();
        settings.reset();
        settings.generate( level );
        return settings;
    }

    private static boolean open( GameSettings settings, int cell ) {
        return ( settings.puzzle[ cell ] & ~130816 ) > 9;
    }

    @Test
    public void generatedPuzzleIsAValidSolutionWithTheLevelsOpenCells() {
        for( int level = 0; level < 4; level++ ) {
            GameSettings settings = generated( level );
            for( int cell = 0; cell < 81; cell++ ) {
                if( open( settings, cell ) ) {
                    assertTrue( settings.giveHint( cell ) );
                }
            }
            // The number of hinted cells must equal the level's entry in blankCounts.
            assertEquals( GameSettings.blankCounts[ level ], settings.hintCells.size() );
            for( int unit = 0; unit < 9; unit++ ) {
                int rows = 0, columns = 0, boxes = 0;
                for( int k = 0; k < 9; k++ ) {
                    rows |= 1 << digit( settings, unit * 9 + k );
                    columns |= 1 << digit( settings, k * 9 + unit );
                    // Box cells are found from the unit and k: for unit 4 and k 5, the row is 3 +
                    // 1 = 4 and the column is 3 + 2 = 5, which gives cell 41.
                    boxes |= 1 << digit( settings, ( unit / 3 * 3 + k / 3 ) * 9 + unit % 3 * 3 + k % 3 );
                }
                // Digits are stored as 0 to 8, so a unit holding each of them once sets bits 0 to
                // 8, which is 511.
                assertEquals( 511, rows );
                assertEquals( 511, columns );
                assertEquals( 511, boxes );
            }
        }
    }

    private static int digit( GameSettings settings, int cell ) {
        int given = settings.puzzle[ cell ] & ~130816;
        // A given cell's masked value is its digit; an open cell's digit is whatever entries holds
        // after its hint.
        return given <= 9 ? given : settings.entries[ cell ];
    }

    @Test
    public void givenCellRefusesValuesAndHints() {
        GameSettings settings = generated( 0 );
        int given = 0;
        while( open( settings, given ) ) given++;
        int digit = settings.puzzle[ given ];
        assertFalse( settings.setValue( given, ( digit + 1 ) % 9 ) );
        assertFalse( settings.giveHint( given ) );
        // The refused calls leave the cell untouched: puzzle keeps its value, entries stays -1 and
        // nothing joins hintCells.
        assertEquals( digit, settings.puzzle[ given ] );
        assertEquals( -1, settings.entries[ given ] );
        assertTrue( settings.hintCells.isEmpty() );
    }

    @Test
    public void onlyTheLastOpenCellReturnsTrue() {
        GameSettings settings = generated( 1 );
        int last = 80;
        while( !open( settings, last ) ) last--;
        // Every open cell gets 0, correct or not, so the final true shows setValue reports a
        // filled board rather than a solved one.
        for( int cell = 0; cell < last; cell++ ) {
            if( open( settings, cell ) ) {
                assertFalse( settings.setValue( cell, 0 ) );
            }
        }
        assertTrue( settings.setValue( last, 0 ) );
        settings.reset();
        // After reset, the same call returns false again, so reset undoes the filled state.
        assertFalse( settings.setValue( last, 0 ) );
    }

    @Test
    public void entryIsCorrectOnlyWhenItMatchesTheSolution() {
        GameSettings settings = generated( 2 );
        int cell = 0;
        while( !open( settings, cell ) ) cell++;
        assertFalse( settings.isCorrect( cell ) );
        settings.giveHint( cell );
        assertTrue( settings.isCorrect( cell ) );
        // Adding 1 mod 9 turns the hinted digit into a different one (8 becomes 0), so the cell
        // must stop being correct.
        settings.setValue( cell, ( settings.entries[ cell ] + 1 ) % 9 );
        assertFalse( settings.isCorrect( cell ) );
        // rowOf and columnOf split the index 0 to 80: 40 / 9 gives row 4, and 44 % 9 gives column
        // 8.
        assertEquals( 4, GameSettings.rowOf( 40 ) );
        assertEquals( 8, GameSettings.columnOf( 44 ) );
    }
}
