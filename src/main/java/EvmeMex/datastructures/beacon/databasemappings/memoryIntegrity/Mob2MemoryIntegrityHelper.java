/*
 * Checks caller-supplied configuration values and a little-endian updatable memory buffer, then
 * rewrites bytes it judges bad and returns every corruption reason found. Field offsets, field end
 * offsets, per-field default bytes and the expected magic all come from the MemoryLocationProvider
 * by field name, so the class holds no layout of its own. Input values are checked first and may
 * write defaults. The buffer is then read back and checked. Flags set by the input checks stop
 * later buffer checks from undoing those resets. The buffer is changed in place, so holders of the
 * same reference see every correction.
 */
package EvmeMex.datastructures.beacon.databasemappings.memoryIntegrity;

import EvmeMex.datastructures.beacon.databasemappings.memoryLocation.MemoryLocationProvider;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.EnumSet;
import java.util.Set;

public class Mob2MemoryIntegrityHelper implements MemoryIntegrity
{
	/**
	 * Not final so setUpdatableMemoryArea can swap it; validation works on whichever buffer is
	 * current at call time.
	 */
	private ByteBuffer mUpdatedMemoryArea;
	private final MemoryLocationProvider mMemoryLocationProvider;

	public Mob2MemoryIntegrityHelper(MemoryLocationProvider memoryLocationProvider,
					 ByteBuffer updatedMemoryArea)
	{
		this.mMemoryLocationProvider = memoryLocationProvider;
		this.mUpdatedMemoryArea = updatedMemoryArea;
	}

	/**
	 * Allows you to change the memory area buffer used for memory validation/correction.
	 *
	 * @param updatedMemoryArea a ByteBuffer containing the updatable memory area.
	 */
	@Override
	public void setUpdatableMemoryArea(ByteBuffer updatedMemoryArea)
	{
		// Byte order is set on each validation, so a replacement buffer needs no setup here.
		this.mUpdatedMemoryArea = updatedMemoryArea;
	}

