import java.io.PrintWriter;

import org.ei.books.BookPartXMLVisitor;
import org.ei.books.BookQuery;
import org.ei.books.BookSearchControl;
import org.ei.books.BookSearchResult;
import org.ei.data.books.BookPart;

/**
 * A caller of the library: searches FAST, builds the page at a document index and writes
 * it as XML for a customer.
 * Arguments: FAST_URL DATABASE QUERY PAGE_SIZE DOC_INDEX FORMAT CUSTID CREDENTIALS (comma-separated)
 */
public class BookSearchExample {

	public static void main( String[] args ) throws Exception{
		BookSearchControl.BASE_URL = args[ 0 ];
		BookQuery query = new BookQuery( args[ 1 ], args[ 2 ] );
		BookSearchResult result = new BookSearchControl().openSearch( query, Integer.parseInt( args[ 3 ] ) );
		BookPart page = result.partAt( Integer.parseInt( args[ 4 ] ), Integer.parseInt( args[ 5 ] ) );
		System.out.println( "Hits: " + result.getHitCount() );
		if( page != null ){
			PrintWriter out = new PrintWriter( System.out );
			page.accept( new BookPartXMLVisitor( out, args[ 6 ], args[ 7 ].split( "," ) ) );
			out.println();
			out.flush();
		}
	}
}
