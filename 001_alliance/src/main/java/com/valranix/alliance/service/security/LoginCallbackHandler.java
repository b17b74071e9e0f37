package com.valranix.alliance.service.security;

import com.valranix.alliance.util.MessageHandler;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.ChoiceCallback;
import javax.security.auth.callback.ConfirmationCallback;
import javax.security.auth.callback.LanguageCallback;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextInputCallback;
import javax.security.auth.callback.TextOutputCallback;

/**
 * Sun's Security Service Provider Interface requires the use of Callbacks and
 * callback handlers.  This callback handler fills in the user's name and
 * password without prompting the user.
 *
 */
public class LoginCallbackHandler implements CallbackHandler {
    private String userName;
    private char[] password;

    /**
     * Creates a new instance of LoginCallbackHandler.
     *
     * @param userName The user's name with which to authenticate
     * @param password The user's password.
     */
    public LoginCallbackHandler(String userName, char[] password) {
        // The password array is kept by reference and handed to every PasswordCallback.
        this.userName = userName;
        this.password = password;
    }

    /**
     * Assigns our user name and password to the requested callback if it is
     * a NameCallback or PasswordCallback.
     *
     * @param callbacks An array of callbacks
     */
    public void handle(Callback[] callbacks) {
        // Never throws UnsupportedCallbackException. Callbacks other than name and password are
        // only logged and left unanswered.
        for (int i = 0; i < callbacks.length; i++) {
            /*
             * Loop through all the callbacks, processing them
             */
            if (callbacks[i] instanceof ChoiceCallback) {
                ChoiceCallback cb = (ChoiceCallback)callbacks[i];
                // Debug output carries the user name and prompts but never the password.
                MessageHandler.debug(
                  "User name: " + userName +
                  " Choice prompt: " + cb.getPrompt());
            } else
            if (callbacks[i] instanceof ConfirmationCallback) {
                ConfirmationCallback cb = (ConfirmationCallback)callbacks[i];
                MessageHandler.debug(
                  "User name: " + userName +
                  " Confirmation prompt: " + cb.getPrompt());
            } else
            if (callbacks[i] instanceof LanguageCallback) {
                LanguageCallback cb = (LanguageCallback)callbacks[i];
                MessageHandler.debug(
                  "User name: " + userName +
                  " Language locale: " + cb.getLocale());
            } else
            if (callbacks[i] instanceof NameCallback) {
                NameCallback cb = (NameCallback)callbacks[i];
                MessageHandler.debug(
                  "User name: " + userName +
                  " Name prompt: " + cb.getPrompt());
                // Answers the name prompt with the fixed user name regardless of the prompt text.
                cb.setName(userName);
            } else
            if (callbacks[i] instanceof PasswordCallback) {
                PasswordCallback cb = (PasswordCallback)callbacks[i];
                MessageHandler.debug(
                  "User name: " + userName +
                  " Password prompt: " + cb.getPrompt());
                // Supplies the stored password without asking the user.
                cb.setPassword(password);
            } else
            if (callbacks[i] instanceof TextInputCallback) {
                TextInputCallback cb = (TextInputCallback)callbacks[i];
                MessageHandler.debug(
                  "User name: " + userName +
                  " TextInput prompt: " + cb.getPrompt());
            } else
            if (callbacks[i] instanceof TextOutputCallback) {
                TextOutputCallback cb = (TextOutputCallback)callbacks[i];
                MessageHandler.debug(
                  "User name: " + userName +
                  " TextOutput message: " + cb.getMessage());
            }
        }
    }
}
