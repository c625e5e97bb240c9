/*
 * Runs BookSearchControl end to end. startFast loads the database rows, writes the hit documents
 * to a temporary tab-separated file, starts stubs/FastSearchStub.java in a child JVM on a free
 * loopback port and points BASE_URL at it. stopFast ends that process.
 */
package org.ei.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;

import org.ei.data.books.BookPart;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class BookSearchControlTest {
	private static Process fast;

	@BeforeClass
	public static void startFast() throws Exception{
		BookPartBuilderTest.loadBooks();
		File docs = File.createTempFile( "fast", ".tsv" );
		docs.deleteOnExit();
		// All five ISBNs share these twelve characters, so b + "1" is B1 and b + "1_3" is B1's
		// section id.
		String b = BookPartBuilderTest.B1.substring( 0, 12 );
		Files.writeString( docs.toPath(), "id\tdb\tti\twk\tabrel\n" + b + "1\tbook\tCircuits\t10\t0\n" + b + "2\tbook\tPolymers\t9\t0\n"
				+ b + "3\tbook\tOptics\t30\t0\n" + b + "4\tbook\tLasers\t200\t0\n" + b + "5\tbook\tResins\t25\t0\n"
				+ b + "1_3\tsec\tOhm's law\t0\t0.9\n" + b + "2_5\tsec\tChains\t0\t10\n" );
		fast = new ProcessBuilder( System.getProperty( "java.home" ) + "/bin/java", "stubs/FastSearchStub.java", "0",
				docs.getPath() ).redirectError( ProcessBuilder.Redirect.INHERIT ).start();
		// The server prints its port as its first line, so this read also waits until the server
		// is listening.
		String port = new BufferedReader( new InputStreamReader( fast.getInputStream() ) ).readLine();
		BookSearchControl.BASE_URL = "http://127.0.0.1:" + port + "/search";
	}

	@AfterClass
	public static void stopFast(){
		fast.destroy();
	}

	@Test
	public void pagesThroughBooksInWkOrder() throws Exception{
		BookSearchResult result = new BookSearchControl().openSearch( new BookQuery( "BOOK", "db:book" ), 2 );
		// The expected page is the second page of two hits each, Resins then Optics, which is the
		// hit list in ascending wk order: Polymers 9, Circuits 10, Resins 25, Optics 30, Lasers
		// 200.
		BookPart page = result.partAt( 3, 1 );
		assertEquals( 5, result.getHitCount() );
		assertEquals( 3, page.getIndex() );
		assertEquals( 2, page.countChildren() );
		assertEquals( BookPartBuilderTest.B5, page.childAt( 0 ).getISBN() );
		assertEquals( "Optics", page.childAt( 1 ).getBookTitle() );
	}

	@Test
	public void otherDatabasesSortOnAbrelDescending() throws Exception{
		BookPart page = new BookSearchControl().openSearch( new BookQuery( "SEC", "db:sec" ), 10 ).partAt( 1, 3 );
		assertEquals( 1, page.getIndex() );
		// db:sec leaves only the two sections, and descending abrel puts Chains (10) before Ohm's
		// law (0.9).
		assertEquals( "Chains", page.childAt( 0 ).getPartTitle() );
		assertEquals( "Ohm's law", page.childAt( 1 ).getPartTitle() );
	}

	@Test
	public void noHitsGiveNoPage() throws Exception{
		BookSearchResult result = new BookSearchControl().openSearch( new BookQuery( "BOOK", "db:book lasers circuits" ), 2 );
		// Every query word must match the same document, and no document has both lasers and
		// circuits, so there are no hits and no page.
		assertNull( result.partAt( 1, 1 ) );
		assertEquals( 0, result.getHitCount() );
	}
}
