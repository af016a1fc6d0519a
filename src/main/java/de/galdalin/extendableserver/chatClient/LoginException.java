package de.galdalin.extendableserver.chatClient;

/**
 * Thrown, when the login to the server is aborted.
 */
public class LoginException extends Exception {

    public LoginException(String message) {
        super(message);
    }
}
