/*
 * A choice of a RadioGroup: the label shown and the value it stands for.
 */
package vft.ui;

public final class Option
{
	private final String label;
	private final String value;

	public Option(String label, String value)
	{
		this.label = label;
		this.value = value;
	}

	public String getLabel()
	{
		return label;
	}

	public String getValue()
	{
		return value;
	}
}
