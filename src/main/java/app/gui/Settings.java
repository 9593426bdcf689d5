/*
 * The settings: the on/off flags, the connection type and proxy login, the language (downloaded
 * on request) and the theme (loaded from an address, or the default).
 */
package app.gui;

import java.io.IOException;

import javax.microedition.lcdui.TextField;

import rqb.a.shm.mobile.shmessenger.Main;

final class Settings
	extends Window
{
	/**
	 * Each flag is both a key of Main.settings and, with "lbl_" in front, the language key of its
	 * box's label; cmdSave reads boxes[0] as sound and boxes[3] as fullKeyb by position, so
	 * reordering this array changes what those two lines read.
	 */
	static final String[] flags = {"sound", "vibration", "backlight", "fullKeyb", "confirmExit", "imAvatars"};
	final CheckBox[] boxes = new CheckBox[flags.length];
	PopupList connType, language;
	EditField proxyUser, proxyPass, theme;

	Settings()
	{
		super("titleSettings");
		commands.addElement("cmdSave");
		commands.addElement("cmdLangDownload");
		commands.addElement("cmdThemeApply");
		commands.addElement("cmdThemeDefault");
	}

	/**
	 * Rebuilds every control from the current Main.settings each time the screen opens, so
	 * anything changed and left without cmdSave is dropped; focus -1 lets the first add() put the
	 * focus on the first box.
	 */
	void open()
	{
		controls.removeAllElements();
		focus = -1;
		for (int i = 0; i < flags.length; ++i)
		{
			boxes[i] = new CheckBox(this, Lang.get("lbl_" + flags[i]));
			boxes[i].setChecked("true".equals(Main.settings.get(flags[i])));
			add(boxes[i]);
		}
		connType = new PopupList(this, Lang.get("lblConnType"));
		connType.addItem(Lang.get("connType0"));
		connType.addItem(Lang.get("connType1"));
		// The stored connType must be a decimal string naming one of the two items just added (0
		// or 1), or parseInt throws here.
		connType.setSelectedIndex(Integer.parseInt((String)Main.settings.get("connType")));
		add(connType);
		add(proxyUser = new EditField(this, "lblProxyUser", (String)Main.settings.get("proxyUsername"), TextField.ANY));
		add(proxyPass = new EditField(this, "lblProxyPass", (String)Main.settings.get("proxyPassword"), TextField.PASSWORD));
		// The chosen index (0 for EN, 1 for RO) is what cmdLangDownload passes to
		// Main.downloadLangPack.
		language = new PopupList(this, Lang.get("lblLanguage"));
		language.addItem("EN");
		language.addItem("RO");
		add(language);
		add(theme = new EditField(this, "lblThemeUrl", Theme.getName(), TextField.URL));
		Drawing.show(this);
	}

	protected void commandAction(String command)
	{
		if (command.equals("cmdSave"))
		{
			// Flags are saved as the strings "true" and "false", the form open() compares against.
			for (int i = 0; i < flags.length; ++i) Main.settings.put(flags[i], boxes[i].isChecked() ? "true" : "false");
			FullKeyboard.cfgUseFullKeyboard = boxes[3].isChecked();
			Drawing.setSoundEnabled(boxes[0].isChecked());
			Main.settings.put("proxyUsername", proxyUser.getText());
			Main.settings.put("proxyPassword", proxyPass.getText());
			Main.instance.setConnectionType(connType.getSelectedIndex());
			goBack();
		} else if (command.equals("cmdLangDownload"))
		{
			// The index is read on the UI thread and copied into a final local for the download
			// thread.
			final int l = language.getSelectedIndex();
			new Thread()
			{
				public void run()
				{
					Drawing.showProgress(Lang.get("msgLangDownloading"));
					try
					{
						Main.downloadLangPack(l);
						// The progress box is hidden on the success path and on the failure path
						// alike, before the message or alert shows.
						Drawing.hideProgress();
						Drawing.showMessage(Lang.get("msgLangInstalled"));
					} catch (Throwable t)
					{
						Drawing.hideProgress();
						Drawing.showAlert(Lang.get("msgLangFailed") + " " + t.getMessage());
					}
				}
			}.start();
		} else
		{
			try
			{
				// Any command other than save and download lands here: cmdThemeApply with a
				// non-empty address loads that address, and cmdThemeDefault or an empty address
				// passes null, which loads the default theme.
				Theme.load(command.equals("cmdThemeApply") && theme.getText().length() > 0 ? theme.getText() : null);
			} catch (IOException e)
			{
				Drawing.showAlert(Theme.getErrorMessage());
			}
		}
	}
}
