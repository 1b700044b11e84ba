package com.eltefen.codebhak;

/**
 * Lists connection and setup states, each carrying a user-facing status message read through
 * getMessage. toString still returns the constant's name, not its message.
 */
public enum ModeConnection {
    CONNECTION_SUCCESS("Downloading file. Please wait..."),
    CONNECTION_ERROR("Network connection failed!"),
    CONNECTION_MOBILE("Yor are using not wifi connection!"),
    CHOOSE_STORAGE("Please select a storage."),
    INITIALIZE_MODE("Initializing...");

    private String mMessage;

    ModeConnection(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }


    @Override
    public String toString() {
        return super.toString();
    }

}
