/* Stand-in for a Google Play services API key; Play services are not rebuilt. */
package com.google.android.gms.common.api;

public final class Api {
}
