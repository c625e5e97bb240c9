/*
 * Holds one node of a search result tree: a page root, a book, or a table of contents entry, with
 * the book's fields set on each node and children kept in insertion order. Trees are built either
 * with addChild, in the caller's order, or with addChildToTree, which nests parts by level. accept
 * hands only this node to the visitor, which decides whether to walk the children through
 * countChildren and childAt.
 */
package org.ei.data.books;

import java.util.ArrayList;

/**
 * A node of the book search result tree (composite pattern): the root of a page, a book,
 * or a part of a book's table of contents. Parts hold their children in order.
 */
public class BookPart {
	private boolean leaf;
	/**
	 * -1 means no format was set, which is what a builder leaves when it finds no book.
	 */
	private int format = -1;
	/**
	 * Depth of the part: 0 by default, as for a page root, 1 for books, 2 and up for nested
	 * contents entries.
	 */
	private int level;
	/**
	 * Stays -1 until a page root is given the document index it was built for.
	 */
	private int index = -1;
	private int sequence;
	private String partTitle;
	private String authorAffil;
	private String authorNote;
	private String collection;
	private String pages;
	private String link;
	private String ISBN;
	private String bookTitle;
	private String bookSubTitle;
	private String pubYear;
	private String bookDescription;
	private String publisher;
	private String authors;
	private String controlVocab;
	private ArrayList children = new ArrayList();

	public BookPart( boolean leaf ){
		this.leaf = leaf;
	}

	public void addChild( BookPart part ){
		children.add( part );
	}

	/**
	 * Places the part under the last part of a lower level, so parts added in
	 * sequence order nest by their level.
	 */
	public void addChildToTree( BookPart part ){
		// Walks down the chain of last children while the last child is shallower than the new
		// part, and adds the part at the first node whose last child is at the same or a deeper
		// level. For levels 1,2,2,1,2,3 added in that order: One goes under the root, One.a under
		// One, and One.b also under One because One.a's level 2 stops the walk. Two goes back
		// under the root, Two.a under Two, and Two.a.i under Two.a.
		BookPart parent = this;
		while( parent.countChildren() > 0 ){
			BookPart last = parent.childAt( parent.countChildren() - 1 );
			if( last.getLevel() >= part.getLevel() )
				break;
			parent = last;
		}
		parent.addChild( part );
	}

	public int countChildren(){
		return children.size();
	}

	public BookPart childAt( int i ){
		return (BookPart)children.get( i );
	}

	public void accept( BookPartVisitor visitor ) throws Exception{
		visitor.visitWith( this );
	}

	/**
	 * Returns the raw pubYear unchanged, the same value as getPubYear.
	 */
	public String getPubYearDisplay(){
		return pubYear;
	}

	public void setSequence( int sequence ){
		this.sequence = sequence;
	}

	public void setBookSubTitle( String bookSubTitle ){
		this.bookSubTitle = bookSubTitle;
	}

	public int getFormat(){
		return format;
	}

	public void setFormat( int format ){
		this.format = format;
	}

	public int getLevel(){
		return level;
	}

	public void setLevel( int level ){
		this.level = level;
	}

	public int getIndex(){
		return index;
	}

	public void setIndex( int index ){
		this.index = index;
	}

	public String getPartTitle(){
		return partTitle;
	}

	public void setPartTitle( String partTitle ){
		this.partTitle = partTitle;
	}

	public String getAuthorAffil(){
		return authorAffil;
	}

	public void setAuthorAffil( String authorAffil ){
		this.authorAffil = authorAffil;
	}

	public String getAuthorNote(){
		return authorNote;
	}

	public void setAuthorNote( String authorNote ){
		this.authorNote = authorNote;
	}

	public String getCollection(){
		return collection;
	}

	public void setCollection( String collection ){
		this.collection = collection;
	}

	public String getPages(){
		return pages;
	}

	public void setPages( String pages ){
		this.pages = pages;
	}

	public String getLink(){
		return link;
	}

	public void setLink( String link ){
		this.link = link;
	}

	public String getISBN(){
		return ISBN;
	}

	public void setISBN( String ISBN ){
		this.ISBN = ISBN;
	}

	public String getBookTitle(){
		return bookTitle;
	}

	public void setBookTitle( String bookTitle ){
		this.bookTitle = bookTitle;
	}

	public String getPubYear(){
		return pubYear;
	}

	public void setPubYear( String pubYear ){
		this.pubYear = pubYear;
	}

	public String getBookDescription(){
		return bookDescription;
	}

	public void setBookDescription( String bookDescription ){
		this.bookDescription = bookDescription;
	}

	public String getPublisher(){
		return publisher;
	}

	public void setPublisher( String publisher ){
		this.publisher = publisher;
	}

	public String getAuthors(){
		return authors;
	}

	public void setAuthors( String authors ){
		this.authors = authors;
	}

	public String getControlVocab(){
		return controlVocab;
	}

	public void setControlVocab( String controlVocab ){
		this.controlVocab = controlVocab;
	}
}
