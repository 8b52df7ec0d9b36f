/*
 * Holds one position: getPosition returns null until setPosition is called, and each call replaces
 * it with a new Position.
 */
package com.zaltefen.config.peldario.runmode;

import net.sf.marineapi.nmea.util.Position;

public class PositionData
{

  Position position;

  public PositionData()
  {
  }

  public void setPosition(double latitude, double longitude)
  {
    this.position = new Position(latitude, longitude);
  }

  public Position getPosition()
  {
    return position;

  }

}
