package de.galdalin.extendableserver.messages;

/**
 * This message is the response of a client trying to log in on the chatserver.
 * It can be sent in two different ways: this way if there where no errors 
 * the error-value is set to null, but the username will be filled out.
 * If there where errors, the error-value will be set with an error message, 
 * whereas the username-value will be null because the login did not succeed.
 * A client can know about success or failure depending to this fact. 
 *
 */
public class LoginMessage extends Message {
	private final String error;

	public LoginMessage(String username) {
		this(username, null);
	}

	/***
	 * Set up a loginMessage
	 * @param username the name of the user
	 * @param error the error string or null if no error occured
	 */
	public LoginMessage(String username, String error) {
		setSender(username);
		this.error = error;

	}
	
	public String getError(){
		return error;
	}

}
