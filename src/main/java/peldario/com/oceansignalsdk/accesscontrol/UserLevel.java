/*
 * Turns a map of boolean flags into user levels. parseUserLevel collects one level per true flag,
 * and getHighestLevel reduces that list to a single level by a fixed precedence. DISTRIBUTOR and
 * RESEARCH_AND_DEVELOPMENT are never produced by this parsing.
 */
package peldario.com.oceansignalsdk.accesscontrol;

import java.util.ArrayList;
import java.util.Map;

//This shows what the user level is of the configuration and decides which functions the user can use.
public enum UserLevel
{
  STANDARD_CUSTOMER,
  DEALER,
  DISTRIBUTOR,
  BATTERY_REPLACEMENT,
  PCB_MANUFACTURER,
  OCEAN,
  RESEARCH_AND_DEVELOPMENT,
  ;
  
  /**
   * Checks the keys Customer, Dealer, BRC, SBM and Admin in that order. An absent or false key is
   * skipped, and a present value that is not a Boolean throws ClassCastException. For example,
   * {"Dealer": true, "Admin": true} yields [DEALER, OCEAN].
   */
  public static ArrayList<UserLevel> parseUserLevel(Map<String, Object> payload)
  { 
    ArrayList<UserLevel> userLevels = new ArrayList<>();
    if(payload.get("Customer") != null && ((Boolean) payload.get("Customer")))
    {
      userLevels.add(STANDARD_CUSTOMER);
    }
    if(payload.get("Dealer") != null && ((Boolean) payload.get("Dealer")))
    {
      userLevels.add(DEALER);
    }
    if(payload.get("BRC") != null && ((Boolean) payload.get("BRC")))
    {
      userLevels.add(BATTERY_REPLACEMENT);
    }
    if(payload.get("SBM") != null && ((Boolean) payload.get("SBM")))
    {
      userLevels.add(PCB_MANUFACTURER);
    }
    if(payload.get("Admin") != null && ((Boolean) payload.get("Admin")))
    {
      userLevels.add(OCEAN);
    }
    // The fallback means the returned list is never empty, even for an empty map.
    if(userLevels.isEmpty())
    {
      userLevels.add(STANDARD_CUSTOMER);
    }
    return userLevels;
  }
  
  /**
   * Precedence is OCEAN, DEALER, BATTERY_REPLACEMENT, PCB_MANUFACTURER, then STANDARD_CUSTOMER,
   * which is not the enum's declaration order. For example, [DEALER, OCEAN] returns OCEAN.
   */
  public static UserLevel getHighestLevel(Map<String, Object> payload)
  {
    ArrayList<UserLevel> userLevels = parseUserLevel(payload);
    if(userLevels.contains(UserLevel.OCEAN))
    {
      return UserLevel.OCEAN;
    }
    
    if(userLevels.contains(UserLevel.DEALER))
    {
      return UserLevel.DEALER;
    }
    
    if(userLevels.contains(UserLevel.BATTERY_REPLACEMENT))
    {
      return UserLevel.BATTERY_REPLACEMENT;
    }
    
    if(userLevels.contains(UserLevel.PCB_MANUFACTURER))
    {
      return UserLevel.PCB_MANUFACTURER;
    }
    
    if(userLevels.contains(UserLevel.STANDARD_CUSTOMER))
    {
      return UserLevel.STANDARD_CUSTOMER;
    }
    
    return UserLevel.STANDARD_CUSTOMER;
  }
}
