/*
 * What the session calls on Main.instance, and the protocol names indexed by key >> 4. The
 * protocols' real names are not known here: the names are neutral placeholders.
 */
package rqb.a.shm.mobile.shmessenger;

public interface Protocol
{
	String[] protocolNames = new String[] {"Network A", "Network B", "Network C", "Network D"};

	void setPresence(int accountId, String contactId, int presence);

	void receiveMessage(int accountId, String contactId, String message, long msgID);

	void receiveBuzz(int accountId, String contactId);

	void showError(String error);
}
