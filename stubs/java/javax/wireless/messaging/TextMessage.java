/*
 * Stand-in for the JSR-120 wireless messaging API (javax.wireless.messaging): a text message.
 */
package javax.wireless.messaging;

public interface TextMessage extends Message
{
	String getPayloadText();

	void setPayloadText(String text);
}
