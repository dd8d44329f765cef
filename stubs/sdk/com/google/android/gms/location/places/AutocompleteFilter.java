// Stand-in for Play services' AutocompleteFilter.
package com.google.android.gms.location.places;

public class AutocompleteFilter {
}
