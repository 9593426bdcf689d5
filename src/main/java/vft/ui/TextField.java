/*
 * A labelled text input: a title line over a MultiTapTextField that takes the typing.
 */
package vft.ui;

public class TextField extends StyledWidget
{
	private final TextItem title;
	private final MultiTapTextField input;

	public TextField(String id, String title, Form2 form)
	{
		super(id, form);
		setStyle(11);
		setFocusable(true);
		hasScrollbar = false;
		this.title = new TextItem("", title, null);
		this.title.paddingX = 2;
		this.title.setFontIndex(2);
		addChild(this.title);
		input = new MultiTapTextField(id + "_input", form);
		addChild(input);
	}

	public String getText()
	{
		return input.getText();
	}

	public void setText(String text)
	{
		input.setText(text);
	}

	public void setActive(boolean active)
	{
		super.setActive(active);
		input.setActive(active);
	}

	protected boolean handleKey(int keyCode, int action)
	{
		return input.handleKey(keyCode, action);
	}

	public void pointerEvent(int x, int y, int type)
	{
		if (type == 3 && !isFocused() && dispatcher != null)
			dispatcher.requestFocus(this);
	}

	public void setContentWidth(int w)
	{
		super.setContentWidth(w);
		relayout();
	}

	public void relayout()
	{
		super.relayout();
		setPosition(scrollHeight + 2 * paddingY);
	}
}
