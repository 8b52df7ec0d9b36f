/*
 * Callbacks an NFC layer calls on a listener: parsed incoming messages, the end of a communication
 * attempt, raw memory write results or failure, and whether an NDEF URL write succeeded.
 */
package com.zaltefen.config.peldario.beacon.config;

import EvmeMex.datastructures.beacon.UpdateNFCMemoryResponse;
import EvmeMex.datastructures.beacon.databasemappings.NfcMemoryUpdaterHelper;
import EvmeMex.oceanprotocol.parser.MessageParser;

import java.util.ArrayList;

public interface NewNfcMessage {
    void onNewNfcMessages(ArrayList<MessageParser> messages);
    void nfcCommunicationAttemptFinished();
    void rawDataWriteReadCompleted(NfcMemoryUpdaterHelper memoryUpdaterHelper, UpdateNFCMemoryResponse response);
    void rawDataWriteFailure(NfcMemoryUpdaterHelper memoryUpdaterHelper);
    void ndefUrlWasWritten(Boolean wasSuccess);
}
