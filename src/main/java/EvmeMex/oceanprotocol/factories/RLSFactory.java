/*
 * Fills the identity and fixed trailing fields of a beacon message, held as ints in data. The
 * layout is serial with TAC, NRN serial with NRN, or MMSI, chosen by the configuration's
 * identifier. Each case also records the chosen OceanProtocolIdentifier on the configuration and
 * puts a product flag in the top bits of data[5]. The array is changed in place and returned, and
 * any other identifier throws UnsupportedOperationException.
 */
package EvmeMex.oceanprotocol.factories;

import EvmeMex.oceanprotocol.configurations.GeneralBeaconConfiguration;
import EvmeMex.oceanprotocol.parser.helpers.BeaconTypeEnum;
import EvmeMex.oceanprotocol.parser.helpers.Product;

public class RLSFactory {
    public static int[] buildRLS(int data[], GeneralBeaconConfiguration generalBeaconConfiguration) {
        switch (generalBeaconConfiguration.getIdentifier()) {
            case SERIAL:
                // ORed so that caller bits already in data[4] survive; all three handled
                // identifiers write the same 0x0d.
                data[4] |= 0x0d;
                // PLB products split on beacon type and anything else counts as EPIRB; the data[5]
                // flag (0x00 ELT, 0x80 PLB, 0x40 EPIRB) is assigned first because the TAC bits are
                // ORed onto it at the end of the case.
                if (generalBeaconConfiguration.getProduct() == Product.PLB) {
                    if (generalBeaconConfiguration.getBeaconType() == BeaconTypeEnum.ELT) { // ELT Serial
                        generalBeaconConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.RLS_LOC_ELT_SERIAL.getValue());
                        // Rest of the bits shall be automatically filled to zero.
                        data[5] = 0x00;
                    } else { // PLB Serial
                        generalBeaconConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.RLS_LOC_PLB_SERIAL.getValue());
                        data[5] = 0x80;
                    }
                } else { // EPIRB
                    generalBeaconConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.RLS_LOC_EPIRB_SERIAL.getValue());
                    data[5] = 0x40;
                }
                /* Step 10 : Generate serial and TAC bits from their configuration elements using appropriate bitmask and shift */
                int serialNumber = generalBeaconConfiguration.getSerialNumber();
                int tacNumber = generalBeaconConfiguration.getTacNumber();
                // Shifting by 6 puts serial bits 0-1 at the top of data[8], bits 2-9 in data[7]
                // and bits 10 and up in data[6]; e.g. serial 5 gives 0x140, so data[8] = 0x40 and
                // data[7] = 0x01.
                serialNumber = serialNumber << 6;
                data[8] = (byte) serialNumber & 0xFF;
                serialNumber = serialNumber >> 8;
                data[7] = (byte) serialNumber & 0xFF;
                tacNumber = tacNumber << 4;
                serialNumber = serialNumber >> 8;
                // TAC bits 0-3 take the high nibble of data[6] beside the serial's low nibble; the
                // masked sum matches an OR only while serial is below 2^14, e.g. TAC 3 with serial
                // 5 gives 0x30.
                data[6] = ((byte) tacNumber + (byte) serialNumber) & 0xFF;
                tacNumber = tacNumber >> 8;
                // TAC bits 4 and up stay clear of the product flag only while TAC is below 1024.
                data[5] = (byte) tacNumber & 0xFF | data[5];
                break;
            case NRN:
                data[4] |= 0x0d;
                if (generalBeaconConfiguration.getProduct() == Product.PLB) {
                    generalBeaconConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.RLS_LOC_PLB_NRN_SERIAL.getValue());
                    data[5] = 0x80;
                } else { // EPIRB
                    generalBeaconConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.RLS_LOC_EPIRB_NRN_SERIAL.getValue());
                    data[5] = 0x40;
                }
                // Packed exactly like the serial case, with the NRN serial in the serial's place
                // and the NRN in the TAC's place.
                int nrnSerialNumber = generalBeaconConfiguration.getNrnSerialNumber();
                int nrn = generalBeaconConfiguration.getNrn();
                nrnSerialNumber = nrnSerialNumber << 6;
                data[8] = (byte) nrnSerialNumber & 0xFF;
                nrnSerialNumber = nrnSerialNumber >> 8;
                data[7] = (byte) nrnSerialNumber & 0xFF;
                nrn = nrn << 4;
                nrnSerialNumber = nrnSerialNumber >> 8;
                data[6] = ((byte) nrn + (byte) nrnSerialNumber) & 0xFF;
                nrn = nrn >> 8;
                data[5] = (byte) nrn & 0xFF | data[5];
                break;
            case MMSI:
                data[4] |= 0x0d;
                // Tests beacon type rather than product; for EPIRBs, beacon number 0 picks the
                // first-beacon variant and any other number the second.
                if (generalBeaconConfiguration.getBeaconType() == BeaconTypeEnum.PLB) {
                    generalBeaconConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.RLS_LOC_PLB_MMSI.getValue());
                    data[5] = 0x80;
                } else {
                    if (generalBeaconConfiguration.getBeaconNumber() == 0) {
                        generalBeaconConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.RLS_LOC_EPIRB_MMSI.getValue());
                        data[5] = 0x00;
                    } else { // EPIRB - Second Beacon Number
                        generalBeaconConfiguration.setOceanProtocolIdentifier(OceanProtocolIdentifier.RLS_LOC_2ND_EPIRB_MMSI.getValue());
                        data[5] = 0x40;
                    }
                }
                /*
                 * Set MMSI bits
                 * Using bitmask of 0x3C after PLB/EPIRB bits
                 */
                data[5] |= 0x3c;
                int mmsi = generalBeaconConfiguration.getMmsi();
                mmsi = mmsi << 6;
                data[8] = (byte) mmsi & 0xFF;
                mmsi = mmsi >> 8;
                data[7] = (byte) mmsi & 0xFF;
                mmsi = mmsi >> 8;
                data[6] = (byte) mmsi & 0xFF;
                mmsi = mmsi >> 8;
                // After a net right shift of 18, the remaining high MMSI bits are ORed unmasked
                // onto the 0x3c and flag bits.
                data[5] = mmsi | data[5];
                break;
            default:
                throw new UnsupportedOperationException(String.format("Identifier not supported for %s", generalBeaconConfiguration.getProduct()));
        }

        // Only the low five bits are forced on; the top three keep the identity bits written
        // above.
        data[8] |= 0x1f; // /* Set 5 last bits: 00001..1111*/
        data[9] = 0xef; //  /* Set default spare value:  11101111*/
        data[10] = 0xf8; /* Set 3-bit dynamic values: 1111 1000*/

        /*  transmission rate*/
        data[13] = 0x38; /* Set default spare value for arg 6 field: 0011 1000*/
        data[14] = 0x61; /* Set default spare value for last 2 bits of arg 6 field and first 6-bit arg6 value which is for transmission rate */
        data[15] = 0xf0; /* Set transmission rate constant */
        data[16] = 0xf0;

        return data;
    }
}
