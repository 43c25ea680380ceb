/*
 * Callback contract with one method for reacting to a session logout.
 */
package com.quaberix.uvapay;

public interface LogoutListener {
    public void onSessionLogout();
}
