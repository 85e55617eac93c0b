/*
 * Declares the storage operations for persons and their test sessions, each addressed by a long
 * id: p_id for persons and t_id or index for sessions. Inserts return a long, while removals and
 * updates return a String whose meaning each implementation defines.
 */
package de.valmevel.wppsi4.computation;

import de.valmevel.wppsi4.data.Person;
import de.valmevel.wppsi4.data.PersonLabel;
import de.valmevel.wppsi4.data.SessionLabel;
import de.valmevel.wppsi4.data.TestSession;

import java.util.ArrayList;

/**
 * This interface declares all methods required for storing test data in an arbitrary form.
 */
public interface DataStore {

	public abstract boolean isConnected();
	
	public abstract void disconnect();

	public abstract String removeTestSession( long index );

	public abstract String updateTestSession( TestSession testSession );

	public abstract long insertTestSession( TestSession testSession );

	/**
	 * This overload takes an explicit id alongside the session, unlike the one above.
	 */
	public abstract long insertTestSession( long id, TestSession testSession );

	public abstract String removePerson( long p_id );

	public abstract long[] getTestSessionIndexes();

	public abstract long[] getTestSessionIndexes( long p_id );

	public abstract TestSession[] getTestSessions( long p_id );

	public abstract TestSession getTestSession( long t_id );

	public abstract Person getPerson( long p_id );

	public abstract ArrayList<SessionLabel> getTestSessionLabels( long p_id );

	public abstract ArrayList<PersonLabel> getPersonLabels();

	public abstract String updatePerson( Person person );

	public abstract long insertPerson( Person person );

}
