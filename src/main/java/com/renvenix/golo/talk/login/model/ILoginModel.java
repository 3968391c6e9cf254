/*
 * Empty interface for the login model; it declares no methods.
 */
package com.renvenix.golo.talk.login.model;

public interface ILoginModel {
}
