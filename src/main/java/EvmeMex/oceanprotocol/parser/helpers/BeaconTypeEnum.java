/*
 * Lists the beacon kinds PLB, ELT and EPIRB, plus an UNKNOWN value.
 */
package EvmeMex.oceanprotocol.parser.helpers;

public enum BeaconTypeEnum
{
	PLB,
	ELT,
	EPIRB,
	UNKNOWN;
}
