/*
 * Appends a customer id, a time and a ticket to content links, the ticket being a SHA-256 hex
 * digest of the link, the id, the time and the ticket.secret property. One lazily built instance
 * holds content.baseurl and that secret, both read from admitone.properties. getBookTicketedURL
 * puts the base URL before an ISBN and then goes the same way as section links.
 */
package org.ei.books;

import java.io.InputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Properties;

/**
 * Tickets links to book content for a customer: the link gets the customer id, the time
 * and a digest of these with a secret that the content server shares.
 */
public class AdmitOneTicketer {
	private static AdmitOneTicketer instance;
	private String baseURL;
	private String secret;

	private AdmitOneTicketer() throws Exception{
		Properties props = new Properties();
		InputStream in = AdmitOneTicketer.class.getResourceAsStream( "admitone.properties" );
		try{
			props.load( in );
		}finally{
			in.close();
		}
		baseURL = props.getProperty( "content.baseurl" );
		secret = props.getProperty( "ticket.secret" );
	}

	public static synchronized AdmitOneTicketer getInstance(){
		if( instance == null ){
			try{
				instance = new AdmitOneTicketer();
			}catch( Exception ex ){
				// A failed load leaves instance null, so the next call tries to load again.
				throw new IllegalStateException( ex );
			}
		}
		return instance;
	}

	public String getSectionTicketedURL( String link, String custID, long time ) throws Exception{
		StringBuffer buf = new StringBuffer( link );
		// Joins with & when the link already has a query, so "x?a=1" becomes "x?a=1&custid=...".
		buf.append( link.indexOf( "?" ) > -1 ? "&" : "?" );
		buf.append( "custid=" ).append( URLEncoder.encode( custID, "UTF-8" ) );
		buf.append( "&time=" ).append( time );
		// The digest covers the link as passed in, not the parameters appended here.
		buf.append( "&ticket=" ).append( getTicket( link, custID, time ) );
		return buf.toString();
	}

	public String getBookTicketedURL( String isbn, String custID, long time ) throws Exception{
		return getSectionTicketedURL( baseURL + isbn, custID, time );
	}

	/**
	 * The SHA-256 digest, in hex, of "link|custID|time|secret".
	 */
	private String getTicket( String link, String custID, long time ) throws Exception{
		MessageDigest md = MessageDigest.getInstance( "SHA-256" );
		byte[] digest = md.digest( ( link + "|" + custID + "|" + time + "|" + secret ).getBytes( "UTF-8" ) );
		StringBuffer hex = new StringBuffer();
		for( int i = 0; i < digest.length; i++ ){
			// %02x prints each byte as two digits even when it is negative, so the 32 digest bytes
			// give 64 hex characters.
			hex.append( String.format( "%02x", digest[ i ] ) );
		}
		return hex.toString();
	}
}
