/*
 * Runs the scorecard and score submission screens against an in-process ScoreServer. Before each
 * test, the http.proxyHost and http.proxyPort properties are pointed at it, so the game's HTTP
 * requests arrive there. Both of the server's request paths lock its submissions list, so holding
 * that lock stalls every answer. whileServerWaits uses this to show that the screens fetch off the
 * calling thread and show wait text meanwhile. joinSender waits for the form's sending thread, so
 * results are read only after it finishes.
 */
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.StringItem;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import static org.junit.Assert.*;

/** The global scorecard and the score submission against the score server stand-in, reached as the emulator's HTTP proxy. */
public class ScoresTest {

    private ScoreServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which port() then reports for the proxy
        // setting.
        server = new ScoreServer( 0 );
        System.setProperty( "http.proxyHost", "localhost" );
        System.setProperty( "http.proxyPort", "" + server.port() );
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void scorecardShowsTheServersTableOrTheFailure() throws Exception {
        Map<String, String> score = new HashMap<String, String>();
        score.put( "game", "Sudoku" );
        score.put( "name", "zoe" );
        score.put( "score", "7" );
        // The submission is added straight to the list, with no HTTP request; table() keeps only
        // game "Sudoku", so zoe ranks first.
        server.submissions.add( score );
        MainMenuScreen menu = Emulator.startMenu();
        Emulator.keys( Emulator.DOWN, 4 );
        Emulator.key( Emulator.FIRE );
        assertEquals( 105, menu.state );
        // '*' on the scorecard starts the fetch. While the server is held, highscores stays null
        // and the first status line shows the wait text.
        whileServerWaits( () -> Emulator.key( '*' ), () -> Emulator.field( menu, "highscores" ) == null
                && "Please wait while ".equals( Emulator.<String[]>field( menu, "statusMessages" )[0] ) );
        assertEquals( 20, menu.state );
        Emulator.waitFor( () -> Emulator.field( menu, "highscores" ) != null );
        String[] table = Emulator.field( menu, "highscores" );
        // The server always answers ten ranks joined by "~~": here one real score and nine "---"
        // lines, which the screen splits into ten rows.
        assertEquals( 10, table.length );
        assertTrue( table[0], table[0].contains( "zoe" ) && table[0].endsWith( "7" ) );
        Emulator.keys( Emulator.DOWN, 7 );
        // Seven DOWN presses stop at scrollOffset 5, so scrolling is capped short of the key
        // count.
        assertEquals( 5, (int) Emulator.<Integer>field( menu, "scrollOffset" ) );
        Emulator.frame();
        Emulator.key( Emulator.FIRE );
        assertEquals( 0, menu.state );

        server.stop();
        Emulator.key( Emulator.FIRE );
        // With the server stopped, the proxy connection fails. Key code -6 starts the fetch as '*'
        // did above, and the status turns to "Couldn't retrieve" with no table.
        Emulator.key( -6 );
        Emulator.waitFor( () -> "Couldn't retrieve".equals( Emulator.<String[]>field( menu, "statusMessages" )[0] ) );
        assertNull( Emulator.field( menu, "highscores" ) );
        Emulator.frame();
        Emulator.key( Emulator.FIRE );
        Emulator.key( Emulator.FIRE );
        Emulator.key( -7 );
        // After the failure, two FIREs and key code -7 bring the menu back to state 0.
        assertEquals( 0, menu.state );
    }

    @Test
    public void aShortTableScrollsToItsEnd() throws Exception {
        // This server answers every path with a two-row table. The test passes as long as the
        // table arrives and the frames and key presses raise nothing.
        HttpServer shortTable = HttpServer.create( new InetSocketAddress( "localhost", 0 ), 0 );
        shortTable.createContext( "/", exchange -> {
            byte[] body = "1   ann   5~~2   bob   3".getBytes( "UTF-8" );
            exchange.sendResponseHeaders( 200, body.length );
            exchange.getResponseBody().write( body );
            exchange.close();
        } );
        shortTable.start();
        // http.proxyHost is still localhost from startServer, so only the port changes. The @After
        // still stops the ScoreServer started in @Before.
        System.setProperty( "http.proxyPort", "" + shortTable.getAddress().getPort() );
        MainMenuScreen menu = Emulator.startMenu();
        menu.state = 105;
        Emulator.key( '*' );
        Emulator.waitFor( () -> Emulator.field( menu, "highscores" ) != null );
        Emulator.frame();
        Emulator.keys( Emulator.DOWN, 5 );
        Emulator.frame();
        shortTable.stop( 0 );
    }

