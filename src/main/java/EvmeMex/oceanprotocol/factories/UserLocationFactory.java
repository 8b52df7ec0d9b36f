/*
 * Builds the identity fields of a user-location beacon message in data according to the
 * configuration's identifier, and records the chosen OceanProtocolIdentifier on the configuration.
 * Serial layouts go through UserSerialTacFactory and MMSI and call signs through
 * MmsiCallsignFactory, while aviation marks, aircraft address and aircraft operator are packed
 * inline. Every handled path ends with 0x08 added to data[10] and data[13] to data[15] fixed, and
 * other identifiers throw UnsupportedOperationException.
 */
package EvmeMex.oceanprotocol.factories;

import EvmeMex.oceanprotocol.configurations.GeneralBeaconConfiguration;
import EvmeMex.oceanprotocol.parser.helpers.BeaconTypeEnum;
import EvmeMex.oceanprotocol.parser.helpers.Product;

import java.util.Locale;

public class UserLocationFactory {
	public static int[] buildUserLoc(int data[], GeneralBeaconConfiguration generalBeaconConfiguration) {
		switch (generalBeaconConfiguration.getIdentifier()) {
			case SERIAL:
				// Here data[5] is assigned, discarding caller bits: PLB and float-free EPIRB get
				// 0xa0, ELT and other EPIRB 0x20; data[4] gains 0x07 for PLB and non-float-free
				// EPIRB, and 0x06 otherwise.
				if (generalBeaconConfiguration.getProduct() == Product.PLB) {
					if (generalBeaconConfiguration.getBeaconType() == BeaconTypeEnum.ELT) { // ELT Serial
						generalBeaconConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.USER_LOC_ELT_SERIAL.getValue());
						data[4] |= 0x06;
						data[5] = 0x20;
					} else { // PLB Serial
						generalBeaconConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.USER_LOC_PLB_SERIAL.getValue());
						data[4] |= 0x07;
						data[5] = 0xa0;
					}
				} else {
					if (generalBeaconConfiguration.isFloatFree()) { // Float free
						generalBeaconConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.USER_LOC_EPIRB_FLOAT_FREE.getValue());
						data[4] |= 0x06;
						data[5] = 0xa0;
					} else { // non Float Free
						generalBeaconConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.USER_LOC_EPIRB_NON_FLOAT_FREE.getValue());
						data[4] |= 0x07;
						data[5] = 0x20;
					}
				}
				/* Set Serial anD TAC */
				data = UserSerialTacFactory.buildUserSerialAndTAC(data, generalBeaconConfiguration);
				break;
			case MMSI:
				generalBeaconConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.USER_LOC_MARITIME_MMSI.getValue());
				data[4] += 0x04;
				data = MmsiCallsignFactory.buildMmsiOrShortCallsign(data, String.format(Locale.UK,"%06d", generalBeaconConfiguration.getMmsi()), generalBeaconConfiguration);
				break;
			case CALL:
				if (generalBeaconConfiguration.getCallsign().length() == 6) {
					generalBeaconConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.USER_LOC_MARITIME_CALLSIGN.getValue());
					data[4] += 0x04;
					data = MmsiCallsignFactory.buildMmsiOrShortCallsign(data, generalBeaconConfiguration.getCallsign(), generalBeaconConfiguration);
				} else {
					generalBeaconConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.USER_LOC_CALLSIGN.getValue());
					data[4] += 0x0c;
					data = MmsiCallsignFactory.buildCallsign(data, generalBeaconConfiguration.getCallsign(), generalBeaconConfiguration);
				}
				break;
			case AIRREG:
				generalBeaconConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.USER_LOC_AVIATION.getValue());
				// Added to caller bits; the first mark's bit 5 is ORed into data[4] bit 0 at the
				// end of this case.
				data[4] += 0x02;
				/* Set beacon number */
				data[10] = generalBeaconConfiguration.getBeaconNumber() << 5 & 0x60;
				/* 7 char air reg marks bits */
				int code = generalBeaconConfiguration.getAirRegMarks()[6];
				// Only the beacon number's low two bits survive, in data[10] bits 5-6, so beacon 5
				// gives 0xa0 & 0x60 = 0x20, read back as 1; the marks array needs seven entries,
				// or index 6 throws ArrayIndexOutOfBoundsException.
				code = code << 7;
				data[10] = data[10] | (code & 0x80); // connect with previous bits
				code = code >> 8;
				data[9] = code & 0x1f;
				/*  6th char */
				code = generalBeaconConfiguration.getAirRegMarks()[5];
				// Marks give six bits each, packed from the seventh back to the first in one run
				// from data[10] bit 7 down to data[4] bit 0; the sixth takes data[9] bits 5-7 and
				// data[8] bits 0-2.
				code = code << 5;
				data[9] |= code & 0xe0;
				code = code >> 8;
				// Each mark assigns the lower entry before the next mark ORs into it, so these
				// blocks must keep their order.
				data[8] = code & 0x07;
				/*  5th char */
				code = generalBeaconConfiguration.getAirRegMarks()[4];
				// The fifth mark fills data[8] bits 3-7 and data[7] bit 0, and the fourth fills
				// data[7] bits 1-6.
				code = code << 3;
				data[8] |= code & 0xf8;
				code = code >> 8;
				data[7] = code & 0x01;
				/*  4th char */
				code = generalBeaconConfiguration.getAirRegMarks()[3];
				code = code << 1;
				data[7] |= code & 0x7e;
				/*  3rd char */
				code = generalBeaconConfiguration.getAirRegMarks()[2];
				// The third mark fills data[7] bit 7 and data[6] bits 0-4, the second data[6] bits
				// 5-7 and data[5] bits 0-2, and the first data[5] bits 3-7 and data[4] bit 0.
				code = code << 7;
				data[7] |= code & 0x80;
				code = code >> 8;
				data[6] = code & 0x1f;
				/* 2nd char */
				code = generalBeaconConfiguration.getAirRegMarks()[1];
				code = code << 5;
				data[6] |= code & 0xe0;
				code = code >> 8;
				data[5] = code & 0x07;
				/* 1st char */
				code = generalBeaconConfiguration.getAirRegMarks()[0];
				code = code << 3;
				data[5] |= code & 0xf8;
				code = code >> 8;
				data[4] = code & 0x01 | data[4];
				break;
			case AIRCRAFTADDRESS:
				generalBeaconConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.USER_LOC_ELT_AIR_ADDRESS.getValue());
				// Same packing as the user-protocol builder's aircraft-address case.
				data[4] += 0x06;
			/* Set ELT AIRCRAFT ADDRESS BITS TO int[5] */
				data[5] = 0xe0;
				/* Set TAC */
				int tacNumber = generalBeaconConfiguration.getTacNumber();
				tacNumber = tacNumber << 5;
				data[10] = tacNumber & 0xe0;
				tacNumber = tacNumber >> 8;
				data[9] = tacNumber & 0x7f;
				/* Set beacon number*/
				int beacon = generalBeaconConfiguration.getBeaconNumber();
				beacon = beacon << 7;
				data[9] = (beacon & 0x80) | data[9];
				beacon = beacon >> 8;
				data[8] = beacon & 0x1f;
				/* set air address of aircraft*/
				int airAddress = generalBeaconConfiguration.getAirCraftAddress();
				airAddress = airAddress << 5;
				data[8] = data[8] | (airAddress & 0xe0);
				airAddress = airAddress >> 8;
				data[7] = airAddress;
				airAddress = airAddress >> 8;
				data[6] = airAddress;
				airAddress = airAddress >> 8;
				data[5] = (airAddress & 0x1f) | data[5];
				break;
			case AIROP:
				generalBeaconConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.USER_LOC_ELT_AIR_OPERATOR.getValue());
				data[4] += 0x06;
			/*  Set ELT AIRCRAFT OPERATOR BITS TO int[5] */
				data[5] = 0x60;// 0110 0000
			/*  Set Serial anD TAC */
				int tac = generalBeaconConfiguration.getTacNumber();
				// TAC 1000 leaves data[10] = 0x00 and data[9] = 0x7d before serial bit 0 is ORed
				// into data[9] bit 7.
				tac = tac << 5;
				data[10] = tac & 0xe0;
				tac = tac >> 8;
				data[9] = tac & 0x7f;
				int serial = generalBeaconConfiguration.getAirSerial();
				serial = serial << 7;
				data[9] = (serial & 0x80) | data[9];
				serial = serial >> 8;
				data[8] = serial;
				serial = serial >> 8;
				data[7] = serial & 0x07;
		    /* 3rd designator char */
				code = generalBeaconConfiguration.getAirOpDes()[2];
				// code is declared in the AIRREG case; a switch body is one block, so it is in
				// scope here and is assigned before use, and this case cannot move above AIRREG.
				code = code << 3;
				data[7] = data[7] | (code & 0xf8);
				code = code >> 8;
				data[6] = code & 0x01;
		    /* 2nd designator char */
				code = generalBeaconConfiguration.getAirOpDes()[1];
				code = code << 1;
				data[6] = data[6] | (code & 0x7e);
		    /* 1st designator char */
				code = generalBeaconConfiguration.getAirOpDes()[0];
				code = code << 7;
				data[6] = (code & 0x80) | data[6];
				code = code >> 8;
				data[5] = (code & 0x1f) | data[5];
				break;
			default:
				throw new UnsupportedOperationException(String.format("Identifier not supported for %s", generalBeaconConfiguration.getProduct()));
		}
		// Bit 3 of data[10] is clear after the inline and serial paths, so this add sets it.
		data[10] += 0x08;
		// Unlike the user-protocol builder, data[13] is fixed, with no float-free variant.
		data[13] = 0x2f;
		data[14] = 0xe0;
		data[15] = 0xff;
		return data;
	}
}
