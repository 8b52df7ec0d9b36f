/*
 * Contract for message 10 responses: a field name, its value and an error code.
 */
package EvmeMex.oceanprotocol.parser.messages;

public interface Message10
{
	String getField();
	String getValue();
	int getError();
}
