/*
 * Writes the identity part of a user-protocol beacon message into data according to the
 * configuration's identifier, recording the matching OceanProtocolIdentifier on the configuration.
 * Serial numbers go through UserSerialTacFactory, MMSI and call signs through MmsiCallsignFactory,
 * and aircraft operator or aircraft address are packed inline. Every handled path then adds 0x08
 * to data[10]. The array is changed in place and returned, and other identifiers throw
 * UnsupportedOperationException.
 */
package EvmeMex.oceanprotocol.factories;

import EvmeMex.oceanprotocol.configurations.GeneralBeaconConfiguration;
import EvmeMex.oceanprotocol.parser.helpers.Product;

import java.util.Locale;

public class UserFactory {
	public static int[] buildUser(int data[], GeneralBeaconConfiguration generalBeaconConfiguration) {
		switch (generalBeaconConfiguration.getIdentifier()) {
			case SERIAL:
				// PLB ends with data[4] 0x07 and data[5] 0xa0, float-free EPIRB with 0x06 and
				// 0xa0, other EPIRB with 0x07 and 0x20, all ORed onto caller bits; the serial
				// helper adds into data[5], so its low five bits must be clear.
				data[4] |= 0x06;
				data[5] |= 0x20;
				if (generalBeaconConfiguration.getProduct() == Product.PLB) {
					generalBeaconConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.USER_PLB_SERIAL.getValue());
					data[4] |= 0x01;
					data[5] |= 0x80;
				} else {
					if (generalBeaconConfiguration.isFloatFree()) {
						generalBeaconConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.USER_EPIRB_FLOAT_FREE.getValue());
						data[5] |= 0x80;
					} else { // Non Float Free
						generalBeaconConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.USER_EPIRB_NON_FLOAT_FREE.getValue());
						data[4] |= 0x01;
					}
				}
				/* Set Serial anD TAC */
				data = UserSerialTacFactory.buildUserSerialAndTAC(data, generalBeaconConfiguration);
				break;
			case MMSI:
				generalBeaconConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.USER_MARITIME_MMSI.getValue());
				// Added, not ORed; "%06d" zero-pads without truncating, so MMSI 1234 becomes
				// "001234".
				data[4] += 0x04;
				data = MmsiCallsignFactory.buildMmsiOrShortCallsign(data, String.format(Locale.UK,"%06d", generalBeaconConfiguration.getMmsi()), generalBeaconConfiguration);
				break;
			case CALL:
				// Exactly six characters use the short layout shared with MMSI; any other length
				// uses the full call-sign layout.
				if (generalBeaconConfiguration.getCallsign().length() == 6) {
					generalBeaconConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.USER_MARITIME_CALLSIGN.getValue());
					data[4] += 0x04;
					data = MmsiCallsignFactory.buildMmsiOrShortCallsign(data, generalBeaconConfiguration.getCallsign(), generalBeaconConfiguration);
				} else { // Full Character call sign
					generalBeaconConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.USER_CALLSIGN.getValue());
					data[4] += 0x0c;
					data = MmsiCallsignFactory.buildCallsign(data, generalBeaconConfiguration.getCallsign(), generalBeaconConfiguration);
				}
				break;
			case AIROP:
				generalBeaconConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.USER_ELT_AIR_OPERATOR.getValue());
				data[4] += 0x06;
				/*  calculate ELT AIRCRAFT OPERATOR BITS TO int[5] */
				data[5] = 0x60;// 0110 0000
				/*  TAC is set in int[9,10]*/
				int tac = generalBeaconConfiguration.getTacNumber();
				// TAC bits 0-2 go to the top of data[10] and bits 3-9 to data[9]; e.g. TAC 1000
				// gives data[10] = 0x00 and data[9] = 0x7d.
				tac = tac << 5;
				data[10] = tac & 0xe0;
				tac = tac >> 8;
				data[9] = tac & 0x7f;
				int serial = generalBeaconConfiguration.getAirSerial();
				// Serial bit 0 tops data[9], bits 1-8 go to data[8] and bits 9-11 to the low three
				// bits of data[7].
				serial = serial << 7;
				data[9] = (serial & 0x80) | data[9];
				serial = serial >> 8;
				data[8] = serial;
				serial = serial >> 8;
				data[7] = serial & 0x07;
			/*  3rd designator char */
				int code = generalBeaconConfiguration.getAirOpDes()[2];
				// Each designator char gives six bits: the third fills data[7] bits 3-7 and
				// data[6] bit 0, the second data[6] bits 1-6, and the first data[6] bit 7 plus
				// data[5] bits 0-4 under the 0x60 flag.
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
			case AIRCRAFTADDRESS:
				generalBeaconConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.USER_ELT_AIR_ADDRESS.getValue());
				data[4] += 0x06;
				/*  calculate ELT AIRCRAFT ADDRESS BITS TO int[5] */
				data[5] = 0xe0;// 1110 0000
				/*  TAC is set in int[9,10]*/
				int tacNumber = generalBeaconConfiguration.getTacNumber();
				tacNumber = tacNumber << 5;
				data[10] = tacNumber & 0xe0;
				tacNumber = tacNumber >> 8;
				data[9] = tacNumber & 0x7f;
				/* Set beacon number*/
				int beacon = generalBeaconConfiguration.getBeaconNumber();
				// Beacon bit 0 tops data[9] and bits 1-5 fill the low bits of data[8]; the 24-bit
				// address then spans data[8] bits 5-7, data[7], data[6] and data[5] bits 0-4.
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
			default:
				throw new UnsupportedOperationException(String.format("Identifier not supported for %s", generalBeaconConfiguration.getProduct()));
		}
		data[10] += 0x08; // last message spare value
		// data[13] is written only for float-free EPIRB or OPTO_VDR products; otherwise the
		// caller's value stays.
		if (generalBeaconConfiguration.isFloatFree() && (generalBeaconConfiguration.getProduct() == Product.EPIRB || generalBeaconConfiguration.getProduct() == Product.OPTO_VDR)) {
			/* Float free EPIRB / VDR value */
			data[13] = 0x10;
		}
		return data;
	}
}
