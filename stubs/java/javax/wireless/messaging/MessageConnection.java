/*
 * Stand-in for the JSR-120 wireless messaging API (javax.wireless.messaging): the connection that
 * javax.microedition.io.Connector opens for "sms://" addresses on a device with that API.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection
{
	String TEXT_MESSAGE = "text";

	Message newMessage(String type);

	void send(Message msg) throws IOException;
}
