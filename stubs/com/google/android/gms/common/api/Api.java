/*
 * Stand-in for Google Play services' data layer (its client library talks only to the Play services app, which no machine here has):
 * an API that a GoogleApiClient is built with. The stand-in has one, Wearable.API.
 */
package com.google.android.gms.common.api;

/**
 * Neither generic nor holding anything here, unlike the library's Api, which is typed by its
 * options.
 */
public final class Api {
}
