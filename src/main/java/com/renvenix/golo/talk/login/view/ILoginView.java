/*
 * Contract for a view whose account and password strings callers can read and set.
 */
package com.renvenix.golo.talk.login.view;

public interface ILoginView {
    public String getAccount();

    public void setAccount(String account);

    public String getPassword();

    public void setPassword(String password);
}
