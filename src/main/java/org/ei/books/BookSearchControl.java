package org.ei.books;

import java.util.ArrayList;
import java.util.List;

import org.ei.data.books.BookPart;
import org.ei.domain.FastClient;

/**
 * This class is responsible for searching 
 * 
 *
 */
public class BookSearchControl {
	private BookQuery bookQuery;
	private BookSearchResult searchResult;
	private  int pageSize;
	private String[] credentials;
	/**
	 * This must be set before any search, because every FastClient is given this URL.
	 */
	public static String BASE_URL;
	
	/**
	 * Opens a book search.
	 * @param bookQuery A parsed BookQuery object that contians the search query
	 * @param pageSize The number of documents per page.
	 * @return BookSearchResult
	 */
	public BookSearchResult openSearch( BookQuery bookQuery, int pageSize ){
		this.searchResult = new BookSearchResult( this );
		this.pageSize = pageSize;
		this.bookQuery = bookQuery;
		return searchResult;
	}
	
	
	/**
	 * Builds on the BookPart Tree starting at this document index. This method handles 
	 * figuring out which page index to use based on the document index. The end result
	 * is a pageful of documents
	 * @param docIndex The document index
	 * @param dataFormat The format of the book part
	 * @return The root BookPart of the page, or null if nothing was found.
	 * @throws Exception
	 */
	BookPart partAt( int docIndex, int dataFormat ) throws Exception{		
		// docIndex starts at 1. With a page size of 10, index 10 gives offset 0 and index 11 gives
		// offset 10.
		int offSet = ( getPageIndex( this.pageSize, docIndex ) - 1 ) * this.pageSize;
		return search( offSet, this.pageSize, dataFormat );
	}
	
	/**
	 * This is a ceiling division. A page size of 0 throws an ArithmeticException.
	 */
	private int getPageIndex( int pSize, int dIndex ){
		int pageIndex;
		if( dIndex % pSize == 0 ){
			pageIndex = dIndex / pSize;
		}else{
			pageIndex = ( dIndex / pSize ) + 1;
		}		
		return pageIndex;
	}
	
	/*
	 * This method submits the query string to FAST, create a List if documents IDS,
	 * then builds the BookPart tree. 
	 */
	private BookPart search( int offSet, int pageSize, int dataFormat  ) throws Exception{
		
		BookPart part = null;
		String fastSearchString = bookQuery.getSearchQuery();
		
		FastClient client = new FastClient();
		client.setBaseURL( BookSearchControl.BASE_URL );
		client.setQueryString( fastSearchString );
		client.setOffSet( offSet );
		client.setPageSize( pageSize );
		client.setDoClustering( false );	
		client.setResultView( "ei" );
		client.setDoNavigators( false );
		client.setDoCatCount( false );	
		// The BOOK database sorts ascending on "wk". All others sort descending on "abrel".
		if( bookQuery.getDatabase().equals( "BOOK" ) ){
			client.setPrimarySort( "wk" );
			client.setPrimarySortDirection( "+" );
		}else{
			client.setPrimarySort( "abrel" );
			client.setPrimarySortDirection( "-"  );
		}
		client.search();			
	
		int docCount = client.getHitCount();

		// The hit count is passed back even when it is zero, and in that case null is returned.
		searchResult.setHitCount( docCount ); // set hitcount back to ui
		List ds = client.getDocIDs();
	
		if( docCount > 0 ){
			// build the list of doc ids and then the book tree based on format.
			ArrayList ids = new ArrayList();
			for( int i = 0; i < ds.size(); i++ ){
				String[] fields = (String[])ds.get( i );
				// Only the first field of each hit is used as the id.
				ids.add( fields[ 0 ] );
			}
	
			BookPartBuilder builder = new BookPartBuilder();
			part = builder.buildBookPart( ids, dataFormat );
			// The index is the 1-based position of the first document on the page.
			part.setIndex( offSet + 1 );
		}
		return part;
	}
}