	/**
	 * Validates the integrity of the updateable memory area and corrects any inconsistencies.
	 *
	 * @return A set of CorruptionReasons indicating issues found during validation.
	 */
	@Override
	public Set<IntegrityValidator.CorruptionReason> validateIntegrityAndRebuild(String serialNumber,
										    int mmsi,
										    String groupMmsi,
										    int uniqueId,
										    int productionFlags,
										    int stdConfigFlags,
										    int batteryExpiryMonth,
										    int batteryExpiryYear)
	{
		// EnumSet collapses repeats, e.g. UPDATED_FIELD_NOT_FF added once per wrong byte still
		// appears once.
		Set<IntegrityValidator.CorruptionReason> reasons = EnumSet.noneOf(IntegrityValidator.CorruptionReason.class);
		// array() needs an accessible backing array; a read-only or direct buffer throws here,
		// outside the try block, so the exception reaches the caller.
		if (mUpdatedMemoryArea == null || mUpdatedMemoryArea.array().length == 0)
		{
			Log.e("validateIntegrity", "Updateable memory area is empty or null.");
			reasons.add(IntegrityValidator.CorruptionReason.NVM_EMPTY_MEMORY_AREA);
			return reasons;
		}
		// Makes getInt/putInt for magic, MMSI, group MMSI and unique ID use low-byte-first order;
		// this also changes the order seen by other holders of the buffer.
		mUpdatedMemoryArea.order(ByteOrder.LITTLE_ENDIAN);

		try
		{
			// 1) Battery expiry month/year
			int monthLoc = mMemoryLocationProvider.getZeroBasedMemoryLocation("updateBattExpMonth");
			// Defaults are fetched up front because both step 1 and the pair reset in step 8 write
			// them.
			int defaultExpMonth = mMemoryLocationProvider.getDefaultValue("updateBattExpMonth");

			boolean monthOutOfRange = batteryExpiryMonth < 1 || batteryExpiryMonth > 12;

			int yearLoc = mMemoryLocationProvider.getZeroBasedMemoryLocation("updateBattExpYear");
			int defaultExpYear = mMemoryLocationProvider.getDefaultValue("updateBattExpYear");

			boolean yearOutOfRange = batteryExpiryYear < 0 || batteryExpiryYear > 99;

			// One bad input resets both bytes, e.g. month 13 with year 30 writes both defaults but
			// adds only the month reason.
			if (monthOutOfRange || yearOutOfRange)
			{
				if (monthOutOfRange)
				{
					Log.w("validateIntegrity",
							String.format("Expiry month out of range: %d → resetting to %d", batteryExpiryMonth, defaultExpMonth));
					reasons.add(IntegrityValidator.CorruptionReason.NVM_INVALID_BATTERY_EXPIRY_MONTH);
				}
				if (yearOutOfRange)
				{
					Log.w("validateIntegrity",
							String.format("Expiry year out of range: %d → resetting to %d", batteryExpiryYear, defaultExpYear));
					reasons.add(IntegrityValidator.CorruptionReason.NVM_INVALID_BATTERY_EXPIRY_YEAR);
				}
				// Apply both resets to the buffer
				mUpdatedMemoryArea.put(monthLoc, (byte) defaultExpMonth);
				// Absolute put leaves the buffer position unchanged; the cast keeps only the low 8
				// bits of the default.
				mUpdatedMemoryArea.put(yearLoc, (byte) defaultExpYear);
			}

			// 2) MMSI
			if (mmsi != 0 && mmsi < 100000000)
			{
				// Zero counts as unset; any other value below 100000000, negatives included, is
				// reported but nothing is written.
				Log.e("validateIntegrity", "Invalid MMSI provided: " + mmsi);
				reasons.add(IntegrityValidator.CorruptionReason.NVM_INVALID_MMSI);
			}

			// 3) Group MMSI
			boolean validGroupMmsi = "0".equals(groupMmsi) ||
					(groupMmsi != null &&
							groupMmsi.length() == 9 &&
							groupMmsi.charAt(0) == '0' &&
							groupMmsi.chars().allMatch(Character::isDigit));
			// Accepted forms are exactly "0" or nine digits starting with '0', e.g. "012345678";
			// null and "12345678" fail. The check only reports.
			if (!validGroupMmsi)
			{
				Log.e("validateIntegrity", "Invalid Group MMSI provided: " + groupMmsi);
				reasons.add(IntegrityValidator.CorruptionReason.NVM_INVALID_GROUP_MMSI);
			}

			boolean prodFlagsBadInput = false;
			// The mask compares the default as 0–255. Any input other than the default writes the
			// default and sets the flag so step 9 leaves that byte alone.
			int defaultProd = mMemoryLocationProvider.getDefaultValue("updateProdFlags") & 0xFF;
			if (productionFlags != defaultProd)
			{
				Log.w("validateIntegrity",
						String.format("Invalid input production flags: 0x%02X → resetting to default 0x%02X",
								productionFlags, defaultProd));
				reasons.add(IntegrityValidator.CorruptionReason.NVM_INVALID_PRODUCTION_FLAGS);
				prodFlagsBadInput = true;
				// apply default immediately
				int loc = mMemoryLocationProvider.getZeroBasedMemoryLocation("updateProdFlags");
				mUpdatedMemoryArea.put(loc, (byte) defaultProd);
			}

			boolean stdConfigBadInput = false;
			int defaultStdConfig = mMemoryLocationProvider.getDefaultValue("updateStdConfigFlags") & 0xFF;
			// Only these four input values pass; anything else writes the provider default and
			// blocks step 9 for this byte.
			if (stdConfigFlags != 0x39 && stdConfigFlags != 0xB9 && stdConfigFlags != 0x19 && stdConfigFlags != 0x99)
			{
				Log.w("validateIntegrity",
						String.format("Invalid input standard config flags: 0x%02X → resetting to default 0x%02X",
								stdConfigFlags, defaultStdConfig));
				reasons.add(IntegrityValidator.CorruptionReason.NVM_INVALID_STD_CONFIG_FLAGS);
				stdConfigBadInput = true;
				int loc = mMemoryLocationProvider.getZeroBasedMemoryLocation("updateStdConfigFlags");
				mUpdatedMemoryArea.put(loc, (byte) defaultStdConfig);
			}

			// 4) Unique ID: rebuild it from the serial number when it lacks the "97260" prefix
			boolean uniqueIdReset = false;
			// Worked case: serial "12345678" gives substring(3, 7) = "4567", so the rebuilt ID is
			// 972604567, which fits in an int.
			if (!String.valueOf(uniqueId).startsWith("97260"))
			{
				if (serialNumber != null && serialNumber.length() == 8)
				{
					String newUniqueIdStr = "97260" + serialNumber.substring(serialNumber.length() - 5, serialNumber.length() - 1);
					try
					{
						int newUniqueId = Integer.parseInt(newUniqueIdStr);
						Log.w("validateIntegrity", "Rebuilt existingUniqueId from serial. Old: " + uniqueId + ", New: " + newUniqueId);
						reasons.add(IntegrityValidator.CorruptionReason.NVM_INVALID_UNIQUE_ID);
						uniqueIdReset = true;
						// write back the corrected Unique ID
						int loc = mMemoryLocationProvider.getZeroBasedMemoryLocation("updateUniqueId");
						// Writes four little-endian bytes at the field start; uniqueIdReset then
						// makes step 6 skip this field so the rebuilt value is not overwritten.
						mUpdatedMemoryArea.putInt(loc, newUniqueId);
						Log.i("validateIntegrity", "Updated existingUniqueId in memory to: " + newUniqueId);
						uniqueIdReset = true;
					}
					catch (NumberFormatException e)
					{
						// A non-digit in those four serial characters lands here, and nothing is
						// written.
						Log.e("validateIntegrity", "Failed to rebuild Unique ID from serial: " + serialNumber, e);
						reasons.add(IntegrityValidator.CorruptionReason.NVM_FAILED_TO_REBUILD_UNIQUE_ID);
					}
				}
				else
				{
					Log.e("validateIntegrity", "Invalid Unique ID and cannot rebuild from serial: " + uniqueId);
					reasons.add(IntegrityValidator.CorruptionReason.NVM_INVALID_UNIQUE_ID);
				}
			}

			// 5) MAGIC number check
			int magicLocation = mMemoryLocationProvider.getZeroBasedMemoryLocation("updateMagic");
			int magicNumber = mUpdatedMemoryArea.getInt(magicLocation);
			int expectedMagic = mMemoryLocationProvider.getMagicNumber();
			// Zero is accepted as well as the expected value; a mismatch is only reported and the
			// bytes stay as they are.
			if (magicNumber != expectedMagic && magicNumber != 0)
			{
				Log.e("validateIntegrity",
						String.format("Invalid MAGIC number: Expected %08X, Found %08X",
								expectedMagic, magicNumber));
				reasons.add(IntegrityValidator.CorruptionReason.UPDATED_INVALID_MAGIC);
			}

			// 6) Fields should be 0xFF except specific values
			//    Include Unique ID, Batt Man fields, etc., but skip MMSI, Group MMSI, and expiry.
			String[] fieldsToCheck = { "updateUniqueId",
					"updateBattManMonth", "updateBattManYear" };

			// Each byte from a field's start up to, but not including, the next field offset must
			// equal that field's default byte. Each differing byte is rewritten and reported.
			for (String field : fieldsToCheck)
			{
				// Only a just-rebuilt unique ID is skipped; otherwise its bytes are compared with
				// its default like the other fields.
				if ("updateUniqueId".equals(field) && uniqueIdReset)
				{
					continue; // <-- SKIP because we just rebuilt it
				}

				int startLoc = mMemoryLocationProvider.getZeroBasedMemoryLocation(field);
				int endLoc   = mMemoryLocationProvider.getNextFieldOffset(field);
				int ffDefault = mMemoryLocationProvider.getDefaultValue(field) & 0xFF;

				for (int loc = startLoc; loc < endLoc; loc++)
				{
					// The mask makes bytes such as 0xFF compare as 255 rather than -1.
					int b = mUpdatedMemoryArea.get(loc) & 0xFF;
					if (b != ffDefault)
					{
						Log.w("validateIntegrity",
								String.format("Correcting %s @%d: was 0x%02X → 0x%02X",
										field, loc, b, ffDefault));
						mUpdatedMemoryArea.put(loc, (byte) ffDefault);
						reasons.add(IntegrityValidator.CorruptionReason.UPDATED_FIELD_NOT_FF);
					}
				}
			}

			// 7) MMSI / Group MMSI array checks
			int mmsiLocation = mMemoryLocationProvider.getZeroBasedMemoryLocation("updateMmsi");
			// A value of -1 means all four bytes are 0xFF and is skipped; other values below
			// 100000000 are reported without a rewrite.
			int mmsiValue    = mUpdatedMemoryArea.getInt(mmsiLocation);
			int gmmsiLocation = mMemoryLocationProvider.getZeroBasedMemoryLocation("updateGroupMmsi");
			int gmmsiValue    = mUpdatedMemoryArea.getInt(gmmsiLocation);

			//Check that mmsi is valid if we don't have 0xFFFFFFFF
			if (mmsiValue != -1 && mmsiValue < 100000000)
			{
				reasons.add(IntegrityValidator.CorruptionReason.UPDATED_CORRUPT_MMSI);
			}
			if (gmmsiValue != -1)
			{
				// A '0' is prefixed before the length check, e.g. 12345678 becomes "012345678" and
				// passes, while -5 becomes "0-5" and fails.
				String groupStr = "0" + gmmsiValue;
				if (groupStr.length() != 9 ||
						groupStr.charAt(0) != '0' ||
						!groupStr.chars().allMatch(Character::isDigit))
				{
					reasons.add(IntegrityValidator.CorruptionReason.UPDATED_CORRUPT_GROUP_MMSI);
				}
			}

			// 8) Battery‐expiry pair logic:
			if (!monthOutOfRange && !yearOutOfRange) // if no input‐induced reset
			{
				// (a) Read back expiration fields from memory as bytes
				int monthVal = mUpdatedMemoryArea.get(monthLoc) & 0xFF;
				// A byte of 0xFF is treated as unset and is not checked.
				int yearVal = mUpdatedMemoryArea.get(yearLoc) & 0xFF;

				// (b) Now check each independently:
				boolean resetMonth = false, resetYear = false;

				// Check month field (if input wasn’t already bad)
				if (!monthOutOfRange && monthVal != 0xFF && (monthVal < 1 || monthVal > 12))
				{
					Log.w("validateIntegrity",
							String.format("Expiry month out of range: %d → will reset both fields to defaults", monthVal));
					reasons.add(IntegrityValidator.CorruptionReason.UPDATED_INVALID_EXPIRY_MONTH);
					resetMonth = true;
				}

				// Check year field (if input wasn’t already bad)
				if (!yearOutOfRange && yearVal != 0xFF && (yearVal < 0 || yearVal > 99))
				{
					Log.w("validateIntegrity",
							String.format("Expiry year out of range: %d → will reset both fields to defaults", yearVal));
					reasons.add(IntegrityValidator.CorruptionReason.UPDATED_INVALID_EXPIRY_YEAR);
					resetYear = true;
				}

				// (c) If either invalid, write back both defaults
				if (resetMonth || resetYear)
				{
					mUpdatedMemoryArea.put(monthLoc, (byte) defaultExpMonth);
					mUpdatedMemoryArea.put(yearLoc, (byte) defaultExpYear);
				}
			}

			// 9) Production & std‐config flags: only if NOT already reset due to bad input
			if (!prodFlagsBadInput)
			{
				// Reached only when the input equalled the provider default; the stored byte is
				// then made to match that input.
				int flagsLocation = mMemoryLocationProvider.getZeroBasedMemoryLocation("updateProdFlags");
				byte flagsVal     = mUpdatedMemoryArea.get(flagsLocation);
				int  flagsInt     = flagsVal & 0xFF;

				if (flagsInt != productionFlags)
				{
					Log.w("validateIntegrity",
							String.format("Correcting %s: was 0x%02X → input 0x%02X",
									"updateProdFlags", flagsVal, productionFlags));
					mUpdatedMemoryArea.put(flagsLocation, (byte) productionFlags);
					reasons.add(IntegrityValidator.CorruptionReason.NVM_INVALID_PRODUCTION_FLAGS);
				}
			}
			if (!stdConfigBadInput)
			{
				// Input here is already one of the four accepted values, so any rewrite stores an
				// accepted value.
				int stdLocation = mMemoryLocationProvider.getZeroBasedMemoryLocation("updateStdConfigFlags");
				int stdVal      = mUpdatedMemoryArea.get(stdLocation) & 0xFF;

				if (stdVal != 0x39 && stdVal != 0xB9 && stdVal != 0x19 && stdVal != 0x99)
				{
					Log.w("validateIntegrity",
							String.format("StdConfigFlags out of range: 0x%02X → input 0x%02X",
									stdVal, stdConfigFlags));
					mUpdatedMemoryArea.put(stdLocation, (byte) stdConfigFlags);
					reasons.add(IntegrityValidator.CorruptionReason.NVM_INVALID_STD_CONFIG_FLAGS);
				}
			}

		}
		catch (Exception e)
		{
			// Provider failures or an index past the buffer limit end the remaining steps. Reasons
			// gathered so far are kept and the general reason is added. Earlier writes stay in the
			// buffer.
			Log.e("validateIntegrity", "Exception during validation: " + e.getMessage(), e);
			reasons.add(IntegrityValidator.CorruptionReason.DATABASE_CORRUPTION_GENERAL);
		}

		// Every write adds a reason, so an empty set means the buffer was left untouched.
		return reasons;
	}
}
