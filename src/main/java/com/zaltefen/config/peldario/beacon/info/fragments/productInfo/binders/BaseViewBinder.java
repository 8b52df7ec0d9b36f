package com.zaltefen.config.peldario.beacon.info.fragments.productInfo.binders;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltefen.config.peldario.R;

import java.util.ArrayList;

import peldario.com.oceansignalsdk.accesscontrol.Access;
import peldario.com.oceansignalsdk.accesscontrol.UserLevel;
import peldario.com.oceansignalsdk.beacon.database.BeaconDatabaseInterface;

/**
 * Binds beacon product information into one shared layout. Each row is shown only when access is
 * not DENIED and its value can be read; otherwise it is hidden.
 */
public abstract class BaseViewBinder {

    protected final BeaconDatabaseInterface mBeaconDatabase;

    protected final View rootView;

    protected final Context mContext;

    ArrayList<UserLevel> mUserRoles;

    /**
     * initializeViews runs inside this constructor, before any subclass constructor body. Subclass
     * view fields must therefore have no initializers, or those would overwrite what
     * initializeViews stored.
     */
    public BaseViewBinder(View rootView, BeaconDatabaseInterface mBeaconDatabase) {
        this.rootView = rootView;
        this.mBeaconDatabase = mBeaconDatabase;
        this.mContext = rootView.getContext();
        // This must come before hideAllViews, because subclass overrides hide views held in fields
        // that initializeViews fills.
        initializeViews();
        hideAllViews();
    }

    protected abstract void initializeViews();

    public void setUserRoles(ArrayList<UserLevel> roles) {
        mUserRoles = roles;
    }

    /**
     * Fetches Product Name from Database and sets the text Product name TextView.
     * This will be hidden if our user does not have the correct role.
     * @param mAccess
     */
    public void bindProductName(Access mAccess) {
        TextView productNameTextView = rootView.findViewById(R.id.ProductNameContent);
        LinearLayout productNameLinearLayout = rootView.findViewById(R.id.ProductNameLayout);
        // Only DENIED hides the row; every other access level shows it.
        if (mAccess != Access.DENIED) {
            try {
                productNameTextView.setText(mBeaconDatabase.getProductName());
                showView(productNameLinearLayout);
            } catch (Exception e) {
                hideView(productNameLinearLayout);
                e.printStackTrace();
            }
        } else {
            hideView(productNameLinearLayout);
        }
    }

    /**
     * Fetches the Bootloader Version information from the Database and sets the text in bootloaderVersion TextView.
     * This will be hidden if our user does not have the correct role.
     * @param mAccess
     */
    public void bindBootloader(Access mAccess) {
        TextView bootloaderVersionTextView = rootView.findViewById(R.id.BootloaderContent);
        LinearLayout bootloaderLinearLayout = rootView.findViewById(R.id.BootloaderLayout);
        if (mAccess != Access.DENIED) {
            try {
                int[] bootloaderNumber = mBeaconDatabase.getBootloaderVersionNumber();
                // The array needs at least three elements, e.g. {1, 2, 3} gives "1.2.3". A shorter
                // array throws and the row is hidden.
                String bootLoaderVersion = String.format("%s.%s.%s", bootloaderNumber[0], bootloaderNumber[1],
                        bootloaderNumber[2]);
                // An all-zero version is shown as the no_bootloader text instead of "0.0.0".
                String replacementValue = (bootLoaderVersion.equals("0.0.0")) ? rootView.getResources()
                        .getString(R.string.no_bootloader) : bootLoaderVersion;
                bootloaderVersionTextView.setText(replacementValue);
                showView(bootloaderLinearLayout);
            } catch (Exception e) {
                hideView(bootloaderLinearLayout);
                e.printStackTrace();
            }
        } else {
            hideView(bootloaderLinearLayout);
        }
    }

