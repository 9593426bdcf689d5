/*
 * Creates and initialises the command handler (MessengerCommandHandler) by name, while that class
 * is not yet part of the build; without it the messenger starts with no command handler (null),
 * and widget events go nowhere.
 */
package com.ralnerex.messenger;

import java.lang.reflect.Method;

import vft.ui.Form2;
import vft.ui.MainScreen;

final class HandlerLink
{
	private static final String HANDLER = "com.ralnerex.messenger.MessengerCommandHandler";

	private HandlerLink()
	{
	}

	static Form2 create(MessengerManager manager)
	{
		try
		{
			return (Form2) Class.forName(HANDLER).getDeclaredConstructor(new Class[] {MessengerManager.class})
					.newInstance(new Object[] {manager});
		}
		catch (ClassNotFoundException e)
		{
			return null;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e.toString());
		}
	}

	static void init(Form2 handler, MainScreen screenManager, Settings settings, Connector connector)
	{
		if (handler == null)
			return;
		Method[] methods = handler.getClass().getDeclaredMethods();
		for (int i = 0; i < methods.length; i++)
		{
			if (methods[i].getName().equals("init") && methods[i].getParameterTypes().length == 3)
			{
				try
				{
					methods[i].setAccessible(true);
					methods[i].invoke(handler, new Object[] {screenManager, settings, connector});
				}
				catch (Exception e)
				{
					throw new RuntimeException(e.toString());
				}
				return;
			}
		}
	}
}
