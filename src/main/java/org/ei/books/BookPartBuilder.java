/*
 * Builds a BookPart tree from database rows for the ids a search returned, choosing the query by
 * format: 1 reads book rows by bn, 3 reads section rows by text id, and 2 loads one book and its
 * table of contents. Each query borrows a "search" connection from ConnectionBroker, maps rows
 * onto BookPart setters and hands the connection back in a finally block. For formats 1 and 3,
 * rows are collected in a Hashtable and then re-added in the order of the id list, so the children
 * follow the search ranking rather than database order.
 */
package org.ei.books;

import java.sql.Clob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

import org.ei.connectionpool.ConnectionBroker;
import org.ei.data.books.BookPart;

/**
 * This class is responsible for building the BookPart tree from the FAST
 * response. The search system is based on the composte pattern.
 * 
 *
 */
public class BookPartBuilder {

	/**
	 * This builds a Book Part from a list of id numbers.
	 * @param ids A List<String> of full doc ids
	 * @param format This is the format that I am building, its
	 * either BookSection, BookPart or a BookLite object.
	 * @return A root leafe of BookPart.
	 * @throws BookException
	 */	
	public BookPart buildBookPart( List ids, int format ) throws BookException{
		// A format other than 1, 2 or 3 returns this part with no children and its format left
		// unset; any exception from the builders is wrapped in a BookException.
		BookPart part = new BookPart( false );
		try{
			if( format == 1 ){			
				part.setFormat( 1 );
				// buildBookLite and buildBookSection return the same root they receive, so the
				// format set just above stays on the returned part.
				part = this.buildBookLite( ids, part );			
			}else if( format == 3 ){
				part.setFormat( 3 );
				part = this.buildBookSection( ids, part );
			}else if( format == 2 ){
				part.setFormat( 2 );
				// Only the first id is used here, and it is read as an ISBN. An empty list makes
				// get(0) throw, which surfaces as a BookException. The part from the ISBN builder
				// replaces the one given format 2 above, and loadRootBookPart sets format 2 again
				// when it finds a row.
				String bn = (String)ids.get( 0 );
				part = buildBookPart( bn );
			}
		}catch( Exception ex ){
			throw new BookException( ex );
		}
		return part;
	}
	
	/**
	 * This builds a Book Part from a isbn number, it builds the TOC.
	 * @param isbn An ISBN Number
	 * @return Then root book part for the document.
	 * @throws BookException
	 */
	public BookPart buildBookPart( String isbn ) throws BookException{
		
		BookPart part = new BookPart( false );
		// Strips any suffix after an underscore before the ISBN is used as a key.
		isbn = parseISBN(isbn);
		
		try{
			
			// The root must be loaded first because loadTOC copies its collection onto every
			// child. If no book row exists, that collection is null and the TOC is still attached.
			part = loadRootBookPart( isbn, part );
			part = loadTOC( isbn, part, part.getCollection() );
			
		}catch( Exception ex ){
			throw new BookException( ex );
		}
		
		return part;		
	}
	
	/**
	 * Keeps the text before the first underscore, e.g. "1234_ch5" gives "1234". StringTokenizer
	 * skips leading delimiters, so "_1234" gives "1234". A value without an underscore is returned
	 * unchanged.
	 */
	private String parseISBN( String isbn ){
		if( isbn.indexOf( "_" ) > -1 ){
			StringTokenizer tokens = new StringTokenizer( isbn, "_" );
			isbn = tokens.nextToken();
		}
		return isbn;
	}
	
	private BookPart loadTOC( String isbn, BookPart rootPart, String collection ) throws Exception{
		
		// Rows come back in SORD order, so addChildToTree receives the parts in sequence order,
		// each carrying its own level from LID.
		String sql = "select * from book_part where bn = ? order by SORD asc";
		ConnectionBroker broker = null;
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try{
			broker = ConnectionBroker.getInstance();
			con = broker.getConnection( "search" );
			
			pstmt = con.prepareStatement( sql );
			pstmt.setString( 1, isbn );
			
			rs = pstmt.executeQuery();
			while( rs.next() ){
				BookPart part = new BookPart( false );
				String partTitle = rs.getString( "PNM" );
				String link = rs.getString( "SURL" );
				int sequence = rs.getInt( "SORD" );
				int level = rs.getInt( "LID" );
				
				part.setPartTitle( partTitle );
				part.setSequence( sequence );
				part.setLink( link );
				part.setLevel( level );
				// Each TOC entry takes the book's collection, which the XML visitor later checks
				// against the user's credentials before it writes links.
				part.setCollection( collection );
				
				rootPart.addChildToTree( part );
			}
			
		}finally{
			// Each close sits in its own try so that a failure on one still lets the statement and
			// the connection be released. The connection goes back to the broker rather than being
			// closed.
			try{
				if( rs != null ){
					rs.close();
				}
			}catch( Exception ex ){
				ex.printStackTrace();
			}
			
			try{
			
				if( pstmt != null )
					pstmt.close();
				
			}catch( Exception ex ){
				ex.printStackTrace();
			}
			
			try{
				if( con != null )
					broker.replaceConnection( con, "search" );
			}catch( Exception ex ){
				ex.printStackTrace();
			}				
		}
		return rootPart;
	}
	
