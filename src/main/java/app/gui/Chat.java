/*
 * A chat with one contact: the header shows the contact, its status, its typing notice and its
 * avatar; the body the messages, wrapped to the screen's width. Fire or "Write" opens a text box
 * whose text is sent (the contact sees a typing notice meanwhile); "Buzz" buzzes the contact;
 * "Send file" asks for the file's address and uploads it.
 */
package app.gui;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import rqb.a.shm.mobile.shmessenger.ContactInfo;
import rqb.a.shm.mobile.shmessenger.Main;

public final class Chat
	extends Window
{
	private final ContactInfo info;
	public Image avatar;
	private String status = "", typing = "";
	boolean unread;

	public Chat(ContactInfo info)
	{
		super(null);
		this.info = info;
		items = new Vector();
		commands.addElement("cmdWrite");
		commands.addElement("cmdBuzz");
		commands.addElement("cmdSendFile");
		commands.addElement("cmdCloseChat");
	}

	public ContactInfo getInfo()
	{
		return info;
	}

	/** dir 0 = received, 1 = sent; own messages are shown under "me". */
	public void addMessage(String text, int dir, int color, long msgId, boolean own)
	{
		Vector lines = Drawing.wrap((own ? Lang.get("lblMe") : info.id) + ": " + text, Drawing.canvas.getWidth() - 8);
		for (int i = 0; i < lines.size(); ++i) items.addElement(lines.elementAt(i));
		selected = items.size() - 1;
		if (!own && !isVisible()) unread = true;
		repaint();
	}

	public boolean isVisible()
	{
		return Drawing.getCurrent() == this;
	}

	/** Shakes the screen. */
	public void buzz(int n)
	{
		items.addElement(Lang.get("msgBuzz"));
		selected = items.size() - 1;
		new Thread()
		{
			public void run()
			{
				for (int i = 0; i < 8; ++i)
				{
					Drawing.canvas.shakeX = i % 2 == 0 ? 4 : -4;
					Display.refresh();
					try { Thread.sleep(60); } catch (InterruptedException e) {}
				}
				Drawing.canvas.shakeX = 0;
				Display.refresh();
			}
		}.start();
	}

	public void setStatus(String status)
	{
		this.status = status == null ? "" : status;
		repaint();
	}

	public void setTyping(String typing)
	{
		this.typing = typing == null ? "" : typing;
		repaint();
	}

	public void setAvatar(Image avatar)
	{
		this.avatar = avatar;
		relayout();
		repaint();
	}

	protected int headerHeight()
	{
		int h = bold.getHeight() + font.getHeight() + 6;
		return avatar != null && avatar.getHeight() + 4 > h ? avatar.getHeight() + 4 : h;
	}

	protected void paintHeader(Graphics g, int w, int h)
	{
		g.setColor(Theme.headerColor);
		g.fillRect(0, 0, w, h);
		int x = 3;
		if (avatar != null)
		{
			g.drawImage(avatar, 2, 2, Graphics.TOP | Graphics.LEFT);
			x = avatar.getWidth() + 5;
		}
		g.setColor(Theme.menuTextColor);
		g.setFont(bold);
		g.drawString(info.toString(), x, 2, Graphics.TOP | Graphics.LEFT);
		g.setFont(font);
		g.drawString(typing.length() > 0 ? typing : status, x, bold.getHeight() + 4, Graphics.TOP | Graphics.LEFT);
	}

	protected void itemFired(int index)
	{
		commandAction("cmdWrite");
	}

	/** Fire writes also while the chat has no line to select. */
	public boolean dispatchKey(int k)
	{
		if (super.dispatchKey(k)) return true;
		if (k != -5 && k != 10 && k != 13) return false;
		itemFired(-1);
		return true;
	}

	protected void commandAction(String command)
	{
		if (command.equals("cmdWrite"))
		{
			if (Main.isConnected()) Main.connection.sendTyping(info.accountId, info.id, Lang.get("msgTyping"));
			Drawing.editText(this, 0, "cmdWrite", "", TextField.ANY);
		} else if (command.equals("cmdBuzz"))
		{
			if (Main.isAccountActive(info.accountId)) Main.connection.sendBuzz(info.accountId, info.id);
		}
		else if (command.equals("cmdSendFile")) Drawing.editText(this, 1, "lblFileUrl", "", TextField.URL);
		else if (command.equals("cmdCloseChat"))
		{
			Screens.instance.chats.remove(this);
			goBack();
		}
	}

	protected void textEntered(int tag, String text)
	{
		if (tag == 0 && Main.isConnected()) Main.connection.sendTyping(info.accountId, info.id, "");
		if (text.length() == 0 || !Main.isAccountActive(info.accountId)) return;
		if (tag == 1)
		{
			Screens.sendFile(info, text);
			return;
		}
		Main.connection.sendMessage(info.accountId, info.id, text);
		addMessage(text, 1, 0x101010, -1, true);
	}

	public String toString()
	{
		return (unread ? "* " : "") + info.toString();
	}
}
