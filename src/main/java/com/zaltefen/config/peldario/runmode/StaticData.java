/*
 * Holds name, vessel type and MMSI as text, each starting as an empty string so the getters return
 * non-null values by default.
 */
package com.zaltefen.config.peldario.runmode;

public class StaticData
{
  public StaticData()
  {
    this.mName = "";
    this.mVesselType = "";
    this.MMSI = "";
  }

  String mName;
  String mVesselType;
  String MMSI;

  public String getName()
  {
    return mName;
  }

  public void setName(String name)
  {
    // Removes every "@", so "SEA@@@" becomes "SEA".
    this.mName = name.replace("@", "");
  }

  public String getVesselTypeAndCargo()
  {
    return mVesselType;
  }

  public void setVesselType(String type)
  {
    this.mVesselType = type;
  }

  public void setMMSI(String _mMSI)
  {
    this.MMSI = _mMSI;
  }

  public String getMMSI()
  {
    return this.MMSI;
  }
}
