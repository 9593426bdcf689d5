/*
 * A roster entry: the account it belongs to (accountId is the account key), the contact's id and
 * display name, its group id in the roster and its presence (1 = offline). entry is the roster's
 * own number for it.
 */
package rqb.a.shm.mobile.shmessenger;

public final class ContactInfo
{
	public int accountId;
	public String id;
	public String name;
	public int group = -1;
	public int presence = 1;
	public int entry;
	/** Added one at a time (a new or pending contact), not by a roster download. */
	public boolean pending;

	public
	ContactInfo(int accountId, String id, String name)
	{
		this.accountId = accountId;
		this.id = id;
		this.name = name;
	}

	public String
	toString()
	{
		return name.equals(id) ? id : name + " (" + id + ")";
	}
}
