// Stand-in for the Fabric SDK's Kit.
package io.fabric.sdk.android;

public abstract class Kit {
}
