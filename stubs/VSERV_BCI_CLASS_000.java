/*
 * Stand-in for the ad SDK that wraps Sudoku_N240_320. It shows no ad: showAtStart hands straight
 * over to the MIDlet's two start methods, showAtEnd ends the MIDlet.
 */
import javax.microedition.midlet.MIDletStateChangeException;

public class VSERV_BCI_CLASS_000 {

    private Sudoku_N240_320 midlet;

    public VSERV_BCI_CLASS_000( Sudoku_N240_320 midlet ) {
        this.midlet = midlet;
    }

    public void showAtStart() {
        midlet.VSERV_BCI_orgApp_Start_000();
        try {
            midlet.VSERV_BCI_orgApp_Start_001();
        }
        catch( MIDletStateChangeException e ) {
            e.printStackTrace();
        }
    }

    public void showAtEnd() {
        midlet.notifyDestroyed();
    }
}
