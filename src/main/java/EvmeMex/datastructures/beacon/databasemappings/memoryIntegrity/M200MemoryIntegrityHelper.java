/*
 * Checks input values from the database and settings, and fields of a shared little-endian memory
 * image, rewriting bad fields in place and collecting a CorruptionReason for each problem. Field
 * offsets and defaults come from MemoryLocationProvider by field name. validateIntegrityAndRebuild
 * first checks the inputs and resets fields from them, then reads fields back from the buffer.
 * Flags recording which inputs were already reset stop the later phase from checking those fields
 * again.
 */
package EvmeMex.datastructures.beacon.databasemappings.memoryIntegrity;

import EvmeMex.datastructures.beacon.databasemappings.memoryIntegrity.IntegrityValidator.CorruptionReason;
import EvmeMex.datastructures.beacon.databasemappings.memoryLocation.MemoryLocationProvider;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.EnumSet;
import java.util.Set;

public class M200MemoryIntegrityHelper implements MemoryIntegrity {
	private final MemoryLocationProvider mMemoryLocationProvider;
	/**
	 * Validation writes into this buffer in place, so any holder of the same buffer sees the
	 * corrections; setUpdatableMemoryArea swaps it for later calls.
	 */
	private ByteBuffer mUpdatedMemoryArea;

	public M200MemoryIntegrityHelper(MemoryLocationProvider memoryLocationProvider,
									 ByteBuffer updatedMemoryArea) {
		this.mMemoryLocationProvider = memoryLocationProvider;
		this.mUpdatedMemoryArea = updatedMemoryArea;
	}

	@Override
	public void setUpdatableMemoryArea(ByteBuffer updatedMemoryArea) {
		this.mUpdatedMemoryArea = updatedMemoryArea;
	}

