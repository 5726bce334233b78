// Stand-in for the Play services Api class (no device renderer / Play services app here).
package com.google.android.gms.common.api;

/** Names an API that a GoogleApiClient can be built with. */
public class Api {
    private final String name;
    public Api(String name) { this.name = name; }
    @Override public String toString() { return "Api(" + name + ")"; }
}
