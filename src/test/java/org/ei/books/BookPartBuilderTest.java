/*
 * Tests BookPartBuilder against the database behind ConnectionBroker's search pool, which
 * loadBooks fills once and which BookSearchControlTest also loads. The cases cover each build
 * form: a list of ISBNs at format 1 gives book summaries, and a list of section ids at format 3
 * gives sections that carry their book's fields. A single ISBN gives a book with its nested table
 * of contents at format 2, and an unknown ISBN or an empty list shows the empty and the failing
 * results.
 */
package org.ei.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.InputStream;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Arrays;

import org.ei.connectionpool.ConnectionBroker;
import org.ei.data.books.BookPart;
import org.junit.BeforeClass;
import org.junit.Test;

public class BookPartBuilderTest {
	/**
	 * The five ISBNs differ only in the last digit, and BookSearchControlTest rebuilds them from
	 * the first twelve characters.
	 */
	static final String B1 = "9780000000001", B2 = "9780000000002", B3 = "9780000000003", B4 = "9780000000004",
			B5 = "9780000000005";

	/**
	 * Loads the schema and five books: B1 with six TOC rows and section B1_3, B2 with
	 * section B2_5.
	 */
	@BeforeClass
	public static void loadBooks() throws Exception{
		ConnectionBroker broker = ConnectionBroker.getInstance();
		Connection con = broker.getConnection( "search" );
		try( InputStream in = BookPartBuilderTest.class.getResourceAsStream( "/books.sql" );
				Statement stmt = con.createStatement() ){
			// Splits the script on semicolons and skips blank pieces, such as the text after the
			// last semicolon.
			for( String sql : new String( in.readAllBytes(), "UTF-8" ).split( ";" ) ){
				if( sql.trim().length() > 0 )
					stmt.execute( sql );
			}
			// The tables are cleared after the schema runs, so loadBooks can run again from both
			// test classes without adding duplicate rows.
			stmt.execute( "delete from books" );
			stmt.execute( "delete from book_part" );
			stmt.execute( "delete from book_text" );
		}
		insert( con, "insert into books (bn, ti, st, pn, aus, yr, cvs, pp, af, nt, vo, ab) values (?,?,?,?,?,?,?,?,?,?,?,?)",
				new String[][]{
					{ B1, "Circuits", "A primer", "Ela Press", "Ann Lee; Bo Chan", "2001", "Circuits; Signals", "320", "MIT", "Note", "ELE", "All about circuits." },
					{ B2, "Polymers", null, "Che Press", "Cy Dow", "2002", null, null, null, null, "CHE", null },
					{ B3, "Optics", null, "Ela Press", "Di Fox", "2003", null, null, null, null, "ELE", null },
					{ B4, "Lasers", null, "Ela Press", "Ed Gu", "2004", null, null, null, null, "ELE", null },
					{ B5, "Resins", null, "Che Press", "Fa Ho", "2005", null, null, null, null, "CHE", null } } );
		// The rows are given out of sord order, and lid is the level. Sorted on sord, the levels
		// run 1,2,2,1,2,3, which the contents test expects as One(One.a, One.b) and
		// Two(Two.a(Two.a.i)).
		insert( con, "insert into book_part (bn, sord, lid, pnm, surl) values (?,?,?,?,?)",
				new String[][]{
					{ B1, "4", "1", "Two", "u4" }, { B1, "1", "1", "One", "u1" }, { B1, "3", "2", "One.b", "u3" },
					{ B1, "2", "2", "One.a", "u2" }, { B1, "6", "3", "Two.a.i", "u6" }, { B1, "5", "2", "Two.a", "u5" },
					{ B2, "1", "1", "Only", "v1" } } );
		// A section id is the ISBN, an underscore and a number.
		insert( con, "insert into book_text (id, bn, ti, surl) values (?,?,?,?)",
				new String[][]{ { B1 + "_3", B1, "Ohm's law", "s3" }, { B2 + "_5", B2, "Chains", "s5" } } );
		// Handing the connection back lets the builder reuse it from the pool.
		broker.replaceConnection( con, "search" );
	}

	private static void insert( Connection con, String sql, String[][] rows ) throws Exception{
		try( PreparedStatement pstmt = con.prepareStatement( sql ) ){
			for( String[] row : rows ){
				for( int i = 0; i < row.length; i++ )
					pstmt.setString( i + 1, row[ i ] );
				pstmt.executeUpdate();
			}
		}
	}

