/*
 * Bundles, for one product, a passive memory helper, a memory integrity checker and the product's
 * serial and name. The constructor creates the checker once through MemoryIntegrityFactory,
 * passing the product name plus the helper's location provider and its updated memory buffer. As a
 * result, the checker is handed the same buffer that the helper's queued updates are written into.
 */
package EvmeMex.datastructures.beacon.databasemappings;

import EvmeMex.datastructures.beacon.databasemappings.memoryIntegrity.MemoryIntegrity;
import EvmeMex.datastructures.beacon.databasemappings.memoryIntegrity.MemoryIntegrityFactory;

public class NfcMemoryUpdaterHelper {
	private final PassiveMemoryDataHelper mPassiveMemoryDataHelper;
	private MemoryIntegrity mMemoryIntegrityHelper;
	private final String mProductSerial;
	private final String mProductName;

	public NfcMemoryUpdaterHelper(PassiveMemoryDataHelper passiveMemoryDataHelper, String productSerial, String productName) {
		this.mPassiveMemoryDataHelper = passiveMemoryDataHelper;
		// Needs a non-null helper, because both of its getters are called here, before the product
		// fields are set.
		this.mMemoryIntegrityHelper = MemoryIntegrityFactory.createMemoryIntegrityVerifier(productName,
				passiveMemoryDataHelper.getMemoryProvider(),
				passiveMemoryDataHelper.getUpdatedMemoryArea());
		this.mProductName = productName;
		this.mProductSerial = productSerial;
	}

	public PassiveMemoryDataHelper getPassiveMemoryDataHelper() {return mPassiveMemoryDataHelper;}

	public MemoryIntegrity getMemoryIntegrityHelper() {return mMemoryIntegrityHelper;}

	public String getProductName() {
		return mProductName;
	}

	public String getProductSerial() {
		return mProductSerial;
	}
}
