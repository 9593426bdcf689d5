/*
 * Stand-in for the JSR-120 wireless messaging API (javax.wireless.messaging), which the host's jars
 * lack: a message with an address.
 */
package javax.wireless.messaging;

public interface Message
{
	String getAddress();

	void setAddress(String address);
}
