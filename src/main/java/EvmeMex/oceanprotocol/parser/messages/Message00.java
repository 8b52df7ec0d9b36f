/*
 * Read contract for message 00: AIS flag, product name, versions and serial numbers.
 */
package EvmeMex.oceanprotocol.parser.messages;

public interface Message00
{
	boolean isAisDisabled();
	String getProductName();
	String getBootLoaderVersion();
	String getSoftwareVersion();
	String getSerialNumber();
	String getShortSerialNumber();
}