    /**
     * Fetches the software version number from the Database and formats it.
     * If the number has three digits, a 0 is prepended.
     * This will be hidden if our user does not have the correct role.
     * @param mAccess
     */
    public void bindSoftwareVersion(Access mAccess) {
        TextView softwareVersionTextView = rootView.findViewById(R.id.SoftwareVersionContent);
        LinearLayout softwareVersionLinearLayout = rootView.findViewById(R.id.SoftwareVersionNumberLayout);
        if (mAccess != Access.DENIED) {
            try {
                // Examples: 123 is padded to "0123" and shown as "0.1.2". 1234 gives "1.2.3", so
                // the last digit is dropped. Five or more digits use positions 0, 2 and 4, so
                // 10203 gives "1.2.3". Values with fewer than three digits fall to the last
                // branch.
                String version = Integer.toString(mBeaconDatabase.getSoftwareVersionNumber());
                version = (version.length() == 3) ? "0" + version : version;
                if (version.length() == 4) {
                    softwareVersionTextView.setText(String.format("%s.%s.%s", version.substring(0, 1), version.substring(1, 2),
                            version.substring(2, 3)));
                    showView(softwareVersionLinearLayout);
                } else if (version.length() >= 5) {
                    softwareVersionTextView.setText(String.format("%s.%s.%s", version.substring(0, 1), version.substring(2, 3),
                            version.substring(4, 5)));
                    showView(softwareVersionLinearLayout);
                } else {
                    hideView(softwareVersionLinearLayout);
                }
            } catch (Exception e) {
                hideView(softwareVersionLinearLayout);
                e.printStackTrace();
            }
        } else {
            hideView(softwareVersionLinearLayout);
        }
    }

    /**
     * Fetches the Battery expiry information from the database and formats it.
     * This will be hidden if our user does not have the correct role.
     * @param mAccess
     */
    public void bindBattery(Access mAccess) {
        TextView batteryInfoTextView = rootView.findViewById(R.id.BatteryContent);
        LinearLayout batteryInfoLinearLayout = rootView.findViewById(R.id.BatteryLayout);
        if (mAccess != Access.DENIED) {
            try {
                int month = mBeaconDatabase.getBatteryMonth();
                int year = mBeaconDatabase.getBatteryYear();
                // Both values are printed as plain integers with no padding, e.g. 3 and 7 give "3
                // / 7".
                batteryInfoTextView.setText(String.format("%d / %d", month, year));
                showView(batteryInfoLinearLayout);
            } catch (Exception e) {
                hideView(batteryInfoLinearLayout);
                e.printStackTrace();
            }
        } else {
            hideView(batteryInfoLinearLayout);
        }
    }

    /**
     * Fetches the unique ID from the database.
     * This will be hidden if our user does not have the correct role.
     * @param mAccess
     */
    public void bindUniqueId(Access mAccess) {
        TextView uniqueIdTextView = rootView.findViewById(R.id.UniqueIdContent);
        LinearLayout uniqueIdlinearLayoutLayout = rootView.findViewById(R.id.UniqueIdLayout);
        if (mAccess != Access.DENIED) {
            try {
                // %d needs an integral value; anything else makes format throw and the row is
                // hidden.
                uniqueIdTextView.setText(String.format("%d", mBeaconDatabase.getUniqueId()));
                showView(uniqueIdlinearLayoutLayout);
            } catch (Exception e) {
                hideView(uniqueIdlinearLayoutLayout);
                e.printStackTrace();
            }
        } else {
            hideView(uniqueIdlinearLayoutLayout);
        }
    }

    /**
     * Formats the product code and the serial number.
     * This will be hidden if our user does not have the correct role.
     * @param mAccess
     */
    public void bindSerialNumber(Access mAccess) {
        TextView serialNumberTextView = rootView.findViewById(R.id.SerialNumberContent);
        LinearLayout serialNumberLinearLayout = rootView.findViewById(R.id.SerialNumberLayout);
        if (mAccess != Access.DENIED) {
            try {
                // Product code and serial are joined with no separator, e.g. "AB" and "123" give
                // "AB123". String.format prints a null part as "null".
                serialNumberTextView.setText(String.format("%s%s", mBeaconDatabase.getProductCode(), mBeaconDatabase.getSerialNumber()));
                showView(serialNumberLinearLayout);
            } catch (Exception e) {
                hideView(serialNumberLinearLayout);
                e.printStackTrace();
            }
        } else {
            hideView(serialNumberLinearLayout);
        }
    }


