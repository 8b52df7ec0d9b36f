package EvmeMex.oceanprotocol.factories;

import EvmeMex.oceanprotocol.configurations.GeneralBeaconConfiguration;
import EvmeMex.oceanprotocol.parser.helpers.BeaconTypeEnum;
import EvmeMex.oceanprotocol.parser.helpers.Product;

public class StandardLocationFactory {
	/**
	 * Fills the identity fields of a standard location message in place and returns the same
	 * array. Indexes 4 to 16 are written, so data needs at least 17 elements. The protocol
	 * identifier is also stored on the configuration.
	 */
	public static int[] buildStandardLoc(int data[], GeneralBeaconConfiguration generalBeaconConfiguration) {
		// data[4] is added to, not ORed, so its low 3 bits must be clear on entry for the sum to
		// act as a flag set.
		switch (generalBeaconConfiguration.getIdentifier()) {
			case SERIAL:
				if (generalBeaconConfiguration.getProduct() == Product.PLB) {
					// The ELT check applies only when the product is PLB; any other product is
					// handled as EPIRB.
					if (generalBeaconConfiguration.getBeaconType() == BeaconTypeEnum.ELT) { // ELT Serial
						generalBeaconConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.STD_LOC_ELT_SERIAL.getValue());
                        /* Step 3 : Add 4 to the int[4] array */
						data[4] += 0x04;
					} else { // PLB Serial
						generalBeaconConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.STD_LOC_PLB_SERIAL.getValue());
						/* Step 4 : Add 7 to the int[4] array */
						data[4] += 0x07;
					}
				} else { // EPIRB
					generalBeaconConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.STD_LOC_EPIRB_SERIAL.getValue());
					/* Step 5 : Add 6 to the int[4] array */
					data[4] += 0x06;
				}
				int serialNumber = generalBeaconConfiguration.getSerialNumber();
				int tacNumber = generalBeaconConfiguration.getTacNumber();
            /* Step 10 : Generate serial and TAC bits from their configuration elements using appropriate bitmask and shift
                -> serial bits in data[6] are cut off with bitmask of 0b00111111
                -> TAC bits are cleared below bit 6
             */
				data[7] = (byte) serialNumber & 0xFF;
				// Example: serial 0x0ABC with TAC 5 gives data[7] = 0xBC, data[6] = 0x40 + 0x0A =
				// 0x4A and data[5] = 0x01. Serial bits above 13 are dropped.
				tacNumber = ((tacNumber << 6) & ~0x3F);
				data[6] = ((byte) ((serialNumber >> 8) & 0x3F) + (byte) tacNumber) & 0xFF;
				tacNumber = tacNumber >> 8;
				data[5] = (byte) tacNumber & 0xFF;
				break;
			case MMSI:
				// Any beacon number above zero selects the beacon-number variant.
				if (generalBeaconConfiguration.getBeaconNumber() > 0) {
					generalBeaconConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.STD_LOC_MMSI_BEACON_NO.getValue());
				} else {
					generalBeaconConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.STD_LOC_MMSI.getValue());
				}
				/* Step 6 : Add 2 to the int[4] array */
				data[4] += 0x02;
				int mmsi = generalBeaconConfiguration.getMmsi();
				int beaconNumber = generalBeaconConfiguration.getBeaconNumber();
				mmsi = mmsi << 4; // MMSI bits
				mmsi = mmsi & ~0xF; // clear the 4 beacon number bits
				// The beacon number must be 0..15, or it carries into the MMSI bits. Example: MMSI
				// 1 with beacon 2 gives data[7] = 0x12.
				mmsi = mmsi + beaconNumber; // Beacon Number {4 bits}
				data[7] = (byte) mmsi & 0xFF;
				mmsi = mmsi >> 8;
				data[6] = (byte) mmsi & 0xFF;
				mmsi = mmsi >> 8;
				data[5] = (byte) mmsi & 0xFF;
				break;
			case AIRCRAFTADDRESS:
				generalBeaconConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.STD_LOC_AIR_ADDRESS.getValue());
				/* Step 7 : Add 3 to the int[4] array*/
				data[4] += 0x03;
				int airCraftAddress = generalBeaconConfiguration.getAirCraftAddress();
				// Only the low 24 bits of the address are kept, with the most significant byte in
				// data[5].
				data[7] = airCraftAddress & 0xFF;
				airCraftAddress = airCraftAddress >> 8;
				data[6] = airCraftAddress & 0xFF;
				airCraftAddress = airCraftAddress >> 8;
				data[5] = airCraftAddress & 0xFF;
				break;
			case AIROP:
				generalBeaconConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.STD_LOC_AIR_OPERATOR.getValue());
				/* Step 8 : Add 5 to the int[4] array*/
				data[4] += 0x05;
				int airSerial = generalBeaconConfiguration.getAirSerial();
				data[7] = airSerial & 0xFF;
				airSerial = airSerial >> 8;
				// Casts bind before the shift, so designator [2] takes data[6] bits 1-5 and
				// airSerial keeps only its bit 8, in bit 0. The sum acts as an OR while airSerial
				// is below 512.
				data[6] = ((byte) airSerial + ((byte) (generalBeaconConfiguration.getAirOpDes()[2] & 0x1F) << 1)) & 0xFF;
				// Designator chars are cut to 5 bits. [1] spans data[6] bits 6-7 and data[5] bits
				// 0-2; [0] fills data[5] bits 3-7.
				int airOp = generalBeaconConfiguration.getAirOpDes()[1] & 0x1F;
				airOp = airOp << 6;
				data[6] = ((byte) airOp & 0xFF) | data[6];
				airOp = airOp >> 8;
				// This assignment drops the previous data[5]; the next OR adds designator [0]
				// above it.
				data[5] = ((byte) airOp & 0xFF);
				airOp = generalBeaconConfiguration.getAirOpDes()[0] & 0x1F;
				airOp = airOp << 3;
				data[5] = ((byte) airOp & 0xFF) | data[5];
				break;
			default:
				throw new UnsupportedOperationException(String.format("Identifier not supported for %s", generalBeaconConfiguration.getProduct()));
		}

	/* Step 11 : Set bits as per protocol */
		data[8] = 0x7f; // /* Set default spare value static 7 bits: 01111111*/
		// These trailer bytes are assigned after the switch regardless of identifier.
		data[9] = 0xdf; //  /* Set default spare value:  11011111*/
		data[10] = 0xf8; /* Set 3-bit dynamic values: 1111 1000*/

		/*  transmission rate*/
		data[13] = 0x37; /* Set default spare value for arg 6 field: 0011 0111*/
		data[14] = 0x83; /* Set default spare value for last 2 bits of arg 6 field and first 6-bit arg6 value which is for transmission rate: {100000 11} */
		data[15] = 0xe0; /* Set transmission rate constant */
		data[16] = 0xf0;

		return data;
	}
}
