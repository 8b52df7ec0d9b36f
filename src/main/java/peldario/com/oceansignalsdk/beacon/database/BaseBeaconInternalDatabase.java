/*
 * Holds a beacon's product name, PCB serial number and serial number as raw strings and mirrors
 * each in mDataMap as a ProtectedString built for the current user level. The getters read through
 * those wrappers rather than the raw fields. setUserLevel rebuilds the wrappers from the raw
 * fields, so those fields must be assigned before it runs, as the parcel constructor does.
 * Parceling writes the three strings and then the level name, and reads them back in the same
 * order.
 */
package peldario.com.oceansignalsdk.beacon.database;

import EvmeMex.oceanprotocol.configurations.BeaconIdentifier;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import peldario.com.oceansignalsdk.accesscontrol.Access;
import peldario.com.oceansignalsdk.accesscontrol.UserLevel;
import peldario.com.oceansignalsdk.datastructures.dataWrappers.ProtectedField;
import peldario.com.oceansignalsdk.datastructures.dataWrappers.ProtectedString;

public class BaseBeaconInternalDatabase implements Parcelable
{
  private UserLevel mUserLevel;
  
  protected String mProductName;
  protected String mPcbSerialNumber;
  protected String mSerialNumber;
  
  /**
   * Keyed by the three name constants below; stays null when the no-argument constructor is used.
   */
  HashMap<String, ProtectedField> mDataMap;
  
  
  public UserLevel getUserLevel()
  {
    return mUserLevel;
  }
  
  /**
   * protectData writes into mDataMap, so the map must already exist; after the no-argument
   * constructor this throws NullPointerException.
   */
  public void setUserLevel(UserLevel userLevel)
  {
    this.mUserLevel = userLevel;
    protectData();
  }
  
  /**
   * An unknown field name gives a null map entry and a NullPointerException; only the three
   * constant keys are stored here.
   */
  public Access getFieldAccessLevel(String fieldName)
  {
    return mDataMap.get(fieldName).getUserAccess();
  }
  
  public String getProductName() throws Exception
  {
    return mDataMap.get(PRODUCT_NAME).getStringValue();
  }
  
  public String getPcbSerialNumber() throws Exception
  {
    return mDataMap.get(PCB_SERIAL_NUMBER).getStringValue();
  }
  
  public String getSerialNumber() throws Exception
  {
    return mDataMap.get(SERIAL_NUMBER).getStringValue();
  }
  
  public Access getProductNameAccessLevel()
  {
    return mDataMap.get(PRODUCT_NAME).getUserAccess();
  }
  
  public Access getPcbSerialNumberAccessLevel()
  {
    return mDataMap.get(PCB_SERIAL_NUMBER).getUserAccess();
  }
  
  public Access getSerialNumberAccessLevel()
  {
    return mDataMap.get(SERIAL_NUMBER).getUserAccess();
  }
  
  /**
   * The pattern is anchored at the end and find scans from the left, so the result is the trailing
   * run of ASCII characters: "é abc" yields " abc".
   */
  public String getOnlyASCII(String text)
  {
    Pattern pattern = Pattern.compile("\\p{ASCII}*$");
    
    Matcher matcher = pattern.matcher(text);
    
    if(matcher.find())
    {
      return matcher.group();
    }
    return null;
  }
  
  //Wraps each field with access control for the current user level
  protected void protectData()
  {
    ProtectedString object_product_name = new ProtectedString(PRODUCT_NAME, mProductName,getUserLevel());
    ProtectedString object_pcb_serial_number = new ProtectedString(PCB_SERIAL_NUMBER, mPcbSerialNumber, getUserLevel());
    ProtectedString object_serial_number = new ProtectedString(SERIAL_NUMBER, mSerialNumber, getUserLevel());
    
    mDataMap.put(PRODUCT_NAME, object_product_name);
    mDataMap.put(PCB_SERIAL_NUMBER, object_pcb_serial_number);
    mDataMap.put(SERIAL_NUMBER, object_serial_number);
  }
  
  public BaseBeaconInternalDatabase()
  {
  
  }
  
  public BaseBeaconInternalDatabase(UserLevel userLevel)
  {
    mDataMap = new HashMap<>();
    setUserLevel(userLevel);
  }
  
  /**
   * Reads in exactly the order writeToParcel writes. If product-name conversion throws, the
   * failure is printed and the unconverted string read from the parcel is kept. The level is read
   * last, so protectData wraps the loaded values; an unknown level name makes valueOf throw
   * IllegalArgumentException.
   */
  protected BaseBeaconInternalDatabase(Parcel o)
  {
    mDataMap = new HashMap<>();
    mProductName = o.readString();
    
    try
    {
      mProductName = BeaconIdentifier.convertProductName(mProductName);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    
    mPcbSerialNumber = o.readString();
    mSerialNumber = o.readString();
    
    setUserLevel(UserLevel.valueOf(o.readString()));
  }
  
  @Override
  public int describeContents()
  {
    return 0;
  }
  
  @Override
  public void writeToParcel(Parcel parcel, int i)
  {
    // This order must stay in step with the parcel constructor.
    parcel.writeString(mProductName);
    parcel.writeString(mPcbSerialNumber);
    parcel.writeString(mSerialNumber);
    parcel.writeString(getUserLevel().name());
  }
  
  /**
   * Always recreates the base class, whatever subclass was written.
   */
  public static final Parcelable.Creator<BaseBeaconInternalDatabase> CREATOR = new Parcelable.Creator<BaseBeaconInternalDatabase>()
  {
    
    @Override
    public BaseBeaconInternalDatabase createFromParcel(Parcel in)
    {
      return new BaseBeaconInternalDatabase(in);
    }
    
    @Override
    public BaseBeaconInternalDatabase[] newArray(int size)
    {
      return new BaseBeaconInternalDatabase[size];
    }
    
  };
  /**
   * These strings serve both as mDataMap keys and as the names given to each ProtectedString.
   */
  public static final String PRODUCT_NAME = "PRODUCT_NAME";
  public static final String PCB_SERIAL_NUMBER = "PCB_SERIAL_NUMBER";
  public static final String SERIAL_NUMBER = "SERIAL_NUMBER";
}
