package org.ei.books;

import org.ei.data.books.BookPart;

/**
 * An open book search, paged through by document index.
 */
public class BookSearchResult {
	private BookSearchControl control;
	private int hitCount;

	public BookSearchResult( BookSearchControl control ){
		this.control = control;
	}

	/**
	 * @return The root BookPart of the page holding this document index, or null if
	 * nothing was found.
	 */
	public BookPart partAt( int docIndex, int dataFormat ) throws Exception{
		return control.partAt( docIndex, dataFormat );
	}

	public int getHitCount(){
		return hitCount;
	}

	public void setHitCount( int hitCount ){
		this.hitCount = hitCount;
	}
}