	private BookPart buildBookSection( List ids, BookPart bookPart ) throws Exception{
		
		StringBuffer sql = new StringBuffer();
		// The book text table is joined to books on bn. The section title is aliased to PNM so
		// that it does not clash with b.ti, which is read below as the book title TI.
		sql.append( "select t.id, t.bn, t.ti as pnm, t.surl, b.vo, b.yr, b.pn, b.aus, b.ti, b.st from " );
		sql.append( "book_text t, books b where t.id in " );
		// The ids are written into the SQL text as quoted literals by buildInList instead of bound
		// parameters.
		sql.append( buildInList( ids ) );
		sql.append( " and t.bn = b.bn" );
		
		ConnectionBroker broker = null;
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try{
			
			broker = ConnectionBroker.getInstance();
			con = broker.getConnection( "search" );
			stmt = con.createStatement();
			rs = stmt.executeQuery( sql.toString() );
			
			// Keyed by text id so maintainOrder can put the rows back in the order of the search
			// results; an IN list gives no ordering.
			Hashtable sections = new Hashtable();
			
			while( rs.next() ){
				String gid = rs.getString( "ID" );
				String bn = rs.getString( "BN" );
				String collection = rs.getString( "VO" );
				String bookTitle = rs.getString( "TI" );
				String bookSubTitle = rs.getString( "ST" );
				String partTitle = rs.getString( "PNM" );
				String pubYear = rs.getString( "YR" );
				String publisher = rs.getString( "PN" );
				String authors = rs.getString( "AUS" );
				String link = rs.getString( "SURL" );
				
				BookPart pa = new BookPart( false );
				pa.setLevel( 1 );
				pa.setLink( link );
				pa.setPubYear( pubYear );
				pa.setBookTitle( bookTitle );
				pa.setBookSubTitle( bookSubTitle );
				pa.setPartTitle( partTitle );
				pa.setPublisher( publisher );
				pa.setFormat( 3 );
				pa.setAuthors( authors );
				pa.setISBN( bn );
				pa.setCollection( collection );
				
				sections.put( gid, pa );				
			}
			
			bookPart = maintainOrder( sections, ids, bookPart );
			
		}finally{
			
			try{
				if( rs != null ){
					rs.close();
				}
			}catch( Exception ex ){
				ex.printStackTrace();
			}
			
			try{
				if( stmt != null )
					stmt.close();
			}catch( Exception ex ){
				ex.printStackTrace();
			}
			
			try{
				if( con != null )
					broker.replaceConnection( con, "search" );
			}catch( Exception ex ){
				ex.printStackTrace();
			}				
		}
		return bookPart;
	}
	
	private BookPart loadRootBookPart( String isbn, BookPart part ) throws Exception{
		String sql = "select * from books where bn = ?";
		
		ConnectionBroker broker = null;
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		
		try{
			broker = ConnectionBroker.getInstance();
			con = broker.getConnection( "search" );
			
			pstmt = con.prepareStatement( sql );
			pstmt.setString( 1, isbn );
			rs = pstmt.executeQuery();
			
			// Only the first matching row is used. When nothing matches, the part comes back with
			// none of these fields set.
			if( rs.next() ){
				String bookDesc = getStringFromClob( rs.getClob( "AB" ) );

				String bn = rs.getString( "BN" );
				String bookTitle = rs.getString( "TI" );
				String bookSubTitle = rs.getString( "ST" );
				String publisher = rs.getString( "PN" );
				String authors = rs.getString( "AUS" );
				String pubYear = rs.getString( "YR" );
				String controlVocab = rs.getString( "CVS" );
				String pages = rs.getString( "PP" );
				String authorAffil = rs.getString( "AF" );
				String authorNote = rs.getString( "NT" );
				String collection = rs.getString( "VO" );
				
				part.setCollection( collection );
				part.setAuthorNote( authorNote );
				part.setBookTitle( bookTitle );
				part.setPublisher( publisher );
				part.setAuthors( authors );
				part.setISBN( bn );
				part.setPages( pages );
				part.setAuthorAffil( authorAffil );
				part.setPubYear( pubYear );
				part.setFormat( 2 );
				part.setBookDescription( bookDesc );
				part.setBookSubTitle( bookSubTitle  );
				part.setControlVocab( controlVocab );
			}
		}finally{
			try{
				if( rs != null ){
					rs.close();
				}
			}catch( Exception ex ){
				ex.printStackTrace();
			}
			
			try{
			
				if( pstmt != null )
					pstmt.close();
				
			}catch( Exception ex ){
				ex.printStackTrace();
			}
			
			try{
				if( con != null )
					broker.replaceConnection( con, "search" );
			}catch( Exception ex ){
				ex.printStackTrace();
			}				
		}
		return part;		
	}
	
