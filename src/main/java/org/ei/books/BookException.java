package org.ei.books;

/**
 * Any failure while building the BookPart tree.
 */
public class BookException extends Exception {

	public BookException( Exception cause ){
		super( cause );
	}
}
