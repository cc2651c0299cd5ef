/*
 * Stand-in for Google Play services' data layer (its client library talks only to the Play services app, which no machine here has):
 * why a connection failed. This stand-in's connections never fail.
 */
package com.google.android.gms.common;

/**
 * Empty here. The library's ConnectionResult carries an error code and a resolution.
 */
public class ConnectionResult {
}
