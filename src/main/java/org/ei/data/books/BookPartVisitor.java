package org.ei.data.books;

/**
 * A visitor of the BookPart tree, see BookPart.accept.
 */
public interface BookPartVisitor {

	public void visitWith( BookPart bookPart ) throws Exception;
}
