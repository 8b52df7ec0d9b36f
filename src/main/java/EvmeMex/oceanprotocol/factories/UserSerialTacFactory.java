/*
 * Packs the configuration's serial number and TAC into data in place and returns the same array.
 */
package EvmeMex.oceanprotocol.factories;

import EvmeMex.oceanprotocol.configurations.GeneralBeaconConfiguration;

public class UserSerialTacFactory {
	public static int[] buildUserSerialAndTAC(int data[], GeneralBeaconConfiguration generalBeaconConfiguration)
	{
		int serialNumber =  generalBeaconConfiguration.getSerialNumber() ;
		// Serial 300 becomes 0x258, giving data[7] = 0x58 and data[6] = 0x02; bits 15-19 are added
		// to data[5], whose low five bits must start clear.
		serialNumber = (serialNumber << 1) & ~1; // clear the lowest bit
		data[7] = serialNumber & 0xff;
		serialNumber = serialNumber >> 8;
		data[6] = serialNumber;
		serialNumber = serialNumber >> 8;
		data[5] += (byte)serialNumber & 0x1f;
		// TAC to be included in packet
		int tacNumber = generalBeaconConfiguration.getTacNumber();
		tacNumber = (tacNumber << 5) & ~0x1f;
		data[10] = tacNumber & 0xff;
		tacNumber = tacNumber >> 8;
		data[9] = (byte)tacNumber & 0x7f;
		return data;
	}
}
