// Stand-in for Google Play services' Api: an API that a GoogleApiClient is built with, the key of its options.
package com.google.android.gms.common.api;

public final class Api<O> {
}
