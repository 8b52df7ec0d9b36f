/*
 * Contract for responses that expose a numeric error code and an error text.
 */
package EvmeMex.oceanprotocol.parser.messages;

public interface GeneralMessageResponse
{
	int getError();
	String getErrorText();
}
