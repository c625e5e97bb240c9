/*
 * Runs one search against a FAST HTTP endpoint: the setters fill in the request, search sends it
 * and parses the plain-text answer, and getHitCount and getDocIDs read what search stored. Every
 * string setter must be called before search, since each string goes through URLEncoder.encode,
 * which throws on null.
 */
package org.ei.domain;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Sends one search to a FAST server as an HTTP GET. The answer is plain text: the hit
 * count on the first line, then a line per hit with its fields separated by tabs, the
 * document id first.
 */
public class FastClient {
	private String baseURL;
	private String queryString;
	private int offSet;
	private int pageSize;
	private boolean doClustering;
	private String resultView;
	private boolean doNavigators;
	private boolean doCatCount;
	private String primarySort;
	private String primarySortDirection;
	private int hitCount;
	private List docIDs = new ArrayList();

	public void search() throws Exception{
		StringBuffer url = new StringBuffer( baseURL );
		url.append( "?query=" ).append( URLEncoder.encode( queryString, "UTF-8" ) );
		url.append( "&offset=" ).append( offSet );
		url.append( "&hits=" ).append( pageSize );
		url.append( "&sortby=" ).append( URLEncoder.encode( primarySort, "UTF-8" ) );
		url.append( "&sortdirection=" ).append( URLEncoder.encode( primarySortDirection, "UTF-8" ) );
		url.append( "&resultview=" ).append( URLEncoder.encode( resultView, "UTF-8" ) );
		// The booleans go out as the words true or false.
		url.append( "&clustering=" ).append( doClustering );
		url.append( "&navigators=" ).append( doNavigators );
		url.append( "&catcount=" ).append( doCatCount );

		// The answer is read as UTF-8, and the stream is closed even if parsing fails.
		BufferedReader in = new BufferedReader( new InputStreamReader( new URL( url.toString() ).openStream(), "UTF-8" ) );
		try{
			// If the first line is not a whole number, search ends with NumberFormatException; if
			// the answer is empty, it ends with NullPointerException.
			hitCount = Integer.parseInt( in.readLine().trim() );
			String line;
			while( ( line = in.readLine() ) != null ){
				// Blank lines are skipped, and every other line is stored as its tab-separated
				// fields, so each element of docIDs is a String array with the document id at
				// index 0. The list is not cleared here, so a second search on the same instance
				// adds its rows after the first search's rows.
				if( line.length() > 0 )
					docIDs.add( line.split( "\t" ) );
			}
		}finally{
			in.close();
		}
	}

	public int getHitCount(){
		return hitCount;
	}

	public List getDocIDs(){
		return docIDs;
	}

	public void setBaseURL( String baseURL ){
		this.baseURL = baseURL;
	}

	public void setQueryString( String queryString ){
		this.queryString = queryString;
	}

	public void setOffSet( int offSet ){
		this.offSet = offSet;
	}

	public void setPageSize( int pageSize ){
		this.pageSize = pageSize;
	}

	public void setDoClustering( boolean doClustering ){
		this.doClustering = doClustering;
	}

	public void setResultView( String resultView ){
		this.resultView = resultView;
	}

	public void setDoNavigators( boolean doNavigators ){
		this.doNavigators = doNavigators;
	}

	public void setDoCatCount( boolean doCatCount ){
		this.doCatCount = doCatCount;
	}

	public void setPrimarySort( String primarySort ){
		this.primarySort = primarySort;
	}

	public void setPrimarySortDirection( String primarySortDirection ){
		this.primarySortDirection = primarySortDirection;
	}
}
