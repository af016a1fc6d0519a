/*
 * Login callbacks: supply a username from a server message, then confirm success.
 */
package de.galdalin.extendableserver.chatClient;

public interface LoginPoint {
    String askForUserName(String serverMessage);

    void loginSuccess(String username) throws LoginException;

}