    @Test
    public void submitNeedsNameAndEmailAndReachesTheServer() throws Exception {
        MainMenuScreen menu = Emulator.startMenu();
        Sudoku_N60 midlet = Emulator.field( menu, "midlet" );
        Display display = Display.getDisplay( midlet );
        // The test sets state 107 directly. FIRE then '*' lead to state 22, and RIGHT, DOWN and
        // FIRE pick the country Bangladesh before the submit form shows.
        menu.state = 107;
        Emulator.key( Emulator.FIRE );
        Emulator.key( '*' );
        assertEquals( 22, menu.state );
        Emulator.key( Emulator.RIGHT );
        Emulator.key( Emulator.DOWN );
        Emulator.frame();
        Emulator.key( Emulator.FIRE );
        assertEquals( "Bangladesh", Sudoku_N60.country );
        ScoreSubmitForm form = menu.scoreForm;
        Emulator.waitFor( () -> display.getCurrent() == form );

        ScoreSubmitForm.loadScoreData();
        String saved = ScoreSubmitForm.scoreData;
        form.nameField.setString( "ann lee" );
        form.emailField.setString( "" );
        // With the email blank, OK brings up an Alert and scoreData stays as saved, so nothing is
        // stored until both fields are filled.
        form.commandAction( form.okCommand, form );
        Emulator.waitFor( () -> display.getCurrent() instanceof Alert );
        ScoreSubmitForm.loadScoreData();
        assertEquals( saved, ScoreSubmitForm.scoreData );

        form.emailField.setString( "ann@x.example" );
        server.stop();
        form.commandAction( form.okCommand, form );
        joinSender();
        // With the server stopped, the sending thread ends with "Connection Failed\n" as the
        // form's last text.
        assertEquals( "Connection Failed\n", lastText( form ) );

        startServerAgain();
        // The submission is held back by the lock, so commandAction must return and the form must
        // show "Please wait".
        whileServerWaits( () -> form.commandAction( form.okCommand, form ),
                () -> lastText( form ).startsWith( "Please wait" ) );
        joinSender();
        assertNull( "the connection is closed", form.connection.getURL() );
        assertEquals( 1, server.submissions.size() );
        Map<String, String> sent = server.submissions.get( 0 );
        // The space in "ann lee" is sent as an underscore, while the saved record below keeps the
        // space.
        assertEquals( "ann_lee", sent.get( "name" ) );
        assertEquals( "ann@x.example", sent.get( "email" ) );
        assertEquals( "Bangladesh", sent.get( "country" ) );
        assertEquals( "" + Sudoku_N60.totalWins, sent.get( "score" ) );
        assertEquals( "Sudoku", sent.get( "game" ) );
        ScoreSubmitForm.loadScoreData();
        // The saved layout is wins, then %name&email$country+.
        assertEquals( Sudoku_N60.totalWins + "%ann lee&ann@x.example$Bangladesh+", ScoreSubmitForm.scoreData );
        // A successful submission returns the display to gameCanvas with the menu at state 0.
        Emulator.waitFor( () -> display.getCurrent() == Sudoku_N60.gameCanvas );
        assertEquals( 0, menu.state );

        display.setCurrent( form );
        Emulator.waitFor( () -> display.getCurrent() == form );
        // Cancel returns to gameCanvas as well.
        form.commandAction( form.cancelCommand, form );
        Emulator.waitFor( () -> display.getCurrent() == Sudoku_N60.gameCanvas );
    }

    /**
     * Runs the step while the server holds its answer back: the step must not wait for it, and the
     * screen must show the wait text meanwhile.
     */
    private void whileServerWaits( Runnable step, BooleanSupplier waitText ) throws InterruptedException {
        Thread thread = new Thread( step );
        // Holding the submissions lock blocks the server's handler, so the request stays
        // unanswered until this block ends. join(2000) fails the test if the step is still stuck
        // on it.
        synchronized( server.submissions ) {
            thread.start();
            thread.join( 2000 );
            assertFalse( "the step waits for the server", thread.isAlive() );
            // The wait text must appear while the lock is still held, before the server can
            // answer.
            Emulator.waitFor( waitText );
        }
    }

    private static String lastText( ScoreSubmitForm form ) {
        // The form's last item is the StringItem that holds its status text.
        return ( (StringItem) form.get( form.size() - 1 ) ).getText();
    }

    /** Waits until the form's sending thread has saved and ended. */
    private static void joinSender() throws InterruptedException {
        for( Thread thread : Thread.getAllStackTraces().keySet() ) {
            // Matches live threads by class name as inner classes of ScoreSubmitForm, then blocks
            // until each one ends.
            if( thread.getClass().getName().startsWith( "ScoreSubmitForm$" ) ) {
                thread.join();
            }
        }
    }

    private void startServerAgain() {
        try {
            startServer();
        }
        catch( Exception e ) {
            throw new AssertionError( e );
        }
    }
}