    /**
     * Binds the HEX15 to the UI for beacons that support it.
     * Access is required as part of the parameters.
     * @param hex15
     * @param mAccess
     * @throws Exception
     */
    public void bindHex15(int[] hex15, Access mAccess) throws Exception {
    }

    /**
     * Binds the PCB serial number to the UI.  For beacons that support this.
     * @param mAccess
     */
    public void bindPcbSerialNumber(Access mAccess) {
        TextView pcbSerialNumberTextView = rootView.findViewById(R.id.PcbSerialNumberContent);
        LinearLayout pcbSerialNumberLinearLayout = rootView.findViewById(R.id.PcbNumberLayout);
        if (mAccess != Access.DENIED) {
            try {
                pcbSerialNumberTextView.setText(mBeaconDatabase.getPcbSerialNumber());
                showView(pcbSerialNumberLinearLayout);
            } catch (Exception e) {
                hideView(pcbSerialNumberLinearLayout);
                e.printStackTrace();
            }
        } else {
            hideView(pcbSerialNumberLinearLayout);
        }
    }

    /**
     * Binds the TAC value to the UI for beacons that have a TAC.
     * Access is required as part of the parameters.
     * @param tac
     * @param access
     * @throws Exception
     */
    public void bindTac(int tac, Access access) throws Exception {
    }

    /**
     * Binds the Rakon Serial Number to the UI for beacons that have a Rakon Serial Number.
     * @param rakonOCXOSerialNumber
     * @param mAccess
     */
    public void bindRakonSerial(String rakonOCXOSerialNumber, Access mAccess) {

    }

    /**
     * By default the back press is not consumed.
     */
    public boolean handleBackPressed() {
        return false;
    }

    /**
     * Helper method to change a view's visibility to GONE.
     * @param view The view to change the visibility to GONE for.
     */
    protected void hideView(View view) {
        view.setVisibility(View.GONE);
    }

    /**
     * Helper method to change a views visibility to VISIBLE
     * @param view The view to change the visibility to VISIBLE
     */
    protected void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }


    /**
     * The layout must contain every id listed here, because findViewById returns null for a
     * missing one and hideView would throw. The MMSI, group MMSI, operating mode and homer power
     * rows are hidden for every binder.
     */
    protected void hideAllViews() {
        hideView(rootView.findViewById(R.id.ProductNameLayout));
        hideView(rootView.findViewById(R.id.BootloaderLayout));
        hideView(rootView.findViewById(R.id.SoftwareVersionNumberLayout));
        hideView(rootView.findViewById(R.id.BatteryLayout));
        hideView(rootView.findViewById(R.id.UniqueIdLayout));
        hideView(rootView.findViewById(R.id.SerialNumberLayout));

        hideView(rootView.findViewById(R.id.mmsiLayout));
        hideView(rootView.findViewById(R.id.groupmmsiLayout));
        hideView(rootView.findViewById(R.id.OperatingModeLayout));
        hideView(rootView.findViewById(R.id.HomerPowerLayout));
    }

    /**
     * This method is just a helper to ensure when we only have the battery button shown
     * that this views click listener is attached and shown.
     *
     * @param clickListener
     */
    public void setOnEditBatteryClickListener(View.OnClickListener clickListener) {
        // The button is shown whenever a listener is attached, without any access check.
        rootView.findViewById(R.id.editBatteryButton).setOnClickListener(clickListener);
        showView(rootView.findViewById(R.id.editBatteryButton));
    }


}
