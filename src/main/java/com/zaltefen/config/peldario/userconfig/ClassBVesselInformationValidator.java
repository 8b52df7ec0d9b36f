/*
 * Checks the vessel form fields common to both device classes and returns the first failing rule
 * as an enum whose id() is a string resource. Tests run in a fixed order: vessel name, type, the
 * four internal dimensions A to D, then callsign. They stop at the first failure, so a form
 * missing both name and callsign reports only NO_VESSEL_NAME. ClassAVesselInformationValidator
 * extends validate() and adds its checks only after this returns OK.
 */
package com.zaltefen.config.peldario.userconfig;

import com.zaltefen.config.peldario.R;

public class ClassBVesselInformationValidator {

    private final String mCallsign;
    private final String mVesselName;
    private final int mVesselType;
    private final String mDimensionIntA;
    private final String mDimensionIntB;
    private final String mDimensionIntC;
    private final String mDimensionIntD;

    public ClassBVesselInformationValidator(String callsign, String vesselName, int vessel_type, String DimensionIntA, String DimensionIntB, String DimensionIntC, String DimensionIntD)
    {
        mCallsign = callsign;
        mVesselName = vesselName;
        mVesselType = vessel_type;
        mDimensionIntA = DimensionIntA;
        mDimensionIntB = DimensionIntB;
        mDimensionIntC = DimensionIntC;
        mDimensionIntD = DimensionIntD;
    }

    public eVesselInformationValidator validate()
    {
        eVesselInformationValidator result;

        result = validate(mCallsign, mVesselName, mVesselType, mDimensionIntA, mDimensionIntB, mDimensionIntC, mDimensionIntD);

        return result;
    }
    /**
     * Only emptiness is tested: "abc" as a dimension passes here, and any null argument throws
     * NullPointerException on length().
     */
    private eVesselInformationValidator validate(String callsign, String ship_name, int vessel_type, String DimensionIntA, String DimensionIntB, String DimensionIntC, String DimensionIntD)
    {
        eVesselInformationValidator validateResult = eVesselInformationValidator.OK;

        if (ship_name.length()==0)return eVesselInformationValidator.NO_VESSEL_NAME;
        // Zero marks an unselected vessel type; any other value, including a negative one, passes.
        if (vessel_type ==0)return eVesselInformationValidator.NO_VESSEL_TYPE;
        if (DimensionIntA.length()==0)return eVesselInformationValidator.NO_DIMENSION_INT_A;
        if (DimensionIntB.length()==0)return eVesselInformationValidator.NO_DIMENSION_INT_B;
        if (DimensionIntC.length()==0)return eVesselInformationValidator.NO_DIMENSION_INT_C;
        if (DimensionIntD.length()==0)return eVesselInformationValidator.NO_DIMENSION_INT_D;
        // Checked last although it is the first constructor argument, so every other missing field
        // is reported before the callsign.
        if (callsign.length()==0)return eVesselInformationValidator.NO_VESSEL_CALLSIGN;

        return validateResult;
    }

    /**
     * Each constant maps to a string resource id; OK reuses the MMSI success text shared with the
     * other validators.
     */
    public enum eVesselInformationValidator {
        OK(R.string.MMSI_VALIDATION_OK),
        NO_VESSEL_NAME(R.string.VESSEL_VALIDATION_VESSEL_NAME_NO_ENTRY),
        NO_VESSEL_CALLSIGN(R.string.VESSEL_VALIDATION_CALLSIGN_NO_ENTRY),
        NO_VESSEL_TYPE(R.string.VESSEL_VALIDATION_TYPE_NO_ENTRY),
        NO_DIMENSION_INT_A(R.string.VESSEL_VALIDATION_DIMENSION_INT_A_NO_ENTRY),
        NO_DIMENSION_INT_B(R.string.VESSEL_VALIDATION_DIMENSION_INT_B_NO_ENTRY),
        NO_DIMENSION_INT_C(R.string.VESSEL_VALIDATION_DIMENSION_INT_C_NO_ENTRY),
        NO_DIMENSION_INT_D(R.string.VESSEL_VALIDATION_DIMENSION_INT_D_NO_ENTRY),
        NO_DIMENSION_EXT_A(R.string.VESSEL_VALIDATION_DIMENSION_EXT_A_NO_ENTRY),
        NO_DIMENSION_EXT_B(R.string.VESSEL_VALIDATION_DIMENSION_EXT_B_NO_ENTRY),
        NO_DIMENSION_EXT_C(R.string.VESSEL_VALIDATION_DIMENSION_EXT_C_NO_ENTRY),
        NO_DIMENSION_EXT_D(R.string.VESSEL_VALIDATION_DIMENSION_EXT_D_NO_ENTRY),
        ;

        private final int id;
        eVesselInformationValidator(int id) {
            this.id = id;
        }

        public int id(){
            return id;
        }
    }
}
