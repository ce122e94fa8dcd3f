/* Stand-in for the IronSource SDK's user segment (see IronSource). */
package com.ironsource.mediationsdk;

public class IronSourceSegment
{
    private String name;

    public void setSegmentName(String name) { this.name = name; }
}
