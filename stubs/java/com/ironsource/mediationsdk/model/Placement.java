/* Stand-in for the IronSource SDK's rewarded placement (see IronSource). */
package com.ironsource.mediationsdk.model;

public class Placement
{
    private final String name;

    public Placement(String name)
    {
        this.name = name;
    }
}
