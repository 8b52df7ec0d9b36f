/*
 * Enumerates product kinds, with NONE as its own value.
 */
package EvmeMex.oceanprotocol.parser.helpers;

public enum Product
{
	NONE,
	EPIRB,
	PLB,
	OPTO_EPIRB,
	SEEPIRB,
	OPTO_VDR,
	ELT;
}
