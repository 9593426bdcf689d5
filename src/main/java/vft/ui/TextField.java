/*
 * A labelled text input: a title line over a MultiTapTextField that takes the typing.
 */
package vft.ui;

import javax.microedition.lcdui.Graphics;

/**
 * The field is a title TextItem stacked over a MultiTapTextField child; keys go straight to the
 * input, and a validity of 1 adds a red frame when painting.
 */
public class TextField extends StyledWidget
{
	private final TextItem title;
	private final MultiTapTextField input;
	/**
	 * Starts empty, so a new field that has been typed into counts as modified before setText is
	 * ever called.
	 */
	private String original = "";
	private int validity;

	public TextField(String id, String title, EventListener form)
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
		// Takes the text back from the input rather than the argument, so isModified compares
		// against what the input actually holds.
		original = input.getText();
	}

	/** True when the text differs from the one last set. */
	public boolean isModified()
	{
		return !original.equals(input.getText());
	}

	public void setTitle(String text)
	{
		title.setText(text);
	}

	/** 0 unmarked, 1 invalid, 2 valid. */
	public void setValidity(int validity)
	{
		this.validity = validity;
	}

	public int getValidity()
	{
		return validity;
	}

	public void setEditable(boolean editable)
	{
		input.setReadOnly(!editable);
	}

	MultiTapTextField getInput()
	{
		return input;
	}

	/** Shows or hides the title line. */
	void setTitleVisible(boolean visible)
	{
		title.setVisible(visible);
	}

	public void setActive(boolean active)
	{
		super.setActive(active);
		input.setActive(active);
	}

	protected boolean handleKey(int keyCode, int action)
	{
		// The input's result is returned unchanged.
		return input.handleKey(keyCode, action);
	}

	public void pointerEvent(int x, int y, int type)
	{
		// Only a type 3 pointer event on an unfocused field asks for focus; with no dispatcher
		// nothing happens.
		if (type == 3 && !isFocused() && dispatcher != null)
			dispatcher.requestFocus(this);
	}

	public void setContentWidth(int w)
	{
		super.setContentWidth(w);
		// A width change can rewrap the title and input, so the layout is redone.
		relayout();
	}

	public void relayout()
	{
		super.relayout();
		// Passes the scroll height plus padding above and below: scrollHeight 30 and paddingY 4
		// give 38.
		setPosition(scrollHeight + 2 * paddingY);
	}

	protected void paint(Graphics g)
	{
		super.paint(g);
		if (validity == 1)
		{
			g.setColor(0xdd0000);
			// Drawn after the normal paint so the frame lies on top; validity 0 or 2 adds nothing
			// here.
			g.drawRect(contentX, contentY, width - 1, height - 1);
		}
	}
}
