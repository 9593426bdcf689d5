/*
 * Sends an SMS on a thread of its own through the device's messaging API and tells the listener
 * the result as a command of the screen manager: 99 sent, 100 failed (data: the caller's tag).
 */
package vft.ui;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Display;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import com.ralnerex.messenger.AppMIDlet;

public final class SmsSender
{
	private SmsSender()
	{
	}

	public static void send(final String phone, final String text, final MainScreen nav, final EventListener listener, final Integer tag)
	{
		new Thread() {
			public void run()
			{
				boolean sent = false;
				MessageConnection c = null;
				try
				{
					c = (MessageConnection) Connector.open("sms://" + phone);
					TextMessage m = (TextMessage) c.newMessage(MessageConnection.TEXT_MESSAGE);
					m.setPayloadText(text);
					c.send(m);
					sent = true;
				}
				catch (Exception e)
				{
				}
				finally
				{
					try
					{
						if (c != null)
							c.close();
					}
					catch (Exception e)
					{
					}
				}
				final int type = sent ? 99 : 100;
				Display.getDisplay(AppMIDlet.getInstance()).callSerially(new Runnable() {
					public void run()
					{
						listener.handleEvent(new Event(nav, type, tag));
					}
				});
			}
		}.start();
	}
}
