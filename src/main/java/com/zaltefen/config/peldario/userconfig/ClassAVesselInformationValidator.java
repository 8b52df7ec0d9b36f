/*
 * Adds external antenna dimension checks to the Class B vessel checks. validate() first runs the
 * inherited checks and returns their first failure. Only when those pass are the four external
 * dimensions tested, A to D, returning the first empty one; these values are checked for emptiness
 * only, not for digits.
 */
package com.zaltefen.config.peldario.userconfig;

public class ClassAVesselInformationValidator extends ClassBVesselInformationValidator
{
    private final String mDimensionExtA;
    private final String mDimensionExtB;
    private final String mDimensionExtC;
    private final String mDimensionExtD;

    public ClassAVesselInformationValidator(String callsign, String vesselName, int vessel_type, String DimensionIntA, String DimensionIntB, String DimensionIntC, String DimensionIntD,
                                    String DimensionExtA, String DimensionExtB, String DimensionExtC, String DimensionExtD)
    {
        super(callsign, vesselName, vessel_type, DimensionIntA, DimensionIntB, DimensionIntC, DimensionIntD);
        mDimensionExtA = DimensionExtA;
        mDimensionExtB = DimensionExtB;
        mDimensionExtC = DimensionExtC;
        mDimensionExtD = DimensionExtD;
    }

    @Override
    public eVesselInformationValidator validate() {
        eVesselInformationValidator result;

        result = super.validate();
        if (result != eVesselInformationValidator.OK)
            return result;

        result = validate(mDimensionExtA, mDimensionExtB, mDimensionExtC, mDimensionExtD);
        return result;
    }
    /**
     * This overload is public and ignores the stored fields, so callers can check other values;
     * each argument must be non-null, since length() is called on it.
     */
    public eVesselInformationValidator validate(String DimensionExtA, String DimensionExtB, String DimensionExtC, String DimensionExtD)
    {
        eVesselInformationValidator validateResult = eVesselInformationValidator.OK;

        if (DimensionExtA.length() == 0)return eVesselInformationValidator.NO_DIMENSION_EXT_A;
        if (DimensionExtB.length() == 0)return eVesselInformationValidator.NO_DIMENSION_EXT_B;
        if (DimensionExtC.length() == 0)return eVesselInformationValidator.NO_DIMENSION_EXT_C;
        if (DimensionExtD.length() == 0)return eVesselInformationValidator.NO_DIMENSION_EXT_D;

        return validateResult;
    }
}
