/*
 * Carries the outcome of an NFC memory update (an error code and the bytes read back) together
 * with up to two callbacks to run afterwards. A caller builds it with the callbacks, fills in the
 * result through setResult, then calls executeDelayedAction, which hands the stored bytes to the
 * data callback. getErrorMessage turns the code into text for the user.
 */
package EvmeMex.datastructures.beacon;

public class UpdateNFCMemoryResponse {

    public enum UpdateNFCMemoryErrorCode {
        OK,
        SERIAL_MISMATCH,
        ERROR,
    }

    /**
     * Package-private, so classes in this package can set the code and bytes directly; both start
     * null when a callback constructor is used.
     */
    UpdateNFCMemoryErrorCode mErrorCode;
    /**
     * The array is stored as given, not copied, so later changes made by its owner show up here
     * too.
     */
    byte[] mReadMemory;
    private DelayedAction mDelayedAction;
    private DelayedActionWithData<byte[]> mDelayedActionWithData;

    public UpdateNFCMemoryResponse(){
    }

    public UpdateNFCMemoryResponse(DelayedAction action) {
        mDelayedAction = action;
    }

    public UpdateNFCMemoryResponse(DelayedActionWithData<byte[]> delayedAction) {
        mDelayedActionWithData = delayedAction;
    }

    public UpdateNFCMemoryResponse(DelayedAction noDataDelayedAction, DelayedActionWithData<byte[]> delayedAction) {
        mDelayedAction = noDataDelayedAction;
        mDelayedActionWithData = delayedAction;
    }

    public UpdateNFCMemoryResponse(byte[] readMemory, UpdateNFCMemoryErrorCode errorCode) {
        mReadMemory = readMemory;
        mErrorCode = errorCode;
    }


    public void setDelayedAction(DelayedAction delayedAction) {
        mDelayedAction = delayedAction;
    }

    public void setDelayedActionWithData(DelayedActionWithData<byte[]> delayedActionWithData) {
        mDelayedActionWithData = delayedActionWithData;
    }

    public DelayedAction getDelayedAction() {
        return mDelayedAction;
    }

    public DelayedActionWithData<byte[]> getDelayedActionWithData() {
        return mDelayedActionWithData;
    }

    public void executeDelayedAction() {
        // The no-data callback runs first, then the data callback. Either may be null and is then
        // skipped; if both are set, both run.
        if(getDelayedAction() != null) {
            getDelayedAction().execute();
        }

        if(getDelayedActionWithData() != null) {
            // Receives whatever getReadMemory holds at this moment, which is null unless
            // setResult, setReadMemory or the array constructor supplied bytes first.
            getDelayedActionWithData().execute(getReadMemory());
        }
    }

    public void setReadMemory(byte[] readMemory) {
        mReadMemory = readMemory;
    }

    public void setErrorCode(UpdateNFCMemoryErrorCode errorCode) {
        mErrorCode = errorCode;
    }

    public byte[] getReadMemory() {
        return mReadMemory;
    }

    public UpdateNFCMemoryErrorCode getErrorCode() {
        return mErrorCode;
    }

    public void setResult(byte[] readMemory, UpdateNFCMemoryErrorCode errorCode) {
        setReadMemory(readMemory);
        setErrorCode(errorCode);
    }

    public String getErrorMessage() {
        String errorMessage;
        UpdateNFCMemoryErrorCode errorCode = getErrorCode();

        // A missing code gives the same text as an unlisted one, so this method never returns
        // null.
        if(errorCode == null){
            errorMessage = "Unknown error.";
        }
        else{
            switch (errorCode) {
                case OK:
                    errorMessage = "No error. Operation successful.";
                    break;

                case ERROR:
                    errorMessage = "Unable to write data to product";
                    break;

                case SERIAL_MISMATCH:
                    errorMessage = "The serial number of the product originally scanned does not match the product you just tried to update!";
                    break;

                default:
                    errorMessage = "Unknown error.";
            }
        }

        return errorMessage;
    }

}
