/*
 * Base for helpers that store an IMSDocument into, and load one from, a database through the JDBC
 * connection given by setDBConnection.
 */
package es.ralletra.ims.db;

import es.ralletra.ims.IMSDocument;

import java.sql.Connection;
import java.sql.SQLException;

public abstract class IMSDocDBHelper {

	protected Connection m_dbConn;

	public IMSDocDBHelper() {
	}

	public void setDBConnection(Connection conn) {
		m_dbConn = conn;
	}

	public abstract void store2DB(IMSDocument doc) throws SQLException;

	public abstract IMSDocument loadFromDB() throws SQLException;
}
