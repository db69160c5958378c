/* Stand-in for a Google Play services OAuth scope; Play services are not rebuilt. */
package com.google.android.gms.common.api;

/**
 * Holds no scope string, unlike the Play services Scope.
 */
public final class Scope {
}
