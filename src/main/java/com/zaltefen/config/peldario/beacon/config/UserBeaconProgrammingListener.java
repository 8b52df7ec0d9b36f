/*
 * Five callbacks, one for each print, programming or automatic registration event, each passing a
 * boolean flag with it.
 */
package com.zaltefen.config.peldario.beacon.config;

public interface UserBeaconProgrammingListener {
    void beaconProgrammingCertPrinted(boolean didAlreadyPrint);
    void beaconRegistrationFormPrinted(boolean didAlreadyPrint);
    void beaconLabelsPrinted(boolean didAlreadyPrint);
    void userBeaconProgrammed(boolean didAlreadyProgram);
    void beaconAutomaticallyRegistered(boolean didAlreadyRegister);
}
