package org.ei.books;

import java.io.Writer;
import java.util.StringTokenizer;

import org.ei.data.books.BookPart;
import org.ei.data.books.BookPartVisitor;

/**
 * This class is in charge of generating the XML for the BookPart tree,
 * this class exploits the visitor pattern. FYI visitor pattern is a 
 * pattern to add functionality to a class instead of extending it.
 * 
 */
public class BookPartXMLVisitor implements BookPartVisitor {
	private Writer out;
	private String custID;
	/**
	 * This is captured once, so every ticketed URL written by one visitor shares the same
	 * timestamp.
	 */
	private long currentTime = System.currentTimeMillis();
	private String[] credentials;
	private AdmitOneTicketer ticketer = AdmitOneTicketer.getInstance();

	public BookPartXMLVisitor(Writer out, String custID, String[] credentials) {
		this.out = out;
		this.credentials = credentials;
		this.custID = custID;
	}

	/*
	 * Compares the collection of the book part with the valid
	 * collections from the user. A part with no collection shows no link.
	 */
	public boolean showLink( String collection ){
		boolean showLink = false;
		if( collection == null ){
			return showLink;
		}
		String test = collection.toUpperCase();
		for(int i = 0; i < credentials.length; i++ ){
			if( credentials[ i ].equals( test ) ){
				showLink = true;
				break;
			}
		}	
		return showLink;
	}
	
	/**
	 * Writes XML... visitor pattern.
	 * @param bp
	 * @throws Exception
	 */
	public void visitWith(BookPart bp) throws Exception {
		out.write("<BP");
		// FORM and INUM are written only when the value is not negative.
		if (bp.getFormat() > -1) {
			out.write(" FORM=\"");
			out.write(Integer.toString(bp.getFormat()));
			out.write("\"");
		}
		out.write(">");
		out.write("<LEV>");
		out.write(Integer.toString(bp.getLevel()));
		out.write("</LEV>");
		if (bp.getIndex() > -1) {
			out.write("<INUM>");
			out.write(Integer.toString(bp.getIndex()));
			out.write("</INUM>");
		}
		if (bp.getPartTitle() != null) {
			// Free-text fields are wrapped in CDATA. BN and YR are written without it.
			out.write("<PTI><![CDATA[");
			StringBuffer sBuffer = new StringBuffer();				
			// A one-character title such as "3" is shown as "Part 3".
			if (bp.getPartTitle().length() == 1) {
				sBuffer.append("Part ").append(bp.getPartTitle());
			} else {
				sBuffer.append(bp.getPartTitle());
			}
			out.write(sBuffer.toString());
			out.write("]]></PTI>");
		}
		if (bp.getAuthorAffil() != null) {
			out.write("<AF><![CDATA[");
			out.write(bp.getAuthorAffil());
			out.write("]]></AF>");
		}
		if (bp.getAuthorNote() != null) {
			out.write("<ANT><![CDATA[");
			out.write(bp.getAuthorNote());
			out.write("]]></ANT>");
		}
		if (bp.getCollection() != null) {
			out.write("<COL><![CDATA[");
			out.write(bp.getCollection());
			out.write("]]></COL>");
		}
		if (bp.getPages() != null) {
			out.write("<PAG><![CDATA[");
			out.write(bp.getPages());
			out.write("]]></PAG>");
		}
		// Links are written only when the user's credentials include the part's collection.
		if (bp.getLink() != null && showLink( bp.getCollection() )) {
			out.write("<SLINK><![CDATA[");
			out.write( ticketer.getSectionTicketedURL(bp.getLink(), this.custID, currentTime)) ;
			out.write("]]></SLINK>");
		}
		if (bp.getISBN() != null && showLink( bp.getCollection() )) {
			out.write("<BLINK><![CDATA[");
			out.write( ticketer.getBookTicketedURL(bp.getISBN(), this.custID, currentTime)) ;
			out.write("]]></BLINK>");
		}
		if (bp.getBookTitle() != null) {
			out.write("<BTI><![CDATA[");
			out.write(bp.getBookTitle());
			out.write("]]></BTI>");
		}
		if (bp.getPubYear() != null) {
			out.write("<YR>");
			out.write(bp.getPubYearDisplay());
			out.write("</YR>");
		}
		if (bp.getBookDescription() != null) {
			out.write("<DES><![CDATA[");
			out.write(bp.getBookDescription());
			out.write("]]></DES>");
		}
		if (bp.getISBN() != null) {
			out.write("<BN>");
			out.write(bp.getISBN());
			out.write("</BN>");
		}
		if (bp.getPublisher() != null) {
			out.write("<PUB><![CDATA[");
			out.write(bp.getPublisher());
			out.write("]]></PUB>");
		}
		if (bp.getAuthors() != null) {
			// Authors are split on ";" and trimmed, so "A; B" gives an AU for A and one for B. Empty
			// tokens are skipped.
			StringTokenizer tokens = new StringTokenizer(bp.getAuthors(), ";");
			out.write("<AUS>");
			while (tokens.hasMoreTokens()) {
				String au = tokens.nextToken().trim();
				out.write("<AU><![CDATA[");
				out.write(au);
				out.write("]]></AU>");
			}
			out.write("</AUS>");
		}
		if (bp.getControlVocab() != null) {
			StringTokenizer tokens = new StringTokenizer(bp.getControlVocab(),
					";");
			out.write("<CVS>");
			while (tokens.hasMoreTokens()) {
				String cv = tokens.nextToken().trim();
				out.write("<CV><![CDATA[");
				out.write(cv);
				out.write("]]></CV>");
			}
			out.write("</CVS>");
		}
		int childCount = bp.countChildren();
		if (childCount > 0) {
			out.write("<BPS>");
			for (int i = 0; i < childCount; i++) {
				BookPart child = bp.childAt(i);
				// Each child writes a nested BP inside BPS, so the XML nesting follows the tree
				// depth-first.
				child.accept(this);
			}
			out.write("</BPS>");
		}
		out.write("</BP>");
	}
}
