/*
 * Stand-in for the game's score server. It serves /backend/scoresubmission.asp, which stores each
 * submission (game, name, score, series, email, country) in memory, and
 * /backend/globalhighscore1.asp?game=..., which answers that game's ten best ranks as lines joined
 * by "~~". The emulator reaches it as its HTTP proxy:
 *   java -cp target/classes ScoreServer 8090
 *   -Dhttp.proxyHost=localhost -Dhttp.proxyPort=8090 on the emulator's JVM
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ScoreServer {

    /** Each stored submission: its query fields by name. */
    public final List<Map<String, String>> submissions = new ArrayList<Map<String, String>>();
    private final HttpServer server;

    public ScoreServer( int port ) throws IOException {
        server = HttpServer.create( new InetSocketAddress( "localhost", port ), 0 );
        server.createContext( "/", this::handle );
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop( 0 );
    }

    private void handle( HttpExchange exchange ) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse( exchange.getRequestURI().getRawQuery() );
        String answer;
        int status = 200;
        if( path.endsWith( "/backend/scoresubmission.asp" ) ) {
            synchronized( submissions ) {
                submissions.add( query );
            }
            answer = "OK";
        }
        else if( path.endsWith( "/backend/globalhighscore1.asp" ) ) {
            answer = table( query.get( "game" ) );
        }
        else {
            status = 404;
            answer = "not found";
        }
        byte[] body = answer.getBytes( "UTF-8" );
        exchange.sendResponseHeaders( status, body.length );
        try( OutputStream out = exchange.getResponseBody() ) {
            out.write( body );
        }
    }

    /** The game's ten ranks, best score first: "1 name score", empty ranks "4 ---". */
    String table( String game ) {
        List<Map<String, String>> scores = new ArrayList<Map<String, String>>();
        synchronized( submissions ) {
            for( Map<String, String> s : submissions ) {
                if( s.get( "game" ) != null && s.get( "game" ).equals( game ) ) {
                    scores.add( s );
                }
            }
        }
        scores.sort( ( a, b ) -> Integer.compare( number( b.get( "score" ) ), number( a.get( "score" ) ) ) );
        StringBuilder answer = new StringBuilder();
        for( int rank = 1; rank <= 10; rank++ ) {
            if( rank > 1 ) {
                answer.append( "~~" );
            }
            if( rank <= scores.size() ) {
                Map<String, String> s = scores.get( rank - 1 );
                answer.append( rank ).append( "   " ).append( s.get( "name" ) ).append( "   " ).append( s.get( "score" ) );
            }
            else {
                answer.append( rank ).append( "   ---" );
            }
        }
        return answer.toString();
    }

    private static int number( String text ) {
        try {
            return Integer.parseInt( text );
        }
        catch( NumberFormatException e ) {
            return 0;
        }
    }

    private static Map<String, String> parse( String query ) throws IOException {
        Map<String, String> fields = new HashMap<String, String>();
        if( query == null ) {
            return fields;
        }
        for( String pair : query.split( "&" ) ) {
            int equals = pair.indexOf( '=' );
            if( equals > 0 ) {
                fields.put( pair.substring( 0, equals ), URLDecoder.decode( pair.substring( equals + 1 ), "UTF-8" ) );
            }
        }
        return fields;
    }

    public static void main( String[] args ) throws IOException {
        ScoreServer server = new ScoreServer( args.length > 0 ? Integer.parseInt( args[0] ) : 8090 );
        System.out.println( "score server stand-in on localhost:" + server.port() );
    }
}
