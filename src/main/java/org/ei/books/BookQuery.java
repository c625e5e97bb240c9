package org.ei.books;

/**
 * The query string sent to FAST and the database it searches.
 */
public class BookQuery {
	private String database;
	private String searchQuery;

	public BookQuery( String database, String searchQuery ){
		this.database = database;
		this.searchQuery = searchQuery;
	}

	public String getDatabase(){
		return database;
	}

	public String getSearchQuery(){
		return searchQuery;
	}
}
