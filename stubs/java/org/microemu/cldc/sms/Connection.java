/*
 * Stand-in for the device's SMS service (JSR-120 "sms://" connections), which the host lacks: the
 * host's Connector opens "sms://<number>" through this class. A message to a number (digits, an
 * optional leading +) is accepted, as a network would take it; any other address fails to send.
 * Accepted messages are kept in SENT, newest last, as "<number>: <text>".
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection
{
	public static final Vector SENT = new Vector();

	private String address;

	public javax.microedition.io.Connection open(String name) throws IOException
	{
		Connection c = new Connection();
		c.address = name.substring(name.indexOf("://") + 3);
		return c;
	}

	public Message newMessage(String type)
	{
		final String[] f = {address, null};
		return new TextMessage() {
			public String getAddress() { return f[0]; }
			public void setAddress(String a) { f[0] = a; }
			public String getPayloadText() { return f[1]; }
			public void setPayloadText(String t) { f[1] = t; }
		};
	}

	public void send(Message msg) throws IOException
	{
		String to = msg.getAddress();
		if (to == null || !to.matches("\\+?[0-9]+"))
			throw new IOException("no such number: " + to);
		SENT.addElement(to + ": " + ((TextMessage) msg).getPayloadText());
	}

	public void close()
	{
	}
}