	private BookPart buildBookLite( List ids, BookPart rootPart ) throws Exception{
		
		StringBuffer sqlBuf = new StringBuffer();
		sqlBuf.append( "select ST, BN, PP, YR, AUS, TI, PN, VO from books where bn in " );
		sqlBuf.append( buildInList( ids ) );
		
		ConnectionBroker broker = null;
		Connection con = null;
		Statement stmt = null;
		ResultSet rs = null;
		
		try{
			
			broker = ConnectionBroker.getInstance();
			con = broker.getConnection( "search" );
			stmt = con.createStatement();
			rs = stmt.executeQuery( sqlBuf.toString() );
			
			Hashtable books = new Hashtable();
			
			while( rs.next() ){
				
				String bn = rs.getString( "BN" );
				String bookTitle = rs.getString( "TI" );
				String bookSubTitle = rs.getString( "ST" );
				String publisher = rs.getString( "PN" );
				String authors = rs.getString( "AUS" );
				String pubYear = rs.getString( "YR" );
				String collection = rs.getString( "VO" );
				
				BookPart pa = new BookPart( false );
				pa.setLevel( 1 );
				pa.setBookTitle( bookTitle );
				pa.setBookSubTitle( bookSubTitle );
				pa.setPublisher( publisher );
				pa.setAuthors( authors );
				pa.setPubYear( pubYear );
				pa.setISBN( bn );
				pa.setFormat( 1 );
				pa.setCollection( collection );
				
				// Keyed by bn, so a repeated bn in the results keeps only the last row read.
				books.put( bn, pa );				
			}
			
			rootPart = maintainOrder( books, ids, rootPart );
			
		}finally{
			
			try{
				if( rs != null ){
					rs.close();
				}
			}catch( Exception ex ){
				ex.printStackTrace();
			}
			
			try{
				if( stmt != null )
					stmt.close();
			}catch( Exception ex ){
				ex.printStackTrace();
			}
			
			try{
				if( con != null )
					broker.replaceConnection( con, "search" );
			}catch( Exception ex ){
				ex.printStackTrace();
			}				
		}
		return rootPart;
	}
	
	/**
	 * Walks ids in order and adds the matching part from the table, so ids ["B","A"] give the
	 * children B then A. An id with no row makes get return null, and that null is passed to
	 * addChild. A repeated id adds the same part twice.
	 */
	private BookPart maintainOrder( Hashtable parts, List ids, BookPart rootPart ){
		for( int i = 0; i < ids.size(); i++ ){
			String id = (String)ids.get( i );
			BookPart part = (BookPart) parts.get( id );
			rootPart.addChild( part );
		}		
		return rootPart;
	}
	
	/**
	 * Clob.getSubString is 1-based, so starting at 1 with the full length reads the whole value. A
	 * null CLOB yields null.
	 */
	private String getStringFromClob( Clob clob ) throws Exception{
		String temp = null;
		if( clob != null )
			temp = clob.getSubString( 1, (int)clob.length() );
		
		return temp;
	}	
	
	/**
	 * Trims and quotes each id and separates them with commas, e.g. [" 12 ", "O'R"] gives
	 * ('12','O''R'). An empty list gives "()".
	 */
	private String buildInList( List ids ){
		StringBuffer buf = new StringBuffer();
		buf.append( "(" );
		for( int i = 0; i < ids.size(); i++ ){
			String s = (String)ids.get( i );
			s = s.trim();
			// double single quotes so an id cannot end the SQL literal
			s = s.replace( "'", "''" );
			if( i > 0 )
				buf.append( "," );
			buf.append( "'" );
			buf.append( s );
			buf.append( "'" );
		}
		buf.append( ")" );
		return buf.toString();
	}
}
