/*
 * A queue kept sorted by its order: a ring of LinkNodes behind a head node (left = previous,
 * right = next, value = the element). remove finds the element by identity, so it works after the
 * element's sort key changed.
 */
package vft.ui;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public final class MessageQueue
{
	private final TimestampOrder order;
	private final LinkNode head = new LinkNode();

	public MessageQueue(TimestampOrder order)
	{
		this.order = order;
	}

	public Object firstElement()
	{
		return head.right == head ? null : head.right.value;
	}

	/** The element after o, or null. */
	public Object next(Object o)
	{
		LinkNode n = find(o);
		return n == null || n.right == head ? null : n.right.value;
	}

	public void add(Object o)
	{
		LinkNode at = head.right;
		while (at != head && order.compare(at.value, o) <= 0)
			at = at.right;
		LinkNode n = new LinkNode();
		n.value = o;
		n.right = at;
		n.left = at.left;
		at.left.right = n;
		at.left = n;
	}

	public void remove(Object o)
	{
		LinkNode n = find(o);
		if (n != null)
		{
			n.left.right = n.right;
			n.right.left = n.left;
		}
	}

	public boolean contains(Object o)
	{
		return find(o) != null;
	}

	private LinkNode find(Object o)
	{
		for (LinkNode n = head.right; n != head; n = n.right)
			if (n.value == o)
				return n;
		return null;
	}

	public Enumeration elements()
	{
		return new Enumeration()
		{
			private LinkNode at = head.right;

			public boolean hasMoreElements()
			{
				return at != head;
			}

			public Object nextElement()
			{
				if (at == head)
					throw new NoSuchElementException();
				Object o = at.value;
				at = at.right;
				return o;
			}
		};
	}
}