	@Override
	public Set<CorruptionReason> validateIntegrityAndRebuild(String productSerial,
															 int mmsiFromDatabase, String mmsi1FromDatabase, int existingUniqueId,
															 int productionFlagsFromDatabase, int stdConfigFlagsFromSettings, int batteryExpiryMonthFromDatabase, int batteryExpiryYearFromDatabase) {
		Set<CorruptionReason> corruptionReasons = EnumSet.noneOf(CorruptionReason.class);

		// A null or empty area returns at once with only NVM_EMPTY_MEMORY_AREA, and nothing is
		// checked or written.
		if (mUpdatedMemoryArea == null || mUpdatedMemoryArea.array().length == 0) {
			Log.e("validateIntegrity", "Updateable memory area is empty or null.");
			corruptionReasons.add(CorruptionReason.NVM_EMPTY_MEMORY_AREA);
			return corruptionReasons;
		}

		// This changes the order of the buffer object itself, so every getInt and putInt below,
		// and later users of this buffer, read little-endian: bytes 01 00 00 00 at an offset give
		// 1.
		mUpdatedMemoryArea.order(ByteOrder.LITTLE_ENDIAN);

		try {
			// Phase 0: Validate General Input Fields
			boolean hasInvalidMonth = false;
			boolean hasInvalidBatteryExpiryYear = false;
			boolean didRebuildValidBatteryExpiry = false;

			int batteryExpiryMonthOffset = mMemoryLocationProvider.getZeroBasedMemoryLocation("updateBattExpMonth");
			int defaultBatteryExpiryMonth = mMemoryLocationProvider.getDefaultValue("updateBattExpMonth");
			if (batteryExpiryMonthFromDatabase < 1 || batteryExpiryMonthFromDatabase > 12) {
				hasInvalidMonth = true;
			}

			int batteryExpiryYearOffset = mMemoryLocationProvider.getZeroBasedMemoryLocation("updateBattExpYear");
			int defaultBatteryExpiryYear = mMemoryLocationProvider.getDefaultValue("updateBattExpYear");
			if (batteryExpiryYearFromDatabase < 0 || batteryExpiryYearFromDatabase > 99) {
				hasInvalidBatteryExpiryYear = true;
			}

			// One bad input part resets both the month and year bytes to their defaults, and
			// didRebuildValidBatteryExpiry then skips the later check of those bytes. Example:
			// month 13 with year 30 writes both defaults but reports only the month reason.
			if (hasInvalidMonth || hasInvalidBatteryExpiryYear) {
				if (hasInvalidMonth) {
					Log.w("validateIntegrity", String.format("Expiry month out of range: %d → resetting to %d", batteryExpiryMonthFromDatabase, defaultBatteryExpiryMonth));
					corruptionReasons.add(CorruptionReason.NVM_INVALID_BATTERY_EXPIRY_MONTH);
					didRebuildValidBatteryExpiry = true;
				}
				if (hasInvalidBatteryExpiryYear) {
					Log.w("validateIntegrity", String.format("Expiry year out of range: %d → resetting to %d", batteryExpiryYearFromDatabase, defaultBatteryExpiryYear));
					corruptionReasons.add(CorruptionReason.NVM_INVALID_BATTERY_EXPIRY_YEAR);
					didRebuildValidBatteryExpiry = true;
				}
				// reset both fields to defaults
				mUpdatedMemoryArea.put(batteryExpiryMonthOffset, (byte) defaultBatteryExpiryMonth);
				mUpdatedMemoryArea.put(batteryExpiryYearOffset, (byte) defaultBatteryExpiryYear);
			}

			// Phase 1: Validate Fields from Manifest
			if (mmsiFromDatabase != 0 && mmsiFromDatabase < 100000000) {
				Log.e("validateIntegrity", "Invalid MMSI provided: " + mmsiFromDatabase);
				corruptionReasons.add(CorruptionReason.NVM_INVALID_MMSI);
			}
			// The string "0" means unset; otherwise the value must be nine digits starting with 0.
			// So "012345678" passes, while "12345678", "112345678" and null are reported. Nothing
			// is written.
			if (!"0".equals(mmsi1FromDatabase) &&
				(mmsi1FromDatabase == null ||
					mmsi1FromDatabase.length() != 9 ||
					mmsi1FromDatabase.charAt(0) != '0' ||
					!mmsi1FromDatabase.chars().allMatch(Character::isDigit))) {
				Log.e("validateIntegrity", "Invalid Group MMSI provided: " + mmsi1FromDatabase);
				corruptionReasons.add(CorruptionReason.NVM_INVALID_GROUP_MMSI);
			}

			// Production flags must equal the default value
			boolean didRebuildProductionFlags = false;
			// Only the default's low byte is compared, so an input such as 0x1FF never matches. On
			// a mismatch the input variable is replaced by the default, which the later buffer
			// check relies on.
			int defaultProductionFlags = mMemoryLocationProvider.getDefaultValue("updateProdFlags") & 0xFF;
			if (productionFlagsFromDatabase != defaultProductionFlags) {
				Log.w("validateIntegrity", String.format(
					"Invalid input production flags: 0x%02X → resetting to default 0x%02X",
					productionFlagsFromDatabase, defaultProductionFlags));
				corruptionReasons.add(CorruptionReason.NVM_INVALID_PRODUCTION_FLAGS);
				productionFlagsFromDatabase = defaultProductionFlags;
				int productionFlagsOffset = mMemoryLocationProvider.getZeroBasedMemoryLocation("updateProdFlags");
				mUpdatedMemoryArea.put(productionFlagsOffset, (byte) defaultProductionFlags);
				didRebuildProductionFlags = true;
			}
			/**
			 * Standard Configuration Flags
			 * Valid values: 0x1B, 0x3B, 0x9B, 0xBB
			 */
			int defaultStdConfigFlags = mMemoryLocationProvider.getDefaultValue("updateStdConfigFlags") & 0xFF;
			boolean didRebuildStandardConfigFlags = false;
			// The input is checked against the four allowed values, not against the default; a bad
			// input is replaced, in both the variable and the buffer byte, by the default's low
			// byte.
			if (stdConfigFlagsFromSettings != 0x1B &&
				stdConfigFlagsFromSettings != 0x3B &&
				stdConfigFlagsFromSettings != 0x9B &&
				stdConfigFlagsFromSettings != 0xBB
			) {
				Log.w("validateIntegrity", String.format(
					"Invalid input standard config flags: 0x%02X → resetting to default 0x%02X",
					stdConfigFlagsFromSettings, defaultStdConfigFlags));
				corruptionReasons.add(CorruptionReason.NVM_INVALID_STD_CONFIG_FLAGS);
				stdConfigFlagsFromSettings = defaultStdConfigFlags;
				int stdConfigFlagsOffset = mMemoryLocationProvider.getZeroBasedMemoryLocation("updateStdConfigFlags");
				mUpdatedMemoryArea.put(stdConfigFlagsOffset, (byte) defaultStdConfigFlags);
				didRebuildStandardConfigFlags = true;
			}

			// Phase 2: Validate TLV structure & fields
			// A unique ID without the expected prefix is rebuilt from the serial
			boolean isExistingUniqueIdRebuilt = false;
			String existingUniqueIdString = Integer.toString(existingUniqueId);
			// The prefix is tested on the decimal text, so any negative ID fails it. For an
			// eight-character serial, the characters at indices 3 to 6 are appended: serial
			// "AB123456" gives 972602345, written little-endian at the updateUniqueId offset.
			// Non-digits there make parseInt throw, which is reported as
			// NVM_FAILED_TO_REBUILD_UNIQUE_ID with nothing written.
			if (!existingUniqueIdString.startsWith("97260")) {
				if (productSerial != null && productSerial.length() == 8) {
					String platformUID = "97260" +
						productSerial.substring(productSerial.length() - 5, productSerial.length() - 1);
					try {
						int correctedUniqueId = Integer.parseInt(platformUID);
						Log.w("validateIntegrity", "Rebuilt existingUniqueId from serial. Old: " + existingUniqueId + ", New: " + correctedUniqueId);
						corruptionReasons.add(CorruptionReason.NVM_INVALID_UNIQUE_ID);
						existingUniqueId = correctedUniqueId;
						int uniqueIdOffset = mMemoryLocationProvider.getZeroBasedMemoryLocation("updateUniqueId");
						mUpdatedMemoryArea.putInt(uniqueIdOffset, existingUniqueId);
						Log.i("validateIntegrity", "Updated existingUniqueId in memory to: " + existingUniqueId);

						isExistingUniqueIdRebuilt = true;
					} catch (NumberFormatException e) {
						Log.e("validateIntegrity", "Failed to rebuild Unique ID from serial: " + productSerial, e);
						corruptionReasons.add(CorruptionReason.NVM_FAILED_TO_REBUILD_UNIQUE_ID);
					}
				} else {
					Log.e("validateIntegrity", "Invalid Unique ID and cannot rebuild from serial: " + existingUniqueId);
					corruptionReasons.add(CorruptionReason.NVM_INVALID_UNIQUE_ID);
				}
			}

			int magicNumberOffset = mMemoryLocationProvider.getZeroBasedMemoryLocation("updateMagic");
			int magicNumber = mUpdatedMemoryArea.getInt(magicNumberOffset);
			int expectedMagicNumber = mMemoryLocationProvider.getMagicNumber();
			// Zero is accepted as well as the expected value; a mismatch is only reported, and the
			// stored magic stays.
			if (magicNumber != expectedMagicNumber && magicNumber != 0) {
				Log.e("validateIntegrity", String.format("Invalid MAGIC number: Expected %08X, Found %08X", expectedMagicNumber, magicNumber));
				corruptionReasons.add(CorruptionReason.UPDATED_INVALID_MAGIC);
			}

			// Reset every byte of these fields that differs from the field's default value;
			// a freshly rebuilt unique ID is left alone
			String[] fields = {"updateUniqueId", "updateBattManMonth", "updateBattManYear"};
			for (String field : fields) {
				if ("updateUniqueId".equals(field) && isExistingUniqueIdRebuilt) {
					continue;
				}
				// Bytes from the field's offset up to, but not including, the next field's offset
				// must each equal the default's low byte. When no rebuild happened in this call,
				// including a failed one, the unique ID bytes are held to that default byte too.
				int startOffset = mMemoryLocationProvider.getZeroBasedMemoryLocation(field);
				int endOffset = mMemoryLocationProvider.getNextFieldOffset(field);
				int expected = mMemoryLocationProvider.getDefaultValue(field) & 0xFF;

				for (int offset = startOffset; offset < endOffset; offset++) {
					int actual = mUpdatedMemoryArea.get(offset) & 0xFF;
					if (actual != expected) {
						Log.w("validateIntegrity", String.format(
							"Correcting %s @%d: was 0x%02X → 0x%02X", field, offset, actual, expected));
						mUpdatedMemoryArea.put(offset, (byte) expected);
						corruptionReasons.add(CorruptionReason.UPDATED_FIELD_NOT_FF);
					}
				}
			}

			int mmsiOffset = mMemoryLocationProvider.getZeroBasedMemoryLocation("updateMmsi");
			int existingMmsi = mUpdatedMemoryArea.getInt(mmsiOffset);

			int mmsiGroupOffset = mMemoryLocationProvider.getZeroBasedMemoryLocation("updateGroupMmsi");
			int existingGroupMmsi = mUpdatedMemoryArea.getInt(mmsiGroupOffset);

			// 0xFFFFFFFF, read as -1, counts as erased; any other stored value below 100000000,
			// zero and negatives included, is reported but not rewritten.
			if (existingMmsi != 0xFFFFFFFF && existingMmsi < 100000000) {
				corruptionReasons.add(CorruptionReason.UPDATED_CORRUPT_MMSI);
			}
			if (existingGroupMmsi != 0xFFFFFFFF) {
				// A leading 0 is added to the decimal text, so an eight-digit value such as
				// 12345678 gives "012345678" and passes. Nine digits give ten characters and a
				// negative value contains '-', so both are reported.
				String groupMmsiStr = "0" + String.valueOf(existingGroupMmsi);
				if (groupMmsiStr.length() != 9 ||
					groupMmsiStr.charAt(0) != '0' ||
					!groupMmsiStr.chars().allMatch(Character::isDigit)) {

					corruptionReasons.add(CorruptionReason.UPDATED_CORRUPT_GROUP_MMSI);
				}
			}

			boolean hasUpdatedInvalidBatteryExpMonth = false;
			boolean hasUpdatedInvalidBatteryExpYear = false;

			// Runs only when the inputs caused no reset. The & 0xFF keeps bytes between 0 and 255,
			// and 0xFF is treated as erased. A stored month of 0 or 13, or a year of 100, resets
			// both bytes to their defaults.
			if (!didRebuildValidBatteryExpiry) {
				int batteryExpMonth = mUpdatedMemoryArea.get(batteryExpiryMonthOffset) & 0xFF;
				int batteryExpYear = mUpdatedMemoryArea.get(batteryExpiryYearOffset) & 0xFF;

				boolean isBatteryExpYearOutOfRange = (batteryExpYear < 0 || batteryExpYear > 99);

				// validate battery expiry month
				if (!hasInvalidMonth && batteryExpMonth != 0xFF && (batteryExpMonth < 1 || batteryExpMonth > 12)) {
					Log.w("validateIntegrity", String.format("Expiry month out of range: %d → will reset both fields to defaults", batteryExpMonth));
					corruptionReasons.add(CorruptionReason.UPDATED_INVALID_EXPIRY_MONTH);
					hasUpdatedInvalidBatteryExpMonth = true;
				}
				// validate battery expiry year
				if (!hasInvalidBatteryExpiryYear && batteryExpYear != 0xFF && isBatteryExpYearOutOfRange) {
					Log.w("validateIntegrity", String.format("Expiry year out of range: %d → will reset both fields to defaults", batteryExpYear));
					corruptionReasons.add(CorruptionReason.UPDATED_INVALID_EXPIRY_YEAR);
					hasUpdatedInvalidBatteryExpYear = true;
				}
				if (hasUpdatedInvalidBatteryExpMonth || hasUpdatedInvalidBatteryExpYear) {
					mUpdatedMemoryArea.put(batteryExpiryMonthOffset, (byte) defaultBatteryExpiryMonth);
					mUpdatedMemoryArea.put(batteryExpiryYearOffset, (byte) defaultBatteryExpiryYear);
				}
			}

			// Reached only when the input matched the default, so this forces the stored byte to
			// equal the default as well.
			if (!didRebuildProductionFlags) {
				int prodFlagsOffset = mMemoryLocationProvider.getZeroBasedMemoryLocation("updateProdFlags");
				byte actual = mUpdatedMemoryArea.get(prodFlagsOffset);
				String field = "updateProdFlags";
				int actualInt = actual & 0xFF;

				if (actualInt != productionFlagsFromDatabase) {
					Log.w("validateIntegrity", String.format(
						"Correcting %s: was 0x%02X → input 0x%02X", field, actual, productionFlagsFromDatabase));
					mUpdatedMemoryArea.put(prodFlagsOffset, (byte) productionFlagsFromDatabase);
					corruptionReasons.add(CorruptionReason.NVM_INVALID_PRODUCTION_FLAGS);
				}
			}

			// The stored byte is rewritten only when it is none of the four allowed values, so an
			// allowed value different from the input is kept. The value written is the input,
			// which is known to be valid here.
			if (!didRebuildStandardConfigFlags) {
				int stdConfigFlagsOffset = mMemoryLocationProvider.getZeroBasedMemoryLocation("updateStdConfigFlags");
				byte actual = mUpdatedMemoryArea.get(stdConfigFlagsOffset);
				int actualInt = actual & 0xFF;

				if (actualInt != 0x1B &&
					actualInt != 0x3B &&
					actualInt != 0x9B &&
					actualInt != 0xBB) {
					Log.w("validateIntegrity", String.format(
						"StdConfigFlags out of range: 0x%02X → input 0x%02X", actualInt, stdConfigFlagsFromSettings));
					mUpdatedMemoryArea.put(stdConfigFlagsOffset, (byte) stdConfigFlagsFromSettings);
					corruptionReasons.add(CorruptionReason.NVM_INVALID_STD_CONFIG_FLAGS);
				}
			}


		} catch (Exception e) {
			Log.e("validateIntegrity", "Exception during validation: " + e.getMessage(), e);
			corruptionReasons.add(CorruptionReason.DATABASE_CORRUPTION_GENERAL);
		}

		// An empty set means every check passed; EnumSet iterates the reasons in declaration
		// order.
		return corruptionReasons;
	}

}
