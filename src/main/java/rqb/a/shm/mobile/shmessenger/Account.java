/*
 * One messenger account as Main keeps it in accounts: key is the protocol shifted left by four,
 * or-ed with the account's position in the list.
 */
package rqb.a.shm.mobile.shmessenger;

public final class Account
{
	public int key;
	public boolean enabled;
	public boolean secure;
	public String login = "";
	public String password = "";
	public boolean connected;
}
