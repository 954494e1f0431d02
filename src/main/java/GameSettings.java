import java.util.Vector;

/**
 * The Sudoku rules behind the board: the generated solution, the given and open cells and the
 * player's entries.
 */
public final class GameSettings {

    /** Set on an open cell's puzzle value, over the cell's solution 0..8. */
    private static final int OPEN = 16;

    /** Open cells per level index 0..3; level 4's count is set on the blank-count screen. */
    public static int[] blankCounts = { 30, 38, 46, 40 };

    /** Given cells hold their glyph index 0..8, open cells OPEN plus the solution. */
    public int[] puzzle = new int[81];
    /** The player's values 0..8, -1 where empty. */
    public int[] entries = new int[81];
    /** Cells whose entry came from a hint, as Integer. */
    public Vector hintCells = new Vector();

    public void reset() {
        for( int i = 0; i < entries.length; i++ ) {
            entries[i] = -1;
        }
        hintCells.removeAllElements();
    }

    /**
     * Builds a random valid solution by shuffling a solved pattern (digits, rows in their bands,
     * bands, columns in their stacks, stacks), then opens blankCounts[level] random cells.
     */
    public void generate( int level ) {
        int[] digits = shuffled( 9 );
        int[] rows = shuffledLines();
        int[] columns = shuffledLines();
        for( int i = 0; i < 81; i++ ) {
            int row = rows[ rowOf( i ) ];
            int column = columns[ columnOf( i ) ];
            puzzle[i] = digits[ ( row * 3 + row / 3 + column ) % 9 ];
        }
        int[] cells = shuffled( 81 );
        for( int i = 0; i < blankCounts[ level ]; i++ ) {
            puzzle[ cells[i] ] |= OPEN;
        }
    }

    public boolean isCorrect( int cell ) {
        return entries[ cell ] == ( puzzle[ cell ] & ~OPEN );
    }

    /**
     * Writes the value into an open cell. True when no open cell is left empty.
     */
    public boolean setValue( int cell, int value ) {
        if( !isOpen( cell ) ) {
            return false;
        }
        entries[ cell ] = value;
        for( int i = 0; i < puzzle.length; i++ ) {
            if( isOpen( i ) && entries[i] == -1 ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Fills an open cell with its solution and marks it hinted. False on a given cell.
     */
    public boolean giveHint( int cell ) {
        if( !isOpen( cell ) ) {
            return false;
        }
        entries[ cell ] = puzzle[ cell ] & ~OPEN;
        hintCells.addElement( new Integer( cell ) );
        return true;
    }

    public static int rowOf( int cell ) {
        return cell / 9;
    }

    public static int columnOf( int cell ) {
        return cell % 9;
    }

    private boolean isOpen( int cell ) {
        return ( puzzle[ cell ] & OPEN ) != 0;
    }

    private static int[] shuffled( int count ) {
        int[] result = new int[ count ];
        for( int i = 0; i < count; i++ ) {
            result[i] = i;
        }
        for( int i = count - 1; i > 0; i-- ) {
            int j = ResourceLoader.random.nextInt( i + 1 );
            int swap = result[i];
            result[i] = result[j];
            result[j] = swap;
        }
        return result;
    }

    /** Nine line numbers: the bands in random order, each band's three lines shuffled. */
    private static int[] shuffledLines() {
        int[] bands = shuffled( 3 );
        int[] result = new int[9];
        for( int band = 0; band < 3; band++ ) {
            int[] lines = shuffled( 3 );
            for( int k = 0; k < 3; k++ ) {
                result[ band * 3 + k ] = bands[ band ] * 3 + lines[k];
            }
        }
        return result;
    }
}
