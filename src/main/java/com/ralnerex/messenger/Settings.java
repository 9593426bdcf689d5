/*
 * The messenger's settings, kept in one record of the record store that vft.ui.MainScreen hands
 * over: the build that saved them, the contact list's screen type, list type and style, the names
 * of the stored files, the main account when it is to be remembered, and the user's choices: the
 * contacts view (sort, grouping, offline buddies hidden), colour theme, direct text input, sound
 * volume (0-10), vibration, recent chats, tips, the silent-login warning and the quick texts.
 */
package com.ralnerex.messenger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class Settings
{
	private final MessengerManager manager;
	private final RecordStore store;
	private boolean stored;
	private int storedBuild;
	private int screenType;
	private int listType;
	private int style;
	private Vector fileNames = new Vector();
	private int sortBy;
	private int showBy;
	private boolean hideOffline;
	private int colorTheme;
	private boolean directInput = true;
	private int volume = 5;
	private boolean vibration = true;
	private boolean showRecentChats = true;
	private boolean showTips = true;
	private boolean silentWarning = true;
	private Vector quickTexts = new Vector();

	public Settings(MessengerManager manager, RecordStore store)
	{
		this.manager = manager;
		this.store = store;
	}

	/** Reads the stored record, if any, and sets a remembered main account as the current one. */
	public void load()
	{
		try
		{
			if (store.getNumRecords() == 0)
				return;
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			storedBuild = in.readInt();
			screenType = in.readInt();
			listType = in.readInt();
			style = in.readInt();
			fileNames = new Vector();
			for (int n = in.readInt(); n > 0; n--)
				fileNames.addElement(in.readUTF());
			if (in.readBoolean())
			{
				RalnerexAccount account = new RalnerexAccount(in.readUTF(), in.readUTF());
				account.setSilent(in.readBoolean());
				account.setRemember(true);
				account.setEmail(in.readUTF());
				account.setNewsletter(in.readBoolean());
				manager.setAccount(account);
			}
			// the user's choices, as saveSettings writes them
			sortBy = in.readInt();
			showBy = in.readInt();
			hideOffline = in.readBoolean();
			colorTheme = in.readInt();
			directInput = in.readBoolean();
			volume = in.readInt();
			vibration = in.readBoolean();
			showRecentChats = in.readBoolean();
			showTips = in.readBoolean();
			silentWarning = in.readBoolean();
			quickTexts = new Vector();
			for (int n = in.readInt(); n > 0; n--)
				quickTexts.addElement(in.readUTF());
			Resources.getInstance().setColorTheme(colorTheme);
			SoundManager.getInstance().setVolume(100 * volume / 10);
			stored = true;
		}
		catch (IOException e)
		{
		}
		catch (RecordStoreException e)
		{
		}
	}

	/** Writes the settings with the current build number. */
	public void saveSettings()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(Integer.parseInt(Resources.getInstance().getValue("build")));
			out.writeInt(screenType);
			out.writeInt(listType);
			out.writeInt(style);
			out.writeInt(fileNames.size());
			for (int i = 0; i < fileNames.size(); i++)
				out.writeUTF((String) fileNames.elementAt(i));
			RalnerexAccount account = manager.getAccount();
			out.writeBoolean(account != null && account.isRemember());
			if (account != null && account.isRemember())
			{
				out.writeUTF(account.getUser());
				out.writeUTF(account.getPassword());
				out.writeBoolean(account.isSilentLogin());
				out.writeUTF(account.getEmail());
				out.writeBoolean(account.isNewsletter());
			}
			out.writeInt(sortBy);
			out.writeInt(showBy);
			out.writeBoolean(hideOffline);
			out.writeInt(colorTheme);
			out.writeBoolean(directInput);
			out.writeInt(volume);
			out.writeBoolean(vibration);
			out.writeBoolean(showRecentChats);
			out.writeBoolean(showTips);
			out.writeBoolean(silentWarning);
			out.writeInt(quickTexts.size());
			for (int i = 0; i < quickTexts.size(); i++)
				out.writeUTF((String) quickTexts.elementAt(i));
			byte[] data = bytes.toByteArray();
			if (store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
		}
		catch (IOException e)
		{
		}
		catch (RecordStoreException e)
		{
		}
	}

	/** Back to the defaults; the stored record stays until the next save. */
	public void clear()
	{
		stored = false;
		storedBuild = 0;
		screenType = 0;
		listType = 0;
		style = 0;
		fileNames = new Vector();
	}

	public boolean hasStored()
	{
		return stored;
	}

	public int getStoredBuild()
	{
		return storedBuild;
	}

	public int getScreenType()
	{
		return screenType;
	}

	public int getListType()
	{
		return listType;
	}

	public int getStyle()
	{
		return style;
	}

	public Vector getFileNames()
	{
		return fileNames;
	}

	public void setContactsView(int sortBy, int showBy, boolean hideOffline)
	{
		this.sortBy = sortBy;
		this.showBy = showBy;
		this.hideOffline = hideOffline;
	}

	public int getSortBy()
	{
		return sortBy;
	}

	public int getShowBy()
	{
		return showBy;
	}

	public boolean isHideOffline()
	{
		return hideOffline;
	}

	public int getColorTheme()
	{
		return colorTheme;
	}

	public void setColorTheme(int colorTheme)
	{
		this.colorTheme = colorTheme;
	}

	public boolean isDirectInput()
	{
		return directInput;
	}

	public void setDirectInput(boolean directInput)
	{
		this.directInput = directInput;
	}

	/** 0 (silent) to 10. */
	public int getVolume()
	{
		return volume;
	}

	public void setVolume(int volume)
	{
		this.volume = volume;
	}

	public boolean isVibration()
	{
		return vibration;
	}

	public void setVibration(boolean vibration)
	{
		this.vibration = vibration;
	}

	public boolean showsRecentChats()
	{
		return showRecentChats;
	}

	public void setShowRecentChats(boolean show)
	{
		showRecentChats = show;
	}

	public boolean showsTips()
	{
		return showTips;
	}

	public void setShowTips(boolean show)
	{
		showTips = show;
	}

	/** Whether choosing silent login warns first. */
	public boolean showsSilentWarning()
	{
		return silentWarning;
	}

	public void setSilentWarning(boolean show)
	{
		silentWarning = show;
	}

	/** The quick text at index: the stored one, else the text of %TXT_QUICKTEXT<index+1>%. */
	public String getQuickText(int index)
	{
		String s = index < quickTexts.size() ? (String) quickTexts.elementAt(index) : null;
		return s != null ? s : Resources.getInstance().get("%TXT_QUICKTEXT" + (index + 1) + "%");
	}

	public void setQuickText(int index, String text)
	{
		while (quickTexts.size() <= index)
			quickTexts.addElement(getQuickText(quickTexts.size()));
		quickTexts.setElementAt(text, index);
	}

	public int getScreenWidth()
	{
		return vft.ui.Display.getWidth();
	}

	public int getScreenHeight()
	{
		return vft.ui.Display.getHeight();
	}
}
