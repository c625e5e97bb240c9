package org.ei.connectionpool;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Hands out JDBC connections by pool name. Each pool's url, user and password are read
 * from connectionpool.properties as NAME.url, NAME.user and NAME.password.
 */
public class ConnectionBroker {
	private static ConnectionBroker instance;
	private Properties props = new Properties();
	private Hashtable pools = new Hashtable();

	private ConnectionBroker() throws Exception{
		InputStream in = ConnectionBroker.class.getResourceAsStream( "connectionpool.properties" );
		try{
			props.load( in );
		}finally{
			in.close();
		}
	}

	public static synchronized ConnectionBroker getInstance() throws Exception{
		if( instance == null )
			instance = new ConnectionBroker();
		return instance;
	}

	/**
	 * Reuses a connection handed back to the pool, else opens a new one.
	 */
	public synchronized Connection getConnection( String pool ) throws Exception{
		ArrayList free = (ArrayList)pools.get( pool );
		if( free != null && free.size() > 0 )
			return (Connection)free.remove( free.size() - 1 );
		return DriverManager.getConnection( props.getProperty( pool + ".url" ),
				props.getProperty( pool + ".user" ), props.getProperty( pool + ".password" ) );
	}

	public synchronized void replaceConnection( Connection con, String pool ){
		ArrayList free = (ArrayList)pools.get( pool );
		if( free == null ){
			free = new ArrayList();
			pools.put( pool, free );
		}
		free.add( con );
	}
}
