/*
 * A stand-in for the FAST search server, which can't be had here. It serves FastClient's
 * searches on loopback from a tab-separated documents file whose header line names the
 * columns, the document id first. A hit is a document holding every word of the query,
 * case-insensitive; a word written column:word counts only in that column. Hits are
 * sorted on the sortby column ("+" ascending, "-" descending; a column the file lacks keeps
 * the file's order). The answer is the hit count, then the hits from offset, at most hits.
 *
 * Run: java stubs/FastSearchStub.java PORT DOCS (a PORT of 0 picks a free one; the port is
 * printed on the first line).
 */
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class FastSearchStub {
	private static List<String> columns;
	private static List<String[]> docs = new ArrayList<>();

	public static void main( String[] args ) throws Exception{
		List<String> lines = Files.readAllLines( Paths.get( args[ 1 ] ), StandardCharsets.UTF_8 );
		columns = Arrays.asList( lines.get( 0 ).toLowerCase().split( "\t" ) );
		for( String line : lines.subList( 1, lines.size() ) ){
			if( line.trim().length() > 0 )
				docs.add( line.split( "\t", -1 ) );
		}
		HttpServer server = HttpServer.create( new InetSocketAddress( InetAddress.getLoopbackAddress(), Integer.parseInt( args[ 0 ] ) ), 0 );
		server.createContext( "/", FastSearchStub::answer );
		server.start();
		System.out.println( server.getAddress().getPort() );
	}

	private static void answer( HttpExchange exchange ) throws java.io.IOException{
		Map<String, String> params = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for( String pair : query == null ? new String[ 0 ] : query.split( "&" ) ){
			String[] kv = pair.split( "=", 2 );
			params.put( kv[ 0 ], kv.length > 1 ? URLDecoder.decode( kv[ 1 ], StandardCharsets.UTF_8 ) : "" );
		}
		List<String[]> hits = new ArrayList<>();
		for( String[] doc : docs ){
			if( matches( doc, params.getOrDefault( "query", "" ) ) )
				hits.add( doc );
		}
		int sortColumn = columns.indexOf( params.getOrDefault( "sortby", "" ) );
		if( sortColumn > -1 ){
			Comparator<String[]> order = ( a, b ) -> compare( a[ sortColumn ], b[ sortColumn ] );
			hits.sort( "-".equals( params.get( "sortdirection" ) ) ? order.reversed() : order );
		}
		int offset = Integer.parseInt( params.getOrDefault( "offset", "0" ) );
		int count = Integer.parseInt( params.getOrDefault( "hits", "10" ) );
		StringBuilder body = new StringBuilder().append( hits.size() ).append( "\n" );
		for( int i = offset; i < hits.size() && i < offset + count; i++ )
			body.append( String.join( "\t", hits.get( i ) ) ).append( "\n" );
		byte[] bytes = body.toString().getBytes( StandardCharsets.UTF_8 );
		exchange.getResponseHeaders().set( "Content-Type", "text/plain; charset=utf-8" );
		exchange.sendResponseHeaders( 200, bytes.length );
		try( OutputStream out = exchange.getResponseBody() ){
			out.write( bytes );
		}
	}

	private static boolean matches( String[] doc, String query ){
		for( String word : query.toLowerCase().trim().split( "\\s+" ) ){
			if( word.length() == 0 )
				continue;
			int colon = word.indexOf( ':' );
			int column = colon > 0 ? columns.indexOf( word.substring( 0, colon ) ) : -1;
			String term = column > -1 ? word.substring( colon + 1 ) : word;
			boolean found = false;
			for( int i = 0; i < doc.length && !found; i++ ){
				if( column < 0 || column == i )
					found = Arrays.asList( doc[ i ].toLowerCase().split( "[^\\p{L}\\p{N}]+" ) ).contains( term );
			}
			if( !found )
				return false;
		}
		return true;
	}

	/** Numbers compare by value, anything else as text. */
	private static int compare( String a, String b ){
		try{
			return Double.compare( Double.parseDouble( a ), Double.parseDouble( b ) );
		}catch( NumberFormatException ex ){
			return a.compareTo( b );
		}
	}
}