	static String xml( BookPart part ) throws Exception{
		StringWriter out = new StringWriter();
		// With no credentials the visitor writes no ticketed links, so two equal trees give equal
		// strings.
		part.accept( new BookPartXMLVisitor( out, "c1", new String[ 0 ] ) );
		return out.toString();
	}

	@Test
	public void summariesFollowTheListOrder() throws Exception{
		// The children follow the list order B3, B1, B2, not the order in which the rows were
		// inserted.
		BookPart root = new BookPartBuilder().buildBookPart( Arrays.asList( B3, B1, B2 ), 1 );
		assertEquals( 1, root.getFormat() );
		assertEquals( 3, root.countChildren() );
		assertEquals( B3, root.childAt( 0 ).getISBN() );
		assertEquals( B2, root.childAt( 2 ).getISBN() );
		BookPart book = root.childAt( 1 );
		assertEquals( "Circuits|Ela Press|Ann Lee; Bo Chan|2001|ELE|1|1", book.getBookTitle() + "|" + book.getPublisher()
				+ "|" + book.getAuthors() + "|" + book.getPubYear() + "|" + book.getCollection() + "|" + book.getLevel() + "|" + book.getFormat() );
	}

	@Test
	public void sectionsCarryTheirBook() throws Exception{
		// Each section gets its book's title, publisher and collection, and its ISBN is the part
		// of the id before the underscore.
		BookPart root = new BookPartBuilder().buildBookPart( Arrays.asList( B2 + "_5", B1 + "_3" ), 3 );
		assertEquals( 3, root.getFormat() );
		assertEquals( 2, root.countChildren() );
		assertEquals( "Chains", root.childAt( 0 ).getPartTitle() );
		BookPart section = root.childAt( 1 );
		assertEquals( "Ohm's law|s3|Circuits|Ela Press|ELE|" + B1, section.getPartTitle() + "|" + section.getLink() + "|"
				+ section.getBookTitle() + "|" + section.getPublisher() + "|" + section.getCollection() + "|" + section.getISBN() );
	}

	@Test
	public void tableOfContentsNestsByLevelInSordOrder() throws Exception{
		BookPartBuilder builder = new BookPartBuilder();
		BookPart book = builder.buildBookPart( B1 );
		assertEquals( 2, book.getFormat() );
		assertEquals( "All about circuits.", book.getBookDescription() );
		assertEquals( "Circuits; Signals", book.getControlVocab() );
		assertEquals( 2, book.countChildren() );
		assertEquals( "One", book.childAt( 0 ).getPartTitle() );
		assertEquals( "One.a", book.childAt( 0 ).childAt( 0 ).getPartTitle() );
		assertEquals( "One.b", book.childAt( 0 ).childAt( 1 ).getPartTitle() );
		BookPart two = book.childAt( 1 );
		assertEquals( 1, two.countChildren() );
		assertEquals( "Two.a.i", two.childAt( 0 ).childAt( 0 ).getPartTitle() );
		assertEquals( "ELE", two.childAt( 0 ).childAt( 0 ).getCollection() );

		// B1_7 has no book_text row, yet it gives B1's whole book. At format 2, a list gives the
		// tree of its first id's book only, and B2 is left out.
		assertEquals( xml( book ), xml( builder.buildBookPart( B1 + "_7" ) ) );
		assertEquals( xml( book ), xml( builder.buildBookPart( Arrays.asList( B1 + "_7", B2 ), 2 ) ) );
	}

	@Test
	public void missingBookAndFailingQuery() throws Exception{
		// An unknown ISBN gives an empty part with format -1, not null and not an exception.
		BookPart none = new BookPartBuilder().buildBookPart( "9789999999999" );
		assertEquals( -1, none.getFormat() );
		assertEquals( 0, none.countChildren() );
		assertNull( none.getBookTitle() );
		try{
			// An empty list comes out as a BookException whose cause is the SQLException.
			new BookPartBuilder().buildBookPart( Arrays.asList(), 1 );
			fail( "an empty IN list is bad SQL" );
		}catch( BookException ex ){
			assertTrue( ex.getCause() instanceof SQLException );
		}
	}
}
