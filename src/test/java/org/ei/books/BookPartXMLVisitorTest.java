/*
 * Checks the XML that BookPartXMLVisitor writes for customer cust7: the root's LEV 0 and its INUM
 * from the index, children wrapped in BPS, a numeric part title written as Part N, and authors
 * split on semicolons. Ticketed SLINK and BLINK elements appear only for parts whose collection
 * matches a credential, compared without case. The second case parses the output to show that &
 * and < come out as well-formed text.
 */
package org.ei.books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;

import org.ei.data.books.BookPart;
import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class BookPartXMLVisitorTest {

	private static BookPart book( String isbn, String collection ){
		BookPart part = new BookPart( false );
		part.setLevel( 1 );
		part.setISBN( isbn );
		part.setCollection( collection );
		return part;
	}

	private static String write( BookPart part, String[] credentials ) throws Exception{
		StringWriter out = new StringWriter();
		part.accept( new BookPartXMLVisitor( out, "cust7", credentials ) );
		return out.toString();
	}

	@Test
	public void writesTreeWithTicketedLinksForCredentialsOnly() throws Exception{
		BookPart root = new BookPart( false );
		root.setFormat( 2 );
		root.setIndex( 3 );
		BookPart first = book( "111", "ele" );
		BookPart section = book( "111", "ele" );
		section.setLevel( 2 );
		section.setPartTitle( "3" );
		section.setLink( "http://host/s/1" );
		first.addChild( section );
		BookPart second = book( "222", "CHE" );
		second.setAuthors( "Ann Lee; Bo Chan;" );
		root.addChild( first );
		root.addChild( second );

		// The credential ELE matches the first book's ele but not the second book's CHE, so only
		// 111 gets links.
		String xml = write( root, new String[]{ "ELE" } );
		assertTrue( xml.startsWith( "<BP FORM=\"2\"><LEV>0</LEV><INUM>3</INUM><BPS><BP><LEV>1</LEV>" ) );
		assertTrue( xml.contains( "<BPS><BP><LEV>2</LEV><PTI><![CDATA[Part 3]]></PTI>" ) );
		assertTrue( xml.endsWith( "</AUS></BP></BPS></BP>" ) );
		// The trailing semicolon in the authors adds no empty AU element.
		assertTrue( xml.contains( "<AUS><AU><![CDATA[Ann Lee]]></AU><AU><![CDATA[Bo Chan]]></AU></AUS>" ) );
		assertTrue( xml.contains( "<SLINK><![CDATA[http://host/s/1?custid=cust7&time=" ) );
		// The ticket is 64 hex characters, the length of a SHA-256 digest.
		assertTrue( xml.matches( ".*<BLINK><!\\[CDATA\\[[^]]*111\\?custid=cust7&time=\\d+&ticket=[0-9a-f]{64}\\]\\]></BLINK>.*" ) );
		assertFalse( xml.contains( "222?custid" ) );

		// CHE2 contains CHE but matches no collection, so a credential has to equal the
		// collection, not merely contain it.
		String none = write( root, new String[]{ "CHE2" } );
		assertFalse( none.contains( "LINK>" ) );
		// A null collection gives no link.
		assertFalse( write( book( "444", null ), new String[]{ "ELE" } ).contains( "LINK>" ) );
	}

	@Test
	public void writesAuthorsAndVocabularyAsWellFormedText() throws Exception{
		BookPart part = book( "333", "ELE" );
		part.setAuthors( "R&D Group; Ann Lee" );
		part.setControlVocab( "R<C networks" );
		String xml = write( part, new String[]{ "ELE" } );
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse( new InputSource( new StringReader( xml ) ) );
		assertEquals( "R&D Group", doc.getElementsByTagName( "AU" ).item( 0 ).getTextContent() );
		assertEquals( "R<C networks", doc.getElementsByTagName( "CV" ).item( 0 ).getTextContent() );
	}
}
